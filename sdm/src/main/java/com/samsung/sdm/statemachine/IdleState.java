/*
 * Rest state between sessions: it finishes the previous session and starts new ones. On a
 * REASON_COMPLETE_DONE entry with a defined session type, it clears the per-session preferences
 * and then does one of three things: resumes a pending CI session, starts a pending SAN service,
 * or restores backed-up app state and ends connectivity. Any other entry reason moves an HFA PRL
 * session straight to APPLYING. In handleMessage, setupSessionType records the type for each start
 * message before the switch sends the session to SESSION_PROGRESS. Messages with no case of their
 * own go to the inherited handleRecovery.
 */
package com.samsung.sdm.statemachine;

import com.samsung.app.util.Logger;
import com.samsung.sdm.Constants;
import com.samsung.sdm.ui.Screen;

public class IdleState extends SingletonState {
	private static final String LOG_TAG = "DMStateMachine";

	private static IdleState uniqueInstance = null;

	private IdleState() {
	}

	public static SingletonState getInstance() {
		if (null == uniqueInstance) {
			uniqueInstance = new IdleState();
		}
		return uniqueInstance;
	}

	@Override
	public State getState() {
		return State.IDLE;
	}

	@Override
	public void onEntry(StateAppInterface app, StateIntent currentIntent) {
		int action = currentIntent.getAction();
		Logger.d(LOG_TAG, getState() + " onEntry(): action = " + action);
		// Resets the status before the base entry logic runs, so the new visit starts from
		// STATUS_NONE.
		app.setStatus(StateMessage.STATUS_NONE);
		super.onEntry(app, currentIntent);
		Constants.SessionType sessionType = mSSM.getSessionType();
		int sessionState = app.getSessionState();
		Logger.d(LOG_TAG, getState() + " onEntry(): sessionType = " + sessionType + " sessionState " + sessionState +" error "+ app.getError());

		switch (action) {
		case StateIntent.REASON_COMPLETE_DONE:
			// With no session type defined there is nothing to clean up, and the entry does
			// nothing more.
			if (!(Constants.SessionType.UNDEFINED == sessionType)) {
				//clear UpdateCode
				app.getPrefsManager().setPrefs("currentSessionUpdateCode", "");	
				// remove alarm
				app.getPrefsManager().setPrefs("interrupt_alarm", -1L);
				// A pending CI session starts at once and the retry count is reset to zero; the
				// break skips both the SAN start and the connectivity teardown.
				if (app.isCIPending()) {
					app.setCIPending(false);
					app.setStatus(StateMessage.STATUS_NONE);
					mSSM.changeState(State.SESSION_PROGRESS, this, app);
					mSSM.setRetries(0);
					break;
				} else if (app.isSanPending()) {
					app.startSanService();
				} else {
					if (mSSM.isAppStateBackedup(app)) {
						mSSM.restoreBackupAppState(app);
					}
					app.endSDMConnectivity();
					app.checkNeedReset();
				}
				
			}
			break;
		// For example, an entry with any reason other than REASON_COMPLETE_DONE while the session
		// type is HFA_PRL moves on to APPLYING; every other type stays idle.
		default:
			if (sessionType == Constants.SessionType.HFA_PRL) {
				mSSM.changeState(State.APPLYING, this, app);
			}

			break;
		}
	}

