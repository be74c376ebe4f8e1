/*
 * Applies the changes of a finished session, with a radio reset first where the PRL changed, and
 * then returns to IDLE. onEntry clears the per-visit flags and calls applyChanges. handleMessage
 * then waits for EVENT_CHANGES_APPLIED: for NI background, CI PRL and HFA PRL sessions whose PRL
 * changed it starts a radio reset, and INTERRUPT_RADIO_RESET_DONE ends the state; every other case
 * goes straight to IDLE. A UI_COMPLETE_DONE that arrives before the changes are applied is held
 * and replayed after the move.
 */
package com.samsung.sdm.statemachine;

import com.samsung.app.util.Logger;
import com.samsung.sdm.Constants;
import com.samsung.sdm.ui.Screen;

public class ApplyingState extends SingletonState {
	private static final String LOG_TAG = "DMStateMachine";
	private static final String SUB_TAG = State.APPLYING.toString();

	private static ApplyingState uniqueInstance = null;
	/**
	 * Set when UI_COMPLETE_DONE arrives before EVENT_CHANGES_APPLIED, so it can be passed on once
	 * IDLE is current.
	 */
	private boolean mUICompleteDoneReceived = false;
	/**
	 * True only when this visit began with REASON_SUCCESS; a cancel or CLR key clears it, so the
	 * success screen is skipped after the reset.
	 */
	private boolean mShowPrlSuccess = false;

	private ApplyingState() {
	}

	public static SingletonState getInstance() {
		if (null == uniqueInstance) {
			uniqueInstance = new ApplyingState();
		}
		return uniqueInstance;
	}

	@Override
	public State getState() {
		return State.APPLYING;
	}

	@Override
	public void onEntry(StateAppInterface app, StateIntent currentIntent) {
		final int action = currentIntent.getAction();
		Logger.d(LOG_TAG, getState() + " onEntry(): action = " + action);
		super.onEntry(app, currentIntent);
		// The single instance is reused on every visit, so a flag left over from an earlier pass
		// has to be cleared here.
		mUICompleteDoneReceived = false;
		mShowPrlSuccess = currentIntent.getAction() == StateIntent.REASON_SUCCESS;
		app.applyChanges();
	}

	@Override
	public void handleMessage(StateAppInterface app, MessageData data) {
		Logger.d(LOG_TAG, getState() + " StateMessage = " + data.msg);
		final Constants.SessionType sessionType = mSSM.getSessionType();
		final int sessionState = app.getSessionState();
		switch (data.msg) {
		// events
		case EVENT_CHANGES_APPLIED:
			Logger.i(LOG_TAG, SUB_TAG + " changes applied result is " + data.arg1);
			switch (sessionType) {
			case NI_BACKGROUND:
			case CI_PRL:
			case HFA_PRL:
				// perform a radio reset to reflect the PRL changes
				if (app.hasPrlChanged()) {
					app.radioReset();
					return;
				}
				break;
			}
			// The change to IDLE comes first, so the held UI_COMPLETE_DONE is replayed after the
			// switch; clearing the flag means it is sent only once.
			mSSM.changeState(State.IDLE, this, app, new StateIntent(StateIntent.REASON_COMPLETE_DONE));
			if (mUICompleteDoneReceived) {
				mSSM.handleMessage(app, new MessageData(StateMessage.UI_COMPLETE_DONE));
				mUICompleteDoneReceived = false;
			}
			break;
		case INTERRUPT_RADIO_RESET_DONE:
			Logger.d(LOG_TAG, SUB_TAG + " show PRL success? " + mShowPrlSuccess);
			if (mShowPrlSuccess) {
				switch (sessionType) {
				case CI_PRL:
					app.showScreen(Screen.CI_PRL_SUCCESS);
					break;
				case NI_BACKGROUND:
					app.showScreen(Screen.NI_BACKGROUND_SUCCESS);
					break;
				case HFA_PRL:
					app.showScreen(Screen.HFA_PRL_SUCCESS);
					break;
				}
			}
			mSSM.changeState(State.IDLE, this, app, new StateIntent(StateIntent.REASON_COMPLETE_DONE));
			break;
		case INTERRUPT_CLR_KEY_PRESSED:
		case UI_CANCEL_ACTION:
			mShowPrlSuccess = false;
			break;
		// core tasks
		case CORE_SESSION_DONE:
			app.closeSession();
			break;
		case UI_COMPLETE_DONE:
			// If the changes are not applied yet, wait until it's done.
			mUICompleteDoneReceived = true;
			break;
		}
	}
}
