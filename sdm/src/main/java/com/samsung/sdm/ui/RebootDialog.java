/*
 * Warns that the device will reboot and reboots it either when the prompt is dismissed or when a
 * 10 second timer runs out. onCreate puts an empty view behind the dialog, shows it and starts the
 * timer. OK, Back and leaving with Home all end in dismissal, and the dismiss listener stops the
 * timer, reboots and closes the activity.
 */
package com.samsung.sdm.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;

import com.samsung.app.util.Logger;
import com.samsung.sdm.R;

public class RebootDialog extends CustomActivity
{

	private final static String LOG_TAG = "DMUI";
	private final static String SUB_TAG = "RebootDialog";

	/**
	 * Only DIALOG_REBOOT builds a dialog; DIALOG_INVALID is the ID Screen.REBOOT carries.
	 */
	public static final int DIALOG_INVALID = 0;
	public static final int DIALOG_REBOOT = 1;

	/**
	 * 10 seconds with a 2 second tick; each tick only logs.
	 */
	private CountDownTimer mRebootTimer = new RebootTimer(10000, 2000);

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		Logger.i(LOG_TAG, SUB_TAG + " onCreate()");

		setContentView(new View(this));
		// showDialog has onCreateDialog build the dialog the first time this ID is used.
		showDialog(DIALOG_REBOOT);
		mRebootTimer.start();
	}

	@Override
	protected void onUserLeaveHint()
	{
		Logger.i(LOG_TAG, SUB_TAG + " onUserLeaveHint");
		dismissDialog(DIALOG_REBOOT);
		super.onUserLeaveHint();
	}

	class OnAlertDlgDismiss implements DialogInterface.OnDismissListener
	{
		public void onDismiss(DialogInterface dlg)
		{
			Logger.v(LOG_TAG, SUB_TAG + " OnAlertDlgDismiss dlg : " + dlg);
			Logger.i(LOG_TAG, SUB_TAG + " rebooting device");
			// Stopping the timer keeps its end from calling rebootDevice a second time.
			mRebootTimer.cancel();
			mUAI.rebootDevice();
			finishActivity();
		}
	}

	private class RebootTimer extends CountDownTimer
	{

		public RebootTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			Logger.i(LOG_TAG, SUB_TAG + " mRebootTimer onTick"
					+ " seconds remaining: " + millisUntilFinished / 1000);
		}

		@Override
		public void onFinish()
		{
			Logger.i(LOG_TAG, SUB_TAG + " mRebootTimer onFinish"
					+ " rebooting device");
			mUAI.rebootDevice();
			finishActivity();
		}
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog pdlg = null;
		OnAlertDlgDismiss alertDismissListener = new OnAlertDlgDismiss();

		DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				Logger.v(LOG_TAG, SUB_TAG + " onKey ");
				boolean ret = true;
				switch (keyCode)
				{
				// Back dismisses rather than cancels and returns true so no further Back handling
				// runs; other keys return false and get the default handling.
				case KeyEvent.KEYCODE_BACK:
				{
					Logger.i(LOG_TAG, SUB_TAG + " onKey():KEYCODE_BACK");
					dismissDialog(DIALOG_REBOOT);
					break;
				}
				default:
					ret = false;
					break;

				}
				return ret;
			}
		};

		AlertDialog.Builder dlgAlert;

		switch (id)
		{
		case DIALOG_REBOOT:
			dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage(getString(R.string.reboot_message));
			dlgAlert.setTitle(getString(R.string.attention));
			// A null listener still closes the dialog, so OK reaches the dismiss listener.
			dlgAlert.setPositiveButton(getString(R.string.ok), null);
			dlgAlert.setIcon(android.R.drawable.ic_dialog_info);
			pdlg = dlgAlert.create();
			pdlg.setOnKeyListener(dialogKeyListener);
			pdlg.setOnDismissListener(alertDismissListener);
			break;
		default:
			Logger.e(LOG_TAG, SUB_TAG
					+ " onCreateDialog default case hit, trying to create null dialog");
			// Any other ID yields null, logged as an error.
			pdlg = null;
		}
		if (pdlg != null)
		{
			// Cancelable by Back, but a touch outside the dialog is ignored.
			pdlg.setCancelable(true);
			pdlg.setCanceledOnTouchOutside(false);
		}
		Logger.v(LOG_TAG, SUB_TAG + " onCreateDialog id is " + id
				+ " dialog is " + pdlg);
		return pdlg;
	}
}
