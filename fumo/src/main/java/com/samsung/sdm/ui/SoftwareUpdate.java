/*
 * Shows the software update screen, choosing its layout and button action from stored preferences
 * on every onStart. User actions go to the update logic as StateMessage values sent through mUAI.
 * The OK button starts disabled: onStart registers a handler message with
 * listenForSessionUnblocked, and when that message arrives the button is enabled and listening
 * stops. onStop also stops listening. Dialogs are built on demand in onCreateDialog. The
 * deferred-install dialog can lead to a reject confirmation, and then to a rejected dialog that
 * either goes home or opens UpdateInfo.
 */
package com.samsung.sdm.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.app.util.AppLogger;
import com.samsung.app.util.AppUtils;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.DD;
import com.samsung.sdm.logic.DMApp;
import com.samsung.sdm.logic.states.StateMessage;

public class SoftwareUpdate extends CustomActivity {
	private static final String LOG_TAG = "SoftwareUpdate";

	/**
	 * Ids for showDialog; any other id, such as 1006 in showSessionBlockedToast, is left to the
	 * superclass in onCreateDialog.
	 */
	private static final int DIALOG_UPDATE_DEFERRED = 0;
	private static final int DIALOG_REJECT_CONFIRM = 1;
	private static final int DIALOG_REJECTED = 2;
	private static final int DIALOG_NO_UPDATE = 3;
    private static final int MSG_READY_FOR_SESSION = 1;

	static public PreferenceScreen root = null;
	static public ProgressDialog mDlg = null;

	/**
	 * Assigned in both layout branches of onStart, before it is disabled there and before the
	 * handler enables it.
	 */
	private Button mOkButton = null;

	/**
	 * Read from preferences on each onStart; updateSwUpdStatusUI reuses them to know which layout
	 * is showing.
	 */
	private boolean mIsDeferred = false;

	private boolean mIsDownloadDeferred = false;
	private int mUpdates = 0;

	private View.OnClickListener mDownloadDeferredAction = new View.OnClickListener() {
		public void onClick(View v) {
			// The defer alarm is cancelled before the resume message is sent.
			mUAI.cancelDeferAlarm();
			mUAI.sendMessage(StateMessage.UI_DOWNLOAD_DEFERRED_RESUME);
		} 
	};

