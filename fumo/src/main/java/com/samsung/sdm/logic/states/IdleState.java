/*
 * Holds the machine at rest between update sessions and decides on entry what comes next, based on
 * the action code left by the previous state. After a completed session it clears the session data
 * and starts the first pending job in a fixed order: client-initiated, then DCMO, then SAN. If
 * none is pending, it restores any backed-up app state and ends connectivity. handleMessage starts
 * new sessions for client, network, user, LAWMO and DCMO triggers. When a download has been
 * abandoned, it also passes each message to downloadAbandonHandleMessage.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;

public class IdleState extends SingletonState {
    private static final String LOG_TAG = "IdleState";

    /**
     * Action codes read by onEntry. Any other value takes the default path, which ends
     * connectivity and releases the wake lock.
     */
    public static final int REASON_COMPLETE_DONE = 0x01;
    public static final int REASON_DOWNLOAD_ABANDONED = 0x02;

    private static IdleState uniqueInstance = null;

    private IdleState() {
    }

    public static SingletonState getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new IdleState();
        }
        return uniqueInstance;
    }

    @Override
    public State getState() {
        return State.IDLE;
    }

    @Override
    public void onEntry(StateAppInterface app) {
        // The action is read before super.onEntry runs and drives the switch below. For example,
        // SendStatusCompletedState sets REASON_COMPLETE_DONE after a user cancel.
        int action = mSSM.getAction();
        AppLogger.LogI(LOG_TAG, "onEntry(): action = " + action);

        app.setStatus(StateMessage.STATUS_NONE);

        super.onEntry(app);

        switch (action) {

            case REASON_COMPLETE_DONE:
                // When the download was abandoned, a completed session leaves all session data in
                // place and starts nothing.
                if (!app.isDownloadAbandoned()) {
                    app.getPrefsManager().setPrefs("currentSessionUpdateCode", "");
                    app.setInitiator(StateAppInterface.Initiator.NONE);
                    app.setBackgroundMode(false);
                    // Resets the stored interrupt alarm to -1, which DownloadingState reads as no
                    // alarm set.
                    app.getPrefsManager().setPrefs("interrupt_alarm", -1L);

                    // Pending jobs are checked in this order, and only the first one found is
                    // started. The CI and DCMO flags are cleared before their session starts, so
                    // the same job is not picked up again.
                    if (app.isCIPending()) {
                        app.setCIPending(false);
                        app.setStatus(StateMessage.STATUS_NONE);
                        app.setInitiator(StateAppInterface.Initiator.CLIENT);
                        mSSM.changeState(
                                SessionProgressState.getInstance(), this, app);
                        // Retries are reset after the transition, the same as in CI_START.
                        mSSM.setRetries(0);
                    } else if (app.dcmoIsPending()) {
                        app.setDcmoPending(false);
                        app.setInitiator(StateAppInterface.Initiator.DCMO_GA);
                        mSSM.changeState(
                                SessionProgressState.getInstance(), this, app);
                    } else if (app.isSanPending()) {
                        app.startSanService();
                    } else {
                        // if in backedup state
                        if (mSSM.isAppStateBackedup(app)) {
                            mSSM.restoreBackupAppState(app);
                        }
                        // Nothing is pending, so the session's connectivity is ended.
                        app.endSDMConnectivity();
                    }

                }
                break;

            case REASON_DOWNLOAD_ABANDONED:
                break;

            default:
                // Any other action value ends connectivity and releases the partial wake lock.
                app.endSDMConnectivity();
                app.releaseAppPartialWakeLock();
                break;
        }
    }

    @Override
    public void handleMessage(StateAppInterface app, MessageData msgData) {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + msgData.msg);

        switch (msgData.msg) {
            case CI_START:
                app.setStatus(StateMessage.STATUS_NONE);
                app.setInitiator(StateAppInterface.Initiator.CLIENT);
                mSSM.changeState(SessionProgressState.getInstance(), this, app);
                mSSM.setRetries(0);
                break;

            case NI_START:
                app.setStatus(StateMessage.STATUS_NONE);
                app.setInitiator(StateAppInterface.Initiator.NETWORK);
                mSSM.changeState(SessionProgressState.getInstance(), this, app);
                break;

            case UI_START:
                app.setStatus(StateMessage.STATUS_NONE);
                app.setInitiator(StateAppInterface.Initiator.USER);
                mSSM.changeState(SessionProgressState.getInstance(), this, app);
                break;

            case CORE_DOWNLOAD_AVAILABLE:
                // If the download was not abandoned, the client cleans up FUMO; an abandoned
                // download is restarted through DownloadStartState.
                if (!app.isDownloadAbandoned()) {
                    // leave the download status to client
                    app.cleanupFumo();
                } else {
                    mSSM.changeState(
                            DownloadStartState.getInstance(), this, app);
                }
                break;

            case UI_COMPLETE_DONE:
                if (!app.isDownloadAbandoned()) {
                    app.getPrefsManager().setPrefs("currentSessionUpdateCode", "");

                    if (app.isSanPending()) {
                        app.startSanService();
                        // Returns at once after starting the SAN service, which skips the
                        // abandoned-download pass below.
                        return;
                    } else {
                        // if in backedup state
                        if (mSSM.isAppStateBackedup(app)) {
                            mSSM.restoreBackupAppState(app);
                        }
                        app.endSDMConnectivity();
                    }
                }
                break;

            case CORE_SEND_STATUS_DONE:
                app.postFumoDmSessionOperations();
                break;

            case CORE_DOWNLOAD_ABANDONED:
                break;

            case CORE_SESSION_DONE:
                app.closeSession();
                break;

            case INTERRUPT_HOME_KEY_PRESSED:
                // Move application to background
                app.moveTaskToBack(true);
                app.removeCurrentActivity();
                break;

            case INTERRUPT_POWER_END:
                app.start_fumo();
                break;

            case CORE_LAWMO_SEND_STATUS:
                app.setInitiator(StateAppInterface.Initiator.LAWMO_GA);
                mSSM.changeState(SessionProgressState.getInstance(), this, app);
                break;

            case CORE_DCMO_SEND_STATUS:
                app.setInitiator(StateAppInterface.Initiator.DCMO_GA);
                mSSM.changeState(SessionProgressState.getInstance(), this, app);
                break;

            default:
                // Unhandled messages release the wake lock before recovery runs.
                app.releaseAppPartialWakeLock();
                handleRecovery(msgData.msg, app);
                break;
        }
        // This runs after the main switch, so a message such as INTERRUPT_HOME_KEY_PRESSED is
        // handled by both.
        if (app.isDownloadAbandoned()) {
            downloadAbandonHandleMessage(app, msgData);
        }
    }

    /**
     * Second handler for an abandoned download. Dismissing the notification or pressing home
     * clears the abandoned flag. Calls and alarms drop the pending intent and close the screen.
     * When a call, the checks or an alarm ends, the message goes to the base handler or the
     * pending update status is shown again.
     */
    private void downloadAbandonHandleMessage(StateAppInterface app, MessageData msgData) {
        AppLogger.LogI(LOG_TAG, "downloadAbandonHandleMessage = " + msgData.msg);
        switch (msgData.msg) {
            case UI_REMOVE_STATUS_NOTIFICATION:
            case INTERRUPT_HOME_KEY_PRESSED:
                app.setDownloadAbandoned(false);
                break;

            case INTERRUPT_VOICE_CALL_RINGING:
            case INTERRUPT_VOICE_CALL_START:
            case INTERRUPT_SYSTEM_ALARM_START:
                app.setPendingIntent(null);
                app.removeCurrentActivity();
                break;

            case INTERRUPT_VOICE_CALL_END:
            case INTERRUPT_VOICE_CALL_RINGING_END:
                super.handleMessage(app, msgData);
                break;

            case INTERRUPT_CHECKS_DONE:
            case INTERRUPT_PHONE_IN_HOMESCREEN:
            case INTERRUPT_SYSTEM_ALARM_END:
                app.showPendingUpdateStatus();
                break;

            default:
                break;
        }
    }
}
