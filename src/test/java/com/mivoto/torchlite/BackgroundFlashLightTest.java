package com.mivoto.torchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundFlashLightTest {

    private static void giveFlash() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /** Clicks the screen's toggles as a person would and returns the intent the light toggle starts. */
    private static Intent startFromScreen(FlashLightActivity activity, boolean sos) {
        if (sos) {
            activity.findViewById(R.id.sosbtn).performClick();
        }
        activity.findViewById(R.id.lightbtn).performClick();
        return shadowOf(activity).getNextStartedService();
    }

    @Test
    public void steadyLightHoldsTheCameraUntilDestroyed() throws Exception {
        giveFlash();
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        ServiceController<BackgroundFlashLight> controller =
                Robolectric.buildService(BackgroundFlashLight.class, startFromScreen(activity, false)).create().startCommand(0, 1);
        BackgroundFlashLight service = controller.get();
        Camera.Parameters params = service.params;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params.getFlashMode());
        Field field = BackgroundFlashLight.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(service);
        assertTrue(shadowOf(camera).isPreviewing());

        controller.startCommand(0, 2);
        assertSame(params, service.params);

        controller.destroy();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(service.params);
    }

    @Test
    public void sosBlinksUntilStoredSosIsOff() throws Exception {
        giveFlash();
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        ServiceController<BackgroundFlashLight> controller =
                Robolectric.buildService(BackgroundFlashLight.class, startFromScreen(activity, true)).create().startCommand(0, 1);
        BackgroundFlashLight service = controller.get();
        assertTrue(service.sosThread.isAlive());

        // Wait for the flash to go from torch to off: one blink.
        boolean lit = false, darkAfterLit = false;
        for (int i = 0; i < 40 && !darkAfterLit; i++) {
            String mode = service.params.getFlashMode();
            lit |= Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
            darkAfterLit = lit && Camera.Parameters.FLASH_MODE_OFF.equals(mode);
            Thread.sleep(50);
        }
        assertTrue(darkAfterLit);

        activity.findViewById(R.id.lightbtn).performClick();
        service.sosThread.join(2000);
        assertFalse(service.sosThread.isAlive());
        controller.destroy();
    }

    @Test
    public void withoutFlashTheStartIsRefused() {
        BackgroundFlashLight service = Robolectric.buildService(BackgroundFlashLight.class).create().get();
        assertEquals(0, service.onStartCommand(new Intent(), 0, 1));
        assertEquals("Your device doesn't have camera!", ShadowToast.getTextOfLatestToast());
        assertNull(service.params);
    }
}
