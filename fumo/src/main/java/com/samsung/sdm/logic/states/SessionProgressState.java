/*
 * Runs the phase in which a device-management session is started and carried through, as the
 * single state object used by the shared state machine mSSM. onEntry checks whether the session is
 * blocked. If it is, handleSessionStartFail picks a retry timer or an exit reason, and the machine
 * moves to SessionInterruptState; if not, it sets foreground or background mode and asks for
 * connectivity. The network-ready and network-not-ready messages then start the session or fail
 * it. handleMessage follows any server UI alert through mUiAlert, mIsUIAlertMode and mIsRejected
 * until it is accepted, rejected, timed out or expired. Completion, interrupt and error messages
 * move the machine to DownloadStartState, IdleState, SendStatusState or SessionInterruptState.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.logic.Constants;
import com.samsung.sdm.logic.states.StateAppInterface.Initiator;
import com.samsung.sdm.ui.UIAlertSDM;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_uialert_noti_st;

/**
 * Shared single instance, so its fields carry over between entries. onEntry and onExit reset
 * mIsRejected, session_active and mUiAlert, and onExit mIsUIAlertMode with the alert it held;
 * mIsDCMOAlertMode is cleared only by message handlers.
 */
public class SessionProgressState extends SingletonState {

    private static final String LOG_TAG = "SessionProgressState";
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static SessionProgressState uniqueInstance = null;

    /**
     * Number of one-minute waits allowed after INTERRUPT_PREFERED_NW_NOTREADY. With 1, the first
     * not-ready message arms the timer and the second fails the start.
     */
    private static final int MAX_NW_NOT_READY_RETRIES = 1;
    /**
     * Retry count at which setRetryTimer arms the three-minute timer; any count above it stops
     * retrying.
     */
    private static final int MAX_RETRIES = 2;


    /**
     * Counts network-not-ready retries. It is static and is not reset by onEntry or onExit, only
     * on network-ready and when the retries run out.
     */
    private static int nwNotRetryCount = 0;

    private SessionProgressState() {
        super();
    }

    private boolean mNotCloseConnecting = false;
    private boolean mIsConnectingShown = false;
    /**
     * True from an accepted UI_ALERT_MSG until the alert is resolved. While it is set,
     * network-ready starts nothing, and call or key interrupts keep the session instead of
     * cancelling it.
     */
    private boolean mIsUIAlertMode = false;
    /**
     * Set when onEntry shows the DCMO notify alert and holds back connectivity. Every path that
     * clears it, except a voice call, then calls beginSDMConnectivity.
     */
    private boolean mIsDCMOAlertMode = false;
    /**
     * Set by a negative or timeout action. It suppresses result popups and the re-showing of the
     * alert, and it makes a later CLR key cancel the session instead of rejecting the alert.
     */
    private boolean mIsRejected = false;


    /**
     * Stored alert payload, kept so it can be shown again on home-screen or re-entry messages and
     * restarted on INTERRUPT_CHECKS_DONE.
     */
    private Object mUiAlert = null;
    /**
     * Makes sure only the first INTERRUPT_PREFERED_NW_READY after entry starts anything.
     */
    private boolean session_active = false;


