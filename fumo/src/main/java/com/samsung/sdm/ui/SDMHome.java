/*
 * Routing activity that forwards to a queued launch intent or to SoftwareUpdate, and then finishes
 * itself two seconds after each resume. The static launch field is a one-shot hand-off:
 * onNewIntent starts it and then clears it. Only when no launch intent is queued does it open
 * SoftwareUpdate, and then only if checkPendingState returns false.
 */
package com.samsung.sdm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.logic.DMApp;

public class SDMHome extends Activity {
    private static final String LOG_TAG = "SDMHome";

    /**
     * Static, so every instance shares it and it persists until onNewIntent consumes it.
     */
    public static Intent launch = null;
    
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                finish();
                break;
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.LogV(LOG_TAG, "onCreate(): " + this);
        super.onCreate(savedInstanceState);
        DMApp app = (DMApp)getApplication();
        AppLogger.LogV(LOG_TAG, "onCreate(): launch intent " + launch);
        // Opened anew (as by the download notification), it routes its intent like a new one.
        onNewIntent(getIntent());
    }

    @Override    
    protected void onResume() {
        super.onResume();
        // Message 1 makes the handler finish this activity 2000 ms after each resume.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 2000);
    }
    
    @Override    
    protected void onNewIntent(Intent intent) {
        AppLogger.LogV(LOG_TAG, "onNewIntent(): " + intent);
        super.onNewIntent(intent);  
        DMApp app = (DMApp)getApplication();
        AppLogger.LogV(LOG_TAG, "onNewIntent(): launch intent " + launch);
        if (launch == null) {
            if (app.checkPendingState() == false) {
                app.removeCurrentActivity();
                startActivity(new Intent(this, SoftwareUpdate.class));
            }
        } else {
            app.removeCurrentActivity();
            startActivity(launch);
            launch = null;
        }
     }
}
