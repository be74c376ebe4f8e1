/*
 * Holds a FUMO session that was paused, deferred, cancelled or failed, and decides when to resume,
 * go idle or send status. onEntry reads the action code the previous state stored on the shared
 * machine mSSM. Deferral codes end connectivity and go idle only if a SAN push is pending,
 * REASON_EXIT goes idle at once, and other codes wait here. handleMessage ignores most messages
 * while the status is UI_DEFER_CONFIRMED, then dispatches the rest. Resuming returns to the state
 * whose id mSSM holds as previous, through resumePendingSession, resumePreviousState or
 * checkChangeState, or directly through changeState.
 */
package com.samsung.sdm.logic.states;

import android.content.Intent;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.logic.Constants;

/**
 * Download has been interrupted, this class is responsible to resume the
 * session/timer
 */
public class DownloadInterruptedState extends SingletonState {

    private static final String LOG_TAG = "DownloadInterruptedState";

    private static SingletonState uniqueInstance = null;
    // To store reason to enter this state, but not being used anywhere right
    // now.
    private StateMessage mReason;
    /**
     * These are action codes that other states write with mSSM.setAction before changing to this
     * state; onEntry reads them back. Only 3, 4 and 7 get special handling there.
     */
    public static final int REASON_DOWLOADFAILED = 1;
    public static final int REASON_INTERRUPT_NONRECOVERABLE = 2;
    public static final int REASON_DEFERRED_PREDOWNLOAD = 3;
    public static final int REASON_DEFERRED_DOWNLOAD = 4;
    public static final int REASON_READY_FOR_UPDATE = 5;
    public static final int REASON_DOWLOAD_START = 6;
    public static final int REASON_EXIT = 7;

    private DownloadInterruptedState() {
    }

    public static SingletonState getInstance() {
        if (uniqueInstance == null)
            uniqueInstance = new DownloadInterruptedState();
        return uniqueInstance;
    }

    @Override
    public State getState() {
        return State.DOWNLOAD_INTERRUPT;
    }

    @Override
    public void onEntry(StateAppInterface app) {
        int action = mSSM.getAction();
        AppLogger.LogI(LOG_TAG, "onEntry(): action = " + action);

        switch (action) {
        case REASON_DEFERRED_PREDOWNLOAD:
        case REASON_DEFERRED_DOWNLOAD:
            // A deferral ends the SDM connection and clears the action to -1, so a later entry
            // does not repeat this. A pending SAN backs up the current session before going idle.
            // Without one, the session stays here until a defer expiry or a resume message
            // arrives.
            app.endSDMConnectivity();
            mSSM.setAction(-1);
            if (app.isSanPending()) {
                AppLogger
                        .LogI(LOG_TAG,
                                "SAN message is pending. app will try to execute  ");
                mSSM.storeBackupAppState(app);
                mSSM.changeState(IdleState.getInstance(), this, app);
            }
            break;
        case REASON_EXIT:
            // The action is cleared before going idle.
            mSSM.setAction(-1);
            mSSM.changeState(IdleState.getInstance(), this, app);
            break;

        default:
            break;
        }
    }

    @Override
    public void handleMessage(StateAppInterface app, MessageData msgData) {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + msgData.msg);

