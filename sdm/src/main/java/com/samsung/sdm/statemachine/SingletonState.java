/*
 * Shared base for the DM states. Each instance binds to the state-machine singleton when it is
 * constructed. The default handleMessage records interrupt conditions in the app status so later
 * decisions, such as choosing a session-start failure screen, can read them. Start-type interrupts
 * store the message itself as the status, while end-type interrupts reset it to STATUS_NONE, and
 * some also trigger a home-screen check. Lifecycle hooks are empty defaults, and handleRecovery
 * asks the app for a master reset when certain core messages go unhandled.
 */
package com.samsung.sdm.statemachine;

import com.samsung.app.util.Logger;

/**
 * This is the Base Singleton State for the DM state machine. This state is
 * responsible for handling interrupts, so that each SingletonState can include
 * handling it properly.
 * <br><br>
 */

public abstract class SingletonState {
    private final static String LOG_TAG = "DMStateMachine";
    private final static String SUB_TAG = "SingletonState ";
    protected SingletonStateMachine mSSM = null;

    protected SingletonState() {
        // Taken from the state-machine singleton, so subclasses can call changeState and
        // getSessionType without extra setup.
        mSSM = SingletonStateMachine.getInstance();
    }

    public void handleMessage(StateAppInterface app, MessageData msgData) {
        // Messages without a case here are ignored and leave the stored status unchanged.
        switch (msgData.msg) {
            case INTERRUPT_VOICE_CALL_RINGING:
            case INTERRUPT_VOICE_CALL_START:
                app.setStatus(msgData.msg);
                break;
            case INTERRUPT_VOICE_CALL_END:
            case INTERRUPT_VOICE_CALL_RINGING_END:
                app.setStatus(StateMessage.STATUS_NONE);
                break;
            case INTERRUPT_DATA_DISCONNECTED:
                app.setStatus(msgData.msg);
                break;
            case INTERRUPT_AIRPLANE_MODE_ENABLED:
                app.setStatus(msgData.msg);
                break;
            case INTERRUPT_SYSTEM_ALARM_START:
                app.setStatus(msgData.msg);
                break;
            // Generic interrupts, leaving roaming, data reconnection and system-alarm end also
            // call oneMinPlusHomeScreenCheck, while INTERRUPT_USER calls homeScreenCheck instead.
            case INTERRUPT_GENERIC:
                app.setStatus(msgData.msg);
                app.oneMinPlusHomeScreenCheck();
                break;
            case INTERRUPT_USER:
                app.setStatus(msgData.msg);
                app.homeScreenCheck();
                break;
            case INTERRUPT_EMERGENCY_MODE_START:
            case INTERRUPT_PHONE_ENTER_ROAMING:
                app.setStatus(msgData.msg);
                break;
            case INTERRUPT_PHONE_LEAVE_ROAMING:
            case INTERRUPT_DATA_CONNECTED:
                app.setStatus(StateMessage.STATUS_NONE);
                app.oneMinPlusHomeScreenCheck();
                break;
            case INTERRUPT_EMERGENCY_MODE_END:
                app.setStatus(StateMessage.STATUS_NONE);
                break;
            case INTERRUPT_SYSTEM_ALARM_END:
                app.setStatus(StateMessage.STATUS_NONE);
                app.oneMinPlusHomeScreenCheck();
                break;
            case INTERRUPT_POWER_END:
            case INTERRUPT_PHONE_IN_HOMESCREEN:
                app.setStatus(StateMessage.STATUS_NONE);
                break;
        }
    }

    public abstract State getState();

    public void onEntry(StateAppInterface app, StateIntent intent) {
    }

    public void onExit(StateAppInterface app) {
    }

    public void store() {
    }

    public void restore() {
    }

    protected void handleRecovery(StateMessage msg, StateAppInterface app) {
        Logger.i(LOG_TAG, SUB_TAG
                + "*****handleRecovery() MASTER RESET MAY BE REQUIRED!***** "
                + msg);
        // unhandled core messages after CORE_SESSION_PROGRESS up to
        // CORE_SEND_STATUS_DONE, except download progress, trigger a reset
        boolean isCoreCase = msg.compareTo(StateMessage.CORE_SEND_STATUS_DONE) <= 0
                && msg.compareTo(StateMessage.CORE_SESSION_PROGRESS) > 0
                && msg.compareTo(StateMessage.CORE_DOWNLOAD_PROGRESS) != 0;

        // compareTo follows the declaration order of the StateMessage constants, so reordering
        // that enum changes which messages reset the app. In the range, CORE_SESSION_PROGRESS
        // itself is excluded and CORE_SEND_STATUS_DONE is included.
        if (isCoreCase) {
            Logger.i(LOG_TAG, "*****APP MASTER RESET*****");
            app.appMasterReset();
            Logger.i(LOG_TAG, "*****APP MASTER RESET*****");
        }
    }
}
