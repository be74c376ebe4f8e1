/*
 * Holds the state where the update flow waits after a defer, reject, interrupt or low-power stop,
 * and decides when to leave it. onEntry reads the action stored in mSSM by the state that moved
 * here. A confirmed defer ends connectivity and may hand over to IdleState for a pending SAN, and
 * an exit action goes straight to IdleState. While the status is UI_UPDATE_DEFER_CONFIRMED,
 * handleMessage drops all but five messages. Otherwise it resumes the previous state, returns to
 * UpdateAvailableState, or moves to SendStatusState or IdleState depending on the message.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;

/**
 * This class represents the Update Interrupt state of device.
 * */
public class UpdateInterruptedState extends SingletonState
{
    private static final String LOG_TAG = "UpdateInterruptState";
    /**
     * These numbers match the actions given to setAction: 1 on NI_START during a defer, 3 on defer
     * confirmed, 5 on reject, and 6 on leave after cleanup.
     */
    protected static final int REASON_INTERRUPT = 1;
    protected static final int REASON_LOW_BATTERY = 2;
    protected static final int REASON_DEFERRED = 3;
    protected static final int REASON_ACCEPTED = 4;
    protected static final int REASON_REJECT = 5;
    protected static final int REASON_EXIT = 6;

    private static UpdateInterruptedState uniqueInstance = null;
    private StateMessage mReason = null;
    private UpdateInterruptedState()
    {
    }

    public static SingletonState getInstance()
    {
        if(uniqueInstance == null)
            uniqueInstance = new UpdateInterruptedState();

        return uniqueInstance;
    }

    @Override
    public State getState()
    {
        return State.UPDATE_INTERRUPT;
    }

    @Override
    public void onEntry(StateAppInterface appIf)
    {
        int action = mSSM.getAction();
        AppLogger.LogI(LOG_TAG, "onEntry(): action = " + action);
        // Only REASON_DEFERRED and REASON_EXIT act here, and both reset the action to -1 so a
        // later entry does not repeat the step. Any other value, such as REASON_REJECT or -1,
        // leaves the machine in this state waiting for messages.
        switch (action)
        {
        case REASON_DEFERRED:
            // post session operation is requested when defer is confirmed
            // Check if there is pending sanMessage.
            appIf.endSDMConnectivity();
            mSSM.setAction(-1);
            //execute pending SAN if any.
            if(appIf.isSanPending())
            {
                AppLogger.LogI(LOG_TAG,"SAN message is pending. app will try to execute  ");
                mSSM.storeBackupAppState(appIf);
                mSSM.changeState(IdleState.getInstance(), this, appIf);
            }
            break;
        case REASON_EXIT:

            mSSM.setAction(-1);
            mSSM.changeState(IdleState.getInstance(), this, appIf);
            break;
        default:
            break;
        }
    }

    @Override
    public void handleMessage(StateAppInterface appIf, MessageData msg)
    {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + msg.msg);
        // while an update is deferred only these messages are handled
        if (appIf.getStatus() == StateMessage.UI_UPDATE_DEFER_CONFIRMED)
        {
            // During a confirmed defer, only defer expiry, install-now, reject, emergency-mode end
            // and a new network push pass this gate. Everything else, including home-screen and
            // call events, is dropped.
            if ((msg.msg == StateMessage.UI_DEFER_EXPIRED)
                    || (msg.msg == StateMessage.UI_INSTALL_DEFERRED_UPDATE)
                    || (msg.msg == StateMessage.UI_UPDATE_REJECT)
                    || (msg.msg == StateMessage.INTERRUPT_EMERGENCY_MODE_END)
                    || (msg.msg == StateMessage.NI_START))
            {

            }
            else
            {
                return;
            }
        }

