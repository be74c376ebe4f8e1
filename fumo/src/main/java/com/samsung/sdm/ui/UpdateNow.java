/*
 * Shows an update prompt with a countdown that sends StateMessage.UI_START_UPDATE through mUAI
 * when it reaches zero or when Ok is pressed, and lets the user defer the update to a chosen clock
 * time instead. The remaining seconds are written to the "UpdateTimer" preference on every tick.
 * The countdown is stopped in onPause and rebuilt in onResume from that saved value, so it carries
 * on where it left off. A value of -1 in that preference means no countdown is saved, and the
 * default length is used. Deferring goes through a time picker dialog, which arms a defer alarm
 * and then shows a confirmation dialog whose dismissal leaves for the home screen.
 */
package com.samsung.sdm.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.samsung.app.util.AppLogger;
import com.samsung.app.util.AppUtils;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.Constants;
import com.samsung.sdm.logic.DD;
import com.samsung.sdm.logic.states.StateMessage;

import java.util.Calendar;

public class UpdateNow extends CustomActivity
{
	private final String	LOG_TAG				= getClass().getName();

	public static final int	LANDSCAPE_MAX_CHARS	= 148;

	public static final int	PORTRAIT_MAX_CHARS	= 528;

	private Button			mInfoButton			= null;

	private Button			mOkButton			= null;

	private Button			mDeferButton		= null;

	private TextView		mTime				= null;

	/**
	 * Template text with an "X:XX" placeholder; setupTimer sets it and setPendingTime reads it on
	 * every tick.
	 */
	private String			mStartsInString		= null;

	/**
	 * The running countdown, or null when none runs; cancelTimer stops it and clears the field.
	 */
	private UpdateNowTimer	unt					= null;

	private static final int	TIME_PICKER_DIALOG_ID	= 0;

	private static final int	CONFIRM_DIALOG_ID		= 1;

	public static final String	EXTRA_REASON			= "reason";
	public static final int		REASON_DEFER			= 0;

	/**
	 * Hour and minute picked in the time picker, kept here for the confirmation dialog title.
	 */
	private int				mHour;
	private int				mMin;
	
	private static final int	MENU_INFO = 0;

	/**
	 * Counts down and copies the remaining time into both the preference and the on-screen text.
	 */
	public class UpdateNowTimer extends CountDownTimer
	{
		public UpdateNowTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			AppLogger.LogV(LOG_TAG, "onTick");

			// Rounds to the nearest second: 1499 ms gives 1.999, which truncates to 1, and 1500 ms
			// gives 2.0, so 2. With ticks every 500 ms, the shown value drops by about one each
			// second.
			int secs = (int) ((double) millisUntilFinished / 1000. + 0.5);

			// Saving on each tick is what lets setupTimer resume from this point after the
			// activity pauses.
			mUAI.getPrefsManager().setPrefs("UpdateTimer",
					secs);
			setPendingTime(secs);
		}

