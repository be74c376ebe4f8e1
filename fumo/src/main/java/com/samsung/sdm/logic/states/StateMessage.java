package com.samsung.sdm.logic.states;

/**
 * Events or messages.
 * */
public enum StateMessage
{
        //none of the below i.e. initial app start
        STATUS_NONE,

        //Conditions in core modules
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

        //no current UI action needed (startup)
        UI_START,
        /**
         * Client initiated and network initiated starts. NI_START is one of the few messages
         * UpdateInterruptedState accepts while an update is deferred.
         */
        CI_START,
        NI_START,

        //Download message
        UI_DOWNLOAD_DEFER,
        UI_DEFER_CONFIRMED,
        UI_DOWNLOAD_DEFERRED_RESUME,
        UI_DOWNLOAD_REJECT,
        UI_START_DOWNLOAD,
        UI_DOWNLOAD_CANCEL,
        UI_DEFER_EXPIRED,

        //Update Message
        UI_UPDATE_OPTIONS,
        UI_UPDATE_DEFER,
        /**
         * While the status holds this value, UpdateInterruptedState handles only UI_DEFER_EXPIRED,
         * UI_INSTALL_DEFERRED_UPDATE, UI_UPDATE_REJECT, INTERRUPT_EMERGENCY_MODE_END and NI_START.
         */
        UI_UPDATE_DEFER_CONFIRMED,
        UI_UPDATE_DEFER_CANCELED,
        UI_UPDATE_REJECT,
        UI_INSTALL_DEFERRED_UPDATE,
        UI_START_UPDATE,
        UI_REMOVE_STATUS_NOTIFICATION,
        UI_COMPLETE_DONE,

        //Dialog message
        UI_ALERT_MSG,
        UI_ALERT_DONE,
        UI_LAWMO_ALERT_MSG,
        UI_POSITIVE_ACTION,
        UI_NEGATIVE_ACTION,
        UI_TIMEOUT_ACTION,

        //Interrupts from Service, AlarmReceiver
        INTERRUPT_SVC_BOUND,
        INTERRUPT_ONE_MIN_TIMER_EXPIRED,
        INTERRUPT_ALARM_EXPIRED,
        INTERRUPT_RETRY_TIMER_EXPIRED,
        INTERRUPT_CHECKS_DONE,
        INTERRUPT_UI_ALERT_EXPIRED,
        INTERRUPT_PHONE_NOTIN_HOMESCREEN,
        INTERRUPT_PHONE_IN_HOMESCREEN,
        INTERRUPT_DM_SESSION_ACTIVE, //this is not an interrupt, but an action in the app
        /**
         * UpdateAvailableState handles this by re-running onEntry. UpdateInterruptedState handles
         * it by returning to the previous state with no block check.
         */
        INTERRUPT_USER_REENTERED, // user did not choose anything while in background

        //Interrupts from system state changes
        INTERRUPT_GENERIC,
        /**
         * As a status value, an update reject skips cancelUpdate and the reject notification and
         * only cleans up.
         */
        INTERRUPT_DATA_NOT_CONNECTED,
        INTERRUPT_DATA_CONNECTED,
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
        INTERRUPT_USER, //this is not an interrupt, but an user action

        //Interrupts from battery or objects
        INTERRUPT_BATTERY_CHARGING_START,
        INTERRUPT_BATTERY_CHARGING_END,
        INTERRUPT_BATTERY_HIGH,
        INTERRUPT_BATTERY_LOW,
        INTERRUPT_CLR_KEY_PRESSED, // user press Clear key

        /**
         * In UpdatingState this switches to background mode and moves to SendStatusState.
         */
        INTERRUPT_POWER_END,         // user restore power resource
        INTERRUPT_HOME_KEY_PRESSED,
        INTERRUPT_HOME_LONG_KEY_PRESSED,
        INTERRUPT_POWER_KEY_PRESSED,
        INTERRUPT_POWER_LONG_KEY_PRESSED,

        INTERRUPT_PREFERED_NW_READY,
        INTERRUPT_PREFERED_NW_NOTREADY;

}
