/*
 * Handles the state in which the DD is downloaded and the app waits for the user to start the
 * firmware download. onEntry first handles a battery-pull recovery, using the stored start time.
 * Otherwise it resets the update-status markers and either goes to DownloadInterruptedState when
 * operations are blocked or shows the download-available screen. handleMessage maps UI and system
 * messages to app calls and, through the shared machine mSSM, to DownloadingState or
 * DownloadInterruptedState. An action code is often set first so the next state's onEntry can read
 * it, and unlisted messages go to handleRecovery.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.logic.Constants;

/**
 * DD download is completed. Waiting for user action to start the download.
 */
public class DownloadAvailableState extends SingletonState {

    private static final String LOG_TAG = "DownloadAvailableState";

    private static DownloadAvailableState uniqueInstance = null;

    private DownloadAvailableState() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static SingletonState getInstance() {
        if (uniqueInstance == null)
            uniqueInstance = new DownloadAvailableState();
        return uniqueInstance;
    }

    @Override
    public State getState() {
        return State.DOWNLOAD_AVAILABLE;
    }

    @Override
    public void onEntry(StateAppInterface app) {
        // The battery-pull flag on the shared machine is consumed here. It is cleared before
        // returning, so any later entry takes the normal path.
        if (mSSM.isBatteryPullCondition) {
            long startTimeLong = System.currentTimeMillis();
            long downloadStartTime = app.getPrefsManager().getPrefs(
                    "DownloadStartTime", -1L);
            // -1 is the stored "no time" marker. The download resumes only once the current time
            // has reached the saved start time. For example, a saved 1000 with a current 1500 goes
            // to DownloadingState, while a current 900 stays here. Both preferences are reset to
            // -1 before the change.
            if (downloadStartTime != -1 && startTimeLong >= downloadStartTime) {
                app.getPrefsManager().setPrefs("DownloadStartTime",
                        -1L);
                app.getPrefsManager().setPrefs("DownloadTimer", -1);
                mSSM.changeState(DownloadingState.getInstance(), this, app);
            }
            // The status is reset whether or not the state changed.
            app.setStatus(StateMessage.STATUS_NONE);
            mSSM.isBatteryPullCondition = false;
            return;
        }

        if (app.isDownloadAbandoned()) {
            app.setDownloadAbandoned(false);
        }
        // Both update-status markers are reset to 0 on every normal entry.
        mSSM.setUpdateStatusUiShown(0, app);
        mSSM.setUpdateStatusSent(0, app);
        // A return from background checks every block condition (FLAG_CHECK_ALL), while a
        // foreground entry checks only condition 2010. Either block sends the session to
        // DownloadInterruptedState without showing the screen.
        if (app.isBackgroundMode()) {
            app.setBackgroundMode(false);
            app.setStatus(StateMessage.STATUS_NONE);
            if (app.isOperationBlocked(StateAppInterface.FLAG_CHECK_ALL)) {
                mSSM.changeState(DownloadInterruptedState.getInstance(), this,
                        app);
                return;
            }
        } else {
            app.setStatus(StateMessage.STATUS_NONE);
            if (app.isOperationBlocked(2010)) {
                mSSM.changeState(DownloadInterruptedState.getInstance(), this,
                        app);
                return;
            }
        }
        // Reached only when no block applied.
        app.showDownloadAvailable();
    }

    @Override
    public void handleMessage(StateAppInterface app, MessageData msgData) {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + msgData.msg);

        switch (msgData.msg) {
        // In this state, both the availability notice and a DD arrival only resume the download.
        case CORE_DOWNLOAD_AVAILABLE:
            app.resumeDownload();
            break;

        case CORE_DD_DOWNLOADED:
            app.resumeDownload();
            break;

        case UI_START_DOWNLOAD:
            // Action 6 has the value of DownloadInterruptedState.REASON_DOWLOAD_START. It is set
            // before the change so the next state can read it.
            mSSM.setAction(6);
            mSSM.changeState(DownloadingState.getInstance(), this, app);
            break;

        case UI_DOWNLOAD_DEFER:
            app.showDownloadDefer();
            break;

        case UI_DEFER_CONFIRMED:
            // Without data, the deferral is not applied: only the one-hour timer runs, and the
            // status stays INTERRUPT_DATA_NOT_CONNECTED. Otherwise the download is paused and the
            // status becomes UI_DEFER_CONFIRMED, which makes DownloadInterruptedState ignore most
            // messages. Its onEntry then reads REASON_DEFERRED_PREDOWNLOAD.
            if (app.getStatus() == StateMessage.INTERRUPT_DATA_NOT_CONNECTED) {
                AppLogger
                        .LogI(LOG_TAG,
                                "Data not available and ignore user differ settings ");
                app.setInterruptTimer(Constants.SIXTY_MIN_TIMER);
            } else {
                app.pauseDownload();
                app.setPendingIntent(null);
                app.setStatus(msgData.msg);
                app.setDownloadDeferred(true);
                mSSM.setAction(DownloadInterruptedState.REASON_DEFERRED_PREDOWNLOAD);
            }
            // Both branches end in DownloadInterruptedState.
            mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
            break;

        case UI_UPDATE_DEFER_CANCELED:
            app.showDownloadAvailable();
            break;

        // Shutdown is ignored in this state.
        case INTERRUPT_DEVICE_SHUTDOWN:
            break;

        case INTERRUPT_CLR_KEY_PRESSED:
        case UI_DOWNLOAD_CANCEL:
            // With no data, the session is cleaned up, and REASON_EXIT makes
            // DownloadInterruptedState.onEntry go straight to IdleState. With data, the update is
            // cancelled, action 1 is set, and a reject notification is marked pending, which
            // DownloadInterruptedState.resumePendingSession checks.
            if (app.getStatus() == StateMessage.INTERRUPT_DATA_NOT_CONNECTED) {
                app.cleanupFumo();
                app.showCancelDownload();
                mSSM.setAction(DownloadInterruptedState.REASON_EXIT);
                mSSM.changeState(DownloadInterruptedState.getInstance(), this,
                        app);
                break;
            }
            app.cancelUpdate();
            app.showCancelDownload();
            app.setStatus(msgData.msg);
            mSSM.setAction(1);
            mSSM.setServiceNotiAction(
                    SingletonStateMachine.NOTIFY_SERVICE_REJECT_PENDING, app);
            mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
            break;

        case INTERRUPT_DATA_NOT_CONNECTED:
            app.setStatus(msgData.msg);
            break;

        case INTERRUPT_DATA_CONNECTED:
            app.setStatus(StateMessage.STATUS_NONE);
            break;

        case INTERRUPT_PHONE_ENTER_ROAMING:
            app.setInterruptTimer(Constants.SIXTY_MIN_TIMER);
            // falls through to the common interrupt handling
        case INTERRUPT_HOME_KEY_PRESSED:
        case INTERRUPT_GENERIC:
        case INTERRUPT_SYSTEM_ALARM_START:
        case INTERRUPT_VOICE_CALL_RINGING:
        case INTERRUPT_VOICE_CALL_START:
            // Here the state changes before the base handling runs. Emergency mode below runs the
            // base handling first.
            mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
            super.handleMessage(app, msgData);
            break;

        case INTERRUPT_EMERGENCY_MODE_START:
            super.handleMessage(app, msgData);
            mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
            break;
        case INTERRUPT_USER_REENTERED:
            app.setBackgroundMode(false);
            // Re-run the entry handling for the foreground case
            onEntry(app);
            break;
        default:
            // Any message not listed goes to the shared recovery handling.
            handleRecovery(msgData.msg, app);
            break;
        }
    }
}
