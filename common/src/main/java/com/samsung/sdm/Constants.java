/*
 * Holds the shared constants of the device-management app: preference key names, log tags, timer
 * lengths, alert-type URI strings, status and error codes, and intent action strings, grouped in
 * nested classes and one enum. Only two pieces run any logic: USER_BUILD reads Build.TYPE once
 * when the class loads, and SessionType stores one alert string per constant. AlarmReceiver and
 * DMBootReceiver compare incoming intent actions against the Alarm strings, and they read or write
 * the Alarm.interrupt_alarm and UpdateTimer preference keys. Because of that, the string values
 * here, not just their names, are what the classes agree on. The int, boolean and String literals
 * are compile-time constants that javac copies into each caller, so callers must be rebuilt after
 * a value changes.
 */
package com.samsung.sdm;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * This class defines Application's constants
 */
public class Constants {

    // Generic Constants
    public static final boolean DEBUG_SERVICE_ENABLED = false;
    /**
     * Like the other static final primitive and String literals here, this is a constant
     * expression. A class that tests it is compiled with its value baked in, so a change only
     * takes effect in classes recompiled against it.
     */
    public static final boolean DMAPP_SUPPORT_ONLY_SDM = true;
    /**
     * This is not a compile-time constant, because it calls equals on Build.TYPE during class
     * initialisation. It is therefore fixed for the life of the process and reflects the device it
     * runs on.
     */
    public static final boolean USER_BUILD = Build.TYPE.equals("user"); // True if running user build
    public static final String APP_LOG_TAG ="DMApp"; // Log tag for general logs
    public static final String DEBUG_LOG_TAG ="DMDebug"; // Log tag for debugging logs 
    public static final String UI_LOG_TAG ="DMUI"; // Log tag for UI related logs
    public static final String STATE_MACHINE_LOG_TAG ="DMStateMachine";

    public static final String APP_SVC_DATA = "APP_SVC_DATA";
    public static final String PREFS = "APP_DATA";
    public static final String PHONE_DATE_PREFS = "PHONE_DATA";
    public static final String DD_DATA = "DD_DATA";
    public static final String CI_PENDING = "CI_PENDING";
    /**
     * The *_TIMER values are in milliseconds: 3600000 = 60 × 60 × 1000, 30000 = 30 × 1000, 60000 =
     * 60 × 1000 and 180000 = 3 × 60 × 1000. Counted in TIMER_TICK_MILLIS steps of 2000 ms,
     * THIRTY_SEC_TIMER is 30000 / 2000 = 15 ticks.
     */
    public static final int SIXTY_MIN_TIMER = 3600000;
    public static final int THIRTY_SEC_TIMER = 30000;
    public static final int ONE_MIN_TIMER = 60000;
    public static final int THREE_MIN_TIMER = 180000;
    public static final int TIMER_TICK_MILLIS = 2000;
    public static final String NOTIFICATION_DIALOG_STR = "ntfctn dialog";

    public static final String PREF_DEFERRED_UI_MODE = "DEFERRED_UI_MODE";
    public static final String SHOW_HIGH_MODE = "SHOW_HIGH_MODE";
    public static final String AppSessionType = "AppSessionType";
        
    public static final String DEFAULT_ESN =  "B0000000";
    public static final String MIN = "MIN"; // MIN prefs key
    public static final String MDN = "MDN"; // MDN prefs key
    public static final String UNACTIVATED_MIN_VALUE = "1111110111";
    public static final String UNACTIVATED_PREFIX = "000000";

    public static final int DEFAULT_UPDATE_TIME = 9; //Set to 9AM