	private View.OnClickListener mInstallDeferredAction
	= new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(DIALOG_UPDATE_DEFERRED);
		} 
	};

	private View.OnClickListener mCheckNewAction
	= new View.OnClickListener() {
		public void onClick(View v) {
			// Registers this activity as the current one before UI_START is sent.
			mUAI.setCurrentActivity(SoftwareUpdate.this);
			mUAI.sendMessage(StateMessage.UI_START);
		} 
	};

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message is used once: the button is enabled, and listening stops so no further
            // message is delivered.
            switch (msg.what) {
                case MSG_READY_FOR_SESSION:
                    mOkButton.setEnabled(true);
                    mUAI.listenForSessionUnblocked(false, null);
                    break;
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    AppLogger.LogV(LOG_TAG, "onCreate(): " + this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart(){
	    AppLogger.LogI(LOG_TAG, "onStart(): " + this);
		super.onStart();

		// get update status
		mIsDeferred = mUAI.getPrefsManager().getPrefs("isDeferred", false);
		mIsDownloadDeferred = mUAI.getPrefsManager().getPrefs("DOWNLOAD_DEFERRED", false);
		mUpdates = mUAI.getPrefsManager().getPrefs("NumberofUpdates", 0);

		// set content view and build ui
		if (mIsDownloadDeferred || mIsDeferred || mUpdates == 0) {
			// show previous update or software version info
			setContentView(R.layout.sw_update);
			TextView view = (TextView)findViewById(R.id.check_text);
			view.setText(AppUtils.getFormattedDateTimeString(mUAI.getPrefsManager().getPrefs("LAST_CHECK", 0L)));
			mOkButton = (Button)findViewById(R.id.ok_btn);
			// Download-deferred wins over install-deferred, which wins over checking for new
			// updates; if both flags are true, the download-resume action is used.
			if (mIsDownloadDeferred) {
			    mOkButton.setText(R.string.software_update_text_05);
			    mOkButton.setOnClickListener(mDownloadDeferredAction);
			} else if (mIsDeferred) {
				mOkButton.setText(R.string.software_update_text_04);
				mOkButton.setOnClickListener(mInstallDeferredAction);
			} else {
				mOkButton.setText(R.string.software_update_text_03);
				mOkButton.setOnClickListener(mCheckNewAction);
			}
		} else {
			// show update status info
		    setContentView(R.layout.sw_update_status);
	        mOkButton = (Button)findViewById(R.id.ok_btn);
	        mOkButton.setOnClickListener(mCheckNewAction);
	        // Must follow setContentView, because it looks up views that exist only in
	        // sw_update_status.
	        updateStatusInfo();
		}

        mOkButton.setEnabled(false);
        // A false return means the session is still blocked. The user is told so, unless a dialog
        // is already on screen.
        boolean sessionUnblocked = mUAI.listenForSessionUnblocked(true, mHandler.obtainMessage(MSG_READY_FOR_SESSION));
        if (!sessionUnblocked) {
            if ((null == mCurrentDialog) || !mCurrentDialog.isShowing()) {
                showSessionBlockedToast();
            } else {
                AppLogger.LogI(LOG_TAG, "Dialog : " + mCurrentDialog + " is already showing");
            }
        }
	}


	@Override
	protected void onResume() {
	    AppLogger.LogI(LOG_TAG, "onResume(): " + this);
		super.onResume();
		mUAI.releaseAppPartialWakeLock();

	    DMApp.getUIAppInterface(this);
		Settings.System.putInt(getContentResolver(),
				"end_button_behavior",
				2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    AppLogger.LogI(LOG_TAG, "onKeyDown(): keyCode = " + keyCode 
	            + ", action = " + event.getAction() 
	            + ", code = " +  event.getKeyCode() 
	            + ", flags = " + event.getFlags());
	    // Every key, back included, returns false and is reported as not handled here; back also
	    // removes the current-activity registration.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        AppLogger.LogI(LOG_TAG, "onKeyDown:CLR_KEY");
	        mUAI.removeCurrentActivity();
	        return false;
	    }
	    return false;
	}

	@Override
	protected void onPause() {
	    AppLogger.LogI(LOG_TAG, "onPause : ");
	    mUAI.enableKeyguard();
	    super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
        // Stops delivery of MSG_READY_FOR_SESSION while stopped; onStart registers again.
        mUAI.listenForSessionUnblocked(false, null);
	}

	@Override
	protected  void onDestroy() {
	    AppLogger.LogI(LOG_TAG, "onDestroy()");
		super.onDestroy();
	}

	/**
	 * Through the Activity managed-dialog mechanism, each id is built once and reused by later
	 * showDialog calls, so values read here, such as the defer time, reflect their state when the
	 * dialog was first built.
	 */
	@Override
	protected Dialog onCreateDialog (int id) {
	    Dialog dlg = null;
		switch (id) {
		case DIALOG_UPDATE_DEFERRED:
		{
		    CustomDialog customDialog = new CustomDialog(this);
			
	        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	        View dialogView = inflater.inflate(R.layout.update_deferred,
	                                (ViewGroup)findViewById(R.id.layout_root));
			
			AppLogger.LogI(LOG_TAG, "DIALOG_UPDATE_DEFERRED()");
			
			// -1 means no defer time is stored; the defer-time line is then hidden.
			long deferTimeInMillis =  mUAI.getPrefsManager().getPrefs("DeferTime", -1L);
			AppLogger.LogI(LOG_TAG, "Constants.deferTimeInMillis:" + deferTimeInMillis);
			
			TextView view = (TextView)dialogView.findViewById(R.id.defer_time);
			
			if(deferTimeInMillis != -1) { 
				String defferedTime = AppUtils.getFormattedDateTimeString(deferTimeInMillis);
				String defferedTimeStr = getString(R.string.install_deferred_text_02) + " " + defferedTime;
				view.setText(defferedTimeStr);
			} else {
				view.setVisibility(View.GONE);
			}

			view = (TextView)dialogView.findViewById(R.id.description);
			view.setText(mUAI.getDDdata().desc);

			Button button = (Button)dialogView.findViewById(R.id.update_btn);
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					mUAI.cancelDeferAlarm();
					mUAI.sendMessage(StateMessage.UI_INSTALL_DEFERRED_UPDATE);
					dismissDialog(DIALOG_UPDATE_DEFERRED);
				}
			} );

			button = (Button)dialogView.findViewById(R.id.cancel_btn);
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The reject confirmation is offered only when severity is low; otherwise
					// cancel just dismisses this dialog.
					if (mUAI.isSeverityLow()) {
						showDialog(DIALOG_REJECT_CONFIRM);
					}
					dismissDialog(DIALOG_UPDATE_DEFERRED);
				}
			} );
		    customDialog.setContentViewPostponed(dialogView);
		     dlg = customDialog;
		}
		break;
		case DIALOG_REJECT_CONFIRM:
		{
			// Rejecting the update
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.install_reject_text_01));
			builder.setPositiveButton (R.string.yes,
					new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog,
						int whichButton)
				{
					// The defer alarm is cancelled before UI_UPDATE_REJECT is sent, then the
					// rejected dialog follows.
					mUAI.cancelDeferAlarm();
					mUAI.sendMessage(StateMessage.UI_UPDATE_REJECT);
					
					// show reject dialog
					showDialog(DIALOG_REJECTED);
				}
			} );
			// A null listener makes No simply close the dialog.
			builder.setNegativeButton (R.string.no, null);
			dlg = builder.create();
		}
		break;
		case DIALOG_REJECTED:
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_menu_more);
			builder.setTitle(R.string.update_reject_text_01);
			builder.setMessage(getString(R.string.update_reject_text_02));
			builder.setPositiveButton(R.string.exit,
					new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int whichButton)
				{
					// go home and leave the current activity
					AppUtils.gotoHomeScreen();
					mUAI.removeCurrentActivity();
				}
			} );
			builder.setNegativeButton(R.string.info,
					new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int whichButton)
				{
					// open update info screen
					Intent intent = new Intent(SoftwareUpdate.this, UpdateInfo.class);
					// Passes the Class object as a Serializable extra.
					intent.putExtra("parentActivity", SoftwareUpdate.this.getClass());
					startActivity(intent);
					finish();
				}
			} );
			dlg = builder.create();
			// Cancelling, for example with back, acts like Exit.
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				    AppLogger.LogI(LOG_TAG, "onCancel() : Rejected");
					AppUtils.gotoHomeScreen();
					mUAI.removeCurrentActivity();
				}
			});
		}
		break;
		case DIALOG_NO_UPDATE:
		{
			
		}
		break;
		default:
		{
			dlg = super.onCreateDialog(id);
		}
		}
		return dlg;
	}

	private void updateStatusInfo()
	{
		DD dd = mUAI.getDDdata();
		
		// name
		TextView name = (TextView)findViewById(R.id.name_text);
		name.setText(dd.name);
		
		// status
		TextView status = (TextView)findViewById(R.id.status_text);
		// Holds a string resource id; 0 means no status is stored, and the field is blanked.
		int statusResId = mUAI.getPrefsManager().getPrefs("LastUpdateStatus", 0);
		if(statusResId != 0) {
		    status.setText(getString(statusResId));
		}
		else {
		    status.setText("");
		}
		
		TextView code = (TextView)findViewById(R.id.code_text);
		code.setText(mUAI.getPrefsManager().getPrefs(
		        "LastUpdateCode", ""));
		
		// vendor
		TextView vendor = (TextView)findViewById(R.id.vendor_text);
		vendor.setText(dd.vendor);
		
		// check time
		TextView time = (TextView)findViewById(R.id.time_text);
		time.setText(AppUtils.getFormattedDateTimeString(mUAI.getPrefsManager().getPrefs(
		        "LAST_CHECK", 0L)));
		
		// description
		status = (TextView)findViewById(R.id.description_text);
		status.setText(dd.desc);
	}

	public void showSessionBlockedToast(){
	    AppLogger.LogI(LOG_TAG, "showSessionBlockedToast():");
	    // Dialog 1006 is shown only when an interrupt alarm time is stored and there is no data
	    // connection; otherwise a toast is shown.
	    long interruptAlarmTime = mUAI.getPrefsManager().getPrefs("interrupt_alarm", -1L);
        if(interruptAlarmTime != -1 && !mUAI.getSystemEventObserver().isDataConnected()) {
            showDialog(1006);
        } else {
            Toast toast = Toast.makeText(this, "Previous Operation in Progress.\n\t\t\tPlease Wait ...", Toast.LENGTH_LONG);
            toast.show();
        }
	}

	public void updateSwUpdStatusUI() {
	    AppLogger.LogI(LOG_TAG, "updateSwUpdStatusUI(): ");
	    // Only the sw_update layout has check_text, so the time is refreshed only in the cases
	    // that chose it in the last onStart.
	    if (mIsDownloadDeferred || mIsDeferred || mUpdates == 0) {
            TextView view = (TextView)findViewById(R.id.check_text);
            view.setText(AppUtils.getFormattedDateTimeString(mUAI.getPrefsManager().getPrefs("LAST_CHECK", 0L)));
	    }
	}
}
