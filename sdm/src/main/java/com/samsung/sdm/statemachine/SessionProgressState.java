/*
 * Drives a DM session while the state machine is in SESSION_PROGRESS. onEntry checks whether the
 * app blocks the operation for the current session type. If it does, the start-failure path runs;
 * otherwise a connecting screen is shown and the app is asked to begin connectivity. The session
 * itself starts in handleMessage when INTERRUPT_PREFERRED_NW_READY arrives, and mSessionActive
 * keeps that to at most once per stay in this state. Progress, completion and interrupt messages
 * then pick screens by the session type held in the shared state machine, and move to IDLE,
 * APPLYING, SEND_STATUS or SESSION_INTERRUPT. Messages with no case here go to the base class's
 * handleRecovery.
 */
package com.samsung.sdm.statemachine;

import com.samsung.app.util.Logger;
import com.samsung.sdm.Constants;
import com.samsung.sdm.ui.Screen;

/**
 * This is the SessionProgress State for the DM state machine.  This state is
 * responsible for watching DM session events and handling the appropriate
 * actions taking place during a DM session.  This includes, handing
 * interrupts, setting the screen during a DM session, handling all
 * error and exit cases of a session. Checking for user cancels
 * <br><br>
 */

public class SessionProgressState extends SingletonState {
    private static final String LOG_TAG = "DMStateMachine";
    private static final String SUB_TAG = State.SESSION_PROGRESS.toString();
    /**
     * Set when the DM session is started after the preferred network becomes ready. onEntry and
     * onExit clear it, so a repeated INTERRUPT_PREFERRED_NW_READY during one stay does not start a
     * second session, while a later stay can start one again.
     */
    private boolean mSessionActive = false;
    private static final int MAX_NW_NOT_READY_RETRIES = 1;

    private static SessionProgressState uniqueInstance = null;

    private SessionProgressState() {
    }

