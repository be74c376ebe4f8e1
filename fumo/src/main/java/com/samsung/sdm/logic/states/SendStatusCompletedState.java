/*
 * Shows the result of an update once its status has been sent, then routes the machine on. On
 * entry it reads the update status code. If the app is in the background and status display is
 * blocked, it parks in SendStatusInterruptedState, or in DownloadStartState for an abandoned
 * download. Otherwise a success code is shown, and a failure shows the failed-download screen
 * unless an earlier state already showed an error. Action 2 then leads to DownloadStartState, and
 * other failures lead to IdleState.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.logic.Constants;

public class SendStatusCompletedState extends SingletonState {

    private static final String LOG_TAG = "SendStatusCompletedState";

    private static SendStatusCompletedState uniqueInstance = null;

    /**
     * The status code read on entry; onExit reads it again to decide whether to send the task to
     * the back.
     */
    Integer mStatus = null;

    private SendStatusCompletedState() {
    }

    public static SingletonState getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new SendStatusCompletedState();
        }
        return uniqueInstance;
    }

    @Override
    public State getState() {
        return State.SEND_STATUS_COMPLETED;
    }

    @Override
    public void onEntry(StateAppInterface app) {
        AppLogger.LogI(LOG_TAG, "onEntry()");
        // A code that is absent, empty or not a number reads as 500, a failure, so mStatus is
        // never null after this line.
        mStatus = app.getUpdateStatusCode();

        if (app.isBackgroundMode() &&
                app.isOperationBlocked(StateAppInterface.FLAG_SHOW_STATUS_CONDITION)) {
            if (app.isDownloadAbandoned()) {
                mSSM.changeState(DownloadStartState.getInstance(), this, app);
            } else {
                mSSM.changeState(SendStatusInterruptedState.getInstance(), this, app);
            }
        } else {
            int action = mSSM.getAction();
            /* Change the status to false as we take action accordingly */
            app.setBackgroundMode(false);

            if (mStatus != null && mStatus.intValue() == Constants.SUCCESS) {
                app.showUpdateStatus(mStatus);
                if (action == 2) {
                    mSSM.changeState(DownloadStartState.getInstance(), this, app);
                }
            } else {
                // The flag is consumed here. If DownloadingState already showed an error screen,
                // no second screen is shown, and the flag is reset for the next session.
                if (!SingletonStateMachine.mIsErrorUiShown) {
                    app.showFailedDownload(mStatus);
                } else {
                    SingletonStateMachine.mIsErrorUiShown = false;
                }
                if (action == 2) {
                    mSSM.changeState(DownloadStartState.getInstance(), this, app);
                } else {
                    // A user cancel or the downloading-cancel code gives IdleState
                    // REASON_COMPLETE_DONE for full session cleanup. Other failures enter
                    // IdleState with the current action; for example, an action of 0 takes its
                    // default branch, which ends connectivity and releases the wake lock.
                    if (mStatus == Constants.FUMO_USER_CANCELLED || mStatus == Constants.DOWNLOADING_CANCEL_ERROR_CODE) {
                        mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                    }
                    mSSM.changeState(IdleState.getInstance(), this, app);
                }
            }
        }
    }

    @Override
    public void onExit(StateAppInterface app) {
        AppLogger.LogI(LOG_TAG, "onExit()");

        // Only a successful update that was not abandoned sends the task to the back and closes
        // the screen on exit.
        if (mStatus != null && mStatus.intValue() == Constants.SUCCESS
                && !app.isDownloadAbandoned()) {
            app.moveTaskToBack(true);
            app.removeCurrentActivity();
        }

    }

    @Override
    public void handleMessage(StateAppInterface app, MessageData msgData) {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + msgData.msg);

        switch (msgData.msg) {

            // Dismissing the notification and pressing clear both finish the session through
            // IdleState with REASON_COMPLETE_DONE, running the post-session DM operations first.
            case UI_REMOVE_STATUS_NOTIFICATION:
                app.setPendingIntent(null);

                mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                app.postFumoDmSessionOperations();
                mSSM.changeState(IdleState.getInstance(), this, app);
                break;

            case INTERRUPT_CLR_KEY_PRESSED:
                mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                app.postFumoDmSessionOperations();
                mSSM.changeState(IdleState.getInstance(), this, app);
                break;

            case INTERRUPT_HOME_KEY_PRESSED:
                // Here the base handler runs before the transition; for the interrupts below, the
                // transition comes first.
                super.handleMessage(app, msgData);
                mSSM.changeState(SendStatusInterruptedState.getInstance(), this, app);
                break;

            case INTERRUPT_EMERGENCY_MODE_START:
            case INTERRUPT_SYSTEM_ALARM_START:
            case INTERRUPT_VOICE_CALL_RINGING:
            case INTERRUPT_VOICE_CALL_START:
                mSSM.changeState(SendStatusInterruptedState.getInstance(), this, app);
                super.handleMessage(app, msgData);
                break;

            default:
                handleRecovery(msgData.msg, app);
                break;
        }
    }
}