    /**
     * Unlike the *_TIMER values, these are in seconds, so multiply by 1000 before mixing them with
     * millisecond timers. For example, CONNECTIVITY_TIMEOUT_SECONDS gives 60 × 1000 = 60000, the
     * same as ONE_MIN_TIMER.
     */
    public static final int CONNECTIVITY_TIMEOUT_SECONDS = 60; // 1 Minute = 60 Seconds 
    public static final int KEYGUARD_TIMEOUT_SECONDS = 10; // 10 Seconds 
    public static final int REBOOT_TIMEOUT_SECONDS = 10; // 10 Seconds 
    public static final int HFA_CONTINUE_TIMEOUT_SECONDS = 5; // 5 Seconds 
    public static final int HFA_RETRY_TIMEOUT_SECONDS = 60; // 1 Minute = 60 Seconds
    public static final int HFA_PRL_TO_FUMO_TIMER_SECONDS = 10; //10 seconds wait after HFA prl for Firmware update to start

    public static final int NI_MAX_RETRIES = 5;

    /**
     * ALERT_TYPE_CIDC_HFA is the same string as SessionType.HFA_DC's alert string.
     * ALERT_TYPE_CIPRL_HFA ends in ".hfa" and does not equal SessionType.HFA_PRL's alert string,
     * which ends in ".devicerequest".
     */
    public static final String ALERT_TYPE_CIDC_HFA = "org.openmobilealliance.dm.deviceconfiguration.hfa";
    public static final String ALERT_TYPE_CIPRL_HFA = "org.openmobilealliance.dm.prlupdate.hfa";
    public static final int HFA_RETRIES = 5;
    public static final String PREF_HFA_RETRY_NUM = "hfa_numretries";
    public static final String PREF_HFA_RETRY_INTERVAL = "hfa_retryinterval";
    /**
     * This differs from OTHER_NOTIFICATION_ID (2). If both ids are passed to
     * NotificationManager.notify, giving them the same value would make one notification replace
     * the other.
     */
    public static final int HFA_NOTIFICATION_ID = 1;     
    public static final String PREF_DOWNLOAD_STATUS = "DOWNLOAD_STATUS"; 

    public static final String PREF_UPDATE_STATE = "UPDATE_STATE";
    public static final String PREF_UPDATE_STATUS = "UPDATE_STATUS";
    public static final String PREF_FACTORY_RESET_CIDC_DONE = "factory_reset_cidc_done";


    /**
     * Positional lookup: index 0 is UNDEFINED, 1 is HFA_DC and 2 is HFA_PRL. HFA_FUMO is not
     * included, so the length is 3, and reordering the array changes what each index means.
     */
    public static final SessionType HFA_SESSIONS[] = {SessionType.UNDEFINED, SessionType.HFA_DC, SessionType.HFA_PRL};     

    public static final String PREF_FUMO_INSTANCE = "FUMO_INSTANCE_ID";

    public static final String DeferTime = "DeferTime";
    public static final String DownloadStartTime = "DownloadStartTime";
    /**
     * DMBootReceiver writes -1 under this key on every boot completion, so a value saved before a
     * reboot does not survive it.
     */
    public static final String UpdateTimer = "UpdateTimer";
    public static final String DownloadTimer = "DownloadTimer";
    public static final String UiAlert = "UiAlert";
    public static final String ServiceNotiAction = "ServiceNotiAction";
    
    public static final String PREFS_INTERRUPT_REASON = "INTERRUPT_REASON";
    public static final String PREFS_LAST_CHECK = "LAST_CHECK";
    public static final String PREFS_PREV_STATE = "PREV_STATE";

    public static final String AppState = "AppState";
    
    public static final String AppPrevState = "AppPreviousState";
    public static final String BackupAppPrevState = "BackupAppPreviousState";
    public static final String BackupAppState = "BackupAppState";
    public static final String BackupInitiator = "BackupInitiator";
    public static final String BackupRetries = "BackupRetries";
    public static final String BackupDeferState = "BackupDeferState";
    public static final String BackupDownloadStatus = "BackupDownloadStatus";