        SingletonState prevstate = null;
        switch (msg.msg)
        {
        case INTERRUPT_POWER_END:
        {
            // UpdateTimer is cleared to -1, then the pending service notice decides what follows.
            // A value of 0 breaks to the final move back to UpdateAvailableState; 1 cancels the
            // update and stays here; any other value just stays.
            appIf.getPrefsManager().setPrefs("UpdateTimer", -1);
            int action = mSSM.getServiceNotiAction(appIf);
            switch (action)
            {
            case 0:
                break;
            case 1:
                appIf.cancelUpdate();
                return;
            default:
                return;
            }
            break;
        }
        case INTERRUPT_CHECKS_DONE:
            // Breaks to the same final move back to UpdateAvailableState.
            break;
        case UI_UPDATE_REJECT:
        {
            // With status INTERRUPT_DATA_NOT_CONNECTED the machine goes to IdleState after
            // cleanup. Otherwise the update is cancelled and a reject notice is marked pending,
            // but the machine stays in this state.
            if( appIf.getStatus() ==StateMessage.INTERRUPT_DATA_NOT_CONNECTED )
            {
                AppLogger.LogE(LOG_TAG,"Status not send to server  because if Service unavailable ");
                appIf.cleanupFumo();
                mSSM.changeState(IdleState.getInstance(), this, appIf);
            }
            else
            {
                appIf.cancelUpdate();
                appIf.setStatus(msg.msg);
                mSSM.setAction(REASON_REJECT);
                mSSM.setServiceNotiAction(SingletonStateMachine.NOTIFY_SERVICE_REJECT_PENDING, appIf);
            }
            return;
        }
        case CORE_SEND_STATUS_START:
        {
            mSSM.setServiceNotiAction(SingletonStateMachine.NOTIFY_SERVICE_NONE, appIf);
            mSSM.changeState(SendStatusState.getInstance(), this, appIf);
            return;
        }
        case INTERRUPT_PHONE_IN_HOMESCREEN:
        {
            // check if operation is blocked and no timer is running, return to
            // previous state
            if (!appIf.isOperationBlocked(StateAppInterface.FLAG_SHOW_UPDAVAILABLE_CONDITION)
                   && !appIf.isTimerRunning())
            {
                // check previous state
                prevstate = mSSM.getState(appIf, mSSM.getPrevStateId());
                // mSSM.getPrevStateId gives the state that moved here. For example, after a home
                // key press on the prompt this is UpdateAvailableState, so the prompt returns once
                // the phone is on the home screen and no timer runs.
                checkChangeState(prevstate, this, appIf);
            }
            return;
        }
        case INTERRUPT_USER_REENTERED:
        {
            // Returns to the previous state without the condition and timer checks made for
            // INTERRUPT_PHONE_IN_HOMESCREEN.
            prevstate = mSSM.getState(appIf, mSSM.getPrevStateId());
            mSSM.changeState(prevstate, this, appIf);
            return;
        }
        case INTERRUPT_VOICE_CALL_END:
        case INTERRUPT_VOICE_CALL_RINGING_END:
        case INTERRUPT_SYSTEM_ALARM_END:
            // The end of a call, ringing or system alarm is only passed to the base handler; this
            // case itself does not leave the state.
            super.handleMessage(appIf, msg);
            return;
        case INTERRUPT_EMERGENCY_MODE_END:
        {
            // check if operation is blocked before showing the update prompt again
            if (!appIf.isOperationBlocked(StateAppInterface.FLAG_SHOW_UPDAVAILABLE_CONDITION))
            {
                mSSM.changeState(UpdateAvailableState.getInstance(), this, appIf);
            }
            // The base handler runs after the possible state change.
            super.handleMessage(appIf, msg);
            return;
        }
        case UI_INSTALL_DEFERRED_UPDATE:
        {
            // Execute immediately the latest deferred update
            appIf.setStatus(StateMessage.STATUS_NONE);
            appIf.setBackgroundMode(false);
            appIf.setDeferredUiMode(true);
            appIf.setShowUpdateHigh(false);
            checkChangeState(UpdateAvailableState.getInstance(), this, appIf);
            return;
        }
        case INTERRUPT_BATTERY_CHARGING_START:
            // Only in low-battery mode does charging schedule the one-minute home-screen check,
            // which INTERRUPT_BATTERY_CHARGING_END cancels under the same condition.
            if(mSSM.getLowBatteryMode())
                appIf.oneMinPlusHomeScreenCheck();
            return;
        case NI_START:
            // With a confirmed defer, the defer alarm is cancelled and IdleState takes over with
            // IdleState.REASON_COMPLETE_DONE set. Otherwise the push is only logged and nothing
            // changes.
            if (appIf.getStatus() == StateMessage.UI_UPDATE_DEFER_CONFIRMED)
            {
                AppLogger.LogI(LOG_TAG,
                        "Received new WAP push. Starting new Network initiated session");
                // app will need to store the current app status before doing
                // this and restore it back after new session is done.

                mSSM.storeBackupAppState(appIf);
                appIf.cancelDeferAlarm();
                mSSM.setAction(IdleState.REASON_COMPLETE_DONE);
                mSSM.changeState(IdleState.getInstance(), this, appIf);
            }
            else
            {
                AppLogger.LogI(LOG_TAG,
                        "Received new WAP push. Session will start  after current FOTA session over");
            }
            return;
        case INTERRUPT_BATTERY_CHARGING_END:
        {
            if(mSSM.getLowBatteryMode())
            {
                appIf.cancelOneMinPlusHomeScreenCheck();
            }
            return;
        }
        case UI_DEFER_EXPIRED:
        {
            // If the show conditions allow, the previous state resumes. If they block and the
            // phone is in emergency mode, the deferred update is dropped and the machine goes
            // idle. If they block for another reason nothing more happens, and the unchanged
            // status keeps the defer gate in place.
            appIf.setDeferredUiMode(false);
            appIf.setShowUpdateHigh(true);
            if (appIf.isOperationBlocked(StateAppInterface.FLAG_SHOW_UPDAVAILABLE_CONDITION))
            {
                if (appIf.getSystemEventObserver().isInEmergencyMode())
                {
                    appIf.setDeferred(false);
                    mSSM.resetBackupAppState(appIf);
                    appIf.cleanupFumo();
                    AppLogger.LogI(LOG_TAG,"differ timer expiered and phone is in emergency mode");
                    mSSM.changeState(IdleState.getInstance(), this, appIf);
                }
            }
            else
            {
                prevstate = mSSM.getState(appIf, mSSM.getPrevStateId());
                mSSM.changeState(prevstate, this, appIf);
                
            }
            return;
        }

        default:
        {
            handleRecovery(msg.msg, appIf);
            return;
        }
        }
        // Reached only by INTERRUPT_POWER_END with notice action 0 and by INTERRUPT_CHECKS_DONE;
        // every other case returns first.
        checkChangeState(UpdateAvailableState.getInstance(), this, appIf);
    }

    /**
     * Logs, then passes both states and the context unchanged to mSSM.changeState.
     */
    private void checkChangeState(SingletonState nextState,
            SingletonState currentState, StateAppInterface context)
    {
        AppLogger.LogI(LOG_TAG, "checkChangeState()");
        mSSM.changeState(nextState, currentState, context);
    }

}