		@Override
		public void onFinish()
		{
			AppLogger.LogV(LOG_TAG, "onFinish");

			setPendingTime(0);
			// The saved value is cleared before the start message, so a later setupTimer runs a
			// full-length countdown rather than one of zero seconds.
			mUAI.getPrefsManager().setPrefs("UpdateTimer",
					-1);
			startUpdate();
		}
	}
	@Override
	protected void onPause()
	{
		AppLogger.LogI(LOG_TAG, "onPause");
		super.onPause();
		// The countdown lives only while the activity is in the foreground; onResume rebuilds it
		// from the saved seconds.
		cancelTimer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppLogger.LogI(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update_now);

		/* Info button section */
		
		mInfoButton = (Button) findViewById(R.id.info_btn);
		
		/* Click listener for info button */
		
		mInfoButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(UpdateNow.this,
						UpdateInfo.class);
				// A Class is Serializable, so it goes into the Intent through the Serializable
				// overload of putExtra; this screen finishes right after starting UpdateInfo.
				i.putExtra("parentActivity", UpdateNow.this
						.getClass());
				startActivity(i);
				finish();
			}
		});

		/* Ok button section */
		
		mOkButton = (Button) findViewById(R.id.ok_btn);
		
		/* Click listener for Ok button */
		
		mOkButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clearing the saved seconds means a return to this screen starts a fresh
				// countdown, and stopping the timer keeps onFinish from sending a second start
				// message.
				mUAI.getPrefsManager().setPrefs(
						"UpdateTimer", -1);
				cancelTimer();
				startUpdate();
			}
		});

		/* Defer button section */
		
		mDeferButton = (Button) findViewById(R.id.defer_btn);
		
		/* Click listener for defer button */
		
		mDeferButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AppLogger.LogI(LOG_TAG, "Defer Button");

				// Stops the countdown so it cannot start the update while the user is still
				// choosing a time.
				cancelTimer();

				mUAI.sendMessage(StateMessage.UI_UPDATE_DEFER);

				showDialog(TIME_PICKER_DIALOG_ID);
			}
		});

		// In deferred UI mode the Defer button is removed, leaving only Info and Ok.
		if (true == mUAI.isDeferredUiMode())
		{
			mDeferButton.setVisibility(View.GONE);
		}

		setupDDdata();

		// mTime must be set before onResume runs setupTimer, which writes into it.
		mTime = (TextView) findViewById(R.id.update_now_text_02);
	}

	@Override
	protected void onStart()
	{
		AppLogger.LogI(LOG_TAG, "onStart");
		super.onStart();

		mUAI.acquireScreenBrightWakeLock();
	}

	@Override
	protected void onResume()
	{
		AppLogger.LogI(LOG_TAG, "onResume");
		super.onResume();

		mUAI.acquireAppPartialWakeLock();

		setupTimer();
	}

	@Override
	protected void onStop()
	{
		AppLogger.LogI(LOG_TAG, "onStop");
		super.onStop();

		mUAI.releaseScreenBrightWakeLock();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AppLogger.LogI(LOG_TAG, "onKeyDown " + keyCode);
		boolean ret;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back is consumed here: it marks the leave as a user leave and reports the key
				// through mUAI instead of closing the activity.
				mLeave = InterruptionHandlerInterface.USER_LEAVE;

				mUAI.sendMessage(StateMessage.INTERRUPT_CLR_KEY_PRESSED);

				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		AppLogger.LogI(LOG_TAG, "onConfigurationChanged " + newConfig.orientation);
		super.onConfigurationChanged(newConfig);

		// Refills the two text views after a configuration change that this activity handles
		// itself.
		setupDDdata();
	}

	private void setupDDdata()
	{
		AppLogger.LogI(LOG_TAG, "setupDDdata");

		DD dd = mUAI.getDDdata();

		TextView tv = (TextView) findViewById(R.id.update_now_text_06);
		String text = getString(R.string.update_now_text_06);
		// String.replace swaps every "X" in the resource text, not only the first.
		text = text.replace("X", "" + dd.upd_time);
		tv.setText(text);

		TextView descView = (TextView) findViewById(R.id.update_now_text_07);
		descView.setText(mUAI.getDDdata().desc);
	}

	private void setupTimer()
	{
		AppLogger.LogI(LOG_TAG, "setupTimer");

		// This must be read before setPendingTime below, which fills in this template.
		mStartsInString = getString(R.string.update_now_text_02);

		int pending_secs = mUAI.getPrefsManager().getPrefs(
				"UpdateTimer", -1);
		// -1 is the "nothing saved" value written by onFinish, Ok, resetCountDownTimer and a
		// confirmed deferral; in that case the countdown falls back to
		// Constants.DSU_UPD_HIGH_TIMER seconds.
		if (-1 == pending_secs)
		{
			pending_secs = Constants.DSU_UPD_HIGH_TIMER;
		}

		setPendingTime(pending_secs);

		// A countdown already running is stopped first, so only one timer can start the update.
		cancelTimer();
		// Converts the seconds to a length in milliseconds and ticks every 500 ms; for example, 90
		// saved seconds give a 90000 ms countdown.
		unt = new UpdateNowTimer(pending_secs * 1000, 1 * 500);
		unt.start();
	}

	private void startUpdate()
	{
		mUAI.sendMessage(StateMessage.UI_START_UPDATE);
	}

	/**
	 * Stops the countdown and drops the saved seconds, so the next setupTimer starts from the
	 * default length.
	 */
	@Override
	public void resetCountDownTimer()
	{
		cancelTimer();
		mUAI.getPrefsManager().setPrefs("UpdateTimer", -1);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case TIME_PICKER_DIALOG_ID:
				// Activity caches the dialogs built here, so this runs once per id; the picker's
				// default time is one hour after that first build.
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.HOUR_OF_DAY, 1);

				TimePickerDialog tpd = new TimePickerDialog(this,
						new TimePickerDialog.OnTimeSetListener()
						{
							// Builds today's date at the chosen hour and minute with seconds
							// zeroed, and moves it one day ahead if it is already past. For
							// example, at 22:30, picking 07:00 gives a negative interval, so
							// tomorrow at 07:00 is used and the interval is 8.5 hours. Picking the
							// current minute also rolls over to tomorrow once any seconds of that
							// minute have passed.
							public void onTimeSet(TimePicker view, int hour, int min)
							{
								long now_time = System.currentTimeMillis();
								Calendar c = Calendar.getInstance();
								c.setTimeInMillis(now_time);
								c.set(Calendar.HOUR_OF_DAY, hour);
								c.set(Calendar.MINUTE, min);
								c.set(Calendar.SECOND, 0);
								c.set(Calendar.MILLISECOND, 0);

								long alarm_time = c.getTimeInMillis();
								long interval = alarm_time - now_time;
								if (0 > interval)
								{
									c.add(Calendar.DAY_OF_YEAR, 1);
									interval = c.getTimeInMillis() - now_time;
								}

								// These are set before showDialog because the confirmation dialog
								// builds its title from these fields.
								mHour = hour;
								mMin = min;

								showDialog(CONFIRM_DIALOG_ID);

								// The alarm takes a delay in milliseconds, while "DeferTime"
								// stores the absolute target time.
								mUAI.setDeferAlarm(interval);
								mUAI.getPrefsManager().setPrefs(
										"DeferTime",
										c.getTimeInMillis());
								// Clears the saved countdown so a later visit to this screen
								// starts fresh.
								mUAI.getPrefsManager().setPrefs(
										"UpdateTimer", -1);

								mUAI
										.sendMessage(StateMessage
												.UI_UPDATE_DEFER_CONFIRMED);
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar
								.get(Calendar.MINUTE), false)
				{
					// This calendar is reused on each attach to recompute the preset time.
					Calendar c = Calendar.getInstance();

					@Override
					public void onAttachedToWindow()
					{
						// The dialog instance is reused, so this recomputes the time on every
						// attach rather than once at creation.
						c.setTimeInMillis(System.currentTimeMillis());
						c.add(Calendar.HOUR_OF_DAY, 1);
						// preset the timepicker to one hour from now
						this.updateTime(c.get(Calendar.HOUR_OF_DAY), c
								.get(Calendar.MINUTE));
						super.onAttachedToWindow();
					}

					// Does not call super, so the title stays the fixed defer text while the user
					// changes the picker.
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute)
					{
						setTitle(UpdateNow.this
								.getString(R.string.update_defer_text_02));
					}

				};

				dialog = tpd;
				tpd.setTitle(getString(R.string.update_defer_text_02));
				// Cancel reports the abandoned deferral and restarts the countdown from the saved
				// or default seconds.
				tpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string
						.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						AppLogger.LogV(LOG_TAG, "Dialog: Negative Button");
						mUAI.sendMessage(StateMessage.UI_UPDATE_DEFER_CANCELED);
						setupTimer();
					}
				});
				tpd.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface dialog)
					{
						AppLogger.LogV(LOG_TAG, "Dialog: Dismiss");
					}
				});
				// Back on the picker restarts the countdown but, unlike the Cancel button, sends
				// no message.
				tpd.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface arg0)
					{
						AppLogger.LogV(LOG_TAG, "Dialog: Cancel");
						setupTimer();
					}
				});
				// Returning false leaves every key to the dialog's normal handling.
				tpd.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event)
					{
						AppLogger.LogV(LOG_TAG, "Dialog: Key : " + keyCode);
						boolean ret = false;
						return ret;
					}
				});
				// On every show, the picker is reset to the hour and minute captured in calendar
				// when this dialog was first built.
				tpd.setOnShowListener(new DialogInterface.OnShowListener()
				{
					public void onShow(DialogInterface dialog)
					{
						((TimePickerDialog) dialog).updateTime(calendar
								.get(Calendar.HOUR_OF_DAY), calendar
								.get(Calendar.MINUTE));
					}

				});
				break;
			case CONFIRM_DIALOG_ID:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(getString(R.string.update_defer_confirmed_text_01) + " " + AppUtils.getTimeString(mHour, mMin));
				builder.setMessage(getString(R.string.update_defer_confirmed_text_03));

				builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				});
				AlertDialog ad = builder.create();
				dialog = ad;
				// Any dismissal, including one from Exit, leaves for the home screen, removes this
				// activity through mUAI and reports completion.
				ad.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface dialog)
					{
						AppLogger.LogV(LOG_TAG, "Dialog: Dismiss");
						AppUtils.gotoHomeScreen();
						mUAI.removeCurrentActivity();
						mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
					}
				});
			}
			break;
			
			// low power dialog
			case 1014: {
            	CustomDialog customDialog = new CustomDialog(this);
            	customDialog.setPositiveButton(R.string.exit, new View.OnClickListener() {
					public void onClick(View arg0) {
        					AppLogger.LogI(LOG_TAG, "dismiss LOW POWER");
        					// Dismisses mCurrentDialog only when it is set, then restarts the
        					// countdown from the saved or default seconds.
        					if (mCurrentDialog != null)
        					{
        						mCurrentDialog.dismiss();
        					}

		                setupTimer();
					}
				});
            	customDialog.setOnCancelListener(mDefaultExitAction);
            	customDialog.setTitle(R.string.batt_check);
            	customDialog.setIcon(android.R.drawable.ic_menu_more);
            	customDialog.setMessage(R.string.batt_check2);
                            	customDialog.useDefaultLayout();
                            	
                            	dialog = customDialog;
                            } break;
			
			// Any other id is handled by the base class.
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	private void setPendingTime(int time)
	{
		// Replaces the first "X:XX" in the template with the formatted remaining seconds;
		// setupTimer must already have set mStartsInString.
		mTime
				.setText(mStartsInString.replaceFirst("X:XX", AppUtils
						.getFormattedTimeString(time)));
	}

	private void cancelTimer()
	{
		// Nulling the field makes repeated calls no-ops and lets setupTimer start from an empty
		// slot.
		if (unt != null)
		{
			unt.cancel();
			unt = null;
		}
	}
}
