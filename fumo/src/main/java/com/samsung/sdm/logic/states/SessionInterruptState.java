/*
 * Holds a device-management session that has been interrupted, as one shared state instance, until
 * the interruption ends or the session is abandoned. onEntry with action REASON_EXIT goes straight
 * to IdleState, recording REASON_COMPLETE_DONE only for network or client initiators. Any other
 * action ends SDM connectivity and waits. handleMessage resumes through SessionProgressState when
 * checks finish, power returns, the home screen is reached or the retry timer fires. It gives up
 * to IdleState when the interrupt alarm expires. UI_START restarts the session as a user-initiated
 * one, and any message not listed falls to handleRecovery.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;

public class SessionInterruptState extends SingletonState{

    private final static String LOG_TAG = "SessionInterruptState";

    /**
     * When onEntry reads this action from the machine, it leaves at once for IdleState instead of
     * waiting.
     */
    public static final int REASON_EXIT = 7;

    private static SessionInterruptState uniqueInstance = null;

    private SessionInterruptState() {
    }

    public static SingletonState getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new SessionInterruptState();
        }

        return uniqueInstance;
    }

    public State getState() {
        return State.SESSION_INTERRUPT;
    }

    /**
     * Initiators other than network and client get action -1, so IdleState is entered without
     * REASON_COMPLETE_DONE.
     */
    public void onEntry(StateAppInterface sAppUtil) {
        int action = mSSM.getAction();
        AppLogger.LogI(LOG_TAG, "onEntry(): action = " + action);
        switch (action) {
            case REASON_EXIT:
                if ((sAppUtil.getInitiator() == StateAppInterface.Initiator.NETWORK) || (sAppUtil.getInitiator() == StateAppInterface.Initiator.CLIENT)) {
                    mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                } else {
                    mSSM.setAction(-1);
                }
                mSSM.changeState(IdleState.getInstance(), this, sAppUtil);
                break;

            default:
                sAppUtil.endSDMConnectivity();
                break;
        }
    }

    public void handleMessage(StateAppInterface sAppUtil, MessageData messageData) {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + messageData.msg);
        switch (messageData.msg) {
            case CORE_SESSION_DONE:
                sAppUtil.closeSession();
                break;
            case INTERRUPT_VOICE_CALL_RINGING_END:
            case INTERRUPT_VOICE_CALL_END:
                super.handleMessage(sAppUtil, messageData);
                break;
            // For a user-initiated session, the software update screen is shown again before the
            // timer is cancelled and the session resumes.
            case INTERRUPT_POWER_END:
                if(sAppUtil.getInitiator() == StateAppInterface.Initiator.USER) {
                    sAppUtil.showSoftwareUpdate(true);
                }
                // falls through
            case INTERRUPT_CHECKS_DONE:
                sAppUtil.cancelInterruptTimer();
                // falls through
            case INTERRUPT_PHONE_IN_HOMESCREEN:
                checkChangeState(SessionProgressState.getInstance(), this, sAppUtil);
                break;
            // Sessions started by LAWMO_GA or DCMO_GA resume directly. Every other initiator
            // leaves the decision to the base class.
            case INTERRUPT_PHONE_LEAVE_ROAMING:
            case INTERRUPT_DATA_CONNECTED:
                sAppUtil.cancelInterruptTimer();
                if ((sAppUtil.getInitiator() == StateAppInterface.Initiator.LAWMO_GA) || 
                    (sAppUtil.getInitiator() == StateAppInterface.Initiator.DCMO_GA)) {
                    checkChangeState(SessionProgressState.getInstance(), this, sAppUtil);
                } else {
                    super.handleMessage(sAppUtil, messageData);
                }
                break;
            // Only a client session resumes. Network and other initiators return to idle, and the
            // network initiator also drops its stored network message first.
            case INTERRUPT_EMERGENCY_MODE_END:
                if (sAppUtil.getInitiator() == StateAppInterface.Initiator.NETWORK) {
                    sAppUtil.removeNetworkMessage();
                }
                if (sAppUtil.getInitiator() == StateAppInterface.Initiator.CLIENT) {
                    checkChangeState(SessionProgressState.getInstance(), this, sAppUtil);
                } else {
                    mSSM.changeState(IdleState.getInstance(), this, sAppUtil);
                }
                break;
            case INTERRUPT_ALARM_EXPIRED:
                 // for either network or client an alarm set to interrupt the session     
                 // if we get a timer expiry even means we couldnt recover within expiry
                 // so exit from the state
                AppLogger.LogI(LOG_TAG, "Interrupt timer expired. DM session retry canceled ");
                // A network session drops its stored network message, while a client session has
                // its retry count reset to 0. Both then go idle with REASON_COMPLETE_DONE.
                if (sAppUtil.getInitiator() == StateAppInterface.Initiator.NETWORK) {
                    sAppUtil.removeNetworkMessage();
                } else if (sAppUtil.getInitiator() == StateAppInterface.Initiator.CLIENT) {
                    mSSM.setRetries(0);
                }
                sAppUtil.cancelInterruptTimer();
                mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                mSSM.changeState(IdleState.getInstance(), this, sAppUtil);
                break;
            // Any pending client retry is cancelled and its count reset. The initiator then
            // becomes USER, so the resumed session runs as a user request.
            case UI_START:
                if (sAppUtil.getInitiator() == StateAppInterface.Initiator.CLIENT) {
                    sAppUtil.cancelRetryTimer();
                    mSSM.setRetries(0);
                    AppLogger.LogI(LOG_TAG, "Client initiated session retry canceled ");
                }
                sAppUtil.cancelInterruptTimer();
                sAppUtil.setInitiator(StateAppInterface.Initiator.USER);
                mSSM.changeState(SessionProgressState.getInstance(), this, sAppUtil);
                break;
            // The status is cleared to STATUS_NONE before retrying, so the earlier interruption
            // reason is not carried into the resumed session.
            case INTERRUPT_RETRY_TIMER_EXPIRED:
                sAppUtil.setStatus(StateMessage.STATUS_NONE);
                checkChangeState(SessionProgressState.getInstance(), this, sAppUtil);
                break;
            default:
                handleRecovery(messageData.msg, sAppUtil);
                break;
        }
    }

    /**
     * Logs the call, then delegates to changeState with the same arguments, without any further
     * condition.
     */
    private void checkChangeState(SingletonState nextState, SingletonState previousState, StateAppInterface sAppUtil) {
        AppLogger.LogI(LOG_TAG, "checkChangeState()");
        mSSM.changeState(nextState, previousState, sAppUtil);
    }
}
