/*
 * Serves as the base for state objects driven by the shared SingletonStateMachine. The defaults
 * only log on entry and exit, and store and restore do nothing. handleMessage gives common
 * interrupt handling: start events record their status and close the current activity, and end
 * events reset the status to STATUS_NONE, most of them also scheduling a home-screen check.
 * handleRecovery resets the app for a range of messages picked by enum order.
 */
package com.samsung.sdm.logic.states;

import com.samsung.app.util.AppLogger;

public abstract class SingletonState {
    private static final String LOG_TAG = "SingletonState";

    public abstract State getState();

    public void onEntry(StateAppInterface app) {
        AppLogger.LogI(LOG_TAG, "DefaultOnEntry()");
    }

    public void onExit(StateAppInterface app) {
        AppLogger.LogI(LOG_TAG, "DefaultOnExit()");
    }

    public void store() {
    }

    public void restore() {
    }

    /**
     * Set in the constructor to the machine singleton. Subclasses use it for changeState,
     * setAction and the retry count.
     */
    protected SingletonStateMachine mSSM = null;

    protected SingletonState() {
        mSSM = SingletonStateMachine.getInstance();
    }

    public void handleMessage(StateAppInterface app, MessageData msgData) {
        switch (msgData.msg) {
            case INTERRUPT_USER:
                app.setStatus(msgData.msg);
                app.removeCurrentActivity();
                app.homeScreenCheck();
                break;
            case INTERRUPT_GENERIC:
                app.setStatus(msgData.msg);
                app.removeCurrentActivity();
                app.oneMinPlusHomeScreenCheck();
                break;
            case INTERRUPT_HOME_KEY_PRESSED:
                app.setStatus(msgData.msg);
                app.moveTaskToBack(true);
                app.removeCurrentActivity();
                app.oneMinPlusHomeScreenCheck();
                break;
            case INTERRUPT_CLR_KEY_PRESSED:
                app.removeCurrentActivity();
                break;
            case INTERRUPT_VOICE_CALL_RINGING:
                app.setStatus(msgData.msg);
                app.removeCurrentActivity();
                break;
            case INTERRUPT_VOICE_CALL_START:
                app.removeCurrentActivity();
                break;
            case INTERRUPT_SYSTEM_ALARM_START:
                app.setStatus(msgData.msg);
                app.removeCurrentActivity();
                break;
            case INTERRUPT_EMERGENCY_MODE_START:
            case INTERRUPT_PHONE_ENTER_ROAMING:
                app.setStatus(msgData.msg);
                app.removeCurrentActivity();
                break;
            case INTERRUPT_DATA_NOT_CONNECTED:
                app.setStatus(msgData.msg);
                break;
            case INTERRUPT_EMERGENCY_MODE_END:
                app.setStatus(StateMessage.STATUS_NONE);
                break;
            case INTERRUPT_SYSTEM_ALARM_END:
                app.setStatus(StateMessage.STATUS_NONE);
                app.oneMinPlusHomeScreenCheck();
                break;
            // During emergency mode the end of a voice call leaves the status as it is. Otherwise
            // it falls through to clear the status.
            case INTERRUPT_VOICE_CALL_END:
                if (app.getSystemEventObserver().isInEmergencyMode())
                    break;
            case INTERRUPT_VOICE_CALL_RINGING_END:
            case INTERRUPT_PHONE_LEAVE_ROAMING:
            case INTERRUPT_DATA_CONNECTED:
                app.setStatus(StateMessage.STATUS_NONE);
                app.oneMinPlusHomeScreenCheck();
                break;
            case INTERRUPT_POWER_END:
            case INTERRUPT_PHONE_IN_HOMESCREEN:
                app.setStatus(StateMessage.STATUS_NONE);
                break;
            default:
                break;
        }

    }

    /**
     * Enum compareTo follows declaration order. A reset happens for messages after STATUS_NONE up
     * to and including CORE_SEND_STATUS_DONE, except CORE_DOWNLOAD_PROGRESS, and also for
     * UI_START. STATUS_NONE itself and messages declared after CORE_SEND_STATUS_DONE (other than
     * UI_START) cause no reset.
     */
    protected void handleRecovery(StateMessage msg, StateAppInterface app) {
        AppLogger.LogI(LOG_TAG, "*****handleRecovery()***** " + msg);

        if ((msg.compareTo(StateMessage.CORE_SEND_STATUS_DONE) <= 0 && msg.compareTo(StateMessage.STATUS_NONE) > 0
                && msg.compareTo(StateMessage.CORE_DOWNLOAD_PROGRESS) != 0) || msg.compareTo(StateMessage.UI_START) == 0) {
            AppLogger.LogI(LOG_TAG, "*****APP MASTER RESET*****");
            app.appMasterReset();
            AppLogger.LogI(LOG_TAG, "*****APP MASTER RESET*****");
        }
    }
}
