/*
 * Drives the step that reports an update result and shows its status screen, as one shared
 * instance of a state in the state machine reached through the inherited mSSM. onEntry reads the
 * pending action. For actions 1 and 5 it resets the update and download timers and marks the
 * status screen shown. For any other action it either finishes or resumes whatever part is still
 * outstanding. handleMessage reacts to core, UI and interrupt messages. Showing the screen,
 * starting or sending the status, and diverting to SendStatusInterruptedState when an operation is
 * blocked all depend on two machine flags, "status UI shown" and "status sent", and the state goes
 * to IdleState once both are set.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.logic.Constants;

/**
 * Every instance comes from getInstance, because the constructor is private.
 */
public class SendStatusState extends SingletonState {

    private final static String LOG_TAG = "SendStatusState";

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static SendStatusState uniqueInstance = null;
    /**
     * Set only when onEntry runs with action 1 or 5, and cleared by onExit and by UI_COMPLETE_DONE
     * or UI_REMOVE_STATUS_NOTIFICATION. While true, CORE_SEND_STATUS_DONE goes idle without
     * setting REASON_COMPLETE_DONE, and INTERRUPT_PREFERED_NW_READY calls startSendStatus instead
     * of sendFumoStatus.
     */
    private boolean mErrorMsg = false;

    private SendStatusState() {

    }

