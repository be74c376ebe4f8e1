/*
 * Download-available screen that shows the description and the size and records when it was shown
 * under "DldNotifyDate". OK starts the download, Info replaces this screen with UpdateInfo, and
 * Options opens DownloadOptions on top of it. The countdown view is hidden on resume, and the
 * countdown itself is started only when the recent-applications dialog is dismissed. It uses the
 * same "DownloadTimer" pref protocol as DownloadAvailable, with 30 seconds as the fallback. Pause,
 * stop, back, the recent-applications dialog, a dialog_id extra and a showing dialog each cancel
 * it.
 */
package com.samsung.sdm.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.states.StateMessage;

public class DownloadAvailableLow extends CustomActivity {

    public static final int PORTRAIT_MAX_CHARS = 660;
    public static final int LANDSCAPE_MAX_CHARS = 296;    
    
    private Button mOkButton = null;
    private Button mInfoButton = null;
    private Button mOtionsButton = null;
       
    private static final String LOG_TAG = "DownloadAvailableLow";

    private TextView mTimerView = null;   
    private String mStartsInString = null;

    private DownloadAvailableTimer dat = null;

    public void onCreate(Bundle savedInstanceState) {
        AppLogger.LogI(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download_available_low);
               
        mOkButton = (Button) findViewById(R.id.ok_btn);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelTimer();
                // Clearing the stored seconds to -1 before the download starts makes any later
                // countdown begin from the 30-second fallback.
                mUAI.getPrefsManager().setPrefs("DownloadTimer", -1);
                startDownload();
            }
        });

        mInfoButton = (Button) findViewById(R.id.info_btn);
        mInfoButton.setOnClickListener(new View.OnClickListener() {
            
			@Override
	    	public void onClick(View v)
	    	{
	    		// UpdateInfo receives this activity's class as "parentActivity", and this screen
	    		// finishes right after, so the info screen replaces it instead of sitting on top.
	    		Intent i = new Intent(DownloadAvailableLow.this, UpdateInfo.class);
	    		i.putExtra("parentActivity", DownloadAvailableLow.this.getClass());    
	    		startActivity(i);
	    		finish();
	    	}
        });

        mOtionsButton = (Button) findViewById(R.id.options_btn);
        mOtionsButton.setOnClickListener(new View.OnClickListener() {
            
			@Override
	    	public void onClick(View v)
	    	{
	    		// Unlike Info, Options leaves this activity in place beneath DownloadOptions.
	    		Intent i = new Intent(DownloadAvailableLow.this, DownloadOptions.class);
	    		startActivity(i);
	    	}
        });

        mTimerView = (TextView)findViewById(R.id.download_available_text_02);
        setupDDdescription();
        // The current time in epoch milliseconds is stored once per creation, not once per resume.
        storeCurrentDate();
        setupDDSize();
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
        mUAI.setCurrentActivity(this);
        mUAI.acquireAppPartialWakeLock();
        // With the countdown text hidden, the seconds written by setPendingTime are not visible on
        // this screen.
        mTimerView.setVisibility(View.GONE);
        
    	// The partial lock acquired just above and the screen-dim lock from onStart are released,
    	// and the bright lock is requested with 10000 instead.
    	mUAI.releaseAppPartialWakeLock();
        mUAI.releaseScreenDimWakeLock();
        mUAI.acquireScreenBrightWakeLock(10000);

        // Cancelling on a dialog_id extra or on a showing dialog matches DownloadAvailable;
        // cancelTimer does nothing while dat is null.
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
        AppLogger.LogI(LOG_TAG, "onPause");
        super.onPause();
        cancelTimer();
    }
        
    @Override    
    protected void onStop() {
        AppLogger.LogI(LOG_TAG, "onStop");
        // The timer is cancelled before super.onStop even though onPause has already done so; the
        // second call is harmless because dat is then null.
        cancelTimer();
        super.onStop();
        mUAI.releaseScreenDimWakeLock();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.LogI(LOG_TAG, "onKeyDown " + keyCode);
        
        boolean handled = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back marks a user leave, clears the stored countdown and reports the key to the
            // state machine, consuming it.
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

    /**
     * Public way to stop the countdown from outside; the remaining seconds stay stored for a later
     * restart.
     */
    public void pauseTimer() {
        AppLogger.LogI(LOG_TAG, "pauseTimer ");
        if (dat != null) {
            cancelTimer();
        } 
    }

    @Override    
    protected void onRecentApplicationDialogCreated() {
        AppLogger.LogI(LOG_TAG, "onRecentApplicationDialogCreated:HOME_LONG_KEY_PRESSED ");
        if (dat != null) {
            AppLogger.LogI(LOG_TAG, "timer is canceled  ");
            cancelTimer();
        } else {
            AppLogger.LogI(LOG_TAG, "dat. cancel is null ");
        }
    }

    @Override    
    protected void onRecentApplicationDialogDismissed() {
        AppLogger.LogI(LOG_TAG, "onRecentApplicationDialogDismissed:");
        AppLogger.LogI(LOG_TAG, "timer is started  ");
        // This is the only call in this class that starts the countdown; it resumes from the
        // stored "DownloadTimer" seconds, or from 30 if none are stored.
        setupTimer();
    }
        
    @Override
    public void onConfigurationChanged(Configuration newConfig) {       
        AppLogger.LogI(LOG_TAG, "onConfigurationChanged " + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        setupDDdescription();
    }

    private void storeCurrentDate() {
        mUAI.getPrefsManager().setPrefs("DldNotifyDate", System.currentTimeMillis());
    }

    private void startDownload() {
        mUAI.sendMessage(StateMessage.UI_START_DOWNLOAD);
    }

    private void setupDDdescription() {
    	
        TextView tv = (TextView)findViewById(R.id.download_available_text_03);
        tv.setText(mUAI.getDDdata().desc);
    }
    
    private void setupDDSize() {
    	
        TextView tv = (TextView)findViewById(R.id.download_available_text_05);
        // The size is shown exactly as held in getDDdata().size, with the literal prefix "Size: ".
        String textToDisp = "Size: "+mUAI.getDDdata().size ;
        tv.setText(textToDisp);
    }

    private void setupTimer() {
        AppLogger.LogI(LOG_TAG, "setupTimer");
        
        if (dat != null) {
            AppLogger.LogI(LOG_TAG, "Timer is not null. cant start ");
        } else {
            mStartsInString = getString(R.string.download_available_text_02);
            int pending_secs = mUAI.getPrefsManager().getPrefs("DownloadTimer", -1);
            AppLogger.LogI(LOG_TAG, "pending secs : " + pending_secs);

            if (-1 == pending_secs) {
                // Fallback when no countdown is stored: 30 seconds, which is a 30,000 ms timer
                // ticking every 500 ms.
                pending_secs = 30;
            }

            setPendingTime(pending_secs);
            dat = new DownloadAvailableTimer(pending_secs * 1000, 500);
            dat.start();
        }
    }
    
    private void cancelTimer() {
        AppLogger.LogI(LOG_TAG, "cancelTimer");
        if (dat != null) {
            dat.cancel();
            dat=null;
        }
    }

    private void setPendingTime(int time) {
        mTimerView.setText(mStartsInString.replaceFirst("XX", Integer.toString(time,10)));
    }

    public class DownloadAvailableTimer extends CountDownTimer {
        public DownloadAvailableTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            AppLogger.LogV(LOG_TAG, "onTick");

            // Same rounding as DownloadAvailable: 29,600 ms becomes 30 seconds and 29,400 ms
            // becomes 29 seconds.
            int secs = (int) ((millisUntilFinished / 1000.0) + 0.5);
            mUAI.getPrefsManager().setPrefs("DownloadTimer", secs);
            setPendingTime(secs);

            // The stored start time is now plus the rounded seconds, so it can differ from the
            // exact expiry by up to half a second.
            long downloadStartTime = System.currentTimeMillis() + (secs * 1000);
            mUAI.getPrefsManager().setPrefs("DownloadStartTime", downloadStartTime);
        }
        
        public void onFinish() {
            AppLogger.LogV(LOG_TAG, "onFinish");

            // Expiry clears the stored seconds, so the next countdown uses the fallback, and then
            // requests the download.
            setPendingTime(0);
            mUAI.getPrefsManager().setPrefs("DownloadTimer", -1);
            startDownload();        
        }

    }
}