    public static final String Initiator = "Initiator";
    public static final String Retries = "Retries";
    public static final String currentSessionUpdateCode = "currentSessionUpdateCode";

    public static final String current = "current";
    public static final String total = "total";

    public static final String LastUpdateCode = "LastUpdateCode";
    public static final String LastUpdateStatus = "LastUpdateStatus";
    public static final String LastUpdateName = "LastUpdateName";
    
    public static final String DldNotifyDate = "DldNotifyDate";
    public static final String PREF_DOWNLOAD_STATE = "DOWNLOAD_STATE";
    public static final String PREF_DOWNLOAD_DEFERRED = "DOWNLOAD_DEFERRED";

    public static final String NumberofUpdates = "NumberofUpdates";

    public static final String LastUpdateDescription = "LastUpdateDescription";
    
    public static final String DOWNLOAD_ABANDONED = "DOWNLOAD_ABANDONED";
    public static final String IsAppStateBackedup = "IsAppStateBackedup";

    public static final String updateStatusUiShown = "updateStatusUiShown";
    public static final String updateStatusSent = "updateStatusSent";

    public static final String isDownloading = "isDownloading";
    public static final String isDeferred = "isDeferred";
    public static final String isDownloadCancel= "isDownloadCancel";
    
    // max no of chars that can be displayed in the UI alert
    public static final int UI_ALERT_MAX_CHARS = 130;   
    // Values of the severity field of the UI alert for deciding which notification to display
    public static final String SEVERITY = "Severity";
    /**
     * Severity values are Strings, so compare them with equals. Note that the smaller digit, "2",
     * is the high severity.
     */
    public static final String LOW_SEVERITY = "3";
    public static final String HIGH_SEVERITY = "2";

    public static final int OTHER_NOTIFICATION_ID = 2;

    // Values of http response status codes
    public static final int SUCCESS = 200; // http response status codes
    /**
     * These reuse standard HTTP status numbers. SUCCESS shares the value 200 with
     * tsldm_uialert_stat_t.TSLDM_UI_ACCEPT_STAT.
     */
    public static final int DOWNLOADING_CANCEL_ERROR_CODE = 503; 
    public static final int FUMO_USER_CANCELLED = 401;
    
    /**
     *  SessionType defines the types of the DM Session
     */
    public static enum SessionType
    {
        /**
         * Each constant keeps the alert-type URI passed to its constructor. UNDEFINED and the
         * three NI_* constants all carry "", so getAlertString cannot tell them apart, and a
         * reverse search by string over values() would match UNDEFINED first because it is
         * declared first.
         */
        UNDEFINED (""),
        CI_DC ("org.openmobilealliance.dm.deviceconfiguration.userrequest"),
        CI_PRL ("org.openmobilealliance.dm.prlupdate.userrequest"),
        CI_FUMO ("org.openmobilealliance.dm.firmwareupdate.userrequest"),
        HFA_DC ("org.openmobilealliance.dm.deviceconfiguration.hfa"),
        HFA_PRL ("org.openmobilealliance.dm.prlupdate.devicerequest"),
        HFA_FUMO ("org.openmobilealliance.dm.firmwareupdate.devicerequest"),
        NI_INTERACTIVE (""),
        NI_INFORMATIVE (""),
        NI_BACKGROUND ("");

        //Alert type string of the session
        private String mAlertString = "";
        /**
         * The field's "" initializer runs before the constructor body, which then overwrites it.
         * As a result, the field always ends up equal to the constructor argument.
         */
        SessionType(String str) {mAlertString = str;}
        public String getAlertString() {return mAlertString;}        
    }    