    public static SingletonState getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new SendStatusState();
        }
        return uniqueInstance;
    }

    public State getState() {
        return State.SEND_STATUS;
    }

    /**
     * Branches on the action the machine holds at entry. Some branches change state from inside
     * onEntry.
     */
    public void onEntry(StateAppInterface sAppUtil) {
        int action = mSSM.getAction();
        AppLogger.LogI(LOG_TAG, "onEntry(): action = " + action);
        switch (action) {
            // Both actions take the same path: timers are cleared, the status screen is flagged as
            // shown, and either connectivity starts or the call check diverts to the interrupted
            // state.
            case 1:
            case 5:
                // action was just read from getAction(), so this clears the action to -1 for
                // action 5 and leaves action 1 in place.
                if ((action != 1)
                        || (mSSM.getAction() != 1)) {
                    mSSM.setAction(-1);
                }
                // A value of -1 is written to both timer preferences so that neither the update
                // timer nor the download timer stays pending from the finished attempt.
                sAppUtil.getPrefsManager().setPrefs("UpdateTimer",
                        -1);
                sAppUtil.getPrefsManager().setPrefs("DownloadTimer",
                        -1);
                sAppUtil.setDeferredUiMode(false);
                sAppUtil.setShowUpdateHigh(false);
                // The screen is flagged as shown before showUpdateStatus runs. Later checks of
                // isUpdateStatusUiShown, in onEntry or in handleMessage, therefore skip showing it
                // a second time.
                mSSM.setUpdateStatusUiShown(1,sAppUtil);
                mErrorMsg = true;
                // When a call blocks the operation, the state moves to the interrupted state. If
                // the current status is roaming, the interrupt timer is first set to
                // SIXTY_MIN_TIMER so that the interrupted state waits that long.
                if (sAppUtil.isOperationBlocked(StateAppInterface.FLAG_CHECK_CALL)) {
                    if(sAppUtil.getStatus() == StateMessage.INTERRUPT_PHONE_ENTER_ROAMING)
                        sAppUtil.setInterruptTimer(Constants.SIXTY_MIN_TIMER);
                    mSSM.changeState(SendStatusInterruptedState.getInstance(), this,
                            sAppUtil);
                } else {
                    showUpdateStatus(sAppUtil);
                    sAppUtil.beginSDMConnectivity();
                }
                break;
            default:
                // When the screen has been shown and the status sent, nothing is left to do, so
                // the state records REASON_COMPLETE_DONE and goes straight to idle.
                if (mSSM.isUpdateStatusUiShown(sAppUtil) &&
                        mSSM.isUpdateStatusSent(sAppUtil)) {
                    mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                    sAppUtil.postFumoDmSessionOperations();
                    mSSM.changeState(IdleState.getInstance(), this, sAppUtil);
                    break;
                }
                else if (!mSSM.isUpdateStatusUiShown(sAppUtil)) {
                    if(!sAppUtil.isUpdateStatusForeground()) {
                        // Action 3 shows the status even when FLAG_CHECK_HOME blocks it, then clears
                        // the action so this happens once.
                        if (action == SendStatusInterruptedState.USER_REENTERED) {
                            showUpdateStatus(sAppUtil);
                            mSSM.setAction(-1);
                        } else if (!sAppUtil.isOperationBlocked(StateAppInterface.FLAG_CHECK_HOME)) {
                            showUpdateStatus(sAppUtil);
                        }
                    }
                }

                // This step runs even after the screen has just been shown, so that an unsent
                // status is still started or deferred.
                if (!mSSM.isUpdateStatusSent(sAppUtil)) {
                    if (sAppUtil.isOperationBlocked(StateAppInterface.FLAG_SEND_STATUS_CONDITION)) {
                        if (sAppUtil.getStatus() == StateMessage.INTERRUPT_PHONE_ENTER_ROAMING)
                            sAppUtil.setInterruptTimer(Constants.SIXTY_MIN_TIMER);
                        mSSM.changeState(SendStatusInterruptedState.getInstance(),
                                this, sAppUtil);
                    } else {
                        sAppUtil.beginSDMConnectivity();
                    }
                }
                break;
        }
    }

    public void onExit(StateAppInterface sAppUtil) {
        mErrorMsg = false;
    }

    /**
     * Unlisted messages go to handleRecovery in the base class.
     */
    public void handleMessage(StateAppInterface sAppUtil,
            MessageData messageData) {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + messageData.msg);
        switch (messageData.msg) {
            // The screen is shown here only if it has not been shown, is not already in the
            // foreground, and either the app screen is up or the home check does not block it.
            // Showing it also cancels the pending one-minute home-screen check.
            case CORE_SEND_STATUS_START:
                if (!mSSM.isUpdateStatusUiShown(sAppUtil)) {
                    if(!sAppUtil.isUpdateStatusOrUpdateStatusInfoForeground()) {
                        if (sAppUtil.checkAppScreen()
                                || !sAppUtil
                                .isOperationBlocked(StateAppInterface.FLAG_CHECK_HOME)) {
                            showUpdateStatus(sAppUtil);
                            sAppUtil.cancelOneMinPlusHomeScreenCheck();
                        }
                    }
                }
                // The send is checked again for blocking, so a start request can still end up in
                // the interrupted state instead of calling startSendStatus.
                if (sAppUtil
                        .isOperationBlocked(StateAppInterface.FLAG_SEND_STATUS_CONDITION)) {
                    if(sAppUtil.getStatus() == StateMessage.INTERRUPT_PHONE_ENTER_ROAMING)
                        sAppUtil.setInterruptTimer(Constants.SIXTY_MIN_TIMER);
                    mSSM.changeState(SendStatusInterruptedState.getInstance(), this,
                            sAppUtil);
                } else {
                    sAppUtil.startSendStatus();
                }
                break;

            // The status is recorded as sent first. If the screen has not been shown yet, the
            // state only tries to show it and stays here, and the move to idle waits for a later
            // home-key or completion message.
            case CORE_SEND_STATUS_DONE:
                mSSM.setUpdateStatusSent(1, sAppUtil);
                if (!mSSM.isUpdateStatusUiShown(sAppUtil)) {
                    if(!sAppUtil.isUpdateStatusOrUpdateStatusInfoForeground()) {
                        if (sAppUtil.checkAppScreen() || !sAppUtil.isOperationBlocked(StateAppInterface.FLAG_CHECK_HOME)) {
                            showUpdateStatus(sAppUtil);
                            sAppUtil.cancelOneMinPlusHomeScreenCheck();
                        }
                    }
                } 
                else {
                    if (mSSM.isUpdateStatusUiShown(sAppUtil)) {
                        if(!mErrorMsg) {
                            mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                        }
                        sAppUtil.postFumoDmSessionOperations();
                        mSSM.changeState(IdleState.getInstance(), this, sAppUtil);
                    }
                }
                break;

            // The status is marked as sent and action 2 is set before moving to
            // DownloadStartState. The abandoned flag is raised after that state change has run.
            case CORE_DOWNLOAD_ABANDONED:
                mSSM.setUpdateStatusSent(1, sAppUtil);
                mSSM.setAction(2);
                mSSM.changeState(DownloadStartState.getInstance(),
                        this, sAppUtil);
                sAppUtil.setDownloadAbandoned(true);
                break;

            // Changes to SessionProgressState with the extra false argument, then fetches the
            // machine's current state and passes the same alert to it, so the alert is handled by
            // the new state rather than this one.
            case UI_ALERT_MSG:
                mSSM.setUpdateStatusSent(1, sAppUtil);
                if(!mSSM.isUpdateStatusUiShown(sAppUtil)) {
                    mSSM.setUpdateStatusUiShown(1,sAppUtil);
                    sAppUtil.removeCurrentActivity();
                }
                mSSM.changeState(SessionProgressState.getInstance(),
                        this, sAppUtil, false);
                mSSM.getState(sAppUtil, mSSM.getState()).handleMessage(
                        sAppUtil, messageData);
                break;

            // Roaming interrupts only while the status is still unsent. Once it is sent, the
            // message is ignored.
            case INTERRUPT_PHONE_ENTER_ROAMING:
                if (!mSSM.isUpdateStatusSent(sAppUtil)) {
                    sAppUtil.setInterruptTimer(Constants.SIXTY_MIN_TIMER);
                    mSSM.changeState(SendStatusInterruptedState.getInstance(),
                            this, sAppUtil);
                }
                break;
            // Each of these moves the task to the back, clears the pending intent and runs the
            // base handling before diverting to the interrupted state, whether or not the status
            // was sent.
            case INTERRUPT_EMERGENCY_MODE_START:
            case INTERRUPT_VOICE_CALL_RINGING:
            case INTERRUPT_VOICE_CALL_START:
                sAppUtil.moveTaskToBack(true);
                sAppUtil.setPendingIntent(null);
                super.handleMessage(sAppUtil, messageData);
                mSSM.changeState(SendStatusInterruptedState.getInstance(),
                        this, sAppUtil);
                break;
            // The message itself is stored as the status, so the interrupted state can see why it
            // was entered.
            case INTERRUPT_DATA_NOT_CONNECTED:
                if (!mSSM.isUpdateStatusSent(sAppUtil)) {
                    sAppUtil.setStatus(messageData.msg);
                    mSSM.changeState(SendStatusInterruptedState.getInstance(), this, sAppUtil);
                }
                break;
            case CORE_DOWNLOAD_FAILED:
                AppLogger.LogI(LOG_TAG, "NO NEED TO HANDLE");
                break;

            // If the status screen is not in front, the key only sends the task back. Otherwise
            // the screen counts as seen, and the state goes idle if the status has already been
            // sent.
            case INTERRUPT_HOME_KEY_PRESSED:
                if(!sAppUtil.isUpdateStatusOrUpdateStatusInfoForeground()) {
                    AppLogger.LogI(LOG_TAG, "update status not shown ui. ignored key events  ");
                    sAppUtil.moveTaskToBack(true);
                    sAppUtil.removeCurrentActivity();
                }
                else {
                    mSSM.setUpdateStatusUiShown(1, sAppUtil);
                    sAppUtil.removeCurrentActivity();
                    if (mSSM.isUpdateStatusSent(sAppUtil)) {
                        mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                        sAppUtil.postFumoDmSessionOperations();
                        mSSM.changeState(IdleState.getInstance(), this, sAppUtil);
                    }
                }
                break;

            // REASON_COMPLETE_DONE is set even when the status is not yet sent. The later
            // CORE_SEND_STATUS_DONE then finds the screen shown and mErrorMsg false, and finishes
            // to idle.
            case UI_REMOVE_STATUS_NOTIFICATION:
            case UI_COMPLETE_DONE:
                mErrorMsg = false;
                if(!sAppUtil.isUpdateStatusOrUpdateStatusInfoForeground()) {
                    AppLogger.LogI(LOG_TAG, "update status not shown ui. ignored key events  ");
                    sAppUtil.removeCurrentActivity();
                }
                else {
                    mSSM.setUpdateStatusUiShown(1, sAppUtil);
                    sAppUtil.removeCurrentActivity();
                    mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                    if (mSSM.isUpdateStatusSent(sAppUtil)) {
                        sAppUtil.postFumoDmSessionOperations();
                        mSSM.changeState(IdleState.getInstance(), this, sAppUtil);
                    }
                }
                break;

            case INTERRUPT_PHONE_IN_HOMESCREEN:
                if (!mSSM.isUpdateStatusUiShown(sAppUtil)) {
                    showUpdateStatus(sAppUtil);
                }
                break;
            case INTERRUPT_USER_REENTERED:
                if (!mSSM.isUpdateStatusUiShown(sAppUtil)) {
                    if(!sAppUtil.isUpdateStatusOrUpdateStatusInfoForeground()) {
                        showUpdateStatus(sAppUtil);
                    }
                }
                break;
            // A zero result from sendFumoStatus is treated as a state mismatch. REASON_EXIT is set
            // and the state moves to the interrupted state, and the break skips
            // setupFumoUiAlertCbs.
            case INTERRUPT_PREFERED_NW_READY:
                if (mErrorMsg) {
                    sAppUtil.startSendStatus();
                } else {
                    if (sAppUtil.sendFumoStatus() == 0) {
                        AppLogger.LogE(LOG_TAG, "state mismatch issue,reset to idle state  ");
                        mSSM.setAction(SendStatusInterruptedState.REASON_EXIT);
                        mSSM.changeState(SendStatusInterruptedState.getInstance(), this,
                                sAppUtil);
                        break;
                    }
                }
                sAppUtil.setupFumoUiAlertCbs();
                break;
            // The not-ready message is stored as the status before deferring.
            case INTERRUPT_PREFERED_NW_NOTREADY:
                sAppUtil.setStatus(messageData.msg);
                mSSM.changeState(SendStatusInterruptedState.getInstance(), this, sAppUtil);
                break;
            default:
                handleRecovery(messageData.msg, sAppUtil);
                break;
        }
    }

    /**
     * Shows either the success screen or the failure screen for the code saved in the
     * "currentSessionUpdateCode" preference, and only logs when that preference is missing or
     * empty.
     */
    private void showUpdateStatus(StateAppInterface sAppUtil) {
        AppLogger.LogI(LOG_TAG, "showUpdateStatus()");

        String statusCode = sAppUtil.getPrefsManager().getPrefs(
                "currentSessionUpdateCode", null);

        AppLogger.LogI(LOG_TAG, "showUpdateStatus()" + "statusCode:"	+ statusCode);

        if (statusCode == null || statusCode.equals("") || (statusCode.length() == 0)) {
            AppLogger.LogE(LOG_TAG, "showUpdateStatus()" + "status code is null");
        } else {

            // Integer.decode accepts decimal, "0x" hex and leading-zero octal, so "0x10" becomes
            // 16. A non-numeric code throws NumberFormatException here.
            Integer status = Integer.decode(statusCode);

            mSSM.getAction();
            sAppUtil.setBackgroundMode(false);

            // Any code other than SUCCESS shows the failed-download screen. If mIsErrorUiShown is
            // already set, that screen is skipped once and the flag is reset to false.
            if (status != null && status == Constants.SUCCESS) {
                sAppUtil.showUpdateStatus(status);
            } else {
                if (!SingletonStateMachine.mIsErrorUiShown) {
                    sAppUtil.showFailedDownload(status);
                } else {
                    SingletonStateMachine.mIsErrorUiShown = false;
                }
            }
        }
    }
}
