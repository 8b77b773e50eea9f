/*
 * Robolectric tests of the background flash service, which each test reaches either through the
 * screen's toggles via startFromScreen or by building it directly. Each test then drives the
 * service's lifecycle with a ServiceController and checks its camera parameters, the camera's
 * preview and release state, and its SOS thread. The helper keeps the activity in a field so that
 * the SOS test can later click the same light toggle to stop the blinking.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BackgroundFlashLightTest {

    private FlashLightActivity activity;

    /** On a device with a flash, clicks the screen's toggles as a person would and starts the service it asks for. */
    private ServiceController<BackgroundFlashLight> startFromScreen(boolean sos) {
        // The flash feature is declared before the activity is built;
        // withoutFlashTheStartIsRefused shows that a service started without it refuses to run.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        // SOS is switched on before the light, so the intent the light click sends already carries
        // the SOS choice.
        if (sos) {
            activity.findViewById(R.id.sosbtn).performClick();
        }
        activity.findViewById(R.id.lightbtn).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        // Flags 0 and start id 1 stand for a first start; a later startCommand with id 2 acts as a
        // repeat start.
        return Robolectric.buildService(BackgroundFlashLight.class, started).create().startCommand(0, 1);
    }

    @Test
    public void steadyLightHoldsTheCameraUntilDestroyed() throws Exception {
        ServiceController<BackgroundFlashLight> controller = startFromScreen(false);
        BackgroundFlashLight service = controller.get();
        // The parameters object is held here so its flash mode can still be read after destroy
        // clears the service's own field.
        Camera.Parameters params = service.params;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params.getFlashMode());
        // The camera is read by reflection, unlike params and sosThread, which the test reads
        // directly.
        Field field = BackgroundFlashLight.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(service);
        assertTrue(shadowOf(camera).isPreviewing());

        // A second start must reuse the open camera, so the same instance is expected afterward.
        controller.startCommand(0, 2);
        assertSame(camera, field.get(service));

        controller.destroy();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(service.params);
    }

    @Test
    public void sosBlinksUntilStoredSosIsOff() throws Exception {
        ServiceController<BackgroundFlashLight> controller = startFromScreen(true);
        BackgroundFlashLight service = controller.get();
        assertTrue(service.sosThread.isAlive());

        // Wait for the flash to go from torch to off: one blink.
        boolean lit = false, darkAfterLit = false;
        // Polls up to 40 times at 50 ms, about two seconds, and stops once a torch reading is
        // followed by an off reading; for example, readings off, torch, torch, off set lit at the
        // second and darkAfterLit at the fourth.
        for (int i = 0; i < 40 && !darkAfterLit; i++) {
            String mode = service.params.getFlashMode();
            lit |= Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
            darkAfterLit = lit && Camera.Parameters.FLASH_MODE_OFF.equals(mode);
            Thread.sleep(50);
        }
        assertTrue(darkAfterLit);

        // Turning the light off from the screen changes the stored SOS value, and the thread must
        // end on that alone, since destroy comes only after the check.
        activity.findViewById(R.id.lightbtn).performClick();
        service.sosThread.join(2000);
        assertFalse(service.sosThread.isAlive());
        controller.destroy();
    }

    @Test
    public void leavingTheScreenEndsTheBlinking() throws Exception {
        ServiceController<BackgroundFlashLight> controller = startFromScreen(true);
        // Destroying the service without touching the stored values must also end the blinking
        // within two seconds.
        controller.destroy();
        controller.get().sosThread.join(2000);
        assertFalse(controller.get().sosThread.isAlive());
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera {
        /**
         * Replaces the static Camera.open in tests that name this shadow, so every open throws as
         * it does when the camera is busy.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void aBusyCameraLeavesTheServiceRunningDark() {
        ServiceController<BackgroundFlashLight> controller = startFromScreen(false);
        // The service survives the failed open and keeps no parameters, and the destroy that
        // follows must not fail.
        assertNull(controller.get().params);
        controller.destroy();
    }

    @Test
    public void withoutFlashTheStartIsRefused() {
        // No flash feature is declared here, so the start is refused with return value 0 and a
        // toast.
        BackgroundFlashLight service = Robolectric.buildService(BackgroundFlashLight.class).create().get();
        assertEquals(0, service.onStartCommand(new Intent(), 0, 1));
        assertEquals("Your device doesn't have camera!", ShadowToast.getTextOfLatestToast());
        assertNull(service.params);
    }
}
