/*
 * Holds the application's shared constants: alarm intent actions and preference keys, timer
 * lengths in milliseconds, UI alert status and type codes, engine error codes, and a table from
 * update status codes to message string resources. AlarmReceiver matches incoming actions against
 * the Alarm strings and stores alarm state under its keys. AlertManager builds its results from
 * the UI alert codes and uses the type values as its dialog ids.
 */
package com.samsung.sdm.logic;

import com.samsung.sdm.R;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    public static final boolean DMAPP_SUPPORT_ONLY_SDM = true;

    /**
     * AlarmReceiver uses these names both to recognise incoming broadcasts and to schedule its
     * retries.
     */
    public static final class Alarm {
        /**
         * Preference keys. AlarmReceiver writes -1 under interrupt_alarm once an alarm is handled,
         * or the absolute trigger time when it starts the session alarm. It keeps the session EX
         * time still left, in milliseconds, under interrupt_alarm_ex.
         */
        public static final String interrupt_alarm = "interrupt_alarm";
        public static final String interrupt_alarm_ex = "interrupt_alarm_ex";

        /**
         * Broadcast actions; an intent action must equal one of these exactly for AlarmReceiver to
         * act on it.
         */
        public static final String defer_alarm_intent = "com.samsung.ANDROID_DEFER_ALARM";
        public static final String dmsession_retry_alarm_intent = "com.samsung.ANDROID_DMSESSION_RETRY_ALARM";
        public static final String session_alarm_intent = "com.samsung.ANDROID_SESSION_ALARM";
        public static final String session_alarm_ex_intent = "com.samsung.ANDROID_SESSION_ALARM_EX";

        /**
         * The start and end actions only forward a message to the state machine; they schedule
         * nothing.
         */
        public static final String system_alarm_intent_start = "android.sdm.intent.ALARM_NOTIFICATION_START";
        public static final String system_alarm_intent_end = "android.sdm.intent.ALARM_NOTIFICATION_END";

        /**
         * 60,000 ms, the delay before AlarmReceiver retries a deferred or session alarm, and also
         * the amount taken off the stored EX time per retry; for example, 150,000 ms left becomes
         * 90,000 after one retry.
         */
        public static final long alarm_offset = 1 * 60 * 1000;
        public static final String next_alarm = "next_alarm";
        /**
         * 7,200,000 ms, which is two hours.
         */
        public static final long def_intvl = 120 * 60 * 1000;
        public static final int service_check_intvl = 60;

    }

    // Preferences
    public static final String PREFS = "APP_DATA";

    /**
     * Preference key names; renaming one strands any value already stored under the old name.
     */
    public static final String PREFS_LAST_CHECK = "LAST_CHECK";
    public static final String PREFS_PREV_STATE = "PREV_STATE";

    public static final String PREFS_INTERRUPT_REASON = "INTERRUPT_REASON";

    public static final String PREF_DOWNLOAD_DEFERRED = "DOWNLOAD_DEFERRED";
    public static final String PREF_DOWNLOAD_STATUS = "DOWNLOAD_STATUS";
    public static final String PREF_DOWNLOAD_STATE = "DOWNLOAD_STATE";
    public static final String PREF_UPDATE_STATE = "UPDATE_STATE";
    public static final String PREF_UPDATE_STATUS = "UPDATE_STATUS";
    public static final String PREF_DEFERRED_UI_MODE = "DEFERRED_UI_MODE";

    public static final String PREF_FUMO_INSTANCE = "FUMO_INSTANCE_ID";

    public static final int SUCCESS = 200;
    public static final int UI_ALERT_MAX_CHARS = 130;

    /**
     * Same value as the 401 entry in status_map, which maps it to the user_rejected string.
     */
    public static final int FUMO_USER_CANCELLED = 401; // user cancel
    /**
     * The 503 entry in status_map maps this code to download_failed_text_01.
     */
    public static final int DOWNLOADING_CANCEL_ERROR_CODE = 503;

    /**
     * AlertManager puts only 200 for accept and 304 for reject into its responses; the other
     * values here are not produced by it.
     */
    public static class tsldm_uialert_stat_t {
        public static final int TSLDM_UI_ACCEPT_STAT = 200;
        public static final int TSLDM_UI_REJECT_STAT = 304;
        public static final int TSLDM_UI_CANCEL_STAT = 214;
        public static final int TSLDM_UI_TIMEOUT_STAT = 408;
        public static final int TSLDM_UI_PREPROCESS_FAIL_STAT = 400;
        public static final int TSLDM_UI_NOSUPPORT_STAT = 406;
    }

    /**
     * Each value equals the matching AlertManager dialog id, so a type can be used directly as an
     * id.
     */
    public static class tsldm_uialert_type_t {
        /* 1100: Display only confirmation */
        public static final int TSLDM_UI_DISP_TYPE = 1100;
        /* 1101: Yes/No confirmation */
        public static final int TSLDM_UI_CONF_TYPE = 1101;
        /* 1102: UI input requiring the value to be returned */
        public static final int TSLDM_UI_INPUT_TYPE = 1102;
        /* 1103: Single choice response request */
        public static final int TSLDM_UI_SINGLE_TYPE = 1103;
        /* 1104: Multi-choice response request */
        public static final int TSLDM_UI_MULTI_TYPE = 1104;
    }

    public static final String AppState = "AppState";
    public static final String AppPrevState = "AppPreviousState";
    public static final String BackupAppState = "BackupAppState";
    public static final String BackupAppPrevState = "BackupAppPreviousState";
    public static final String BackupInitiator = "BackupInitiator";
    public static final String BackupRetries = "BackupRetries";
    public static final String DeferTime = "DeferTime";
    public static final String DD_DATA = "DD_DATA";
    public static final String APP_SVC_DATA = "APP_SVC_DATA";

    public static final String BackupDownloadStatus = "BackupDownloadStatus";
    public static final String BackupDeferState = "BackupDeferState";
    /**
     * Severity values are strings, so compare them with equals, not as numbers.
     */
    public static final String LOW_SEVERITY = "3";
    public static final String HIGH_SEVERITY = "2";

    /**
     * Timer lengths in milliseconds held as int; the largest, SIXTY_MIN_TIMER at 3,600,000, fits
     * well within int range.
     */
    public static final int ONE_MIN_TIMER = 1 * 60 * 1000;
    public static final int THREE_MIN_TIMER = 3 * 60 * 1000;

    public static final String SEVERITY = "Severity";

    public static final String CI_PENDING = "CI_PENDING";

    public static final String SHOW_HIGH_MODE = "SHOW_HIGH_MODE";

    public static final String DownloadTimer = "DownloadTimer";
    public static final String UiAlert = "UiAlert";
    public static final String UpdateTimer = "UpdateTimer";
    public static final String LastUpdateName = "LastUpdateName";
    public static final String NumberofUpdates = "NumberofUpdates";
    public static final String LastUpdateDescription = "LastUpdateDescription";
    public static final String LastUpdateCode = "LastUpdateCode";
    public static final String LastUpdateStatus = "LastUpdateStatus";
    public static final String IsAppStateBackedup = "IsAppStateBackedup";

    public static final String ServiceNotiAction = "ServiceNotiAction";
    public static final String DownloadStartTime = "DownloadStartTime";
    public static final String Retries = "Retries";
    public static final String Initiator = "Initiator";
    public static final String MDN = "MDN";
    public static final String DOWNLOAD_ABANDONED = "DOWNLOAD_ABANDONED";
    public static final String currentSessionUpdateCode = "currentSessionUpdateCode";

    public static final String DldNotifyDate = "DldNotifyDate";
    public static final int DLD_DEFER_MAX_DAYS = 5;
    public static final String isDownloading = "isDownloading";
    public static final String isDeferred = "isDeferred";

    public static final int THIRTY_SEC_TIMER = 30 * 1000;

    public static final String current = "current";
    public static final String total = "total";
    public static final String updateStatusSent = "updateStatusSent";
    public static final String updateStatusUiShown = "updateStatusUiShown";
    public static final String isDownloadCancel = "isDownloadCancel";

    /**
     * Fully qualified activity class names kept as plain strings, so a moved or renamed activity
     * class must be updated here by hand.
     */
    public static final String appActivities[] = {
            "com.samsung.sdm.ui.DownloadAvailable",
            "com.samsung.sdm.ui.DownloadAvailableLow",
            "com.samsung.sdm.ui.UpdateNow",
            "com.samsung.sdm.ui.UpdateNowLow",
            "com.samsung.sdm.ui.SoftwareUpdate",
            "com.samsung.sdm.ui.UIAlertSDM"
    };

    /** Update Timer implementation. constants */
    public static final int SIXTY_MIN_TIMER = 60 * 60 * 1000;
    public static final int DEFAULT_UPDATE_TIME = 9;
    public static final int DSU_UPD_HIGH_TIMER = 180;
    public static final int DSU_DLD_HIGH_TIMER = 30;
    public static final int DSU_DLD_LOW_TIMER = 180;

    /**
     * Engine error codes, running from 0 for no error up to 7.
     */
    public static class tsldm_error_t {
        public static final int TSLDM_ERR_NONE = 0;
        public static final int TSLDM_ERR_INTERNAL = 1;
        public static final int TSLDM_ERR_INSTANCE = 2;
        public static final int TSLDM_ERR_MEMORY = 3;
        public static final int TSLDM_ERR_CLI_AUTH = 4;
        public static final int TSLDM_ERR_SRVR_AUTH = 5;
        public static final int TSLDM_ERR_CONNECT = 6;
        public static final int TSLDM_ERR_ABORT = 7;
    }

    // Maps update status codes to message string resources
    public static final Map<Integer, Integer> status_map = new HashMap<Integer, Integer>();
    static {
        // Filled once when the class loads; a code with no entry, such as 408 or 501, makes get
        // return null.
        status_map.put(200, R.string.update_successful);

        status_map.put(400, R.string.download_failed_text_01);

        status_map.put(401, R.string.user_rejected);

        // Codes 402, 403, 409 and 410 all share update_status_text_03, so the map cannot be
        // inverted to recover a code.
        status_map.put(402, R.string.update_status_text_03);
        status_map.put(403, R.string.update_status_text_03);

        status_map.put(404, R.string.download_failed_text_01);
        status_map.put(405, R.string.download_failed_text_01);
        status_map.put(406, R.string.download_failed_text_01);
        status_map.put(407, R.string.download_failed_text_01);

        status_map.put(409, R.string.update_status_text_03);
        status_map.put(410, R.string.update_status_text_03);

        status_map.put(411, R.string.download_failed_text_01);
        status_map.put(412, R.string.download_failed_text_01);

        status_map.put(500, R.string.download_failed_text_01);
        status_map.put(503, R.string.download_failed_text_01);
    }

}
