/*
 * Holds the state in which the update prompt is shown, and routes the user's answer. Starting the
 * update leads to UpdatingState unless the battery is low and not charging. Defer confirmation,
 * rejection, calls, alarms and key presses lead to UpdateInterruptedState, with a reason stored
 * through mSSM.setAction that the next state reads on entry. mSSM's low-battery mode ties the
 * paths together: it is set when a start is refused for power and cleared on entry, and a later
 * charging start then goes straight to updating. Messages not listed go to handleRecovery.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;

public class UpdateAvailableState extends SingletonState
{
    private static final String LOG_TAG = "UpdateAvailableState";
    private static UpdateAvailableState uniqueInstance = null;

    private UpdateAvailableState()
    {
    }

    public static SingletonState getInstance()
    {
        if (uniqueInstance == null)
        {
                uniqueInstance = new UpdateAvailableState();
        }

        return uniqueInstance;
    }

    @Override
    public State getState()
    {
        return State.UPDATE_AVAILABLE;
    }

    @Override
    public void onEntry(StateAppInterface appIf)
    {
        // On return from background mode, background mode and the status are cleared first, then
        // the show conditions are re-tested. If any check blocks, the prompt is not shown and the
        // machine moves to UpdateInterruptedState instead.
        if (appIf.isBackgroundMode())
        {
            appIf.setBackgroundMode(false);
            appIf.setStatus(StateMessage.STATUS_NONE);
            if( appIf.isOperationBlocked(StateAppInterface.FLAG_SHOW_UPDAVAILABLE_CONDITION))
            {
                mSSM.changeState(UpdateInterruptedState.getInstance(), this, appIf);
                return;
            }
        }
        // show update available prompt
        appIf.showUpdatePrompt();
        // Showing the prompt ends any earlier defer: the deferred flag and its alarm are reset and
        // DownloadTimer becomes -1. Low-battery mode is also cleared, so a later charging start
        // does not jump to updating.
        appIf.setDeferred(false);
        appIf.cancelDeferAlarm();
        appIf.getPrefsManager().setPrefs("DownloadTimer", -1);
        mSSM.setLowBatteryMode(false);
    }

    @Override
    public void onExit(StateAppInterface appIf)
    {

    }

    @Override
    public void handleMessage(StateAppInterface appIf, MessageData msg)
    {
        AppLogger.LogI(LOG_TAG, "StateMessage = " + msg.msg);

        switch (msg.msg)
        {
        case UI_UPDATE_DEFER:
        {

            appIf.showUpdateDefer();
            // keep into update availbale state no state change
            break;
        }
        case UI_UPDATE_OPTIONS:
        {

            appIf.showUpdateOptions();
            break;
        }
        // Unlike the fall-through cases below, the base handler sees the message before the state
        // change here.
        case INTERRUPT_EMERGENCY_MODE_START:
        {
            appIf.resetCountDownTimer();
            super.handleMessage(appIf, msg);
            mSSM.changeState(UpdateInterruptedState.getInstance(), this, appIf);
            break;
        }
        // With status INTERRUPT_DATA_NOT_CONNECTED the flow is only cleaned up and REASON_EXIT is
        // set, which UpdateInterruptedState.onEntry turns into a move to IdleState. Otherwise the
        // update is cancelled, the status records the reject, and REASON_REJECT plus a pending
        // reject notice are set. Either way the reject screen is shown before the state change.
        case UI_UPDATE_REJECT:
            if( appIf.getStatus() == StateMessage.INTERRUPT_DATA_NOT_CONNECTED )
            {
                appIf.cleanupFumo();
                mSSM.setAction(UpdateInterruptedState.REASON_EXIT);
            }
            else
            {
                appIf.cancelUpdate();
                appIf.setStatus(StateMessage.UI_UPDATE_REJECT);
                mSSM.setAction(UpdateInterruptedState.REASON_REJECT);
                mSSM.setServiceNotiAction(SingletonStateMachine.NOTIFY_SERVICE_REJECT_PENDING, appIf);
            }
            appIf.showUpdateRejected();
            mSSM.changeState(UpdateInterruptedState.getInstance(), this, appIf);
            break;
        case UI_START_UPDATE:
            // A start is refused only when the battery is low and not charging. Low-battery mode
            // is then set so that INTERRUPT_BATTERY_CHARGING_START or UI_COMPLETE_DONE can act on
            // it later.
            if( appIf.getSystemEventObserver().isBatteryLevelLow() && !appIf.getSystemEventObserver().isBatteryCharging() )
            {
                appIf.showLowPower(true);
                mSSM.setLowBatteryMode(true);
            }
            else
            {
                appIf.setDeferredUiMode(false);
                mSSM.setServiceNotiAction(SingletonStateMachine.NOTIFY_SERVICE_RESUME_PENDING, appIf);
                mSSM.changeState(UpdatingState.getInstance(), this, appIf);
            }
            break;
        case UI_UPDATE_DEFER_CONFIRMED:
        {
            // This status makes UpdateInterruptedState ignore all but five messages.
            // REASON_DEFERRED makes its onEntry end SDM connectivity.
            appIf.setStatus(StateMessage.UI_UPDATE_DEFER_CONFIRMED);
            appIf.setDeferred(true);
            appIf.setPendingIntent(null);
            appIf.setShowUpdateHigh(false);
            mSSM.setAction(UpdateInterruptedState.REASON_DEFERRED);
            mSSM.changeState(UpdateInterruptedState.getInstance(), this, appIf);
            break;
        }
        case UI_UPDATE_DEFER_CANCELED:
        {
            appIf.returnToUpdatePrompt();
            break;
        }
        // Home key and call events reset the countdown, then fall through into the alarm and
        // generic case. The state changes before the base handler sees the message.
        case INTERRUPT_HOME_KEY_PRESSED:
        case INTERRUPT_VOICE_CALL_START:
        case INTERRUPT_VOICE_CALL_RINGING:
            appIf.resetCountDownTimer();
            // DO not break;
        case INTERRUPT_SYSTEM_ALARM_START:
        case INTERRUPT_GENERIC:
        {
            mSSM.changeState(UpdateInterruptedState.getInstance(), this, appIf);
            super.handleMessage(appIf, msg);
            break;
        }

        case INTERRUPT_USER_REENTERED:
            // Re-running onEntry shows the prompt again, re-checking the blocking conditions first
            // if background mode is on.
            onEntry(appIf);
            break;
        case INTERRUPT_BATTERY_CHARGING_START:
            // Acts only after a start was refused for low power. The update then begins without
            // asking the user again.
            if(mSSM.getLowBatteryMode())
            {
                appIf.showLowPower(false);
                mSSM.changeState(UpdatingState.getInstance(), this, appIf);
            }
            break;
        case INTERRUPT_CLR_KEY_PRESSED:
            // pause - onscreen timer and reset screen timeout
            appIf.resetCountDownTimer();
            appIf.oneMinPlusHomeScreenCheck();
            // change to interrupt state, we will try to check for home screen on expiry
            mSSM.changeState(UpdateInterruptedState.getInstance(), this, appIf);
            super.handleMessage(appIf, msg);
            break;
        case UI_COMPLETE_DONE:
            // After a refused start, finishing the low-power screen moves the machine to
            // UpdateInterruptedState; otherwise the message is ignored.
            if(mSSM.getLowBatteryMode())
            {
                mSSM.changeState(UpdateInterruptedState.getInstance(), this, appIf);
            }
            break;
        default:
        {
            handleRecovery(msg.msg, appIf);
            break;
        }

        }
    }

}
