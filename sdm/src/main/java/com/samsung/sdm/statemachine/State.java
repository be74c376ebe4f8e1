package com.samsung.sdm.statemachine;

/**
 * This enum defines the states of the state machine for DMClientApp.
 * The state machine drives the changes in the Application when any
 * particular event happens. That is, every state has its own message
 * handler. When an event/interrupt/message occurs, the message handler
 * in current state handles the message, possibly triggering action on
 * StateApp, and moves the machine to a different state.
 *
 */


public enum State {
    /**
     * Names are stored under AppState and AppPreviousState. Renaming a constant makes valueOf
     * throw for previously stored names.
     */
    IDLE,
    SESSION_PROGRESS,
    /**
     * Has no case in convertStateToSingletonstate and resolves to IdleState.
     */
    UI_ALERT,
    SESSION_INTERRUPT,
    APPLYING,
    DOWNLOAD_START,
    DOWNLOAD_AVAILABLE,
    DOWNLOADING,
    DOWNLOAD_INTERRUPT,
    UPDATE_AVAILABLE,
    UPDATING,
    UPDATE_INTERRUPT,
    SEND_STATUS,
    SEND_STATUS_COMPLETED,
    SEND_STATUS_INTERRUPT
}
