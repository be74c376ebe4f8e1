/*
 * Runs the hands-free activation screens: one activity shows the progress and success layouts of
 * the DC and PRL steps and turns user actions and timeouts into state-machine messages sent
 * through mUAI. Started with the HFA or CDMA provisioning action, it waits for app initialization
 * and for a session to be allowed, then sends HFA_DC_START; started with a DialogID extra, it
 * shows that screen straight away. Later screens arrive through showScreen, and mCurrentScreen
 * records the one in view so cleanUp, the timer and Back know which message to send. The listener
 * callbacks come back as messages to mHandler.
 */
package com.samsung.sdm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.samsung.app.util.Logger;
import com.samsung.sdm.R;
import com.samsung.sdm.statemachine.MessageData;
import com.samsung.sdm.statemachine.StateMessage;

public class HandsFreeActivation extends CustomActivity
{

	private final static String LOG_TAG = "DMUI";
	private final static String SUB_TAG = "HandsFreeActivation";

	/**
	 * Codes of the messages the two listener registrations post back to mHandler.
	 */
	private static final int MSG_APP_INITIALIZED = 1;
	private static final int MSG_READY_FOR_SESSION = 2;
	private boolean mReadyForSession = false;

	/**
	 * Dialog IDs handed in through Screen and the DialogID extra; changeScreen switches on them.
	 */
	public static final int SCREEN_HFA_DC_PROGRESSING = 100;
	public static final int SCREEN_HFA_DC_SUCCESSFUL = 101;
	public static final int SCREEN_HFA_PRL_PROGRESSING = 102;
	public static final int SCREEN_HFA_PRL_SUCCESSFUL = 103;
	public static final int SCREEN_HFA_PRL_UPDATE_NA = 104;

	/**
	 * Moves a success screen on after 5 seconds: on PRL success it reports completion and closes,
	 * on any other screen it sends UI_POSITIVE_ACTION and stays open for the next screen.
	 */
	private class HFATimer extends CountDownTimer
	{

		public HFATimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			Logger.i(LOG_TAG, SUB_TAG + "mHFATimer onTick"
					+ " seconds remaining: " + millisUntilFinished / 1000);
		}