	@Override
	public void handleMessage(StateAppInterface app, MessageData data) {
		Logger.d(LOG_TAG, getState() + " StateMessage = " + data.msg);
		// This is read before setupSessionType, so it holds the type of the previous session; the
		// start cases below do not use it.
		Constants.SessionType sessionType = mSSM.getSessionType();
		setupSessionType(app, data);

		switch (data.msg) {
		// user-originated sessions
		case HFA_DC_START:
			app.informHfaStarted();

		case HFA_PRL_START:
			Logger.d(LOG_TAG, getState() + " msgData.arg1 = " + data.arg1);
			app.setStatus(StateMessage.STATUS_NONE);
			StateIntent myIntent = new StateIntent();
			// With arg1 ARG_HFA_NO_HOME_SCREEN_CHECK the entry gets CHECK_FLAG 26, the default 27
			// without the home-screen bit 0x1; other entries keep 27.
			if (data.arg1 == MessageData.ARG_HFA_NO_HOME_SCREEN_CHECK) {
				myIntent.putIntExtra("CHECK_FLAG", StateAppInterface.FLAG_CHECK_HFA);
			}

			mSSM.changeState(State.SESSION_PROGRESS, this, app, myIntent);
			mSSM.setRetries(0);
			break;
		case NI_INFORMATIVE_START:
		case NI_BACKGROUND_START:
			app.setStatus(StateMessage.STATUS_NONE);
			mSSM.changeState(State.SESSION_PROGRESS, this, app);
			break;
		case CI_DC_START:
		case CI_PRL_START:
			app.setStatus(StateMessage.STATUS_NONE);
			mSSM.changeState(State.SESSION_PROGRESS, this, app);
			break;
		// NI to be implemented
		case NI_INTERACTIVE_START:
			Logger.w(LOG_TAG, "NI_INTERACTIVE_START is not yet implemented");
			app.showToast("NIFUMO is not yet implemented");
			app.removeNetworkMessage();
			break;
		// core tasks
		case CORE_SESSION_DONE:
			app.closeSession();
			break;
		case UI_COMPLETE_DONE:
			// The break skips the SAN and teardown steps, because APPLYING and then its own return
			// to IDLE take them over.
			if (sessionType == Constants.SessionType.HFA_DC) {
				// need to check PRL after provisioning
				mSSM.changeState(State.APPLYING, this, app);
				break;
			} else {
				app.checkNeedReset();
				app.getPrefsManager().setPrefs("currentSessionUpdateCode", "");	
			}
			// A pending SAN service takes priority; only when none is pending is app state
			// restored and connectivity ended.
			if (app.isSanPending()) {
				app.startSanService();
			} else {
				if (mSSM.isAppStateBackedup(app)) {
					mSSM.restoreBackupAppState(app);
				}
				app.endSDMConnectivity();
			}
			break;
		// event processing
		case EVENT_PHONE_PROVISIONED:
			if (mSSM.getSessionType() == Constants.SessionType.HFA_DC) {
				app.showScreen(Screen.HFA_DC_SUCCESS);
			}
			break;
		case EVENT_PHONE_NOT_PROVISIONED:
			if (mSSM.getSessionType() == Constants.SessionType.HFA_DC) {
				app.showScreen(Screen.HFA_DC_RETRY);
			}
			break;
		// interrupts
		case INTERRUPT_NEED_RESET:
			app.radioReset();
			break;
		// While idle, these readiness interrupts only start a SAN service that was pending; they
		// never start a session.
		case INTERRUPT_PHONE_ENTER_WIFI:
		case INTERRUPT_PHONE_LEAVE_ROAMING:
		case INTERRUPT_DATA_CONNECTED:
		case INTERRUPT_CHECKS_DONE:
		case INTERRUPT_PHONE_IN_HOMESCREEN:
		case INTERRUPT_AIRPLANE_MODE_DISABLED:
		case INTERRUPT_VOICE_CALL_RINGING_END:
		case INTERRUPT_VOICE_CALL_END:
			if (app.isSanPending()) {
				app.startSanService();
			}
			break;
		case CORE_SEND_STATUS_DONE:
		case CORE_DOWNLOAD_ABANDONED:
			break;
		// ignored in IDLE state
		case INTERRUPT_CLR_KEY_PRESSED:
			break;
		case CORE_DOWNLOAD_AVAILABLE:
			break;
		case INTERRUPT_POWER_END:
			break;
		// A positive answer during an HFA DC session turns it into an HFA PRL session and starts
		// it again in SESSION_PROGRESS; with any other type the message is ignored.
		case UI_POSITIVE_ACTION:
			if (sessionType == Constants.SessionType.HFA_DC) { // check if this is HFA DC
				mSSM.setSessionType(app, Constants.SessionType.HFA_PRL);
				mSSM.changeState(State.SESSION_PROGRESS, this, app);
			}

			break;
		// default - recovery logic
		default:
			handleRecovery(data.msg, app);
			break;
		}
	}

	/**
	 * Maps each start message to its session type and leaves the type unchanged for every other
	 * message. CI_FUMO_START and HFA_FUMO_START have no case of their own in handleMessage, so
	 * they reach handleRecovery with their type already set.
	 */
	private void setupSessionType(StateAppInterface app, MessageData data) {
		switch (data.msg) {
		case HFA_DC_START:
			mSSM.setSessionType(app, Constants.SessionType.HFA_DC);
			break;
		case HFA_PRL_START:
			mSSM.setSessionType(app, Constants.SessionType.HFA_PRL);
			break;
		case NI_INFORMATIVE_START:
			mSSM.setSessionType(app, Constants.SessionType.NI_INFORMATIVE);
			break;
		case NI_BACKGROUND_START:
			mSSM.setSessionType(app, Constants.SessionType.NI_BACKGROUND);
			break;
		case CI_DC_START:
			mSSM.setSessionType(app, Constants.SessionType.CI_DC);
			break;
		case CI_PRL_START:
			mSSM.setSessionType(app, Constants.SessionType.CI_PRL);
			break;
		// NI to be implemented
		case NI_INTERACTIVE_START:
			mSSM.setSessionType(app, Constants.SessionType.NI_INTERACTIVE);
			break;
		case CI_FUMO_START:
			mSSM.setSessionType(app, Constants.SessionType.CI_FUMO);
			break;
		case HFA_FUMO_START:
			mSSM.setSessionType(app, Constants.SessionType.HFA_FUMO);
			break;
		}
	}
}
