/*
 * Handles the start of a FUMO download. onEntry begins SDM connectivity, and handleMessage waits
 * for the DD, then moves to DownloadAvailableState. On failure, cancel, lost data, roaming, calls,
 * alarms or emergency mode, it goes to DownloadInterruptedState or IdleState instead. A static
 * flag records a Home press during this state, so user-started sessions stop showing connecting
 * and error screens; onExit clears it. After the main switch, an abandoned download gets extra UI
 * handling through downloadAbandonHandleMessage.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.logic.Constants;

/**
 * This class is responsible for handling the state DOWNLOAD_START, to
 * perform the functions required in this specific state.
 */

public class DownloadStartState extends SingletonState {

    private static final String LOG_TAG = "DownloadStartState";

    private static DownloadStartState uniqueInstance = null;
    /**
     * Set by INTERRUPT_HOME_KEY_PRESSED and cleared in onExit. Because it is static, it belongs to
     * the class rather than to the instance.
     */
    private static boolean mDownloadBackgrond = false;

    private DownloadStartState() {
    }

    public static SingletonState getInstance() {
        if (uniqueInstance == null)
            uniqueInstance = new DownloadStartState();
        return uniqueInstance;
    }

    @Override
    public State getState() {
        return State.DOWNLOAD_START;
    }

    @Override
    public void onEntry(StateAppInterface app) {
        AppLogger.LogI(LOG_TAG, "onEntry()");

        int action = mSSM.getAction();

        // Action 2 has the value of REASON_INTERRUPT_NONRECOVERABLE. With that action,
        // connectivity is not started. The abandoned flag and shown marker are cleared only if the
        // status screen was already shown, and the action is reset to -1.
        if (app.isDownloadAbandoned()) {
            if (action == 2) {
                if (mSSM.isUpdateStatusUiShown(app)) {
                    app.setDownloadAbandoned(false);
                    mSSM.setUpdateStatusUiShown(0, app);
                }
                mSSM.setAction(-1);
                return;
            }

            // Otherwise the pending status is shown again, unless it is already foreground or
            // FLAG_SHOW_STATUS_CONDITION blocks it; connectivity starts either way.
            if (!app.isUpdateStatusOrUpdateStatusInfoForeground()
                    && !app.isOperationBlocked(StateAppInterface.FLAG_SHOW_STATUS_CONDITION)) {
                app.showPendingUpdateStatus();
            }
        }
        // Reached for every entry except the abandoned case with action 2.
        app.beginSDMConnectivity();
    }

    @Override
    public void onExit(StateAppInterface app) {
        mDownloadBackgrond = false;
    }

    @Override
    public void handleMessage(StateAppInterface app, MessageData msgData) {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + msgData.msg);

