/*
 * Holds a session that was interrupted until it can resume or must be dropped. With REASON_EXIT,
 * onEntry returns to IDLE at once; any other reason only ends connectivity and waits for a
 * message. In handleMessage, readiness interrupts, the end of emergency mode and the retry timer
 * send the session back to SESSION_PROGRESS, usually after the NI retry timer is cancelled. A
 * cancel or the end of a call returns to IDLE, and an expired interrupt alarm abandons the retry
 * altogether.
 */
package com.samsung.sdm.statemachine;

import com.samsung.app.util.AppUtils;
import com.samsung.app.util.Logger;
import com.samsung.sdm.Constants;

public class SessionInterruptState extends SingletonState {
	private static final String LOG_TAG = "DMStateMachine";
	private static final String SUB_TAG = State.SESSION_INTERRUPT.toString();

	private static SessionInterruptState uniqueInstance = null;

	private SessionInterruptState() {
	}

	public static SingletonState getInstance() {
		if (null == uniqueInstance) {
			uniqueInstance = new SessionInterruptState();
		}
		return uniqueInstance;
	}

	@Override
	public State getState() {
		return State.SESSION_INTERRUPT;
	}

	@Override
	public void onEntry(StateAppInterface app, StateIntent currentIntent) {
		final int action = currentIntent.getAction();
		Logger.d(LOG_TAG, SUB_TAG + " onEntry(): action = " + action);
		final Constants.SessionType sessionType = mSSM.getSessionType();
		switch (action) {
		// CI and HFA DC/PRL sessions go to IDLE without an intent and then end connectivity here.
		// Every other type enters IDLE with REASON_COMPLETE_DONE, so IdleState runs its own
		// end-of-session cleanup.
		case StateIntent.REASON_EXIT:
			switch (sessionType) {
			case CI_DC:
			case CI_PRL:
			case HFA_DC:
			case HFA_PRL:
				mSSM.changeState(State.IDLE, this, app);
				app.endSDMConnectivity();
				break;
			default:
				mSSM.changeState(State.IDLE, this, app, new StateIntent(StateIntent.REASON_COMPLETE_DONE));
				break;
			}
			break;
		default:
			app.endSDMConnectivity();
			break;
		}
	}

	@Override
	public void handleMessage(StateAppInterface app, MessageData data) {
		Logger.d(LOG_TAG, SUB_TAG + " StateMessage = " + data.msg);
		Constants.SessionType sessionType = mSSM.getSessionType();
		switch (data.msg) {
		// core tasks
		case CORE_SESSION_DONE:
			app.closeSession();
			break;

		// event processing
		case UI_CANCEL_ACTION:
		case INTERRUPT_VOICE_CALL_RINGING_END:
		case INTERRUPT_VOICE_CALL_END:
			mSSM.changeState(State.IDLE, this, app);
			break;

		case INTERRUPT_EMERGENCY_MODE_END:
			// CI sessions pass through IDLE before resuming in SESSION_PROGRESS. NI sessions
			// remove their network message first and then resume directly.
			switch (sessionType) {
			case CI_DC:
			case CI_PRL:
			case CI_FUMO:
				mSSM.changeState(State.IDLE, this, app);
				app.cancelNIRetryTimer();
				checkChangeState(State.SESSION_PROGRESS, this, app);
				break;
			case NI_INFORMATIVE:
			case NI_BACKGROUND:
			case NI_INTERACTIVE:
				app.removeNetworkMessage();
				app.cancelNIRetryTimer();
				checkChangeState(State.SESSION_PROGRESS, this, app);
				break;
			default:
				app.cancelNIRetryTimer();
				checkChangeState(State.SESSION_PROGRESS, this, app);
				break;
			}
			break;
		// interrupts
		case INTERRUPT_DATA_CONNECTED:
		case INTERRUPT_PHONE_ENTER_WIFI:
		case INTERRUPT_PHONE_LEAVE_ROAMING:
		case INTERRUPT_CHECKS_DONE:

			app.cancelNIRetryTimer();
			checkChangeState(State.SESSION_PROGRESS, this, app);
			break;

		// This is the only resume path that leaves the NI retry timer running.
		case INTERRUPT_PHONE_IN_HOMESCREEN:
			checkChangeState(State.SESSION_PROGRESS, this, app);
			break;

		case INTERRUPT_ALARM_EXPIRED:
			Logger.i(LOG_TAG, getState() + " Interrupt timer expired. DM session retry canceled ");

			// The network message of an NI session is removed only while airplane mode is off;
			// with airplane mode on it is kept.
			if ((sessionType == Constants.SessionType.NI_INFORMATIVE || sessionType == Constants.SessionType.NI_BACKGROUND || sessionType == Constants.SessionType.NI_INTERACTIVE)
							&& !AppUtils.isAirplaneModeOn()) {
				// the retry is canceled, so remove the network message of the NI session
				app.removeNetworkMessage();
			}
			app.cancelNIRetryTimer();		
			// REASON_COMPLETE_DONE makes IdleState clear the session update code and the interrupt
			// alarm preference whenever a session type is set.
			mSSM.changeState(State.IDLE, this, app, new StateIntent(StateIntent.REASON_COMPLETE_DONE));
			break;

		case INTERRUPT_RETRY_TIMER_EXPIRED:
			Logger.d(LOG_TAG, SUB_TAG + " INTERRUPT_RETRY_TIMER_EXPIRED");
			app.setStatus(StateMessage.STATUS_NONE);
			checkChangeState(State.SESSION_PROGRESS, this, app);
			break;

		// default - recovery logic
		default:
			handleRecovery(data.msg, app);
			break;
		}
	}

	/**
	 * Logs before delegating to changeState, so each resume attempt from this state leaves a
	 * trace.
	 */
	private void checkChangeState(State newState, SingletonState currentState, StateAppInterface app) {
		Logger.d(LOG_TAG, SUB_TAG + " checkChangeState()");
		mSSM.changeState(newState, currentState, app);
	}
}
