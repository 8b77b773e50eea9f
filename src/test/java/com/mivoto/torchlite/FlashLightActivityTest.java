/*
 * Tests of the main screen against the preferences file TORCH_LITE, whose keys LIGHT, SOS and LOCK
 * back the screen's three toggles. The helpers write or check all three keys at once, and each
 * test drives the activity's lifecycle with a controller before reading which services it started
 * or stopped. The rules checked are these: SOS and lock change only while the light is off, the
 * light toggle starts the service with the SOS choice and stops it, leaving the screen stops the
 * light unless lock is on, and share opens a chooser.
 */
package com.mivoto.torchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("TORCH_LITE", Context.MODE_PRIVATE);

    private void store(boolean light, boolean sos, boolean lock) {
        // commit writes synchronously, so an activity built or restarted right after reads these
        // values.
        prefs.edit().putBoolean("LIGHT", light).putBoolean("SOS", sos).putBoolean("LOCK", lock).commit();
    }

    private void assertStored(boolean light, boolean sos, boolean lock) {
        // Each default is the opposite of the expected value, so a missing key fails the check
        // instead of passing on the default.
        assertEquals(light, prefs.getBoolean("LIGHT", !light));
        assertEquals(sos, prefs.getBoolean("SOS", !sos));
        assertEquals(lock, prefs.getBoolean("LOCK", !lock));
    }

    private static ToggleButton toggle(FlashLightActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void openingAndReturningRestoreStoredStates() {
        store(true, false, true);
        ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        FlashLightActivity activity = controller.get();
        assertTrue(toggle(activity, R.id.lightbtn).isChecked());
        assertFalse(toggle(activity, R.id.sosbtn).isChecked());
        assertTrue(toggle(activity, R.id.lockbtn).isChecked());

        // Values stored between stop and restart must appear on the toggles, which shows the
        // states are reread on return and not only at creation.
        controller.pause().stop();
        store(false, true, false);
        controller.restart().start().resume();
        assertFalse(toggle(activity, R.id.lightbtn).isChecked());
        assertTrue(toggle(activity, R.id.sosbtn).isChecked());
        assertFalse(toggle(activity, R.id.lockbtn).isChecked());
    }

    @Test
    public void lightToggleStartsServiceWithSosChoiceAndStopsIt() {
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        toggle(activity, R.id.sosbtn).performClick();
        toggle(activity, R.id.lightbtn).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(BackgroundFlashLight.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("SOS", false));
        // Starting stores LIGHT and SOS as true and leaves LOCK false.
        assertStored(true, true, false);

        // A second click on the light sends a stop to the service; the stored values then read
        // LIGHT true, SOS false and LOCK true.
        toggle(activity, R.id.lightbtn).performClick();
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(BackgroundFlashLight.class.getName(), stopped.getComponent().getClassName());
        assertStored(true, false, true);
    }

    /** With the light off a click flips the stored value; with the light on it is refused. */
    private void assertToggleRule(int id, String key, String refusal) {
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        ToggleButton toggle = toggle(activity, id);
        // With the light off, the first click must store true and the second false.
        toggle.performClick();
        assertTrue(prefs.getBoolean(key, false));
        toggle.performClick();
        assertFalse(prefs.getBoolean(key, true));

        // Once the light is on, a click on the toggle must show the refusal toast, leave it
        // unchecked and keep the stored false.
        toggle(activity, R.id.lightbtn).performClick();
        toggle.performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertFalse(prefs.getBoolean(key, true));
    }

    @Test
    public void sosToggleFlipsWithLightOffAndIsRefusedWithLightOn() {
        assertToggleRule(R.id.sosbtn, "SOS", "Turn Off Light and Enable SOS");
    }

    @Test
    public void lockToggleFlipsWithLightOffAndIsRefusedWithLightOn() {
        assertToggleRule(R.id.lockbtn, "LOCK", "Turn Off Light and Enable LOCK");
    }

    @Test
    public void leavingStopsTheLightOnlyWithoutLock() {
        // Without lock, pausing and stopping the screen sends a stop to the running service and
        // stores all three values as false.
        ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        FlashLightActivity activity = controller.get();
        toggle(activity, R.id.lightbtn).performClick();
        controller.pause().stop();
        assertEquals(BackgroundFlashLight.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertStored(false, false, false);

        // Storing all three as false makes the second activity start with every toggle off.
        store(false, false, false);
        controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        activity = controller.get();
        toggle(activity, R.id.lockbtn).performClick();
        toggle(activity, R.id.lightbtn).performClick();
        // With lock on, even destroy sends no stop, and the light stays stored as on.
        controller.pause().stop().destroy();
        assertNull(shadowOf(activity).getNextStoppedService());
        assertStored(true, false, true);
    }

    @Test
    public void shareOffersTheStoreLink() {
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        activity.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share To:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Torch Lite ", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the store's app-details address prefix is checked in the shared text, not what
        // follows it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
    }
}
