/*
 * Lets the user choose between deferring and rejecting the pending download. Tapping Defer or
 * Reject focuses that button and records the choice in mSelection. OK prefers whichever of the two
 * holds focus, falls back to mSelection, and then sends UI_DOWNLOAD_DEFER or UI_DOWNLOAD_CANCEL.
 * If neither button was focused or tapped, mSelection stays -1 and OK sends nothing.
 */
package com.samsung.sdm.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.states.StateMessage;

public class DownloadOptions extends CustomActivity
{

	private static final String LOG_TAG = "DownloadOptions";

	private static final int DEFER_INDEX = 0;
	private static final int REJECT_INDEX = 1;

	private Button mOkButton = null;
	private Button mDefer;
    private Button mReject;

	private int mSelection = -1;

	private ListView optionsList;
	
	public void onCreate( Bundle savedInstanceState ) {

		AppLogger.LogI(LOG_TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_options);
        
		mOkButton = (Button) findViewById(R.id.ok_btn);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// Focus wins over the recorded tap, so moving onto a button with keys counts as
            	// choosing it; mDefer and mReject are assigned later in onCreate, but before any
            	// click can arrive.
            	if(mDefer.isFocused() == true){
        			mSelection = DEFER_INDEX;
        		}else if(mReject.isFocused() == true){
        			mSelection = REJECT_INDEX;
        		}

            	AppLogger.LogI(LOG_TAG, "onClick : "+mSelection);     
                switch (mSelection) {
                    
                case DEFER_INDEX:
                    mUAI.sendMessage(StateMessage.UI_DOWNLOAD_DEFER);
                    break;
                    
                case REJECT_INDEX:
                    mUAI.sendMessage(StateMessage.UI_DOWNLOAD_CANCEL);
                    // Rejecting also clears the stored countdown so a later download screen starts
                    // from its default; deferring keeps it.
                    mUAI.getPrefsManager().setPrefs("DownloadTimer", -1);
                    break;
                    
                }
                
            }
        });
        
         mDefer = (Button) findViewById(R.id.defer);
         mDefer.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view)
		{
		     AppLogger.LogI(LOG_TAG, "onClick : "+view);
		     // Requesting focus keeps the focus check in the OK listener in step with the tap.
		     view.requestFocus();
		     mSelection = DEFER_INDEX;
		     }
		});
	
	
	
		mReject = (Button) findViewById(R.id.reject);
		mReject.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view)
		{
		     AppLogger.LogI(LOG_TAG, "onClick : "+view);
		     view.requestFocus();
		     mSelection = REJECT_INDEX;
		    }
		});
    }

	@Override    
	protected void onResume()
	{
        AppLogger.LogI(LOG_TAG, "onResume");
		super.onResume();
		// Each resume releases the app partial wake lock, which DownloadAvailable acquires in its
		// own onResume.
		mUAI.releaseAppPartialWakeLock();
		
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.LogI(LOG_TAG, "onKeyDown " + keyCode);

        boolean handled = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back clears the stored countdown and reports a user leave to the state machine,
            // consuming the key.
            mLeave = InterruptionHandlerInterface.USER_LEAVE;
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

}