    /**
     * tsldm_error_t defines the errors that can occur between tsldm app and daemon
     */
    public static class tsldm_error_t  {
        /**
         * The codes fall into three ranges: 0–8, the 600–603 data and connectivity cases, and
         * 1001–1003 for TSLEXT_* write failures. TSLDM_ERR_NONE and TSLEXT_ERR_NONE are both 0, so
         * a 0 alone does not show which family it came from, while any value above 1000 is a
         * TSLEXT_* code.
         */
        public static final int TSLDM_ERR_NONE         = 0;
        public static final int TSLDM_ERR_INTERNAL     = 1;
        public static final int TSLDM_ERR_INSTANCE     = 2;
        public static final int TSLDM_ERR_MEMORY       = 3;
        public static final int TSLDM_ERR_CLI_AUTH     = 4;
        public static final int TSLDM_ERR_SRVR_AUTH    = 5;
        public static final int TSLDM_ERR_CONNECT      = 6;
        public static final int TSLDM_ERR_ABORT        = 7;
        public static final int TSLDM_ERR_RETRY        = 8;
        public static final int TSLDM_ERR_NO_DATA      = 600;
        public static final int TSLDM_ERR_NO_PREF_CONNECTIVITY = 601;
        public static final int TSLDM_ERR_DNS_RESOLVE  = 602;
        public static final int TSLDM_ERR_ROAMING_DATA_OFF = 603;

        public static final int TSLEXT_ERR_NONE        = 0;
        public static final int TSLEXT_ERR_PROFILE_WRITE_FAILURE= 1001;
        public static final int TSLEXT_ERR_PRL_WRITE_FAILURE= 1002;
        public static final int TSLEXT_ERR_APN_WRITE_FAILURE= 1003;
    }

    /**
     * tsldm_ses_prog_state_t defines the progress states of a DM session
     */
    public static class tsldm_ses_prog_state_t {
        /**
         * The values run from 0 to 7 without gaps and double as indexes into TSLDM_SES_STATES. A
         * new state therefore needs the next number and a matching name appended to that array in
         * the same position.
         */
        public static final int TSLDM_PROG_NONE = 0;
        public static final int TSLDM_PROG_INIT = 1;
        public static final int TSLDM_PROG_CONNECTING = 2;
        public static final int TSLDM_PROG_AUTHENTICATED = 3;
        public static final int TSLDM_PROG_SESSION = 4;
        public static final int TSLDM_PROG_DONE = 5;
        public static final int TSLDM_PROG_EMPTY_DONE = 6;
        /**
         * This is the last index. TSLDM_SES_STATES has 8 entries, so
         * TSLDM_SES_STATES[TSLDM_PROG_DONE] is entry 5, "TSLDM_PROG_DONE", and any value above 7
         * would throw ArrayIndexOutOfBoundsException.
         */
        public static final int TSLDM_PROG_ERROR = 7;
    }
    
    /**
     * TSLDM_SES_STATES defines the strings for progress states of a DM session
     */
    public static final String[] TSLDM_SES_STATES = { "TSLDM_PROG_NONE", "TSLDM_PROG_INIT", "TSLDM_PROG_CONNECTING", "TSLDM_PROG_AUTHENTICATED",
                            "TSLDM_PROG_SESSION", "TSLDM_PROG_DONE", "TSLDM_PROG_EMPTY_DONE", "TSLDM_PROG_ERROR"};
 
  /**
     * tsldm_uialert_stat_t defines the status of DM ui alerts
     */
    public static class tsldm_uialert_stat_t {
        /**
         * The values are not ordered by meaning: CANCEL (214) lies between ACCEPT (200) and REJECT
         * (304). Match them by equality, not by numeric range.
         */
        public static final int TSLDM_UI_ACCEPT_STAT    = 200;
        public static final int TSLDM_UI_REJECT_STAT    = 304;
        public static final int TSLDM_UI_PREPROCESS_FAIL_STAT = 400;
        public static final int TSLDM_UI_NOSUPPORT_STAT = 406;
        public static final int TSLDM_UI_TIMEOUT_STAT   = 408;
        public static final int TSLDM_UI_CANCEL_STAT    = 214;
    }

