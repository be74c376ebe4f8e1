/*
 * Shows a preference screen offering a profile update and a PRL update, and forwards a tap to the
 * state machine only while a session may start. Readiness lives in mReadyForSession. onResume
 * registers for the session-unblocked notice and takes its return value as the starting state. The
 * handler sets the flag when MSG_READY_FOR_SESSION arrives, and onPause clears it and unregisters.
 * A started update also clears the flag, so further taps only show a toast.
 */
package com.samsung.sdm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.samsung.app.util.Logger;
import com.samsung.sdm.R;
import com.samsung.sdm.statemachine.StateMessage;

public class SprintUpdateSetting extends CustomActivity {

	private static final String LOG_TAG = "DMUI";
	private static final String SUB_TAG = "SprintUpdateSetting";

	private static final String BUTTON_UPDATE_PROFILE = "update_profile";
	private static final String BUTTON_UPDATE_PRL = "update_prl";

	private static final int MSG_READY_FOR_SESSION = 1;
	/**
	 * Set from the onResume registration result or by the handler. Cleared on pause and whenever
	 * an update message is sent, so two quick taps cannot send two start messages.
	 */
	private boolean mReadyForSession = false;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(LOG_TAG, SUB_TAG + "onCreate()");
		getFragmentManager()
			.beginTransaction()
			.replace(android.R.id.content, new SprintUpdateSettingFrag())
			.commit();
	}

    /**
     * cmd is the preference key from the fragment. A key matching neither button constant does
     * nothing while ready.
     */
    public void onUpdateClicked(String cmd) {

    	// While not ready, every key gets the session_active toast and nothing is sent.
    	if (!mReadyForSession) {
			showToast(getString(R.string.session_active), Toast.LENGTH_SHORT);
    	}
    	else 
    	if (cmd.equals(BUTTON_UPDATE_PROFILE)) {
			Logger.i(LOG_TAG, SUB_TAG + "onUpdateClicked updating profile");
			mReadyForSession = false;
			mUAI.sendMessage(StateMessage.CI_DC_START);
		}
		else if (cmd.equals(BUTTON_UPDATE_PRL)) {
			Logger.i(LOG_TAG, SUB_TAG + "onUpdateClicked updating PRL");
			mReadyForSession = false;
			mUAI.sendMessage(StateMessage.CI_PRL_START);
		}
    }
    
    // Handles action when returning to home screen
	@Override
	protected void onUserLeaveHint() {
    	Logger.i(LOG_TAG, SUB_TAG + " onUserLeaveHint");
		if (mUAI.checkHomeScreen()) {
			finishActivity();
		}
		super.onUserLeaveHint();  
	}

	@Override
	protected void onPause() {
		Logger.v(LOG_TAG, SUB_TAG + " onPause");
		mReadyForSession = false;
		mUAI.listenForSessionUnblocked(false, null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.d(LOG_TAG, SUB_TAG + " onResume ");
		super.onResume();
		
    	// The handler message is passed so readiness can be reported later. The return value
    	// covers the case where a session can already start now.
    	mReadyForSession = mUAI.listenForSessionUnblocked(true, mHandler.obtainMessage(MSG_READY_FOR_SESSION));
		Logger.v(LOG_TAG, SUB_TAG + "onResume mReadyForSession==" + mReadyForSession);

	}
	
	@Override
	public void showScreen(Screen screen) {
		super.showScreen(screen);
	}
	
    /**
     * Update settings preference fragment.
     */
    public static class SprintUpdateSettingFrag extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.update_setting);
        }
        
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        	// The preference key is the command string that onUpdateClicked matches against the
        	// button constants.
        	String cmd = preference.getKey();
        	SprintUpdateSetting parent = (SprintUpdateSetting)getActivity();
        	parent.onUpdateClicked(cmd);
        	// The superclass result is returned so default preference handling still runs after
        	// the update request.
        	return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
    
    private Handler mHandler = new Handler() {
    	
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MSG_READY_FOR_SESSION:
    			Logger.d(LOG_TAG, SUB_TAG +  " MSG_READY_FOR_SESSION is received");
    			// Listening stops once readiness is received, the same unregistration that onPause
    			// does.
    			mUAI.listenForSessionUnblocked(false, null);
    			mReadyForSession = true;
    		break;
    		}
    	}
    };
}
