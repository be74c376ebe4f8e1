/*
 * Shows a confirmation alert built from intent extras and reports the user's choice to the state
 * machine through mUAI messages. onCreate fills in the text and picks the focused button. It then
 * starts a countdown of max_dt seconds, ticking once a second, and letting it run out counts as
 * acceptance. OK, Reject and Back cancel that countdown before sending their own message. onStop
 * hands the last remaining seconds to mUAI and stops the countdown. Success, failure and rejection
 * dialogs are built on request by id, and their exit paths all lead through one shared exit
 * action.
 */
package com.samsung.sdm.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.app.util.AppLogger;
import com.samsung.app.util.AppUtils;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.Constants;
import com.samsung.sdm.logic.states.StateMessage;

/**
 * UI alert. User actions: - interrupt by Back key -
 * accept by "OK" button or automatically on timeout -
 * reject by "Reject" button
 */
public class UIAlertSDM extends CustomActivity {

	/** Constants */
	private static final String LOG_TAG = "UIAlertSDM";

	/**
	 * Lifetime of the success dialog: 5 seconds becomes the 5000 ms countdown after which the
	 * activity finishes.
	 */
	private static int DISMISS_TIMEOUT = 5; // seconds
	/**
	 * Countdown started when the success dialog is attached to the window; it is separate from
	 * uiAlertTimer.
	 */
	private CountDownTimer mTimer;
	
	private TextView mTextView = null;
	private TextView mTextViewTimer = null;
	private Button mOkButton = null;
	private Button mRejectButton = null;
	/**
	 * Countdown for the alert itself; it is null until onCreate starts it, and each cancel checks
	 * for null first.
	 */
	private CountDownTimer uiAlertTimer = null;
	/**
	 * Default response from the intent: "0" focuses Reject, "1" focuses OK, and any other value
	 * leaves focus unchanged.
	 */
	private String mDefResp = null;
	/**
	 * Timer text template whose first "XX" is replaced with the remaining seconds; it is loaded
	 * only when the countdown is shown.
	 */
	private String mStartsInString = null;
	/**
	 * Set to 1 when max_dt is positive, which turns on the on-screen countdown updates in onTick.
	 */
	private int isRebootAlert= 0;
	/**
	 * Remaining whole seconds from the latest tick, passed to mUAI in onStop; it stays 0 if no
	 * tick has run yet.
	 */
	private long UIAlertRemainTime = 0;
	
	/** State definition */
	public static boolean mDisableOnExit = false;

