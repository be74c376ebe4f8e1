/*
 * Names every message the state machine can be sent, grouped by where it comes from: client core
 * events, command-initiated and HFA starts, network-initiated session starts, user-interface
 * actions, interrupts such as connectivity, call, battery and key changes, and provisioning
 * events. powerOnHandle logs the value returned by the app's getStatus, and handleMessage passes
 * each message to the current state, whose handler decides which constants it reacts to. Adding a
 * constant in the middle changes the ordinal of every later one but leaves their names, which are
 * what toString and valueOf use, unchanged.
 */
package com.samsung.sdm.statemachine;

/**
 * This enum defines Interrupts and messages that the state machine of DMClientApp
 * will receive
 *
 */
public enum StateMessage {
    STATUS_NONE,
    // --------------------------
    // Client Core events (CORE_)
    // --------------------------
    CORE_SESSION_PROGRESS,
    CORE_SESSION_DONE,
    CORE_DOWNLOAD_AVAILABLE,
    CORE_DD_DOWNLOADED,
    CORE_DOWNLOAD_PROGRESS,
    CORE_DOWNLOAD_COMPLETE,
    CORE_DOWNLOAD_FAILED,
    CORE_DOWNLOAD_ABANDONED,
    CORE_UPDATE_REQUEST,
    CORE_SEND_STATUS_START,
    CORE_SEND_STATUS_DONE,
    CORE_LAWMO_STATUS_DONE,
    CORE_LAWMO_SEND_STATUS,
    CORE_DCMO_STATUS_DONE,
    CORE_DCMO_SEND_STATUS,

    // --------------------------
    // Command Initiated (CI_) UI events
    // --------------------------
    CI_DC_START,
    CI_PRL_START,
    CI_FUMO_START,

    // --------------------------
    // HFA (HFA_) specific events
    // --------------------------
    HFA_DC_START,
    HFA_PRL_START,
    HFA_FUMO_START,

    // --------------------------
    // Network Initiated (NI_) events
    // --------------------------
    NI_BACKGROUND_START,
    NI_INFORMATIVE_START,
    NI_INTERACTIVE_START,

    // --------------------------
    // UI initiated (UI_) events
    // --------------------------
    //download related
    UI_DOWNLOAD_REJECT,
    UI_START_DOWNLOAD,
    UI_DOWNLOAD_CANCEL,

    //update related
    UI_UPDATE_OPTIONS,
    UI_UPDATE_REJECT,
    UI_START_UPDATE,
    UI_REMOVE_STATUS_NOTIFICATION,
    UI_COMPLETE_DONE,

    //alert related
    UI_ALERT_MSG,
    UI_ALERT_DONE,
    //LAWMO alert related
    UI_LAWMO_ALERT_MSG,
    UI_POSITIVE_ACTION,
    UI_NEGATIVE_ACTION,
    UI_CANCEL_ACTION,
    UI_TIMEOUT_ACTION,

    //interrupts
    INTERRUPT_SVC_BOUND,
    INTERRUPT_HANGED_TIMER_EXPIRED,
    INTERRUPT_ALARM_EXPIRED,
    INTERRUPT_RETRY_TIMER_EXPIRED,
    INTERRUPT_CHECKS_DONE,
    INTERRUPT_UI_ALERT_EXPIRED,
    INTERRUPT_PHONE_NOTIN_HOMESCREEN,
    INTERRUPT_PHONE_IN_HOMESCREEN,
    INTERRUPT_DM_SESSION_ACTIVE,
    INTERRUPT_USER_REENTERED,
    INTERRUPT_GENERIC,
    INTERRUPT_DATA_CONNECTED,
    INTERRUPT_DATA_DISCONNECTED,
    INTERRUPT_AIRPLANE_MODE_ENABLED,
    INTERRUPT_AIRPLANE_MODE_DISABLED,
    INTERRUPT_VOICE_CALL_START,
    INTERRUPT_VOICE_CALL_END,
    INTERRUPT_VOICE_CALL_RINGING,
    INTERRUPT_VOICE_CALL_RINGING_END,
    INTERRUPT_SYSTEM_ALARM_START,
    INTERRUPT_SYSTEM_ALARM_END,
    INTERRUPT_PHONE_ENTER_ROAMING,
    INTERRUPT_PHONE_LEAVE_ROAMING,
    INTERRUPT_PHONE_ENTER_WIFI,
    INTERRUPT_PHONE_LEAVE_WIFI,
    INTERRUPT_EMERGENCY_MODE_START,
    INTERRUPT_EMERGENCY_MODE_END,
    INTERRUPT_DEVICE_SHUTDOWN,
    INTERRUPT_USER,
    INTERRUPT_BATTERY_CHARGING_START,
    INTERRUPT_BATTERY_CHARGING_END,
    INTERRUPT_BATTERY_HIGH,
    INTERRUPT_BATTERY_LOW,
    INTERRUPT_CLR_KEY_PRESSED,
    INTERRUPT_POWER_END,
    INTERRUPT_HOME_KEY_PRESSED,
    INTERRUPT_HOME_LONG_KEY_PRESSED,
    INTERRUPT_POWER_KEY_PRESSED,
    INTERRUPT_POWER_LONG_KEY_PRESSED,

    /**
     * These network and radio readiness interrupts carry no group heading, but they belong with
     * the interrupts above them.
     */
    INTERRUPT_PREFERRED_NW_READY,
    INTERRUPT_PREFERRED_NW_NOTREADY,
    INTERRUPT_RADIO_RESET_DONE,
    INTERRUPT_NEED_RESET,

    //events
    EVENT_CHANGES_APPLIED,
    EVENT_PHONE_PROVISIONED,
    EVENT_PHONE_NOT_PROVISIONED,
}