        switch (msgData.msg) {
        // From core
        case CORE_DOWNLOAD_AVAILABLE:
            app.resumeDownload();
            break;

        case CORE_DD_DOWNLOADED:
            // The connecting screen is closed only for user-started sessions still in the
            // foreground.
            if ((app.getInitiator() == StateAppInterface.Initiator.USER) && !mDownloadBackgrond)
                app.showConnecting(false);

            mSSM.changeState(DownloadAvailableState.getInstance(), this, app);
            break;

        case CORE_DOWNLOAD_FAILED:
            mSSM.setAction(DownloadInterruptedState.REASON_DOWLOADFAILED);
            mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
            break;

            // From phone system

        case INTERRUPT_DEVICE_SHUTDOWN:
            break;

        case INTERRUPT_CLR_KEY_PRESSED:
            // Back cancels only user-started sessions that are not abandoned. Action 1 and the
            // reject mark let DownloadInterruptedState.resumePendingSession cancel the update
            // later.
            if (app.getInitiator() == StateAppInterface.Initiator.USER && !app.isDownloadAbandoned()) {
                app.cancelUpdate();
                app.showCancelDownload();
                app.setStatus(msgData.msg);
                // Cancel download action pressed
                mSSM.setAction(1);
                mSSM.setServiceNotiAction(
                        SingletonStateMachine.NOTIFY_SERVICE_REJECT_PENDING,
                        app);
                mSSM.changeState(DownloadInterruptedState.getInstance(), this,
                        app);
            }
            break;

        // From System
        case INTERRUPT_PREFERED_NW_NOTREADY:
        case INTERRUPT_DATA_NOT_CONNECTED:
            // FUMO data is cleaned up, and error 1006 is shown only to a foreground user session.
            // REASON_EXIT makes DownloadInterruptedState.onEntry go straight to IdleState.
            app.cleanupFumo();
            if ((app.getInitiator() == StateAppInterface.Initiator.USER) && !mDownloadBackgrond)
                app.showSessionError(1006);
            mSSM.setAction(DownloadInterruptedState.REASON_EXIT);
            super.handleMessage(app, msgData);
            mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
            break;

        case INTERRUPT_PHONE_ENTER_ROAMING:
            // Roaming pauses rather than cleans up. The one-hour interrupt timer lets
            // DownloadInterruptedState clean up on INTERRUPT_ALARM_EXPIRED.
            app.pauseDownload();
            app.setInterruptTimer(Constants.SIXTY_MIN_TIMER);

            if ((app.getInitiator() == StateAppInterface.Initiator.USER) && !mDownloadBackgrond)
                app.removeCurrentActivity();

            app.setStatus(msgData.msg);
            mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
            break;

        // From UI

        case INTERRUPT_HOME_KEY_PRESSED:
            // Home keeps this state but moves the session to background.
            mDownloadBackgrond = true;
            app.setStatus(msgData.msg);
            app.setBackgroundMode(true);
            app.removeCurrentActivity();
            break;

        case INTERRUPT_SYSTEM_ALARM_START:
            // An alarm interrupts only user sessions whose status screen is not in front;
            // otherwise the alarm is ignored.
            if ((app.getInitiator() == StateAppInterface.Initiator.USER)
                    && !app.isUpdateStatusForeground()) {
                app.pauseDownload();
                super.handleMessage(app, msgData);
                mSSM.changeState(DownloadInterruptedState.getInstance(), this,
                        app);
            }
            break;

        case INTERRUPT_VOICE_CALL_RINGING:
        case INTERRUPT_VOICE_CALL_START:
            app.pauseDownload();
            super.handleMessage(app, msgData);
            mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
            break;

        case INTERRUPT_EMERGENCY_MODE_START:
            // Emergency mode cleans up and goes straight to IdleState, skipping
            // DownloadInterruptedState.
            app.cleanupFumo();
            super.handleMessage(app, msgData);
            mSSM.changeState(IdleState.getInstance(), this, app);
            break;

        case INTERRUPT_PREFERED_NW_READY:
            // In background, a ready network only reopens the connecting screen for user sessions.
            // In any other case FUMO is started.
            if ((mDownloadBackgrond)
                    && (app.getInitiator() == StateAppInterface.Initiator.USER)) {
                app.showConnecting(true);
            } else if (!app.start_fumo()) {
            }
            break;
        default:
            handleRecovery(msgData.msg, app);
            break;
        }

        // This runs after the main switch, so any state change above happens before these UI
        // steps.
        if (app.isDownloadAbandoned()) {
            downloadAbandonHandleMessage(app, msgData);
        }
    }

    public void downloadAbandonHandleMessage(StateAppInterface app, MessageData msgData) {
        AppLogger.LogI(LOG_TAG, "downloadAbandonHandleMessage = " + msgData.msg);
        // Messages not listed here need no extra handling for an abandoned download.
        switch (msgData.msg) {
        case INTERRUPT_PHONE_ENTER_ROAMING:
        case INTERRUPT_SYSTEM_ALARM_START:
            app.removeCurrentActivity();
            break;
        case INTERRUPT_HOME_KEY_PRESSED:
        case UI_REMOVE_STATUS_NOTIFICATION:
            app.setDownloadAbandoned(false);
            mSSM.setUpdateStatusUiShown(1, app);
            break;

        // Returning home or an alarm ending shows the pending status again and leaves background
        // mode.
        case INTERRUPT_PHONE_IN_HOMESCREEN:
        case INTERRUPT_SYSTEM_ALARM_END:
            app.showPendingUpdateStatus();
            app.setBackgroundMode(false);
            break;

        case INTERRUPT_VOICE_CALL_RINGING:
        case INTERRUPT_VOICE_CALL_START:
            // A call drops the pending intent for the abandoned status.
            app.setPendingIntent(null);
            break;
        }
    }

}
