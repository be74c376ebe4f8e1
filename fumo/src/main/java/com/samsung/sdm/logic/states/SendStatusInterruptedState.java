/*
 * Parks the status-reporting phase while an interrupt is active, such as a call, an alarm,
 * roaming, lost data or the home key, and returns to the previous state when it ends. On entry,
 * REASON_EXIT goes straight to IdleState with REASON_COMPLETE_DONE, and every other action ends
 * SDM connectivity. Most resume paths look up the previous state through mSSM.getPrevStateId() and
 * change to it. An emergency end or an expired interrupt alarm instead cleans up FUMO and goes
 * idle.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;

public class SendStatusInterruptedState extends SingletonState {
    private static final String LOG_TAG = "SendStatusInterruptState";

    private static SendStatusInterruptedState uniqueInstance = null;

    /**
     * Action codes for this state. onEntry tests only REASON_EXIT, and USER_REENTERED is set
     * before resuming after the user re-enters.
     */
    public static final int DOWNLAOD_ABANDONED = 1;
    public static final int REASON_EXIT = 2;
    public static final int USER_REENTERED = 3;
    /**
     * Set when a call ends before the status was both shown and sent; while it is true,
     * INTERRUPT_DATA_CONNECTED is ignored. onExit clears it.
     */
    private boolean mResumedFromInterrupt = false;

    private SendStatusInterruptedState() {
    }

    public static SingletonState getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new SendStatusInterruptedState();
        }
        return uniqueInstance;
    }

    @Override
    public State getState() {
        return State.SEND_STATUS_INTERRUPT;
    }

    @Override
    public void onEntry(StateAppInterface app) {
        int action = mSSM.getAction();
        AppLogger.LogI(LOG_TAG, "onEntry(): action = " + action);

        switch (action) {
            case REASON_EXIT:
                mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                mSSM.changeState(IdleState.getInstance(), this, app);
                break;

            default:
                app.endSDMConnectivity();
                break;
        }
    }

    @Override
    public void onExit(StateAppInterface app) {
        AppLogger.LogI(LOG_TAG, "onexit()");
        mResumedFromInterrupt = false;
    }

    @Override
    public void handleMessage(StateAppInterface app, MessageData msgData) {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + msgData.msg);

        SingletonState prevState = null;

        switch (msgData.msg) {

            case INTERRUPT_VOICE_CALL_END:
            case INTERRUPT_VOICE_CALL_RINGING_END:
                // Resumes the previous state only when the status screen was shown and the status
                // was sent. Otherwise it marks the resume and lets the base handler act.
                if (mSSM.isUpdateStatusUiShown(app)
                        && mSSM.isUpdateStatusSent(app)) {
                    prevState = mSSM.getState(app, mSSM.getPrevStateId());
                    mSSM.changeState(prevState, this, app);
                } else {
                    mResumedFromInterrupt = true;
                    super.handleMessage(app, msgData);
                }
                break;

            case INTERRUPT_USER_REENTERED:
                // While FLAG_CHECK_CALL blocks it, re-entry is ignored and background mode stays on.
                if (app.isOperationBlocked(StateAppInterface.FLAG_CHECK_CALL)) {
                    AppLogger.LogI(LOG_TAG,
                            "in Call can't show update status");
                    break;
                }
                app.setBackgroundMode(false);
                mSSM.setAction(USER_REENTERED);
                prevState = mSSM.getState(app, mSSM.getPrevStateId());
                mSSM.changeState(prevState, this, app);
                break;

            case INTERRUPT_CHECKS_DONE:
                // Activate the previous to interrupted state
                prevState = mSSM.getState(app, mSSM.getPrevStateId());
                mSSM.changeState(prevState, this, app);
                break;

            case INTERRUPT_EMERGENCY_MODE_END:
                app.cleanupFumo();
                mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                mSSM.changeState(IdleState.getInstance(), this, app);
                // An emergency end cleans up, goes idle, and calls the base handler after the
                // transition.
                super.handleMessage(app, msgData);
                break;

            case INTERRUPT_ALARM_EXPIRED:
                AppLogger.LogI(LOG_TAG,
                        "Interrupte timer is expired. Device is still in Roaming ");
                app.cancelInterruptTimer();
                app.cleanupFumo();
                mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                mSSM.changeState(IdleState.getInstance(), this, app);
                break;

            // The following are posible interrupts, continue with the process
            case INTERRUPT_POWER_END:
            case INTERRUPT_PHONE_IN_HOMESCREEN:
                // A power end also puts the app into background mode. Both messages run the base
                // handler and then fall through to the resume path.
                if (msgData.msg == StateMessage.INTERRUPT_POWER_END) {
                    app.setBackgroundMode(true);
                }
                super.handleMessage(app, msgData);
                // fall through
            case INTERRUPT_SYSTEM_ALARM_END:
            case INTERRUPT_PHONE_LEAVE_ROAMING:
                app.setStatus(StateMessage.STATUS_NONE);
                prevState = mSSM.getState(app, mSSM.getPrevStateId());
                // With no previous state recorded, the state looked up by the SEND_STATUS id is
                // used instead.
                if (prevState == null) {
                    prevState = mSSM.getState(app, "SEND_STATUS");
                }
                mSSM.changeState(prevState, this, app);
                break;

            case INTERRUPT_DATA_CONNECTED:
                if (!mResumedFromInterrupt) {
                    mSSM.changeState(SendStatusState.getInstance(), this, app);
                }
                break;

            case INTERRUPT_PREFERED_NW_READY:
                mSSM.changeState(SendStatusState.getInstance(), this, app);
                break;

            case INTERRUPT_HOME_KEY_PRESSED:
            case UI_REMOVE_STATUS_NOTIFICATION:
                // Records the status screen as shown only the first time, and only when the status
                // screen or its info screen is in the foreground.
                if (!mSSM.isUpdateStatusUiShown(app) &&
                        app.isUpdateStatusOrUpdateStatusInfoForeground()) {
                    mSSM.setUpdateStatusUiShown(1, app);
                }
                break;

            case CORE_DOWNLOAD_ABANDONED:
                // set that UpdateStatus sent..
                mSSM.setUpdateStatusSent(1, app);
                // Marks the status as sent, then moves to DownloadInterruptedState with
                // DownloadStartState passed as the state being left rather than this one. Only
                // after that is the download flagged as abandoned.
                mSSM.changeState(DownloadInterruptedState.getInstance(),
                        DownloadStartState.getInstance(), app);
                app.setDownloadAbandoned(true);
                break;

            case CORE_SEND_STATUS_START:
                StateMessage status = app.getStatus();
                // While the saved status is lost data, roaming or a ringing call, a send-status
                // start is ignored, so the state waits for the interrupt to clear. Any other
                // status goes to recovery.
                if (status == StateMessage.INTERRUPT_DATA_NOT_CONNECTED
                        || status == StateMessage.INTERRUPT_PHONE_ENTER_ROAMING
                        || status == StateMessage.INTERRUPT_VOICE_CALL_RINGING) {
                    // do not change state in this case, wait till
                    // device comes out of Roaming or becomes
                    // reachable, device need to be in the interrupted
                    // state only..
                } else {
                    handleRecovery(msgData.msg, app);
                }
                break;

            case CORE_SEND_STATUS_DONE:
                // set that UpdateStatus sent..
                mSSM.setUpdateStatusSent(1, app);
                break;

            default:
                handleRecovery(msgData.msg, app);
                break;
        }
    }

    /**
     * Changes state only when the previous state id is SEND_STATUS or SEND_STATUS_COMPLETED; for
     * any other id nothing happens.
     */
    private void checkChangeState(SingletonState next, SingletonState current, StateAppInterface app) {
        AppLogger.LogI(LOG_TAG, "checkChangeState() " + mSSM.getPrevStateId());
        if (mSSM.getPrevStateId() == State.SEND_STATUS) {
            mSSM.changeState(next, current, app);
        } else if (mSSM.getPrevStateId() == State.SEND_STATUS_COMPLETED) {
            mSSM.changeState(next, current, app);
        }
    }
}