    /**
     * The instance is created lazily on the first call and returned on every later call; because
     * the constructor is private, this is the only way to get the state.
     */
    public static SingletonState getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new SessionProgressState();
        }
        return uniqueInstance;
    }

    public State getState() {
        return State.SESSION_PROGRESS;
    }

    public void onEntry(StateAppInterface app, StateIntent intent) {
        Logger.d(LOG_TAG, SUB_TAG + " onEntry()");
        mSessionActive = false;
        Constants.SessionType sessionType = mSSM.getSessionType();
        boolean isOptBlocked = false;

        // The flag passed to isOperationBlocked depends on the session type. NI types use
        // FLAG_CHECK_NI, HFA_DC reads the CHECK_FLAG extra from the entry intent (with 27 as the
        // default handed to getIntExtra), and every other type uses FLAG_DM_SESSION_CONDITION.
        switch (sessionType) {
            case NI_BACKGROUND:
            case NI_INFORMATIVE:
            case NI_INTERACTIVE:
                isOptBlocked = app
                        .isOperationBlocked(StateAppInterface.FLAG_CHECK_NI);
                break;
            case HFA_DC:
                isOptBlocked = app.isOperationBlocked(intent.getIntExtra(
                        "CHECK_FLAG",
                            27));
                break;
            default:
                isOptBlocked = app
                        .isOperationBlocked(StateAppInterface.FLAG_DM_SESSION_CONDITION);
                break;
        }
        Logger.d(LOG_TAG, SUB_TAG + " onEntry() isOptBlocked = "
                + isOptBlocked);

        // When the operation is blocked, no connectivity is requested; handleSessionStartFail
        // reads the stored app status to choose an error screen and leaves for SESSION_INTERRUPT.
        if (isOptBlocked) {
            Logger.d(LOG_TAG, SUB_TAG + " onEntry() app.getStatus() = "
                    + app.getStatus());
            handleSessionStartFail(app);
        } else {
            switch (sessionType) {
                case NI_INFORMATIVE:
                case NI_INTERACTIVE:
                    app.showScreen(Screen.NI_CONNECTING);
                    break;
                case NI_BACKGROUND:
                    app.showScreen(Screen.NI_BACKGROUND_CONNECTING);
                    break;
                case HFA_DC:
                    app.showScreen(Screen.HFA_DC_CONNECTING);
                    break;
                case CI_DC:
                    app.showScreen(Screen.CI_DC_CONNECTING);
                    break;
                case CI_PRL:
                    app.showScreen(Screen.CI_PRL_CONNECTING);
                    break;
                case HFA_PRL:
                    app.showScreen(Screen.HFA_PRL_CONNECTING);
                    break;
                default:
                    break;
            }
            // This only requests connectivity; the DM session is started later, on
            // INTERRUPT_PREFERRED_NW_READY. Session types with no case above, such as CI_FUMO, get
            // no connecting screen but still connect.
            app.beginSDMConnectivity();
        }
    }

    public void onExit(StateAppInterface app) {
        // clean up anything we need to
        mSessionActive = false;
    }

    /**
     * Handles DM session events and interrupts (voice calls, user cancels,
     * emergency mode, preferred network readiness and timers) while a DM
     * session is in progress.
     *
     * @param app
     * @param msgData
     */
    public void handleMessage(StateAppInterface app, MessageData msgData) {
        Constants.SessionType sessionType = null;
        Logger.d(LOG_TAG, SUB_TAG + " StateMessage = " + msgData.msg);
        sessionType = mSSM.getSessionType();
        // The session type is read from the state machine on every message, so each branch reacts
        // to the type of the session currently being run.
        switch (msgData.msg) {
            case CORE_SESSION_PROGRESS:
                // Update the screen appropriately give the current
                // operation
                switch (sessionType) {
                    // HFA_DC and HFA_PRL have no case here, so a progress message leaves their
                    // connecting screen in place.
                    case NI_INFORMATIVE:
                        app.showScreen(Screen.NI_PROGRESS);
                        break;
                    case NI_BACKGROUND:
                        app.showScreen(Screen.NI_BACKGROUND_PROGRESS);
                        break;
                    case NI_INTERACTIVE:
                        app.showScreen(Screen.NI_PROGRESS);
                        break;
                    case CI_PRL:
                        app.showScreen(Screen.CI_PRL_PROGRESS);
                        break;
                    case CI_DC:
                        app.showScreen(Screen.CI_DC_PROGRESS);
                        break;
                }
                break;
            case CORE_SESSION_DONE:
                // Close the session
                app.closeSession();
                // The session is already closed before any branch runs. An empty-done progress
                // state takes priority over arg2, so such a session is reported as "update not
                // available" whatever error code it carries. Otherwise arg2 separates success from
                // a specific error, which is passed on to handleError.
                if (msgData.arg1 == Constants.tsldm_ses_prog_state_t.TSLDM_PROG_EMPTY_DONE) {
                    handleProgEmptyDone(app, sessionType);
                } else if (msgData.arg2 == Constants.tsldm_error_t.TSLDM_ERR_NONE) {
                    handleErrNone(app, sessionType);
                } else {
                    handleError(app, msgData.arg2);
                }
                break;
            case CORE_DOWNLOAD_AVAILABLE:
                Logger.i(LOG_TAG, SUB_TAG
                        + " CORE_DOWNLOAD_AVAILABLE setting update as available");
                // This only records that an update exists; the state stays SESSION_PROGRESS until
                // the session completes.
                app.setNewUpdateAvailable(true);
                break;
            case CORE_DOWNLOAD_ABANDONED:
                Logger.i(LOG_TAG, SUB_TAG
                        + " CORE_DOWNLOAD_ABANDONED must already have a "
                        + "download");
                break;
            case CORE_SEND_STATUS_DONE:
                // FUMO follow-up operations run before the change to IDLE, while this state is
                // still current.
                app.postFumoDmSessionOperations();
                mSSM.changeState(State.IDLE, this, app);
                break;
            case INTERRUPT_CHECKS_DONE:
                break;
            case INTERRUPT_VOICE_CALL_START:
            case INTERRUPT_VOICE_CALL_RINGING:
                // The dialog is dismissed and the session cancelled before the state change, so
                // SESSION_INTERRUPT is entered with no session running.
                app.showScreen(Screen.DISMISS_DIALOG);
                cancelDMSession(app);
                mSSM.changeState(State.SESSION_INTERRUPT, this, app,
                        new StateIntent(StateIntent.REASON_EXIT));
                break;
            case INTERRUPT_CLR_KEY_PRESSED:
            case UI_CANCEL_ACTION:
                cancelDMSession(app);
                // Only NI sessions also remove the network message; other types skip this before
                // exiting.
                switch (sessionType) {
                    case NI_INFORMATIVE:
                    case NI_BACKGROUND:
                    case NI_INTERACTIVE:
                        app.removeNetworkMessage();
                        break;
                    default:
                        break;
                }
                mSSM.changeState(State.SESSION_INTERRUPT, this, app,
                        new StateIntent(StateIntent.REASON_EXIT));
                break;
            case CORE_SEND_STATUS_START:
                mSSM.changeState(State.SEND_STATUS, this, app);
                break;
            case INTERRUPT_EMERGENCY_MODE_START:
                cancelDMSession(app);
                // The base handler records the emergency status through app.setStatus. Unlike the
                // other exits from this state, the move to SESSION_INTERRUPT here passes no
                // intent.
                super.handleMessage(app, msgData);
                mSSM.changeState(State.SESSION_INTERRUPT, this, app);
                break;
            case INTERRUPT_PREFERRED_NW_READY:
                Logger.i(LOG_TAG, SUB_TAG
                        + " INTERRUPT_PREFERRED_NW_READY mSessionActive :  "
                        + mSessionActive);
                // This guard lets only the first readiness notice in a stay start a session; later
                // ones are logged and ignored.
                if (!mSessionActive) {
                    mSessionActive = true;
                    // Any pending NI retry timer is cancelled before starting. If startDMSession
                    // returns false, the start-failure path chooses a screen and moves to
                    // SESSION_INTERRUPT.
                    app.cancelNIRetryTimer();
                    if (!app.startDMSession()) {
                        Logger.e(LOG_TAG, getState()
                                + " startDMSession() failed");
                        handleSessionStartFail(app);
                    }
                }
                break;
            case INTERRUPT_ALARM_EXPIRED:
                Logger.i(LOG_TAG, SUB_TAG + " Interrupt timer expired. "
                                + "DM session retry canceled ");
                // Connectivity is requested again, but mSessionActive is not reset. So if a
                // session was already started in this stay, a later INTERRUPT_PREFERRED_NW_READY
                // will not start another.
                app.beginSDMConnectivity();
                break;
            case INTERRUPT_PREFERRED_NW_NOTREADY:
                // A network that is not ready is treated as a connect error: handleError shows the
                // failure screen for the session type and exits to SESSION_INTERRUPT.
                handleError(app, Constants.tsldm_error_t.TSLDM_ERR_CONNECT);
                break;
            case INTERRUPT_HANGED_TIMER_EXPIRED:
                Logger.i(LOG_TAG, SUB_TAG + " A hanged timer has expired, "
                        + "handling error ");
                // The session is closed here because handleError only chooses screens and changes
                // state; it does not close the session.
                app.closeSession();
                handleError(app, Constants.tsldm_error_t.TSLDM_ERR_CONNECT);
                break;
            default:
                // Every other message, including base-class interrupts such as
                // INTERRUPT_DATA_DISCONNECTED, goes to handleRecovery rather than
                // super.handleMessage. handleRecovery acts only on core messages in its reset
                // range.
                handleRecovery(msgData.msg, app);
                break;
        }
    }

    private void cancelDMSession(StateAppInterface app) {
        app.cancelDMSession();
    }

    /**
     * Handle the RESULT_PROG_EMPTY case
     *
     * @param app
     * @param sessionType
     */
    private void handleProgEmptyDone(StateAppInterface app,
            Constants.SessionType sessionType) {
        Logger.v(LOG_TAG, SUB_TAG + " handleProgEmptyDone");
        // Every session type ends in IDLE here. Only the NI types remove the network message, and
        // HFA_DC shows its retry screen instead of an update-not-available screen.
        switch (sessionType) {
            case NI_INFORMATIVE:
            case NI_INTERACTIVE:
                app.showScreen(Screen.NI_UPDATE_NA);
                app.removeNetworkMessage();
                break;
            case NI_BACKGROUND:
                app.showScreen(Screen.NI_BACKGROUND_UPDATE_NA);
                app.removeNetworkMessage();
                break;
            case HFA_DC:
                app.showScreen(Screen.HFA_DC_RETRY);
                break;
            case CI_DC:
                app.showScreen(Screen.CI_DC_UPDATE_NA);
                break;
            case CI_PRL:
                app.showScreen(Screen.CI_PRL_UPDATE_NA);
                break;
            case HFA_PRL:
                app.showScreen(Screen.HFA_PRL_UPDATE_NA);
                break;
            default:
                break;
        }
        mSSM.changeState(State.IDLE, this, app);
    }

    /**
     * Handles the DM session completed successfully
     * @param app
     * @param sessionType
     */
    private void handleErrNone(StateAppInterface app,
                                     Constants.SessionType sessionType) {
        Logger.v(LOG_TAG, SUB_TAG + " handleErrNone");
        // The intent's action is set to REASON_SUCCESS only for NI_BACKGROUND, CI_PRL and HFA_PRL,
        // and only when hasPrlChanged is true. When the PRL is unchanged, those types show their
        // update-not-available screen instead.
        StateIntent intent = new StateIntent();

        switch (sessionType) {
            case NI_INFORMATIVE:
                app.showScreen(Screen.NI_SUCCESS);
                app.removeNetworkMessage();
                break;
            case NI_BACKGROUND:
                app.removeNetworkMessage();
                if (app.hasPrlChanged()) {
                    intent.setAction(StateIntent.REASON_SUCCESS);
                } else {
                    app.showScreen(Screen.NI_BACKGROUND_UPDATE_NA);
                }
                break;
            case NI_INTERACTIVE:
                app.removeNetworkMessage();
                break;
            case CI_PRL:
                if (app.hasPrlChanged()) {
                    intent.setAction(StateIntent.REASON_SUCCESS);
                } else {
                    app.showScreen(Screen.CI_PRL_UPDATE_NA);
                }
                break;
            case CI_DC:
                app.showScreen(Screen.CI_DC_SUCCESS);
                break;
            case HFA_DC:
                // HFA_DC is the only type that skips APPLYING. It moves to IDLE, checks
                // provisioning afterwards, and returns before the shared state change below.
                mSSM.changeState(State.IDLE, this, app);
                app.checkIsProvisioned();
                return;
            case HFA_PRL:
                if (app.hasPrlChanged()) {
                    intent.setAction(StateIntent.REASON_SUCCESS);
                } else {
                    app.showScreen(Screen.HFA_PRL_UPDATE_NA);
                }
                break;
            default:
                Logger.i(LOG_TAG, SUB_TAG + sessionType
                        + " finishes with no error");
                break;

        }
        // Reached by every type except HFA_DC, including unlisted types that fall into the default
        // branch.
        mSSM.changeState(State.APPLYING, this, app, intent);
    }

    /**
     * Handles the DM session errors for different states
     * @param app
     * @param error - error type to be handled
     */
    private void handleError(StateAppInterface app, int error) {
        Logger.i(LOG_TAG, SUB_TAG + " handleError error " + error);
        Screen screen = null;
        Constants.SessionType sessionType = null;
        StateIntent intent = new StateIntent();

        sessionType = mSSM.getSessionType();

        // Failure screens get the error code through setIntParam before being shown.
        // NI_INFORMATIVE and NI_BACKGROUND first ask the app to check for an NI retry.
        // NI_INTERACTIVE shows nothing and only removes the network message. For HFA_DC,
        // TSLDM_ERR_RETRY shows the retry screen without the code.
        switch (sessionType) {
            case NI_INFORMATIVE:
                app.checkForNIRetry();
                screen = Screen.NI_FAILURE;
                screen.setIntParam(error);
                app.showScreen(screen);
                break;
            case NI_BACKGROUND:
                app.checkForNIRetry();
                screen = Screen.NI_BACKGROUND_FAILURE;
                screen.setIntParam(error);
                app.showScreen(screen);
                break;
            case NI_INTERACTIVE:
                app.removeNetworkMessage();
                break;
            case CI_PRL:

                screen = Screen.CI_PRL_FAILURE;
                screen.setIntParam(error);
                app.showScreen(screen);
                break;
            case CI_DC:
                screen = Screen.CI_DC_FAILURE;
                screen.setIntParam(error);
                app.showScreen(screen);
                break;
            case HFA_PRL:
                screen = Screen.HFA_PRL_FAILURE;
                screen.setIntParam(error);
                app.showScreen(screen);
                break;
            case HFA_DC:
                if (error == Constants.tsldm_error_t.TSLDM_ERR_RETRY) {
                    app.showScreen(Screen.HFA_DC_RETRY);
                } else {
                    screen = Screen.HFA_DC_FAILURE;
                    screen.setIntParam(error);
                    app.showScreen(screen);
                }
                break;
            case CI_FUMO:
                //if FUMO fails we don't bring up a screen.
                break;
            default:
                Logger.w(LOG_TAG, SUB_TAG + " handleError() error not handled!");
                break;
        }
        // Whatever the session type, an error ends in SESSION_INTERRUPT with REASON_EXIT.
        intent.setAction(StateIntent.REASON_EXIT);
        mSSM.changeState(State.SESSION_INTERRUPT, this, app, intent);
    }

    private void handleSessionStartFail(StateAppInterface app) {
        // The status is the last one stored by the base handleMessage. For CI_PRL, CI_DC and
        // CI_FUMO, voice-call, airplane-mode and data-disconnected statuses each map to a screen,
        // and any other status shows nothing.
        StateMessage status = app.getStatus();
        Logger.i(LOG_TAG, SUB_TAG + " handleSessionStartFail: status " + status);
        Screen screen = null;
        StateIntent intent = new StateIntent();

        Constants.SessionType sessionType = mSSM.getSessionType();

        switch (sessionType) {
            // don't need to display fail screens for any of the NI sessions
            case NI_INFORMATIVE:
            case NI_BACKGROUND:
            case NI_INTERACTIVE:
                Logger.i(LOG_TAG, SUB_TAG + " Failed to start NI session, wait "
                        + "in idle until we can re-attempt");
                intent.setAction(StateIntent.REASON_EXIT);
                break;
            case CI_PRL:
                if (status == StateMessage.INTERRUPT_VOICE_CALL_START) {
                    screen = Screen.VOICECALL_MODE_ERROR;
                    app.showScreen(screen);
                } else if (status == StateMessage.INTERRUPT_AIRPLANE_MODE_ENABLED) {
                    screen = Screen.AIRPLANE_MODE_ERROR;
                    app.showScreen(screen);
                } else if (status == StateMessage.INTERRUPT_DATA_DISCONNECTED) {
                    screen = Screen.CI_PRL_FAILURE;
                    app.showScreen(screen);
                }
                intent.setAction(StateIntent.REASON_EXIT);
                break;
            case CI_DC:
                if (status == StateMessage.INTERRUPT_VOICE_CALL_START) {
                    screen = Screen.VOICECALL_MODE_ERROR;
                    app.showScreen(screen);
                } else if (status == StateMessage.INTERRUPT_AIRPLANE_MODE_ENABLED) {
                    screen = Screen.AIRPLANE_MODE_ERROR;
                    app.showScreen(screen);
                } else if (status == StateMessage.INTERRUPT_DATA_DISCONNECTED) {
                    screen = Screen.CI_DC_FAILURE;
                    app.showScreen(screen);
                }
                intent.setAction(StateIntent.REASON_EXIT);
                break;
            // HFA_PRL and HFA_DC show no screen and, unlike every other type, leave the intent
            // without REASON_EXIT.
            case HFA_PRL:
                // fall through
            case HFA_DC:
                break;
            case CI_FUMO:
                if (status == StateMessage.INTERRUPT_VOICE_CALL_START) {
                    screen = Screen.VOICECALL_MODE_ERROR;
                    app.showScreen(screen);
                } else if (status == StateMessage.INTERRUPT_AIRPLANE_MODE_ENABLED) {
                    screen = Screen.AIRPLANE_MODE_ERROR;
                    app.showScreen(screen);
                } else if (status == StateMessage.INTERRUPT_DATA_DISCONNECTED) {
                }
                intent.setAction(StateIntent.REASON_EXIT);
                break;
            default:
                intent.setAction(StateIntent.REASON_EXIT);
                break;
        }

        // Every session type leaves for SESSION_INTERRUPT, carrying whatever action its case set.
        mSSM.changeState(State.SESSION_INTERRUPT, this, app, intent);
    }
}
