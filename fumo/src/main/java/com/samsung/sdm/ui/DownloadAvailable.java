/*
 * Announces an available download and counts down to starting it. The countdown is built in
 * onResume and is cancelled by onPause, by the back key, by a dialog_id extra or by a showing
 * dialog. Either the end of the countdown or the OK button sends UI_START_DOWNLOAD. Each tick
 * stores the remaining seconds under "DownloadTimer", so a timer rebuilt on the next resume
 * continues from that value. A stored -1 means no countdown is in progress, and setupTimer then
 * falls back to Constants.DSU_DLD_HIGH_TIMER.
 */
package com.samsung.sdm.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.Constants;
import com.samsung.sdm.logic.states.StateMessage;

public class DownloadAvailable extends CustomActivity {

    public static final int PORTRAIT_MAX_CHARS = 660;
    public static final int LANDSCAPE_MAX_CHARS = 296;    

    private static final String LOG_TAG = "DownloadAvailable";
     
    private Button mOkButton = null;
    private TextView mTimerView = null;   
    private String mStartsInString = null;
    private DownloadAvailableTimer dat = null;

    
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.LogI(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_available);

        mOkButton = (Button) findViewById(R.id.ok_btn);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelTimer();
                // Resetting the stored countdown to -1 keeps a later setupTimer from resuming
                // stale remaining seconds.
                mUAI.getPrefsManager().setPrefs("DownloadTimer", -1);
                startDownload();
            }
        });

        mTimerView = (TextView)findViewById(R.id.download_available_text_02);
        setupDDdescription();
    }

    
    @Override
    protected void onStart() {
        AppLogger.LogI(LOG_TAG, "onStart");
        super.onStart();
        mUAI.acquireScreenDimWakeLock();
    }

    
    @Override    
    protected void onResume() {
        AppLogger.LogI(LOG_TAG, "onResume");
        super.onResume();
        mUAI.acquireAppPartialWakeLock();

        setupTimer();

        // setupTimer has just started the timer, so an intent carrying a dialog_id stops it again
        // at once while the initial seconds stay displayed.
        if (getIntent().getIntExtra("dialog_id", -1) != -1) {
            cancelTimer();            
        }
        if (mCurrentDialog != null) {
            AppLogger.LogI(LOG_TAG, "Dialog showing : " + mCurrentDialog.isShowing());
            if (mCurrentDialog.isShowing() == true) {
                cancelTimer();
            }
        }
    }
        
    @Override    
    protected void onPause() {
        super.onPause();
        // Only the running timer is dropped; the seconds saved by the last tick stay in prefs, so
        // the next onResume picks up from there.
        cancelTimer();
    }
        
    @Override    
    protected void onStop() {
        AppLogger.LogI(LOG_TAG, "onStop");
        super.onStop();
        mUAI.releaseScreenDimWakeLock();
    }

    /**
     * Nulling dat after cancel is what lets setupTimer build a new timer, since it refuses while
     * dat is set.
     */
    private void cancelTimer() {
        AppLogger.LogI(LOG_TAG, "cancelTimer");
        if (dat != null) {
            dat.cancel();
            dat=null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.LogI(LOG_TAG, "onKeyDown " + keyCode);

        boolean handled = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back marks a user leave, stops and forgets the countdown, and reports the key to the
            // state machine, returning true so the default back handling does not run.
            mLeave = InterruptionHandlerInterface.USER_LEAVE;
            cancelTimer();
            mUAI.getPrefsManager().setPrefs("DownloadTimer", -1);
            mUAI.sendMessage(StateMessage.INTERRUPT_CLR_KEY_PRESSED);
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }

        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {       
        AppLogger.LogI(LOG_TAG, "onConfigurationChanged " + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // When this callback runs the activity is not recreated, so the description text is set
        // again on the existing views.
        setupDDdescription();   
    }

    private void startDownload() {
        mUAI.sendMessage(StateMessage.UI_START_DOWNLOAD);
    }

    private void setupDDdescription() {
        TextView tv = (TextView)findViewById(R.id.download_available_text_03);
        tv.setText(mUAI.getDDdata().desc);
    }

    private void setupTimer() {
        // A timer that is already running is left alone, so repeated calls never stack two
        // countdowns.
        if (dat != null) {
            AppLogger.LogI(LOG_TAG, "Timer is not null. cant start ");
        } else {
            mStartsInString = getString(R.string.download_available_text_02);
            int pending_secs = mUAI.getPrefsManager().getPrefs("DownloadTimer",-1);
            AppLogger.LogI(LOG_TAG, "pending secs : " + pending_secs);
            
            if (-1 == pending_secs) {
                pending_secs=Constants.DSU_DLD_HIGH_TIMER;
            }
            
            setPendingTime(pending_secs);
            // Ticks arrive every 500 ms, so the rounded seconds change about once a second; for
            // example, 25 pending seconds gives a 25,000 ms countdown.
            dat = new DownloadAvailableTimer(pending_secs * 1000, 500);
            dat.start();
        }
    }
    
    private void setPendingTime(int time) {        
        // The first "XX" in the string resource is replaced by the seconds in base 10; for
        // example, 25 puts "25" in its place.
        mTimerView.setText(mStartsInString.replaceFirst("XX", Integer.toString(time,10)));
    }
    
    public class DownloadAvailableTimer extends CountDownTimer {
        public DownloadAvailableTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        public void onTick(long millisUntilFinished) {
            AppLogger.LogV(LOG_TAG, "onTick");
            // Rounds to the nearest second: 24,600 ms gives 24.6 + 0.5 = 25.1, which casts to 25,
            // and 24,400 ms gives 24.9, which casts to 24.
            int secs = (int) ((millisUntilFinished / 1000.0) + 0.5);
            mUAI.getPrefsManager().setPrefs("DownloadTimer", secs);
            setPendingTime(secs);
            // The expected start moment in epoch milliseconds is stored alongside the seconds; for
            // example, secs = 25 stores now plus 25,000.
            long downloadStartTime = System.currentTimeMillis() + (secs * 1000);
            mUAI.getPrefsManager().setPrefs("DownloadStartTime", downloadStartTime);
        }
        
        public void onFinish() {
            AppLogger.LogV(LOG_TAG, "onFinish");

            // On expiry the display shows 0 and the stored countdown is cleared before the
            // download is requested, so a later screen starts from the default again.
            setPendingTime(0);
            mUAI.getPrefsManager().setPrefs("DownloadTimer", -1);
            startDownload();        
        }
    }
}
