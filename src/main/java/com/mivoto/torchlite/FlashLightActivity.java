/*
 * Holds the state of the light, SOS and LOCK toggles and saves all three as booleans in the
 * TORCH_LITE preferences. The light toggle also starts or stops BackgroundFlashLight. restoreData
 * loads the fields and the lifecycle methods copy them onto the toggles; storeData writes them
 * back on each click and on pause, stop and destroy. Unless LOCK is set, leaving the activity
 * through onStop or onDestroy stops the service and records the light as off, so the light
 * outlives the screen only when locked.
 */
package com.mivoto.torchlite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FlashLightActivity extends AppCompatActivity {
    ToggleButton lockToggle,sosToggle,lightToggle;
    /**
     * Preference file name and keys; BackgroundFlashLight's SOS thread and the widget use the same
     * literal strings.
     */
    private String TORCH_LITE = "TORCH_LITE", LIGHT =  "LIGHT" , SOS = "SOS", LOCK = "LOCK";
    /**
     * Boxed Booleans start false; they serve as defaults in restoreData and are unboxed when
     * passed to storeData and setChecked.
     */
    Boolean isLock = false, isSos = false, isLight = false;

    AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light);

        lockToggle  = findViewById(R.id.lockbtn);
        sosToggle = findViewById(R.id.sosbtn);
        lightToggle = findViewById(R.id.lightbtn);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The toggles take the stored state instead of their layout defaults, so they show a light
        // left on under LOCK.
        restoreData();

        lockToggle.setChecked(isLock);
        sosToggle.setChecked(isSos);
        lightToggle.setChecked(isLight);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restoreData();
        lightToggle.setChecked(isLight);
        lockToggle.setChecked(isLock);
        sosToggle.setChecked(isSos);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume so the toggles follow what is stored now rather than the last
        // in-memory values.
        restoreData();
        lightToggle.setChecked(isLight);
        lockToggle.setChecked(isLock);
        sosToggle.setChecked(isSos);

    }

    @Override
    protected void onStop() {
        super.onStop();

           // Light on and not locked: stop the service and mark the light off before saving, so
           // the next restore shows it off.
           if (!isLock && isLight){
                Intent i = new Intent(FlashLightActivity.this,BackgroundFlashLight.class);
                stopService(i);
               isLight = false;
            }

        storeData(isLight,isSos,isLock);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current fields without stopping anything; whether the light stays on is
        // decided in onStop.
        storeData(isLight,isSos,isLock);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same rule as onStop, for an activity destroyed while the light is still recorded as on.
        if (!isLock && isLight){
            Intent i = new Intent(FlashLightActivity.this,BackgroundFlashLight.class);
            stopService(i);
            isLight = false;
        }

        storeData(isLight,isSos,isLock);

    }


    /**
     * Shared click handler for the share button and the three toggles, chosen by view id; each
     * toggle branch flips its field and stores all three.
     */
    public void onToggleClicked(View view) {
        switch (view.getId()){

            case R.id.shareapp:
                try
                {
                    // Plain-text share sent through a chooser; if starting it throws, a toast
                    // reports that no app was found.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Torch Lite ");
                    String shareText = "\n Free Download Torch Lite Application from Google Playstore.(No Ads.)\n";
                    shareText = shareText + "https://play.google.com/store/apps/details?id=com.example.torchlite \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(i, "Share To:"));
                }
                catch(Exception e)
                {
                    Toast.makeText(FlashLightActivity.this, "No Application found!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.lightbtn:

                if(isLight){

                    isLight = false;
                    Intent i = new Intent(FlashLightActivity.this, BackgroundFlashLight.class);
                    storeData(true,false,true);
                    stopService(i);

                }else {
                    isLight = true;
                    Intent i = new Intent(FlashLightActivity.this, BackgroundFlashLight.class);
                    // The SOS state travels as an extra, so the service chooses blinking or steady
                    // light when it opens the camera; the state is stored before the start.
                    i.putExtra(SOS,isSos);
                    storeData(isLight,isSos,isLock);

                    startService(i);


                }
                break;

            case R.id.lockbtn:

                // While the light is on, LOCK cannot be enabled: the toggle is unchecked and
                // isLock is forced true so the flip below ends at false. Example: isLight true,
                // isLock false becomes true, then false, and false is stored.
                if(isLight){
                    Toast.makeText(this,"Turn Off Light and Enable LOCK", Toast.LENGTH_SHORT).show();
                    lockToggle.setChecked(false);
                    isLock = true;
                }

                if(isLock){
                    isLock = false;
                }
                else {
                    isLock = true;
                }

                storeData(isLight,isSos,isLock);
                break;
            case R.id.sosbtn:

                // Same guard as LOCK: with the light on, isSos is forced true so the flip leaves
                // it false and SOS stays off.
                if(isLight){
                    Toast.makeText(this,"Turn Off Light and Enable SOS", Toast.LENGTH_SHORT).show();
                    sosToggle.setChecked(false);
                    isSos = true;
                }

                if(isSos){
                    isSos = false;
                }
                else {
                    isSos = true;
                }
                storeData(isLight,isSos,isLock);
                break;


        }

    }

    private void restoreData() {

        SharedPreferences sp = this.getSharedPreferences(TORCH_LITE,Context.MODE_PRIVATE);

        if(sp != null) {

            // Each current field value is the default, so a key missing from the file leaves that
            // field unchanged.
            isSos = sp.getBoolean(SOS, isSos);
            isLight = sp.getBoolean(LIGHT, isLight);
            isLock = sp.getBoolean(LOCK, isLock);
        }

    }

    private void storeData(boolean light, boolean sos , boolean lock) {

        SharedPreferences sp = this.getSharedPreferences(TORCH_LITE, Context.MODE_PRIVATE);

        if(sp != null) {

            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(LIGHT,light);
            editor.putBoolean(SOS,sos);
            editor.putBoolean(LOCK,lock);
            // commit writes synchronously, so the values are saved before the following
            // startService or stopService runs.
            editor.commit();


        }

    }
}
