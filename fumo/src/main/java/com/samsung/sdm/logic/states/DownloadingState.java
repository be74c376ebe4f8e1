/*
 * Runs the download phase of an update as one shared state instance. On entry it either hands off
 * to DownloadInterruptedState when operations are blocked, or it shows the connecting screen and
 * starts connectivity. Incoming messages then drive progress, deferral, cancellation, failure and
 * interruptions; most of them pause or cancel work on the app, set an action code on the machine,
 * and then move to DownloadInterruptedState. mCurrentScreen records which screen is up, so onExit
 * can hide it and a returning user or a canceled defer sees the same screen again.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.logic.Constants;

public class DownloadingState extends SingletonState {
    private static final String LOG_TAG = "DownloadingState";

    private static DownloadingState uniqueInstance = null;

    private static final int SCREEN_AVAILABLE = 1;
    private static final int SCREEN_CONNECTING = 2;
    private static final int SCREEN_DOWNLOADING = 3;

    /**
     * Tracks which screen is visible. Because the instance is shared, it keeps its value between
     * visits, and onEntry sets it only on the connecting path.
     */
    private int mCurrentScreen = SCREEN_AVAILABLE;

    private DownloadingState() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same instance, so
     * fields such as mCurrentScreen carry over from one entry to the next.
     */
    public static SingletonState getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new DownloadingState();
        }
        return uniqueInstance;
    }

    @Override
    public State getState() {
        return State.DOWNLOADING;
    }

    @Override
    public void onEntry(StateAppInterface app) {
        app.setStatus(StateMessage.STATUS_NONE);

        if (app.isOperationBlocked(2010)) {
            // Blocking with configurable setting
            // The device is in blocked state currently, start Download
            // interrupt timer (if Alarm is not Set), otherwise ignore
            if (app.getStatus() == StateMessage.INTERRUPT_DATA_NOT_CONNECTED) {
                // -1 is the default when no interrupt alarm is stored. IdleState writes -1 back
                // when a session completes, so only a blocked entry after that point arms a new
                // timer.
                Long alarm = app.getPrefsManager().getPrefs("interrupt_alarm", -1L);
                if (alarm == -1) {
                    app.setInterruptTimer(Constants.SIXTY_MIN_TIMER);
                    AppLogger.LogI(LOG_TAG, " 60 min Interrupt  timer set");
                }
                mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
                app.removeCurrentActivity();
            } else {
                mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
            }
        } else {
            // When not blocked, the connecting screen is shown and recorded before connectivity
            // starts, so a later progress message or exit sees SCREEN_CONNECTING.
            app.showDownloadConnecting();
            mCurrentScreen = SCREEN_CONNECTING;
            app.beginSDMConnectivity();
        }
    }

    @Override
    public void onExit(StateAppInterface app) {
        // Hides only the screen that mCurrentScreen names; SCREEN_AVAILABLE hides neither screen,
        // and the notification is hidden in every case.
        if (mCurrentScreen == SCREEN_CONNECTING) {
            app.showConnecting(false);
        } else if (mCurrentScreen == SCREEN_DOWNLOADING) {
            app.showDownloading(false);
        }
        app.showDownloadNotification(false);
    }

    @Override
    public void handleMessage(StateAppInterface app, MessageData msgData) {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + msgData.msg);

        switch (msgData.msg) {
            // Both messages resume a paused download rather than start a new one.
            case CORE_DOWNLOAD_AVAILABLE:
            case CORE_DD_DOWNLOADED:
                app.resumeDownload();
                break;

            case UI_DOWNLOAD_DEFER:
                app.showDownloadDefer();
                break;

            case UI_DEFER_CONFIRMED:
                // Pauses the download, clears the pending intent, records the deferral, and sets
                // REASON_DEFERRED_DOWNLOAD as the machine's action before the move.
                app.pauseDownload();
                app.setPendingIntent(null);
                app.setStatus(msgData.msg);
                app.setDownloadDeferred(true);
                mSSM.setAction(DownloadInterruptedState.REASON_DEFERRED_DOWNLOAD);

                mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);

                break;

            case UI_UPDATE_DEFER_CANCELED:
                app.resumeDownload();
                // Shows again whichever screen was up when the defer dialog opened.
                if (mCurrentScreen == SCREEN_CONNECTING) {
                    app.showDownloadConnecting();
                } else if (mCurrentScreen == SCREEN_DOWNLOADING) {
                    app.showDownloadProgress();
                }
                break;

            case CORE_DOWNLOAD_PROGRESS:
                // The switch to the progress screen counts only if hiding the connecting screen
                // and showing the downloading screen both return true. Otherwise mCurrentScreen
                // stays as it was and the next progress message tries again. The progress values
                // from arg1 and arg2 are passed on in both cases.
                if (mCurrentScreen != SCREEN_DOWNLOADING) {
                    if (app.showConnecting(false)) {
                        if (app.showDownloading(true)) {
                            mCurrentScreen = SCREEN_DOWNLOADING;
                        }
                    }
                }
                app.updateDownloadProgress(msgData.arg1, msgData.arg2);
                break;

            case CORE_UPDATE_REQUEST:
                app.makeSound();
                mSSM.changeState(UpdateAvailableState.getInstance(), this, app);
                break;

            case CORE_DOWNLOAD_FAILED:
                app.showDownloading(false);
                // This flag tells SendStatusCompletedState that an error screen was already shown,
                // so it skips its own failed-download screen and clears the flag.
                SingletonStateMachine.mIsErrorUiShown = true;
                app.showFailedDownload(msgData.arg1);

                mSSM.setAction(DownloadInterruptedState.REASON_DOWLOADFAILED);
                mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);

                break;

            case INTERRUPT_PHONE_ENTER_ROAMING:
                // Roaming also arms the 60-minute interrupt timer. It then falls through to pause
                // the download and move to the interrupted state, the same as a call or an alarm.
                app.setInterruptTimer(Constants.SIXTY_MIN_TIMER);
            case INTERRUPT_VOICE_CALL_RINGING:
            case INTERRUPT_VOICE_CALL_START:
            case INTERRUPT_SYSTEM_ALARM_START:
                app.pauseDownload();
                // The base handler runs after the pause and before the transition.
                super.handleMessage(app, msgData);
                mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
                break;

            case INTERRUPT_DATA_NOT_CONNECTED:
                // Lost data cancels the update with DOWNLOADING_CANCEL_ERROR_CODE.
                // SendStatusCompletedState later treats that code like a user cancel and enters
                // IdleState with REASON_COMPLETE_DONE.
                app.cancelFumoWithErrorCode(Constants.DOWNLOADING_CANCEL_ERROR_CODE);
                app.showDownloading(false);
                SingletonStateMachine.mIsErrorUiShown = true;
                app.showServiceUnavailable();
                mSSM.setAction(1);
                mSSM.setServiceNotiAction(SingletonStateMachine.NOTIFY_SERVICE_REJECT_PENDING_WITH_CODE,
                        app);
                mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
                break;

            // The home key keeps the download running in the background and shows a notification;
            // the state does not change.
            case INTERRUPT_HOME_KEY_PRESSED:
                app.setStatus(msgData.msg);
                app.setBackgroundMode(true);
                app.showDownloadNotification(true);
                break;

            case INTERRUPT_POWER_LONG_KEY_PRESSED:
            case INTERRUPT_CLR_KEY_PRESSED:
            // A long press on power, the clear key and the cancel button share one path: hide the
            // progress screen, cancel the update, show the cancel confirmation, and report the
            // rejection before leaving.
            case UI_DOWNLOAD_CANCEL:
                app.showDownloading(false);
                app.cancelUpdate();
                app.showCancelDownload();
                app.setStatus(msgData.msg);

                mSSM.setAction(1);
                mSSM.setServiceNotiAction(SingletonStateMachine.NOTIFY_SERVICE_REJECT_PENDING,
                        app);
                mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);

                break;

            case INTERRUPT_USER_REENTERED:
                app.setBackgroundMode(false);
                // The user is back, so background mode ends, the recorded screen is restored, and
                // the notification shown for the home key is removed.
                if (mCurrentScreen == SCREEN_CONNECTING) {
                    app.showDownloadConnecting();
                } else if (mCurrentScreen == SCREEN_DOWNLOADING) {
                    app.showDownloadProgress();
                }
                app.showDownloadNotification(false);
                break;

            case INTERRUPT_USER:
                app.showDownloadNotification(true);
                break;

            case INTERRUPT_EMERGENCY_MODE_START:
                app.cancelUpdate();
                mSSM.setAction(DownloadInterruptedState.REASON_EXIT);
                mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);

                break;

            case INTERRUPT_PREFERED_NW_READY:
                // With action 6 set, the download starts directly and the action is reset to -1. A
                // later ready message then restarts FUMO instead.
                if (mSSM.getAction() == 6) {
                    app.startDownload();
                    mSSM.setAction(-1);
                } else {
                    app.start_fumo();
                }
                break;

            case INTERRUPT_PREFERED_NW_NOTREADY:
                // When the preferred network is not ready, the 60-minute timer is armed, the
                // machine moves to the interrupted state, and then the screen is closed.
                app.setInterruptTimer(Constants.SIXTY_MIN_TIMER);

                mSSM.changeState(DownloadInterruptedState.getInstance(), this, app);
                app.removeCurrentActivity();
                break;

            default:
                // Every message not listed above goes to the shared recovery handler.
                handleRecovery(msgData.msg, app);
                break;
        }
    }
}