		@Override
		public void onFinish()
		{
			Logger.i(LOG_TAG, SUB_TAG + " mHFATimer onFinish finishing");
			if (mCurrentScreen == SCREEN_HFA_PRL_SUCCESSFUL)
			{
				mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
				finishActivity();
			} else
			{
				if (mUAI != null)
				{
					mUAI.sendMessage(StateMessage.UI_POSITIVE_ACTION);
				}
			}
		}
	}

	/**
	 * Each case first drops the registration that sent it, so a repeated callback cannot send
	 * HFA_DC_START a second time.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_APP_INITIALIZED:
			{
				mUAI.listenForAppInitialized(false, null); // do not allow
															// further
															// callbacks
				Logger.d(LOG_TAG, SUB_TAG
						+ " received MSG_APP_INITIALIZED");
				// After initialization the start goes ahead at once, with no check of
				// listenForSessionUnblocked here.
				startHfaWithoutHomescreenCheck();
				break;
			}

			case MSG_READY_FOR_SESSION:
			{
				Logger.d(LOG_TAG, SUB_TAG
						+ " MSG_READY_FOR_SESSION is received");
				mUAI.listenForSessionUnblocked(false, null);
				mReadyForSession = false;
				startHfaWithoutHomescreenCheck();
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * 5000 ms in total with a 2000 ms tick interval; ticks only log.
	 */
	private HFATimer mHFATimer = new HFATimer(5000, 2000);
	/**
	 * Starts as DC progress, the screen the hfa_main layout shows, so a DialogID of 100 in the
	 * intent keeps that layout.
	 */
	private int mCurrentScreen = SCREEN_HFA_DC_PROGRESSING;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.d(LOG_TAG, SUB_TAG + " onCreate");

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Logger.d(LOG_TAG, SUB_TAG + " onCreate intent is " + intent
				+ " action is " + intent.getAction());
		// Any other action finishes at once without setting up the layout or listeners, unless
		// UIController started it with the DialogID of a screen of the running session.
		if (!"com.sprint.samsung.OMADMExtension.HFA".equals(intent
				.getAction()) && !"com.android.phone.PERFORM_CDMA_PROVISIONING".equals(intent
				.getAction()) && !intent.hasExtra(Screen.DialogIdExtraStr))
		{
			finishActivity();
		} else
		{
			// Keyguard
			disableKeyguard();
			setContentView(R.layout.hfa_main);
			mUAI.clearHfaNotification();
			final Button cancelButton = (Button) findViewById(R.id.hands_free_act_cancel);
			cancelButton.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					cleanUp();
				}
			});
			// The screen the state machine asks for; the session is already running.
			if (intent.hasExtra(Screen.DialogIdExtraStr))
			{
				// Example: 101 swaps in the act_success layout and starts the 5 second timer.
				changeScreen(intent.getIntExtra(Screen.DialogIdExtraStr, mCurrentScreen));
			}
			else if (mUAI.listenForAppInitialized(true,
					mHandler.obtainMessage(MSG_APP_INITIALIZED)))
			{
				// Reached only when listenForAppInitialized returned true; a false result leaves
				// the start to MSG_APP_INITIALIZED.
				mReadyForSession = mUAI.listenForSessionUnblocked(true,
						mHandler.obtainMessage(MSG_READY_FOR_SESSION));
				Logger.d(LOG_TAG, SUB_TAG + " mReadyForSession is "
						+ mReadyForSession);
				// Start right away if a session can run now.
				// Otherwise, wait for the MSG_READY_FOR_SESSION message
				if (mReadyForSession)
				{
					mReadyForSession = false;
					startHfaWithoutHomescreenCheck();
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		Logger.v(LOG_TAG, SUB_TAG + " onDestroy");

		// Both registrations are dropped whether or not they were made, so no callback is left
		// pointing at this screen's handler.
		mUAI.listenForAppInitialized(false, null);
		mUAI.listenForSessionUnblocked(false, null);
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint()
	{
		Logger.d(LOG_TAG, SUB_TAG + " onUserLeaveHint");
		// Home is handled like the cancel button.
		cleanUp();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Logger.i(LOG_TAG, SUB_TAG + "onKeyDown" + " KEYCODE : " + keyCode);
		boolean ret = false;

		switch (keyCode)
		{
		// Back is consumed: the session wait is dropped and cleanUp closes the screen instead of
		// the default Back handling.
		case KeyEvent.KEYCODE_BACK:
		{
			Logger.i(LOG_TAG, SUB_TAG + " onClick");
			mReadyForSession = false;
			mUAI.listenForSessionUnblocked(false, null);
			cleanUp();
			ret = true;
			break;
		}
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Called from onCreate and from both handler cases once waiting is over; arg1 carries
	 * ARG_HFA_NO_HOME_SCREEN_CHECK with the start message.
	 */
	private void startHfaWithoutHomescreenCheck()
	{
		UIController.getInstance().clearNotification();
		MessageData msgData = new MessageData(StateMessage.HFA_DC_START);
		msgData.arg1 = MessageData.ARG_HFA_NO_HOME_SCREEN_CHECK;
		mUAI.sendMessage(msgData);
	}

	private void cleanUp()
	{
		Logger.d(LOG_TAG, SUB_TAG + " cleanUp");
		// The timer is stopped first so its end cannot send a second message after the one below.
		mHFATimer.cancel();

		// Progress screens cancel and success screens complete; on DC progress the pending waits
		// are also dropped and the notification shown again. For SCREEN_HFA_PRL_UPDATE_NA or any
		// unlisted value nothing is sent, but the screen still closes.
		switch (mCurrentScreen)
		{
		case SCREEN_HFA_DC_PROGRESSING:
			Logger.d(LOG_TAG, SUB_TAG + " cleanUp cancel");
			mUAI.listenForAppInitialized(false, null); // do not allow further
														// callbacks
			mUAI.listenForSessionUnblocked(false, null); // do not allow further
															// callbacks
			mUAI.showHfaNotification();
			mUAI.sendMessage(StateMessage.UI_CANCEL_ACTION);
			break;
		case SCREEN_HFA_DC_SUCCESSFUL:
			Logger.d(LOG_TAG, SUB_TAG + " cleanUp done");
			mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
			break;
		case SCREEN_HFA_PRL_PROGRESSING:
			mUAI.sendMessage(StateMessage.UI_CANCEL_ACTION);
			break;
		case SCREEN_HFA_PRL_SUCCESSFUL:
			Logger.d(LOG_TAG, SUB_TAG + " cleanUp done");
			mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
			break;
		}
		finishActivity();
	}

	public void showScreen(Screen screen)
	{
		Logger.i(LOG_TAG, SUB_TAG + " showScreen " + screen.getDialogID());
		changeScreen(screen.getDialogID());
	}

	protected void changeScreen(int new_screen)
	{
		Logger.i(LOG_TAG, SUB_TAG + " changeScreen from " + mCurrentScreen
				+ " to " + new_screen);

		// Asking for the screen already shown does nothing; e.g. HFA_DC_CONNECTING then
		// HFA_DC_PROGRESS both map to 100 and keep the first layout.
		if (mCurrentScreen != new_screen)
		{
			// Stored before the switch, so an ID not listed below is still recorded and decides
			// what cleanUp sends.
			mCurrentScreen = new_screen;

			// Show the layout for the specified screen
			switch (new_screen)
			{
			case SCREEN_HFA_PRL_SUCCESSFUL:
			{
				setContentView(R.layout.hfa_prl_success);
				Button button = (Button) findViewById(R.id.hfa_prl_ok);
				button.setOnClickListener(new Button.OnClickListener()
				{
					public void onClick(View v)
					{
						cleanUp();
					}
				});
				// Starts the 5 second auto-advance; OK goes through cleanUp, which cancels it.
				mHFATimer.start();
				break;
			}

			case SCREEN_HFA_PRL_PROGRESSING:
			{
				setContentView(R.layout.hfa_prl);

				final Button cancelButton = (Button) findViewById(R.id.hfa_prl_cancel);
				cancelButton.setOnClickListener(new Button.OnClickListener()
				{
					public void onClick(View v)
					{
						cleanUp();
					}
				});
				break;
			}
			case SCREEN_HFA_DC_SUCCESSFUL:
			{
				setContentView(R.layout.act_success);
				Button button = (Button) findViewById(R.id.ok_button);
				button.setOnClickListener(new Button.OnClickListener()
				{
					public void onClick(View v)
					{
						Logger.i(LOG_TAG, SUB_TAG + " onClick finishing");
						// OK does at once what the timer's end would do and leaves the screen open
						// for the next one.
						mHFATimer.cancel();

						if (mUAI != null)
						{
							mUAI.sendMessage(StateMessage.UI_POSITIVE_ACTION);
						}
					}
				});
				mHFATimer.start();
				break;
			}
			case SCREEN_HFA_PRL_UPDATE_NA:
			{
				Logger.i(LOG_TAG, SUB_TAG
						+ "HFAPRL not available and update not applicable");
				// Nothing to show: the timer is stopped and the flow reported complete as the
				// screen closes.
				if (mHFATimer != null)
				{
					mHFATimer.cancel();
				}
				finishActivity();
				mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
				break;
			}
			}
		} else
		{
			Logger.d(LOG_TAG, SUB_TAG + " changeScreen skip showing dialog : "
					+ new_screen);
		}
	}

}