	/** dismiss dialog by certain user action to close Activity & AlertDialog */
	private class DefaultExitAction implements DialogInterface.OnCancelListener,
			DialogInterface.OnClickListener, View.OnClickListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			onDefaultExit();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onDefaultExit();
		}

		@Override
		public void onClick(View view) {
			onDefaultExit();
		}

		/**
		 * Unless mDisableOnExit is set, goes to the home screen, calls removeCurrentActivity and
		 * reports UI_COMPLETE_DONE. When the flag is set, this exit is skipped once and the flag
		 * is cleared, so the next exit runs normally.
		 */
		private void onDefaultExit() {
			if (mDisableOnExit == false) {
				AppUtils.gotoHomeScreen();
				mUAI.removeCurrentActivity();
				mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
			} else mDisableOnExit = false;
		}
	}

	/**
	 * One instance serves as the cancel listener of every result dialog and as the click listener
	 * of their OK buttons.
	 */
	private DefaultExitAction mDefaultExitAction = new DefaultExitAction();

	/** lifecycle **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_alert_sdm);

		AppLogger.LogI(LOG_TAG, "onCreate()");

		mTextView =(TextView)findViewById(R.id.ui_alert_sdm_text_02);

		String info = getIntent().getStringExtra("info");
		int min_dt = getIntent().getIntExtra("min_dt", 0);
		int max_dt = getIntent().getIntExtra("max_dt", 0);
		// A missing or zero max_dt falls back to 60 seconds, so the countdown is shown unless the
		// extra is negative.
		if (max_dt == 0)
			max_dt = 60;
		mDefResp = getIntent().getStringExtra("def_resp");
		// With no type extra the alert is treated as TSLDM_UI_CONF_TYPE, which keeps the Reject
		// button visible.
		int type = getIntent().getIntExtra("type", Constants.tsldm_uialert_type_t.TSLDM_UI_CONF_TYPE);
		
		AppLogger.LogV(LOG_TAG, "onCreate(): info = " + info);
		AppLogger.LogV(LOG_TAG, "onCreate(): min_dt = " + min_dt);
		AppLogger.LogV(LOG_TAG, "onCreate(): max_dt = " + max_dt);
		AppLogger.LogV(LOG_TAG, "onCreate(): def_resp = " + mDefResp);
		
		mTextViewTimer = (TextView)findViewById(R.id.ui_alert_timer);
		if(max_dt > 0) {
			AppLogger.LogV(LOG_TAG, "Alert is reboot type......");
			mTextViewTimer.setVisibility(View.VISIBLE);
			mStartsInString = getString(R.string.ui_alert_sdm_timer);
			isRebootAlert = 1;
		}
		else 
			mTextViewTimer.setVisibility(View.GONE);
		
		/* OK button Listener */
		mOkButton = (Button) findViewById(R.id.ok_btn);
		mOkButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Cancelling first stops a later timeout from also sending UI_POSITIVE_ACTION
				// after the user has chosen.
				if(uiAlertTimer!=null)
					uiAlertTimer.cancel();
				mUAI.sendMessage(StateMessage.UI_POSITIVE_ACTION);
			}
		});
		
		/* Reject button Listener */
		mRejectButton = (Button) findViewById(R.id.reject_btn);
		mRejectButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Same cancel-first order as OK, so a timeout cannot follow the rejection with an
				// acceptance.
				if(uiAlertTimer!=null)
					uiAlertTimer.cancel();
				mUAI.sendMessage(StateMessage.UI_NEGATIVE_ACTION);
			}
		});
		
		/* hide reject button if type is 0x44C */
		if(type == Constants.tsldm_uialert_type_t.TSLDM_UI_DISP_TYPE) 
			mRejectButton.setVisibility(View.GONE);		
		
		if (info!=null )
			mTextView.setText(info);
		
		if (mDefResp!= null){
			if (mDefResp.equals("0")) {
				mRejectButton.setFocusable(true);
				mRejectButton.setFocusableInTouchMode(true);
				mRejectButton.requestFocus();
			} else if (mDefResp.equals("1")) {
				mOkButton.setFocusable(true);
				mOkButton.setFocusableInTouchMode(true);
				mOkButton.requestFocus();
			}
		}
		
		if(max_dt>0){
			// Counts down max_dt seconds in 1-second ticks, so max_dt 60 gives 60000 ms. The value
			// returned by start() is kept so that the buttons, Back and onStop can cancel it.
			uiAlertTimer = new AppUtils.CustomTimer(1000 * max_dt, 1000,
					new AppUtils.CustomTimerCallback() {
						
						// Reaching zero with no user action is treated as acceptance.
						public void onCallback() {
							mUAI.sendMessage(StateMessage.UI_POSITIVE_ACTION);
						}

						@Override
						public void onTick(long millisUntilFinished) {
							// The cast applies before the division, so 42000 ms left gives 42
							// seconds, and anything under 1000 ms gives 0.
							UIAlertRemainTime = (int)millisUntilFinished/1000;
							if (isRebootAlert == 1){
								int time =(int)millisUntilFinished/1000;
								setPendingTime(time); //update on-screen text if the alert is related to reboot 
							}
							
						}
					}).start();
		}
	}
	
	/* show reboot timer text on alert */
	private void setPendingTime(int time) {
		// replaceFirst treats "XX" as a regular expression, which here matches the literal text;
		// for example, 42 seconds turns the first "XX" into "42".
		mTextViewTimer.setText(mStartsInString.replaceFirst("XX", Integer.toString(time, 10)));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;		
		
		// Ids 1009, 1010 and 1011 build the success, failure and rejection dialogs; any other id
		// goes to the superclass.
		switch (id) {
		case 1009: { // task complete
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.splash_notice,
					(ViewGroup) findViewById(R.id.layout_root));

			TextView text = (TextView) layout.findViewById(R.id.message_text);
			text.setText(R.string.successful);
			text.setGravity(Gravity.CENTER);

			ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress);
			progressBar.setVisibility(View.GONE);

			CustomDialog builder = new CustomDialog(UIAlertSDM.this) {
				@Override
				public void onAttachedToWindow() {
					// Started only once the dialog is attached, so the 5-second countdown to
					// finishing the activity begins when the dialog is on screen.
					mTimer = new CountDownTimer(DISMISS_TIMEOUT * 1000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}
						@Override
						public void onFinish() {
							UIAlertSDM.this.finish();
						}
					};
					mTimer.start();
					super.onAttachedToWindow();
				}
			};
			builder.setContentViewPostponed(layout);
			builder.setWide(true);
			builder.dismissOnTimeout();
			// Cancelling the success dialog, for example with Back, takes the shared exit path.
			builder.setOnCancelListener(mDefaultExitAction);
			dialog = builder;
			break;
		}
		
		case 1010: { // task failed
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));

			ImageView icon = (ImageView) layout.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);

			TextView message = (TextView) layout.findViewById(R.id.message);
			// Only the title carries the result, so the icon and message views are hidden.
			message.setVisibility(View.GONE);
			
			TextView title = (TextView) layout.findViewById(R.id.title);
			title.setText(R.string.failed);
			title.setGravity(Gravity.CENTER);

			Button positiveButton = (Button) layout.findViewById(R.id.positive_button);
			positiveButton.setText(R.string.ok);
			// The OK button takes the shared exit path instead of only dismissing the dialog.
			positiveButton.setOnClickListener(mDefaultExitAction);

			CustomDialog builder = new CustomDialog(this);
			builder.setContentViewPostponed(layout);
			builder.setOnCancelListener(mDefaultExitAction);
			dialog = builder;
			break;	
		}
		// Same layout and exit wiring as the failure dialog; only the title text differs.
		case 1011: { // task rejected
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
			
			ImageView icon = (ImageView) layout.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);

			TextView message = (TextView) layout.findViewById(R.id.message);
			message.setVisibility(View.GONE);
									
			TextView title = (TextView) layout.findViewById(R.id.title);
			title.setText(R.string.rejected);
			title.setGravity(Gravity.CENTER);

			Button positiveButton = (Button) layout.findViewById(R.id.positive_button);
			positiveButton.setText(R.string.ok);
			positiveButton.setOnClickListener(mDefaultExitAction);

			CustomDialog builder = new CustomDialog(this);
			builder.setContentViewPostponed(layout);
			builder.setOnCancelListener(mDefaultExitAction);
			dialog = builder;
			break;
		}
			
		default:			
			dialog = super.onCreateDialog(id);			
			break;
		}		
		
		return dialog;
	}
	
	
	@Override
	protected void onStart() {
		AppLogger.LogI(LOG_TAG, "onStart");
		super.onStart();

		// Keeps the screen bright for 10 seconds (10000 ms) each time the alert becomes visible.
		mUAI.acquireScreenBrightWakeLock(10 * 1000 /* 10s */);
	}

	@Override
	protected void onStop() {
		AppLogger.LogI(LOG_TAG, "onStop()");
		// Saved before the countdown is cancelled, so mUAI gets the last remaining seconds
		// reported by onTick.
		mUAI.setUIAlertRemainTime(UIAlertRemainTime);
		super.onStop();
		if(uiAlertTimer!=null)
			uiAlertTimer.cancel();
	}

	/** handler for hard key pressed */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppLogger.LogI(LOG_TAG, "onKeyDown " + keyCode);
		// Back is consumed and returns true, so the default Back handling does not run; other keys
		// return the superclass result.
		boolean handled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			/* user interrupted alert */
			mLeave = InterruptionHandlerInterface.USER_LEAVE;
			mUAI.sendMessage(StateMessage.INTERRUPT_CLR_KEY_PRESSED);
			if(uiAlertTimer != null)
				uiAlertTimer.cancel();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

}