        // While deferred, only defer expiry/resume, emergency end and new
        // pushes are handled
        if (app.getStatus() != StateMessage.UI_DEFER_CONFIRMED
                || msgData.msg == StateMessage.UI_DEFER_EXPIRED
                || msgData.msg == StateMessage.UI_DOWNLOAD_DEFERRED_RESUME
                || msgData.msg == StateMessage.INTERRUPT_EMERGENCY_MODE_END
                || msgData.msg == StateMessage.NI_START) {
            switch (msgData.msg) {
            // This case has no statements and falls into the progress case, so both messages are
            // ignored.
            case CORE_UPDATE_REQUEST:

            case CORE_DOWNLOAD_PROGRESS:
                break;

            case CORE_SEND_STATUS_START:
                // Any service notification action is cleared before sending status.
                mSSM.setServiceNotiAction(SingletonStateMachine.NOTIFY_SERVICE_NONE, app);
                mSSM.changeState(SendStatusState.getInstance(), this, app);
                break;

            case NI_START:
                // if latest session is deferred then reset it
                if (app.getStatus() == StateMessage.UI_DEFER_CONFIRMED) {
                    // New WAP PUSH. So Storing the Existing Session and
                    // Starting the new session
                    AppLogger
                            .LogI(LOG_TAG,
                                    "Received new WAP push. Starting new Network initiated session");
                    // The deferred session is backed up and its defer alarm is cancelled before
                    // going idle with REASON_COMPLETE_DONE. When the session is not deferred, the
                    // push is only logged.
                    mSSM.storeBackupAppState(app);
                    app.cancelDeferAlarm();
                    mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                    mSSM.changeState(IdleState.getInstance(), this, app);
                } else {
                    AppLogger
                            .LogI(LOG_TAG,
                                    "Received new WAP push. Session will start  after current FOTA session over");
                }
                break;
            case CORE_DOWNLOAD_AVAILABLE:
                // An abandoned download ignores this notice; otherwise the shared recovery handles
                // it.
                if (!app.isDownloadAbandoned())
                    handleRecovery(msgData.msg, app);
                break;

            case INTERRUPT_PHONE_IN_HOMESCREEN:
                // An abandoned download shows the stored update status code, then still tries to
                // resume. Integer.decode also accepts hex, so "0x1F" gives 31. Otherwise a block by
                // FLAG_CHECK_ALL or a running timer keeps the session waiting.
                if (app.isDownloadAbandoned()) {
                    int updateStatus = Integer.decode(app.getPrefsManager()
                            .getPrefs("currentSessionUpdateCode", ""));
                    app.showUpdateStatus(updateStatus);
                } else if (app.isOperationBlocked(StateAppInterface.FLAG_CHECK_ALL)
                        || app.isTimerRunning()) {
                    break;
                }
                // Reached both after an abandoned status is shown and when nothing blocks.
                resumePendingSession(app);
                break;

            case INTERRUPT_POWER_END:
                resumePendingSession(app);
                break;

            case INTERRUPT_DATA_CONNECTED:
            case INTERRUPT_PHONE_LEAVE_ROAMING:
                // The stored service notification action picks the reaction. 4 cancels with the
                // downloading-cancel error code, 1 cancels the update, 0 runs the base handling,
                // and any other value does nothing.
                int action = mSSM.getServiceNotiAction(app);
                switch (action) {
                case 4:
                    app.cancelFumoWithErrorCode(Constants.DOWNLOADING_CANCEL_ERROR_CODE);
                    break;
                case 1:
                    app.cancelUpdate();
                    break;
                case 0:
                    super.handleMessage(app, msgData);
                    break;
                }
                break;

            case INTERRUPT_ALARM_EXPIRED:
                AppLogger.LogI(LOG_TAG,
                        "Interrupte timer is expired. Fumo download canceled");
                // Timer expiry ends the session: the timer is cancelled, FUMO data is cleaned up,
                // and the machine goes idle with REASON_COMPLETE_DONE.
                app.cancelInterruptTimer();
                app.cleanupFumo();
                mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                mSSM.changeState(IdleState.getInstance(), this, app);
                break;

            case INTERRUPT_CHECKS_DONE:
                // With the checks done, the interrupt timer is cancelled and the previous state is
                // re-entered.
                resumePreviousState(app);
                break;

            case UI_DEFER_EXPIRED:
                // The deferral is cleared first. While FLAG_CHECK_ALL blocks, the state stays here. No
                // data or roaming starts the one-hour timer. Emergency mode drops the backup and
                // goes idle.
                app.setDownloadDeferred(false);
                if (app.isOperationBlocked(StateAppInterface.FLAG_CHECK_ALL)) {
                    StateMessage status = app.getStatus();
                    if (status == StateMessage.INTERRUPT_DATA_NOT_CONNECTED
                            || status == StateMessage.INTERRUPT_PHONE_ENTER_ROAMING) {
                        app.setInterruptTimer(Constants.SIXTY_MIN_TIMER);
                    } else if (app.getSystemEventObserver().isInEmergencyMode()) {
                        mSSM.resetBackupAppState(app);
                        app.cleanupFumo();
                        AppLogger
                                .LogI(LOG_TAG,
                                        "differ timer expiered and phone is on emergency mode");
                        mSSM.changeState(IdleState.getInstance(), this, app);
                    }
                    break;
                }
                // Reached only when nothing blocks. With a block but without no-data, roaming or
                // emergency mode, the session just waits here.
                mSSM.changeState(mSSM.getState(app, mSSM.getPrevStateId()), this, app);
                break;

            case INTERRUPT_USER_REENTERED:
                // The user returning goes back to the previous state without any checks.
                mSSM.changeState(mSSM.getState(app, mSSM.getPrevStateId()),
                        this, app);
                break;

            case UI_DOWNLOAD_DEFERRED_RESUME:
                // The session alarm intent and the defer alarm are both removed, and the deferral
                // is cleared, before the previous state is re-entered.
                Intent expiredAlarmEvent = new Intent("com.samsung.ANDROID_SESSION_ALARM");
                app.removeAlarm(expiredAlarmEvent);
                app.cancelDeferAlarm();
                app.setDownloadDeferred(false);
                checkChangeState(mSSM.getState(app, mSSM.getPrevStateId()), this,
                        app);
                break;

            case INTERRUPT_EMERGENCY_MODE_START:
                // Emergency start cancels the update and clears the action before going idle.
                app.cancelUpdate();
                mSSM.setAction(-1);
                mSSM.changeState(IdleState.getInstance(), this, app);
                break;

            case INTERRUPT_EMERGENCY_MODE_END:
                // A download interrupted during DOWNLOAD_START is not resumed; it is cleaned up
                // and goes idle. Other previous states resume unless FLAG_CHECK_ALL blocks. Base
                // handling runs in every case, after any state change.
                if (mSSM.getPrevStateId() == State.DOWNLOAD_START) {
                    app.cleanupFumo();
                    mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                    mSSM.changeState(IdleState.getInstance(), this, app);
                } else if (!app.isOperationBlocked(StateAppInterface.FLAG_CHECK_ALL)) {
                    SingletonState prevState = mSSM.getState(app,
                            mSSM.getPrevStateId());
                    mSSM.changeState(prevState, this, app);
                }
                super.handleMessage(app, msgData);
                break;

            case CORE_DOWNLOAD_FAILED:
                // A failure only records action 1; no state change happens here.
                mSSM.setAction(1);
                break;

            case INTERRUPT_VOICE_CALL_END:
            case INTERRUPT_VOICE_CALL_RINGING_END:
            case INTERRUPT_SYSTEM_ALARM_END:
                super.handleMessage(app, msgData);
                break;

            case INTERRUPT_VOICE_CALL_RINGING:
            case INTERRUPT_VOICE_CALL_START:
                // A call only closes a status screen that is in front; the session stays
                // interrupted.
                if (app.isUpdateStatusOrUpdateStatusInfoForeground()) {
                    app.removeCurrentActivity();
                }
                break;

            case UI_REMOVE_STATUS_NOTIFICATION:
            case INTERRUPT_HOME_KEY_PRESSED:
                // Leaving the status screen stores the shown marker 1 and clears the abandoned
                // flag. DownloadStartState.onEntry checks that marker.
                if (app.isUpdateStatusOrUpdateStatusInfoForeground()) {
                    mSSM.setUpdateStatusUiShown(1, app);
                    app.setDownloadAbandoned(false);
                }
                break;

            case UI_COMPLETE_DONE:
                // Completion only records action 1, as a failure does.
                mSSM.setAction(1);
                break;

            default:
                handleRecovery(msgData.msg, app);
                break;
            }
        }
    }

    // Cancels the update if a reject is pending, resumes only when no
    // service notification action is set
    private void resumePendingSession(StateAppInterface app) {
        int action = mSSM.getServiceNotiAction(app);
        if (action == SingletonStateMachine.NOTIFY_SERVICE_REJECT_PENDING) {
            app.cancelUpdate();
            return;
        }
        // Any other action that is not NOTIFY_SERVICE_NONE leaves the session waiting here.
        if (action != SingletonStateMachine.NOTIFY_SERVICE_NONE) {
            return;
        }
        resumePreviousState(app);
    }

    private void resumePreviousState(StateAppInterface app) {
        // The interrupt timer is stopped before the previous state is re-entered.
        app.cancelInterruptTimer();
        checkChangeState(mSSM.getState(app, mSSM.getPrevStateId()), this, app);
    }

    private void checkChangeState(SingletonState newState, SingletonState currentState,
            StateAppInterface app) {
        AppLogger.LogI(LOG_TAG, "checkChangeState()");
        // Only logs, then delegates the change to the shared machine.
        mSSM.changeState(newState, currentState, app);
    }

}
