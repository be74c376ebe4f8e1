/*
 * Holds the state in which the install runs. Entering it sends the phone to the home screen,
 * clears low-battery mode and starts the update through the app interface. The only message it
 * acts on is INTERRUPT_POWER_END, which sets background mode and moves to SendStatusState; all
 * other messages are ignored.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;
import com.samsung.app.util.AppUtils;

public class UpdatingState extends SingletonState
{
    private static final String LOG_TAG = "UpdatingState";
    private static UpdatingState uniqueInstance = null;

    private UpdatingState()
    {
    }

    public static SingletonState getInstance()
    {
        if (uniqueInstance == null)
        {
            uniqueInstance = new UpdatingState();
        }

        return uniqueInstance;
    }

    @Override
    public State getState()
    {
        return State.UPDATING;
    }

    @Override
    public void onEntry(StateAppInterface appIf)
    {
        AppUtils.gotoHomeScreen();
        mSSM.setLowBatteryMode(false);
        appIf.startUpdate();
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
        // This case has no break and falls into default, which only breaks. The log after
        // changeState therefore runs once, and nothing else follows.
        case INTERRUPT_POWER_END:
        {
            appIf.setBackgroundMode(true);
            mSSM.changeState(SendStatusState.getInstance(), this, appIf);
            AppLogger.LogI(LOG_TAG, "StateMessage = " + msg.msg);
        }
        default:
            break;
        }
    }
}