    /**
     * tsldm_uialert_type_t defines the types of UI alerts
     */
    public static class tsldm_uialert_type_t {
       /**
        * The five types are the consecutive values 1100 through 1104, in declaration order.
        */
       public static final int TSLDM_UI_DISP_TYPE             = 1100;
       public static final int TSLDM_UI_CONF_TYPE             = 1101;
       public static final int TSLDM_UI_INPUT_TYPE            = 1102;
       public static final int TSLDM_UI_SINGLE_TYPE           = 1103;
       public static final int TSLDM_UI_MULTI_TYPE            = 1104;

    }

    /**
     * Map holding tsldm error to status code
     */
    public static final Map<Integer, Integer> status_map =
        new HashMap<Integer, Integer>( );
    //
    // Alarm related constants
    //
    
    public static final class Alarm {
        public static final String next_alarm = "next_alarm";
        /**
         * AlarmReceiver writes -1L under interrupt_alarm after handling a session or retry alarm,
         * and DMBootReceiver reads it with a default of -1L. In the shown code, -1 means no
         * interrupt alarm is recorded.
         */
        public static final String interrupt_alarm = "interrupt_alarm";
        public static final String interrupt_alarm_ex = "interrupt_alarm_ex";        
        /**
         * The L suffixes keep the multiplication in long arithmetic: 2 × 60 × 60 × 1000 =
         * 7,200,000 ms.
         */
        public static final long  def_intvl = 2L * 60L * 60L * 1000L;    // default interval is every 2 hours    
        public static final int   service_check_intvl = 60;
        /**
         * AlarmReceiver matches these two actions with equals, so an alarm intent must carry
         * exactly this string to be handled.
         */
        public static final String session_alarm_intent = "com.samsung.ANDROID_SESSION_ALARM";
        public static final String dmsession_retry_alarm_intent = "com.samsung.ANDROID_DMSESSION_RETRY_ALARM";
        /**
         * This is 1 × 60 × 1000 = 60,000 ms. AlarmReceiver re-arms the session alarm this far in
         * the future when the service is not yet bound.
         */
        public static final long alarm_offset = 1L * 60L * 1000L;
        /**
         * AlarmReceiver forwards these start and end actions as INTERRUPT_SYSTEM_ALARM_START and
         * INTERRUPT_SYSTEM_ALARM_END, without touching any preference.
         */
        public static final String system_alarm_intent_start = "android.sdm.intent.ALARM_NOTIFICATION_START"; 
        public static final String system_alarm_intent_end = "android.sdm.intent.ALARM_NOTIFICATION_END";
    }

     /** DSA (Device Self Administration )Related Constants **/    
    
    public static final String DSA_INTENT_NAME = "com.sprint.dsa.DSA_ACTIVITY";
    public static final String DSA_INTENT_MIME_TYPE = "vnd.sprint.dsa/vnd.sprint.dsa.main";
    public static final String DSA_INTENT_SOURCE = "com.sprint.dsa.source";
    public static final String DSA_INTENT_URL = "com.sprint.dsa.url";
    public static final String ACTION_HFA_SETUP_WIZARD = "com.android.phone.PERFORM_CDMA_PROVISIONING";
    public static final String ACTION_HFA_SPRINT_EXTENTION = "com.sprint.samsung.OMADMExtension.HFA";
    
    /** DSU( DownStream Updates ) Related Constants **/ 

    /* DSU Timers for Non-Intrusive cycles*/
    public static final int DSU_UPD_HIGH_TIMER = 180; // High Envelope for Update Timer
    public static final int DSU_DLD_HIGH_TIMER = 30; // High Envelope for Download Timer
    public static final int DSU_DLD_LOW_TIMER = 180; // Low Envelope for Download Timer
        
    /**
     * The array is empty, so appActivities.length is 0 and any loop over it runs zero times.
     */
    public static final String[] appActivities = new String[] { 
         
    };

}