    public static SingletonState getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new SessionProgressState();
        }

        return uniqueInstance;
    }

    @Override
    public State getState() {
        return State.SESSION_PROGRESS;
    }

    public void onEntry(StateAppInterface app) {
        AppLogger.LogI(LOG_TAG, "onEntry()");
        mIsRejected = false;

        boolean isOptBlocked = false;
        Initiator StartReason = app.getInitiator();

        session_active = false;

        // NETWORK and CLIENT starts check FLAG_CHECK_ALL, and every other initiator checks
        // FLAG_DM_SESSION_CONDITION.
        // For the latter, a pending download-abandoned flag is also cleared.
        if (StartReason == Initiator.NETWORK || StartReason == Initiator.CLIENT) {
            if (app.isOperationBlocked(StateAppInterface.FLAG_CHECK_ALL)) {
                isOptBlocked = true;
            }
        } else {
            if (app.isOperationBlocked(StateAppInterface.FLAG_DM_SESSION_CONDITION)) {
                isOptBlocked = true;
                if (app.isDownloadAbandoned())
                    app.setDownloadAbandoned(false);
            }
        }
        AppLogger.LogI(LOG_TAG, "onEntry() isOptBlocked = " + isOptBlocked);

        if (isOptBlocked) {
            AppLogger.LogI(LOG_TAG, "onEntry() StartReason = " + StartReason);
            AppLogger.LogI(LOG_TAG, "onEntry() app.getStatus() = " + app.getStatus());
            // A client start blocked for no data, with neither signal nor data present, uses the
            // extended interrupt timer and skips handleSessionStartFail, which would otherwise arm
            // the normal sixty-minute interrupt timer for this case.
            if (StartReason == Initiator.CLIENT && app.getStatus() == StateMessage.INTERRUPT_DATA_NOT_CONNECTED) {
                AppLogger.LogI(LOG_TAG, "onEntry() isSignalPresent = " + app.getSystemEventObserver().isSignalPresent());
                AppLogger.LogI(LOG_TAG, "onEntry() isDataConnected = " + app.getSystemEventObserver().isDataConnected());
                if (!app.getSystemEventObserver().isSignalPresent() && !app.getSystemEventObserver().isDataConnected()) {
                    AppLogger.LogI(LOG_TAG, "onEntry() Start EX mode Interrupt timer");
                    app.setExInterruptTimer(Constants.SIXTY_MIN_TIMER);
                    mSSM.changeState(SessionInterruptState.getInstance(), this, app);
                    return;
                }
            }
            // Sets the interrupt timer or REASON_EXIT before the machine enters
            // SessionInterruptState.
            handleSessionStartFail(StartReason, app);
            mSSM.changeState(SessionInterruptState.getInstance(), this, app);
        } else {
            // A USER session runs in the foreground with the connecting indicator, and every other
            // initiator runs in the background. The result of beginSDMConnectivity comes back as a
            // network ready or not-ready message.
            if (app.getInitiator() == Initiator.USER) {
                app.showConnecting(true);
                app.setBackgroundMode(false);
            }
            else if (app.getInitiator() == Initiator.DCMO_GA) {
                // When the notify alert is shown, connectivity is held back until
                // UI_POSITIVE_ACTION, the CLR key or INTERRUPT_CHECKS_DONE.
                if (app.showDcmoNotifyAlert()) {
                    mIsDCMOAlertMode = true;
                    app.setBackgroundMode(false);
                    return;
                }
                app.setBackgroundMode(true);
            }
            else {
                app.setBackgroundMode(true);
            }
            app.beginSDMConnectivity();
        }
    }

    public void onExit(StateAppInterface app) {
        session_active = false;
        mUiAlert = null;
        mIsUIAlertMode = false;
        mIsRejected = false;
        if (!mNotCloseConnecting) {
        }
    }

    public void handleMessage(StateAppInterface app, MessageData msgData) {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + msgData.msg);
        Initiator StartReason = app.getInitiator();
        switch (msgData.msg) {
            // These messages are ignored here. Listing UI_START also keeps it away from
            // handleRecovery, which would reset the app for it.
            case CORE_SESSION_PROGRESS:
            case CORE_DOWNLOAD_ABANDONED:
            case UI_START:
                break;
            case UI_ALERT_MSG:
                // On a failed pre-check the alert is failed and none of the alert state is
                // touched.
                if (!app.preProcessUiAlert(msgData.obj)) {
                    app.failUiAlert();
                    break;
                }
                mIsUIAlertMode = true;
                mIsRejected = false;
                // The "UiAlert" preference stays true while an alert is pending. It is set back to
                // false on accept, reject, timeout, expiry and the CLR key.
                app.getPrefsManager().setPrefs("UiAlert", true);
                app.setBackgroundMode(false);
                mUiAlert = msgData.obj;
                // When FLAG_CHECK_HOME blocks off the app screen, the alert is kept in mUiAlert
                // but not shown. It is shown later on home-screen or re-entry messages, or
                // restarted on INTERRUPT_CHECKS_DONE.
                if (app.isOperationBlocked(StateAppInterface.FLAG_CHECK_HOME) && !app.checkAppScreen()){
                    break;
                }
                app.showUIAlert(msgData.obj);

                break;
            // arg2 holds the result, and 0 means success. The success or fail popup is shown only
            // if the alert was not rejected and is not TSLDM_UI_DISP_TYPE, because those alerts
            // are closed on the positive action.
            case CORE_SESSION_DONE:
                app.closeSession();
                if (mIsUIAlertMode) {
                    if (!mIsRejected && !isUiAlertDisplay(mUiAlert)) {
                        if (msgData.arg2 == 0) {
                            app.showProcessing(false);
                            app.showUIAlertSuccess();
                        } else {
                            app.showProcessing(false);
                            app.showUIAlertFail();
                        }
                    }
                    mIsUIAlertMode = false;
                }
                // On success, an update flagged by CORE_DOWNLOAD_AVAILABLE goes to
                // DownloadStartState. Otherwise a USER session shows no-new-software unless the
                // download was abandoned, and other initiators go idle with REASON_COMPLETE_DONE.
                if (msgData.arg2 == 0) {
                    if (app.getInitiator() == Initiator.NETWORK) {
                        app.removeNetworkMessage();
                    }

                    if (app.isNewUpdateAvailable()) {
                        UIAlertSDM.mDisableOnExit = true;
                        app.setNewUpdateAvailable(false);
                        mSSM.changeState(DownloadStartState.getInstance(), this, app);
                    } else {
                        if (app.getInitiator() == Initiator.USER) {
                            app.showConnecting(false);
                            if (!app.isDownloadAbandoned())
                                app.showNoNewSoftwareUpdate();
                        } else
                            mSSM.setAction(IdleState.REASON_COMPLETE_DONE);

                        mSSM.changeState(IdleState.getInstance(), this,
                                app);
                    }
                } else {
                    // handleError always changes to SessionInterruptState.
                    handleError(app, msgData.arg2, app.getInitiator());
                }

                break;
            case UI_POSITIVE_ACTION:

                // Accepting the DCMO notify alert only starts connectivity; no UI-alert response
                // is sent.
                if (mIsDCMOAlertMode && app.getInitiator() == Initiator.DCMO_GA){
                    mIsDCMOAlertMode = false;
                    app.removeCurrentActivity();
                    app.beginSDMConnectivity();
                    break;
                }

                // A TSLDM_UI_DISP_TYPE alert is closed at once and the alert mode ends. Other
                // types show processing until a done message brings the result popup.
                app.okUiAlert();
                app.getPrefsManager().setPrefs("UiAlert", false);
                if (!isUiAlertDisplay(mUiAlert)) {
                    app.showProcessing(true);
                } else {
                    app.removeCurrentActivity();
                    mIsUIAlertMode = false;
                }

                break;
            case UI_NEGATIVE_ACTION:
                // mIsUIAlertMode stays true, so later done messages skip the popups and a later
                // CLR key cancels the session.
                app.rejectUiAlert();
                app.getPrefsManager().setPrefs("UiAlert", false);
                app.showUIAlertReject();
                mIsRejected = true;
                break;
            case UI_TIMEOUT_ACTION:
                // Handled like a reject, except that the activity is removed instead of a reject
                // notice being shown.
                app.timeoutUiAlert();
                app.getPrefsManager().setPrefs("UiAlert", false);
               app.removeCurrentActivity();
                mIsRejected = true;
                break;
            case CORE_DOWNLOAD_AVAILABLE:
                // Read on a successful CORE_SESSION_DONE to go to the download.
                app.setNewUpdateAvailable(true);
                break;

            case INTERRUPT_UI_ALERT_EXPIRED:
                if (app.getInitiator() == Initiator.NETWORK)
                    app.removeNetworkMessage();
                // Either way the alert is dropped and the machine goes idle.
                if (app.isOperationBlocked(80)) {
                    cancelDMSession(app);
                } else {
                    app.rejectUiAlert();
                }
                app.removeCurrentActivity();
                app.getPrefsManager().setPrefs("UiAlert", false);
                mIsUIAlertMode = false;
                mSSM.changeState(IdleState.getInstance(), this,
                        app);
                break;
            case CORE_SEND_STATUS_DONE:

                // The same popup rules as CORE_SESSION_DONE apply, but the machine goes idle
                // whatever arg2 holds.
                if (mIsUIAlertMode) {
                    if (!mIsRejected && !isUiAlertDisplay(mUiAlert)) {
                        if (msgData.arg2 == 0) {
                            app.showProcessing(false);
                            app.showUIAlertSuccess();
                        } else {
                            app.showProcessing(false);
                            app.showUIAlertFail();
                        }
                    }
                    mIsUIAlertMode = false;
                }
                app.postFumoDmSessionOperations();
                mSSM.changeState(IdleState.getInstance(), this,
                        app);
                break;
            case CORE_LAWMO_STATUS_DONE:
            case CORE_DCMO_STATUS_DONE:
                // Only the processing indicator is cleared, and the initiator is reset to NONE
                // before going idle.
                if (mIsUIAlertMode) {
                    app.showProcessing(false);
                    mIsUIAlertMode = false;
                }
                app.setInitiator(Initiator.NONE);
                mSSM.changeState(IdleState.getInstance(), this,
                        app);
                break;
            case INTERRUPT_PHONE_IN_HOMESCREEN:
                if (mIsUIAlertMode && !mIsRejected) {
                        app.showUIAlert(mUiAlert);
                }
                break;
            case INTERRUPT_VOICE_CALL_RINGING_END:
            case INTERRUPT_VOICE_CALL_END:
                // The check is cancelled first so that only one home-screen check stays pending.
                // The app is also brought to the foreground.
                if (mIsUIAlertMode || mIsDCMOAlertMode) {
                    app.cancelOneMinPlusHomeScreenCheck();
                    app.setBackgroundMode(false);
                    app.oneMinPlusHomeScreenCheck();
                }
                break;
            case INTERRUPT_CHECKS_DONE:

                // A false result means the notify alert is not shown now, so the DCMO mode ends
                // and connectivity starts. A true result keeps waiting for the user.
                if (mIsDCMOAlertMode) {
                    if (!app.showDcmoNotifyAlert()) {
                        mIsDCMOAlertMode = false;
                        app.beginSDMConnectivity();
                    }
                    break;
                }

                if (!app.isOperationBlocked(StateAppInterface.FLAG_CHECK_HOME) && !mIsRejected )
                    app.restartUIAlert(mUiAlert);
                break;
            case INTERRUPT_USER_REENTERED:
                if (mIsUIAlertMode && !mIsRejected) {
                    AppLogger.LogV(LOG_TAG, "UI ALERT MODE");
                    app.showUIAlert(mUiAlert);
                } else if (app.getInitiator() == Initiator.USER) {
                    app.setBackgroundMode(false);
                    app.showConnecting(true);
                } else {
                    app.showSoftwareUpdate(false);
                }

                break;
            case INTERRUPT_VOICE_CALL_RINGING:
            case INTERRUPT_VOICE_CALL_START:
                // A pending alert survives the call, either with a resume timer or with the DCMO
                // mode kept for call-end handling. Without an alert the session is cancelled and
                // the status is recorded for SessionInterruptState.
                if (mIsDCMOAlertMode) {
                    AppLogger.LogV(LOG_TAG, "DCMO Notify MODE");
                    app.removeCurrentActivity();
                } else if (mIsUIAlertMode) {
                    AppLogger.LogV(LOG_TAG, "UI ALERT MODE");
                    app.setUiAlertResumeTimer();
                    app.setStatus(msgData.msg);
                    app.removeCurrentActivity();
                } else {
                    app.setStatus(msgData.msg);
                   app.removeCurrentActivity();
                    cancelDMSession(app);
                    mSSM.changeState(SessionInterruptState.getInstance(), this, app);
                }
                break;
            case INTERRUPT_PHONE_ENTER_ROAMING:
                // USER sessions exit with error 1006. Other initiators record roaming and arm a
                // sixty-minute interrupt timer.
                cancelDMSession(app);
                if (app.getInitiator() == Initiator.USER) {
                    mSSM.setAction(SessionInterruptState.REASON_EXIT);
                    app.showConnecting(false);
                    app.showSessionError(1006);
                } else {
                    app.setStatus(msgData.msg);
                    app.setInterruptTimer(Constants.SIXTY_MIN_TIMER);
                }
                mSSM.changeState(SessionInterruptState.getInstance(), this, app);
                break;
            case INTERRUPT_HOME_KEY_PRESSED:
                // A USER session with no alert keeps running in the background and the state does
                // not change. Every other case falls through.
                if (!mIsUIAlertMode && app.getInitiator() == Initiator.USER) {
                    app.setStatus(msgData.msg);
                    app.setBackgroundMode(true);
                    app.removeCurrentActivity();
                    break;
                }
                // otherwise handled like the CLR key

            case INTERRUPT_CLR_KEY_PRESSED:
                // With an alert, the first press rejects it unless it was already rejected; after
                // a reject, the press cancels the session and exits. For example, a negative
                // action followed by CLR cancels. With a DCMO alert the press acts like
                // acceptance.
                if (app.getInitiator() == Initiator.USER && !mIsUIAlertMode) {
                    cancelDMSession(app);
                    app.showConnecting(false);
                    app.showSessionError(1003);
                    mSSM.setAction(SessionInterruptState.REASON_EXIT);
                    mSSM.changeState(SessionInterruptState.getInstance(), this, app);
                } else if (mIsUIAlertMode) {
                    AppLogger.LogV(LOG_TAG, "UI ALERT MODE");
                    if (app.getInitiator() == Initiator.NETWORK) {
                        app.removeNetworkMessage();
                    }

                    app.removeCurrentActivity();
                    app.getPrefsManager().setPrefs("UiAlert", false);
                    mIsUIAlertMode = false;
                    if (!mIsRejected)
                        app.rejectUiAlert();
                    else {
                        app.cancelDMSession();
                        mSSM.setAction(SessionInterruptState.REASON_EXIT);
                        mSSM.changeState(SessionInterruptState.getInstance(), this, app);
                    }
                } else if (mIsDCMOAlertMode && app.getInitiator() == Initiator.DCMO_GA) {
                    mIsDCMOAlertMode = false;
                    app.removeCurrentActivity();
                    app.beginSDMConnectivity();
                }
                break;
            case INTERRUPT_EMERGENCY_MODE_START:
                // super records the emergency status and removes the current activity.
                cancelDMSession(app);
                super.handleMessage(app, msgData);
                mSSM.changeState(SessionInterruptState.getInstance(), this, app);
                break;
            case CORE_SEND_STATUS_START:
                mSSM.changeState(SendStatusState.getInstance(), this, app);
                break;
            case INTERRUPT_ALARM_EXPIRED:
                AppLogger
                        .LogI(LOG_TAG,
                                "Interrupt timer expired. DM session retry canceled ");
                // Asks for connectivity again, so another network ready or not-ready message
                // follows.
                app.beginSDMConnectivity();
                break;

            case INTERRUPT_PREFERED_NW_READY:
                AppLogger.LogI(LOG_TAG,"INTERRUPT_PREFERED_NW_READY session_active :  " + session_active);
                if (!session_active) {
                    session_active = true;
                    nwNotRetryCount = 0;
                    // Stops any interrupt timer armed earlier, such as the one-minute wait set on
                    // network-not-ready.
                    app.cancelInterruptTimer();

                    // While a UI alert is pending the session is marked active but nothing starts.
                    if (!mIsUIAlertMode) {

                        // LAWMO_GA and DCMO_GA resume through their own callbacks. Every other
                        // initiator starts the DM session, and a false result takes the
                        // start-failure path.
                        if (app.getInitiator() == Initiator.LAWMO_GA)
                            app.LawmoResultCallback();
                        else if (app.getInitiator() == Initiator.DCMO_GA)
                            app.dcmoResumeTask();
                        else if (!app.startDMSession()) {
                            AppLogger
                                    .LogE(LOG_TAG, "startDMSession() failed");
                            handleSessionStartFail(StartReason, app);
                            mSSM.changeState(SessionInterruptState.getInstance(),
                                    SessionProgressState.this, app);
                        }
                    }

                }
                break;

            case INTERRUPT_PREFERED_NW_NOTREADY:
                // Example: count 0 is below 1, so it becomes 1 and the one-minute timer is armed.
                // On the next not-ready message, 1 is not below 1, so the count resets to 0 and
                // the machine goes to SessionInterruptState.
                if (nwNotRetryCount < MAX_NW_NOT_READY_RETRIES) {
                    AppLogger
                            .LogE(LOG_TAG,
                                    "INTERRUPT_PREFERED_NW_NOTREADY  Retry Count "
                                            + nwNotRetryCount);
                    nwNotRetryCount++;
                    app.setInterruptTimer(Constants.ONE_MIN_TIMER);
                } else {
                    nwNotRetryCount = 0;
                    handleSessionStartFail(StartReason, app);
                    mSSM.changeState(SessionInterruptState.getInstance(),
                            SessionProgressState.this, app);
                }
                break;

            default:
                // Unlisted messages reach handleRecovery, not the base handleMessage.
                handleRecovery(msgData.msg, app);
                break;
        }
    }

    private void cancelDMSession(StateAppInterface app) {
        app.cancelDMSession(); // cancel the session
    }

    /**
     * Always ends in SessionInterruptState. NETWORK exits after removing its message. USER exits
     * with error 1006. Other initiators set no action. For CLIENT, a connect or abort error may
     * arm a retry timer; in that case no action is set and the retry count is kept.
     */
    private void handleError(StateAppInterface app, int error, Initiator initiator) {
        AppLogger.LogI(LOG_TAG, "handleError  initiator" + initiator + "error" + error);
        switch (initiator) {
            case NETWORK:
                app.removeNetworkMessage();
                mSSM.setAction(SessionInterruptState.REASON_EXIT);
                break;
            case CLIENT:
                if (error == Constants.tsldm_error_t.TSLDM_ERR_CONNECT
                        || error == Constants.tsldm_error_t.TSLDM_ERR_ABORT) {
                    if (setRetryTimer(app))
                        break;
                }
                mSSM.setAction(SessionInterruptState.REASON_EXIT);
                mSSM.setRetries(0);
                break;
            case USER:
                app.showConnecting(false);
                mSSM.setAction(SessionInterruptState.REASON_EXIT);
                app.showSessionError(1006);
                break;
            default:
                break;
        }
        mSSM.changeState(SessionInterruptState.getInstance(), this, app);
    }

    /**
     * The retry count lives in mSSM, so it survives across entries. Trace: 0 becomes 1 and arms
     * thirty seconds, 1 becomes 2 and arms three minutes, and 2 becomes 3 and returns false, after
     * which handleError sets REASON_EXIT and resets the count to 0.
     */
    private boolean setRetryTimer(StateAppInterface app) {
        boolean result = true;
        int retries = mSSM.getRetries();
        retries++;
        mSSM.setRetries(retries);
        AppLogger.LogI(LOG_TAG, "setRetryTimer: retries" + retries);

        if (retries == 1) {
            app.setRetryTimer(Constants.THIRTY_SEC_TIMER);
        } else if (retries == MAX_RETRIES) {
            app.setRetryTimer(Constants.THREE_MIN_TIMER);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * For background initiators, no-data or roaming arms a sixty-minute interrupt timer with no
     * action set, STATUS_NONE sets REASON_EXIT, and other statuses do neither. All other
     * initiators get a notice that matches the status (none for emergency, service-unavailable for
     * unknown statuses) and always REASON_EXIT.
     */
    private void handleSessionStartFail(Initiator StartReason, StateAppInterface app) {
        StateMessage status = app.getStatus();
        AppLogger.LogI(LOG_TAG, "handleSessionStartFail: status "+ status+ "  StartReason  " +StartReason);
        if (StartReason == Initiator.NETWORK || StartReason == Initiator.CLIENT
                || StartReason == Initiator.LAWMO_GA || StartReason == Initiator.DCMO_GA) {
            if (status == StateMessage.INTERRUPT_DATA_NOT_CONNECTED || status == StateMessage.INTERRUPT_PHONE_ENTER_ROAMING)
                app.setInterruptTimer(Constants.SIXTY_MIN_TIMER);
            else if(status == StateMessage.STATUS_NONE) {
                AppLogger.LogI(LOG_TAG, "handleSessionStartFail: REASON_EXIT Intterrupt ");
                if (StartReason == Initiator.NETWORK) {
                    app.removeNetworkMessage();
                }
                mSSM.setAction(SessionInterruptState.REASON_EXIT);
            }
        } else {
                switch (status) {
                    case INTERRUPT_PHONE_ENTER_ROAMING:
                        app.showRoaming();
                        break;
                    case INTERRUPT_EMERGENCY_MODE_START:
                        break;
                    case INTERRUPT_DATA_NOT_CONNECTED:
                        app.showServiceUnavailable();
                        break;
                    case INTERRUPT_BATTERY_LOW:
                        app.showLowPower(true);
                        break;
                    default:
                        app.showServiceUnavailable();
                        break;
                }
                mSSM.setAction(SessionInterruptState.REASON_EXIT);
        }
    }

    /**
     * data must be a non-null Tsldm_uialert_noti_st, because it is cast and its field is read.
     * Returns true only for TSLDM_UI_DISP_TYPE alerts.
     */
    private boolean isUiAlertDisplay(Object data) {
        Tsldm_uialert_noti_st alert = (Tsldm_uialert_noti_st) data;

        if (alert.type == Constants.tsldm_uialert_type_t.TSLDM_UI_DISP_TYPE)
            return true;
        else
            return false;
    }

}
