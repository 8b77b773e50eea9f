/*
 * Runs the camera flash from a Service, either as a steady torch or, when the start intent carries
 * SOS true, as a blink driven by a background thread. onStartCommand opens the camera once and
 * keeps camera and params in fields. turnOn and turnOff reuse those same objects, and the blinking
 * thread calls them until its SOS flag turns false or it is interrupted. stopService and onDestroy
 * turn the torch off and release the camera. onDestroy first interrupts and joins the blinking
 * thread, so nothing touches the camera after release.
 */
package com.mivoto.torchlite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.IBinder;
import android.widget.Toast;

public class BackgroundFlashLight extends Service {


    /**
     * Cached parameters of the open camera; set together with camera and nulled together with it
     * on release.
     */
    Camera.Parameters params;
    private Camera camera;
    /**
     * True from the moment the camera is opened until it is released; the release paths in
     * stopService and onDestroy act only when it is set.
     */
    private boolean isFlashOn = false;
    PackageManager pm;
    /**
     * Read by the blinking thread's loop condition; set from the start intent here and rewritten
     * by the thread from preferences on each pass.
     */
    private boolean isSosOn = false;
    Thread sosThread;
    /**
     * Application context taken in onCreate, so it is already set when onStartCommand and the
     * blinking thread use it.
     */
    Context context;
    private boolean on = false;


    @Override
    public void onCreate() {
        context = getApplicationContext();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        pm = context.getPackageManager();



        // Without a flash the start ends here with a toast, before preferences or the camera are
        // touched.
        if(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            Toast.makeText(getApplicationContext(),"Your device doesn't have camera!",Toast.LENGTH_LONG).show();
            return 0;
        }
        SharedPreferences sp = this.getSharedPreferences("TORCH_LIGHT", Context.MODE_PRIVATE);
        if(sp != null){

            // The current isFlashOn value is the default, so a missing key leaves it unchanged;
            // stopSelf does not return early, and this call still runs on to the code below.
            isFlashOn = sp.getBoolean("LIGHT",isFlashOn);
            if (isFlashOn){

                stopSelf();
            }
        }
        if(intent != null && intent.getExtras() != null){

            // An intent without extras, such as the widget's, leaves isSosOn as it was.
            isSosOn = intent.getExtras().getBoolean("SOS");

        }

        // Only a start with no camera held opens it; later starts while the camera is held leave
        // the light as it is.
        if (camera == null) {
            // Camera.open throws when the camera cannot be had; the exception is printed, camera
            // stays null and this start ends with the flash dark.
            try{
                camera = Camera.open();
                params = camera.getParameters();

            }catch (Exception e){
                e.printStackTrace();
                return super.onStartCommand(intent, flags, startId);
            }
            if (isSosOn) {

                // Blink the flash every half second until SOS is switched off in the preferences
                sosThread = new Thread() {
                    public void run() {
                        // Each pass lasts 500 ms: count 0 turns on, 1 off, 2 on, so the flash
                        // completes one on/off cycle per second.
                        long delay = 500;
                        int count = 0;

                        while (isSosOn) {

                            if (count % 2 == 0 ) {
                                turnOn();
                            } else {
                                turnOff();
                            }
                            count++;

                            // Reads SOS from the TORCH_LITE preferences on each pass; once it is
                            // false the loop ends after the current sleep, leaving the flash as
                            // the last pass set it.
                            SharedPreferences sp = context.getSharedPreferences("TORCH_LITE",Context.MODE_PRIVATE);
                            if(sp != null){
                                isSosOn = sp.getBoolean("SOS" ,false);

                            }

                            try {
                                Thread.sleep(delay);

                            } catch (InterruptedException e) {
                                // Interrupted when the service lets the camera go
                                return;
                            }
                        }
                    }


                };

                sosThread.start();


            } else {
                // Steady mode: torch mode plus a running preview keeps the flash lit until
                // release.
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();

            }
            // Set in SOS mode too, so the release path in onDestroy also covers the blinking case.
            isFlashOn = true;

        }


    return super.onStartCommand(intent, flags, startId);


    }


    public void turnOn() {

        if (camera != null ) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
        }
    }

    public void turnOff() {
        // Checks the cached params, so it acts only after torch mode was set; a second call in a
        // row does nothing.
        if (camera != null && params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
        }
    }

    @Override
    public boolean stopService(Intent name) {

        if (isFlashOn){

            if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
            }
            camera.release();
            params = null;
            camera = null;
            isFlashOn = false;
            stopSelf();

        }

        // Clears the stored SOS flag that the blinking thread polls, whether or not the flash was
        // on.
        SharedPreferences sp = context.getSharedPreferences("TORCH_LITE",Context.MODE_PRIVATE);
        if(sp != null){
            sp.edit().putBoolean("SOS",false).commit();

        }

        return super.stopService(name);
    }


    @Override
    public void onDestroy() {

        if (isFlashOn){

            // The blinking ends before the camera is released
            if (sosThread != null) {
                // interrupt makes a sleeping thread return at once; if it is inside turnOn or
                // turnOff, the interrupt flag stays set and its next sleep throws. join then
                // waits, so no turn call runs on the released camera.
                sosThread.interrupt();
                try {
                    sosThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
            }
            camera.release();
            params = null;
            camera = null;
            isFlashOn = false;
            stopSelf();

        }

        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }
}
