/*
 * Holds the process-wide state of a device-management client and ties its screens, receivers and
 * services to a state machine and to a remote DM service bound over AIDL. Service callbacks and
 * system events become StateMessage values, mostly posted through mHandler so the state machine
 * handles them one at a time on the main thread. Flags, status codes and the FUMO task id live in
 * preferences, so they survive a process restart. Alarms, one-minute timers and a home-screen
 * poller let interrupted or deferred work resume later. Start-up work waits for the service
 * binding that onCreate requests.
 */
package com.samsung.sdm.logic;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.common.NetworkConnectivityListener;
import com.samsung.app.util.AppLogger;
import com.samsung.app.util.AppUtils;
import com.samsung.app.util.PrefsMgr;
import com.samsung.app.util.SANStorage;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.SystemEvent.SystemEventDispatcherInterface;
import com.samsung.sdm.logic.SystemEvent.SystemEventObserver;
import com.samsung.sdm.logic.states.MessageData;
import com.samsung.sdm.logic.states.SingletonState;
import com.samsung.sdm.logic.states.SingletonStateMachine;
import com.samsung.sdm.logic.states.State;
import com.samsung.sdm.logic.states.StateAppInterface;
import com.samsung.sdm.logic.states.StateMessage;
import com.samsung.sdm.ui.CustomActivity;
import com.samsung.sdm.ui.CustomDialog;
import com.samsung.sdm.ui.DeferGeneral;
import com.samsung.sdm.ui.DownloadAvailable;
import com.samsung.sdm.ui.DownloadAvailableLow;
import com.samsung.sdm.ui.RestartMsg;
import com.samsung.sdm.ui.SDMHome;
import com.samsung.sdm.ui.SoftwareUpdate;
import com.samsung.sdm.ui.UIAlertSDM;
import com.samsung.sdm.ui.UIAppInterface;
import com.samsung.sdm.ui.UIProgressListener;
import com.samsung.sdm.ui.UpdateNow;
import com.samsung.sdm.ui.UpdateNowLow;
import com.samsung.sdm.ui.UpdateOptions;
import com.samsung.sdm.ui.UpdateStatus;
import com.samsung.syncmlcore.cmn.tslDataStructures.Tsl_san_msg_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_cli_ses_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_ses_opt;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_srvr_ses_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_start_parm_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_ui_alert_res;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_uialert_item_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_uialert_noti_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_uialert_opt_st;
import com.samsung.syncservice.dm.ISyncmlDMService;
import com.samsung.syncservice.dm.ISyncmlServiceDMCallback;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Class responsible for handling global application states.
 * 
 */
public class DMApp extends Application implements UIAppInterface, StateAppInterface
    , ReceiverAppInterface, ServiceAppInterface {

    private static final String LOG_TAG = "DMApp";
    /**
     * Message codes for mHandler. STATE_MSG carries a MessageData for the state machine, and
     * RETRY_MDN_CHECK reruns startUpOperations. The two CONNECTIVITY codes are handed to the
     * NetworkConnectivityListener, chosen by whether LTE or eHRPD is in use.
     * EVENT_CONTINUE_SDM_CONNECTIVITY repeats the mobile network feature request. The numbers only
     * need to differ from each other, which is why 4 and 5 are out of order.
     */
    private static final int STATE_MSG = 1;
    private static final int RETRY_MDN_CHECK = 2;
    private static final int CONNECTIVITY_MOBILE_MMS_MSG = 3;
    private static final int CONNECTIVITY_ADMIN_PDN_MSG = 5;
    private static final int EVENT_CONTINUE_SDM_CONNECTIVITY = 4;
    /**
     * Delay in milliseconds between repeated network feature requests. Each
     * EVENT_CONTINUE_SDM_CONNECTIVITY that succeeds or is still pending re-posts itself after this
     * 30 s wait.
     */
    private static final int SDM_APN_EXTENSION_WAIT = 30000;

    /**
     * Static, so the static getUIAppInterface helpers and every component reach the same instance.
     * mApp is assigned in the constructor, which runs before onCreate and before any activity,
     * receiver or service of the process is created.
     */
    private static SingletonStateMachine mStateMachine = null;
    private static DMApp mApp = null;
    /**
     * The screen and dialog the UI layer registered last. Most show methods do nothing when
     * mCurrentActivity is null. mCurrentDialogId is 0 when no dialog id is known, and
     * showConnecting treats 0 like its own dialog when it dismisses.
     */
    private static CustomActivity mCurrentActivity = null;
    private static CustomDialog mCurrentDialog = null;
    private static int mCurrentDialogId = 0;
    /**
     * Set by a download progress screen. While it is non-null, updateDownloadProgress feeds this
     * listener instead of the current activity.
     */
    private static UIProgressListener mDownloadProgressUI = null;
    /**
     * Who started the current session. loadAppState restores it from the Initiator preference, and
     * setInitiator writes it back. It chooses the session type in startDMSession and the severity
     * in isSeverityLow.
     */
    private static Initiator mInitiator;
    /**
     * At most one polling task is tracked here. The code that stops it nulls the field only when
     * cancel(true) succeeded. Otherwise it sets the task's mCancelled flag, so the loop stops at
     * its next check.
     */
    private static HomeScreenChecker mHomeScreenChecker = null;
    private NetworkConnectivityListener mConnectivityListener;
    /**
     * Null until onServiceConnected delivers the binder. Most service calls in this class are made
     * through it without a null check.
     */
    private ISyncmlDMService mSyncService = null;
    /**
     * FUMO task id from tslfumo_req_dl_cb, mirrored in the FUMO_INSTANCE_ID preference. 0 means no
     * task, and then cleanupFumo and cancelFumoWithErrorCode return early. Pause, resume and
     * cleanup calls all address this id.
     */
    private int mFumoId = 0;
    /**
     * DM session id returned by setupDMSession. 0 means none: startDMSession then sets up a new
     * session, and closeSession and cancelDMSession skip the service call.
     */
    private int mInstanceId;
    /**
     * When nonzero, the UI alert handler sends exactly one response to this session id and then
     * resets it to 0. After that, responses go to mInstanceId.
     */
    private int mFumoDmInstanceId;
    /**
     * Last state and raw error from tsldm_ses_prog_fp, kept as received before the error is
     * shifted.
     */
    private int mSessionState = 0;
    private int mSessionError = 0;
    private boolean mNewUpdate = false;
    /**
     * The intent last passed to showActivity or setPendingIntent. It is recorded even in
     * background mode, when nothing is started. isUpdateStatusOrUpdateStatusInfoForeground reads
     * this field instead of asking the system.
     */
    private Intent mPendingActivityIntent = null;
    private boolean mSyncServiceBound = false;
    /**
     * Reset to false whenever a DM or FUMO session starts; setUserCancel is the only other writer.
     */
    private boolean mUserCancel = false;
    private boolean mUserCancelDld = true;
    private int mFumoPending = 0;
    /**
     * While true, showActivity only records the intent, and error and no-update dialogs are
     * skipped. The home-screen checker and isOperationBlocked clear it once a home screen is on
     * top.
     */
    private boolean mIsInBackgroundMode = false;
    private boolean mIsDownloadAbandoned = false;
    private boolean mDeferredUIMode = false;
    private AlertManager mAlertMgr = null;
    public PrefsMgr mPrefsMgr = null;
    public PrefsMgr mAppSvcPrefsMgr = null;
    /**
     * oneMinTimer is shared by the home-screen, power and UI-alert resume timers. Starting one
     * cancels the previous one, so only the resume requested last can fire. sdmConnectivityTimer
     * is the 90 s give-up timer for a network feature request.
     */
    private AppUtils.CustomTimer oneMinTimer = null;
    private AppUtils.CustomTimer sdmConnectivityTimer = null;
    /**
     * Set by powerOnCheck. Until then the system event dispatcher drops every event, and
     * isOperationBlocked treats the boot check as blocking.
     */
    private boolean mInitialized = false;
    private boolean mBootStart = false;
    /**
     * Lets sendPreparedDataConnectivityStartEvent report the preferred network only once per
     * connection. It is cleared when the listener reports the expected network down or of another
     * type, and by endSDMConnectivity.
     */
    private boolean mPrefDataConnectivity = false;
    /**
     * Wake locks built in onCreate. Each acquire method checks isHeld first. Because a wake lock
     * counts acquires by default, this keeps at most one acquire outstanding, and a single release
     * frees it.
     */
    private PowerManager.WakeLock mPartialWl = null;
    private PowerManager.WakeLock mScreenBrightWl = null;
    private PowerManager.WakeLock mScreenBrightTimeoutWl = null;
    private PowerManager.WakeLock mScreenDimWl = null;
    /**
     * The keyguard lock is switched only on the transitions 0→1 and 1→0 of mKeyGuardDisableCount,
     * so nested disable calls need the same number of enable calls.
     */
    private KeyguardManager.KeyguardLock mKl = null;
    private int mKeyGuardDisableCount = 0;
    /**
     * Seconds passed to restartUIAlert as max_dt. 0 means not set, and then max_dt is left out of
     * the intent.
     */
    private long UIAlertRemainTime = 0;
    private NetworkInitiatorType mNetInitiatorType;

    private SystemEventObserver mSEO;

    ConnectivityManager mConnMgr = null;

    /**
     * Inputs to showDcmoNotifyAlert, which requires notify_user nonzero, status 1 and state from 0
     * to 2 before showing anything.
     */
    private String dcmo_mod_name = "";
    private int dcmo_status = 0;
    private int dcmo_state = 0;
    private int dcmo_notify_user = 0;
    private String dcmo_uri = "";
    private boolean isDcmoPending = false;

    private Tsldm_uialert_noti_st alertSt = new Tsldm_uialert_noti_st(1, "",
        new Tsldm_uialert_opt_st(-1, -1, -1, -1, -1, ""),
        new Tsldm_uialert_item_st(0, new String[] { "" }));

    /**
     * Display copy of the download descriptor, rebuilt from the DD_DATA preferences by loadDDdata
     * on each getDDdata call.
     */
    private DD dd = new DD();
    /**
     * Last download bytes and total reported, kept so a screen opened later can show them.
     * mProgressPrev is the last 10 % step posted to the status bar, so a notification is only
     * reposted when the step changes.
     */
    private int mProgressCurrent = 0;
    private int mProgressTotal = 0;
    private int mProgressPrev = 0;
    private boolean mShowDownloadNotification = false;
    /**
     * Mobile network feature requested from ConnectivityManager. startSDMConnectivity may change
     * it to enableFOTA or to null, where null means the internet PDN is used and no feature is
     * requested. endSDMConnectivity restores the default.
     */
    private String DEFAULT_NETWORK_FEATURE_STR = "enableMMS";
    private String mNetworkTypeFeatureStr = DEFAULT_NETWORK_FEATURE_STR;

    /**
     * Connection to the SyncML DM service.
     */
    private ServiceConnection mSyncserviceConnection = new ServiceConnection() {
        // Binding is asynchronous; this callback is delivered on the main thread after onCreate
        // has returned, so mStateMachine already exists when startUpOperations runs.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLogger.LogI(LOG_TAG, "syncml service : onServiceConnected");
            mSyncService = ISyncmlDMService.Stub.asInterface(service);
            mSyncServiceBound = true;
            try {
                // Registered before startUpOperations, so the callbacks are in place before any
                // start-up work reaches the service.
                mSyncService.registerDMCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            startUpOperations();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service counts as a crash. appMasterReset wipes session state and most
            // preferences, and calling hangedTimer.onFinish directly finishes the current screen
            // and exits the process without waiting for the countdown.
            AppLogger.LogI(LOG_TAG, "onServiceDisconnected : syncml Service crashed.");
            mSyncServiceBound = false;
            appMasterReset();
            hangedTimer.onFinish();
        }
    };

    /**
     * Posts INTERRUPT_RETRY_TIMER_EXPIRED to the state machine when a CustomTimer built with this
     * callback fires.
     */
    private AppUtils.CustomTimerCallback mRetryTimerCallback = new AppUtils.CustomTimerCallback() {
        @Override
        public void onCallback() {
            sendMessage(StateMessage.INTERRUPT_RETRY_TIMER_EXPIRED);
        }
    };

    /**
     * Registers this instance as the global application object.
     */
    public DMApp() {
        // The platform constructs the Application before any other component of the process.
        // Setting mApp here lets the static getters return this object even to code that runs
        // before onCreate completes.
        AppLogger.LogM(LOG_TAG, "Constructor()");
        mApp = this;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate() {
        // Order matters. The preference managers come first because loadAppState reads them.
        // APP_SVC_DATA is opened in the service package's context, which getServiceContext returns
        // as null when that package is missing. The bind only requests the service, and
        // startUpOperations follows later from onServiceConnected. The partial wake lock is
        // acquired here and released by startSanService, or by isSanPending when nothing is
        // pending. The state machine is built last, after the initiator and FUMO id have been
        // restored.
        AppLogger.LogM(LOG_TAG, "onCreate...... ");
        mPrefsMgr = new PrefsMgr(this, "APP_DATA", Context.MODE_PRIVATE);
        mAppSvcPrefsMgr = new PrefsMgr(getServiceContext(), "APP_SVC_DATA", Context.MODE_PRIVATE);
        if (mSyncService == null) {
            bindService(new Intent(ISyncmlDMService.class.getName()).setPackage("com.samsung.syncservice"), mSyncserviceConnection,
                Context.BIND_AUTO_CREATE);
        }
        setDebugLevel();
        AppUtils.setContext(this);

        mSEO = new SystemEventObserver(this);
        mSEO.registerEventListener(mSysEvtDispatcher);
        mSEO.register();

        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        mKl = keyguardManager.newKeyguardLock("SDM_KGL");

        mScreenBrightWl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "SDM_ScreenBright_WakeLock");

        mScreenBrightTimeoutWl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "SDM_ScreenBrightTimeout_WakeLock");

        mScreenDimWl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "SDM_ScreenDim_WakeLock");
        mPartialWl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, "SDM_Partial_WakeLock");

        mPartialWl.acquire();
        loadAppState();

        mStateMachine = SingletonStateMachine.initilialize(mApp);
    }

    /** {@inheritDoc} */
    @Override
    public void onTerminate() {
        // The platform normally does not call onTerminate on real devices, so none of this cleanup
        // can be relied on. enableKeyguard lowers the disable count by one, so the keyguard comes
        // back here only if exactly one disable is outstanding: a count of 1 becomes 0 and
        // re-enables it, while 2 becomes 1 and leaves it off.
        AppLogger.LogM(LOG_TAG, "onTerminate....... ");
        if (mSyncService != null) {
            unbindService(mSyncserviceConnection);
            mSyncService = null;
            mSyncServiceBound = false;
            mSyncserviceConnection = null;
        }

        mSEO.unregisterEventListener(mSysEvtDispatcher);
        mSEO.unregister();
        enableKeyguard();
        releaseScreenDimWakeLock();
        releaseScreenBrightWakeLock();
        releaseAppPartialWakeLock();
        endSDMConnectivity();
    }

    /**
     * Gets the DMApp instance from the activity class.
     * @param act - Activity object
     * @return UIAppInterface instance.
     */
    public static UIAppInterface getUIAppInterface(CustomActivity act) {
        // Registering an activity makes it the target of later dialogs and progress updates. It
        // also forgets the previous screen's dialog, setting the dialog id to 0 until
        // setCustomDialogId is called again.
        AppLogger.LogI(LOG_TAG, "getUIAppInterface()");
        mCurrentActivity = act;
        mCurrentDialog = null;
        mCurrentDialogId = 0;
        return mApp;
    }

    /**
     * Gets the DMApp instance from the activity class.
     * @param dialog - Dialog object
     * @return UIAppInterface instance.
     */
    public static UIAppInterface getUIAppInterface(CustomDialog dialog) {
        // Keeps the current activity and id; only the dialog reference changes.
        // onConfigurationChanged and showLowPower then act on this dialog.
        AppLogger.LogI(LOG_TAG, "getUIAppInterface():Dialog");
        mCurrentDialog = dialog;
        return mApp;
    }

    /**
     * Sets the dialog id to the corresponding dialog id.
     * @param dialogId - Dialog id
     */
    public static void setCustomDialogId(int dialogId) {
        mCurrentDialogId = dialogId;
    }

    /**
     * Gets the DMApp instance from the broadcast receiver class.
     * @param br - Receiver object
     * @return ReceiverAppInterface instance.
     */
    public static ReceiverAppInterface getReceiverAppInterface(BroadcastReceiver br) {
        AppLogger.LogI(LOG_TAG, "getReceiverAppInterface()");
        return mApp;
    }

    /**
     * Gets the DMApp instance from the service class.
     * @param svc - Service object
     * @return ServiceAppInterface instance.
     */
    public static ServiceAppInterface getServiceAppInterface(Service svc) {
        AppLogger.LogI(LOG_TAG, "getInstance()");
        return mApp;
    }

    /**
     * Gets the context of the SyncML service package.
     */
    private Context getServiceContext() {
        // CONTEXT_IGNORE_SECURITY lets this app open the service package's context, so the
        // APP_SVC_DATA preferences are kept in that package's data. When the package is not
        // installed, the error is logged and null is returned.
        Context ctx = null;
        try {
            ctx = createPackageContext("com.samsung.syncservice", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.LogE(LOG_TAG, e.toString());
        }
        return ctx;
    }

    /**
     * Loads the DD(Download Descriptor) data.
     */
    public void loadDDdata() {
        // Rebuilds the displayable descriptor saved by tslfumo_req_dd_cb. CRLF is replaced before
        // lone CR; in the other order one CRLF would become two line breaks. The size uses the
        // largest unit whose integer quotient is nonzero. For example, 3,500,000 bytes gives
        // 3500000/1048576 = 3, so "3.3 MB". 5,000 bytes gives 5000/1024 = 4, so ceil(4.88) = "5
        // KB". 500 gives "500 B". An exception is logged and leaves dd partly updated.
        AppLogger.LogI(LOG_TAG, "loadDDdata....");
        try {
            SharedPreferences sp = getSharedPreferences("DD_DATA", Context.MODE_PRIVATE);
            dd.name = sp.getString("name", "");
            dd.desc = sp.getString("desc", "");
            dd.desc = dd.desc.replaceAll("\r\n", "\n");
            dd.desc = dd.desc.replaceAll("\r", "\n");
            dd.vendor = sp.getString("vendor", "");
            int size = sp.getInt("size", 0);
            float f = size;
            NumberFormat nf = new DecimalFormat("####.#");
            if (size / 1048576 != 0) {
                dd.size = nf.format(f / 1048576.0F) + " MB";
            } else if (size / 1024 != 0) {
                int i = (int)Math.ceil(f / 1024.0F);
                dd.size = i + " KB";
            } else {
                dd.size = nf.format(f) + " B";
            }

            dd.upd_time = AppUtils.extractUpdTime(sp.getString("install_param", ""));
        } catch (Exception e) {
            AppLogger.LogI(LOG_TAG, e.toString());
        }
    }

    /**
     * Loads the Global Application Data from the app preferences.
     */
    public void loadAppState() {
        // Initiator.valueOf throws for a stored name that is not an enum constant; the default is
        // NONE's own name. mFumoId is restored so a FUMO task started before a process restart can
        // still be paused, resumed or cleaned up.
        AppLogger.LogI(LOG_TAG, "loadAppState()");
        String initiator = mPrefsMgr.getPrefs("Initiator", "" + Initiator.NONE.toString());
        mInitiator = Initiator.valueOf(initiator);
        mFumoId = getFumoInstanceId();
        AppLogger.LogI(LOG_TAG, "loadAppState() : mFumoId = " + mFumoId);
        AppLogger.LogI(LOG_TAG, "loadAppState() : mInitiator = " + mInitiator);
    }

    /**
     * Gets the Application Current State.
     */
    public State getAppState() {
        return mStateMachine.getState();
    }

    /**
     * Tells whether an incoming system event ends the interrupt stored in DOWNLOAD_STATUS. For
     * example, status INTERRUPT_VOICE_CALL_START with message INTERRUPT_VOICE_CALL_END gives true,
     * but with INTERRUPT_DATA_CONNECTED it gives false. No stored status, an emergency-mode end,
     * or a status that is not listed below gives true.
     */
    private boolean isNeedtoConsumeSystemEvent(StateMessage msg) {
        boolean consume = true;
        boolean ret = false;
        StateMessage state = getStatus();
        if (state == null) {
            AppLogger.LogI(LOG_TAG, "isNeedtoConsumeSystemEvent: state is null");
            return consume;
        }

        if (msg == StateMessage.INTERRUPT_EMERGENCY_MODE_END) {
            return consume;
        }
        switch (state) {
            case INTERRUPT_PHONE_NOTIN_HOMESCREEN:
                if (msg == StateMessage.INTERRUPT_PHONE_IN_HOMESCREEN) {
                    ret = true;
                }
                break;

            case INTERRUPT_DATA_NOT_CONNECTED:
                if (msg == StateMessage.INTERRUPT_DATA_CONNECTED) {
                    ret = true;
                }
                break;

            case INTERRUPT_VOICE_CALL_START:
            case INTERRUPT_VOICE_CALL_RINGING:
                if ((msg == StateMessage.INTERRUPT_VOICE_CALL_END)
                    || (msg == StateMessage.INTERRUPT_VOICE_CALL_RINGING_END)) {
                    ret = true;
                }
                break;

            case INTERRUPT_SYSTEM_ALARM_START:
                if (msg == StateMessage.INTERRUPT_SYSTEM_ALARM_END) {
                    ret = true;
                }
                break;

            case INTERRUPT_PHONE_ENTER_ROAMING:
                if (msg == StateMessage.INTERRUPT_PHONE_LEAVE_ROAMING) {
                    ret = true;
                }
                break;

            case INTERRUPT_EMERGENCY_MODE_START:
                if (msg == StateMessage.INTERRUPT_EMERGENCY_MODE_END) {
                    ret = true;
                }
                break;
            case INTERRUPT_BATTERY_LOW:
                if ((msg == StateMessage.INTERRUPT_BATTERY_CHARGING_START)
                    || (msg == StateMessage.INTERRUPT_BATTERY_HIGH)) {
                    ret = true;
                }
                break;
            default:
                ret = true;
                break;
        }
        consume = ret;
        return consume;
    }

    /**
     * The received system events are propagated to the state machine
     * and processed accordingly
     */
    final SystemEventDispatcherInterface mSysEvtDispatcher = new SystemEventDispatcherInterface() {
        /** {@inheritDoc} */
        @Override
        public void dispatchEventStart(int interruptCode) {
            // Events that arrive before powerOnCheck marks the app initialized are dropped,
            // because the state machine has not yet done its power-on handling. The start side
            // does not map Wi-Fi or the voice-call-ringing end; those arrive only through
            // dispatchEventEnd.
            if (mInitialized == false) {
                AppLogger.LogI(LOG_TAG, "SDM not initialized. Ignored interrupt events");
                return;
            }
            switch (interruptCode) {
                case SystemEventObserver.EVENT_VOICE_CALL:
                    sendMessage(StateMessage.INTERRUPT_VOICE_CALL_START);
                    break;
                case SystemEventObserver.EVENT_VOICE_CALL_RINGING:
                    sendMessage(StateMessage.INTERRUPT_VOICE_CALL_RINGING);
                    break;
                case SystemEventObserver.EVENT_DATA_CONNECTIVITY:
                    sendMessage(StateMessage.INTERRUPT_DATA_NOT_CONNECTED);
                    break;
                case SystemEventObserver.EVENT_ROAMING:
                    sendMessage(StateMessage.INTERRUPT_PHONE_ENTER_ROAMING);
                    break;
                case SystemEventObserver.EVENT_BATTERY_CHARGING:
                    sendMessage(StateMessage.INTERRUPT_BATTERY_CHARGING_START);
                    break;
                case SystemEventObserver.EVENT_EMERGENCY_MODE:
                    sendMessage(StateMessage.INTERRUPT_EMERGENCY_MODE_START);
                    break;

                default:
                    break;
            }
        }

        /** {@inheritDoc} */
        @Override
        public void dispatchEventEnd(int interruptCode) {

            // Same guard as dispatchEventStart. Each end code is posted as the StateMessage that
            // clears the matching start interrupt, which isNeedtoConsumeSystemEvent pairs up.
            if (mInitialized == false) {
                AppLogger.LogI(LOG_TAG, "SDM not initialized. Ignored interrupt events");
                return;
            }

            switch (interruptCode) {
                case SystemEventObserver.EVENT_VOICE_CALL:
                    sendMessage(StateMessage.INTERRUPT_VOICE_CALL_END);
                    break;

                case SystemEventObserver.EVENT_VOICE_CALL_RINGING:
                    sendMessage(StateMessage.INTERRUPT_VOICE_CALL_RINGING_END);
                    break;
                case SystemEventObserver.EVENT_DATA_CONNECTIVITY:
                    sendMessage(StateMessage.INTERRUPT_DATA_CONNECTED);
                    break;

                case SystemEventObserver.EVENT_ROAMING:
                    sendMessage(StateMessage.INTERRUPT_PHONE_LEAVE_ROAMING);
                    break;

                case SystemEventObserver.EVENT_BATTERY_CHARGING:
                    sendMessage(StateMessage.INTERRUPT_BATTERY_CHARGING_END);
                    break;
                case SystemEventObserver.EVENT_EMERGENCY_MODE:
                    sendMessage(StateMessage.INTERRUPT_EMERGENCY_MODE_END);
                    break;
                // Wi-Fi is mapped only on the end side. A Wi-Fi start is ignored.
                case SystemEventObserver.EVENT_WIFI_NETWORK:
                    sendMessage(StateMessage.INTERRUPT_PHONE_LEAVE_WIFI);
                    break;
                default:
                    break;
            }
            return;
        }
    };

    /**
     * Clears mPrefDataConnectivity so the next start event can be reported again. The message is
     * passed straight to the state machine on the caller's thread instead of being queued.
     */
    private void sendPreparedDataConnectivityEndEvent() {
        mPrefDataConnectivity = false;
        StateMessage stMsg = StateMessage.INTERRUPT_PREFERED_NW_READY;
        MessageData data = new MessageData(stMsg);
        mStateMachine.handleMessage(mApp, data);
        AppLogger.LogD(LOG_TAG, "post INTERRUPT_PREFERED_NW_NOTREADY evt");
    }

    /**
     * sendPreparedDataConnectivityStartEvent
     */
    private void sendPreparedDataConnectivityStartEvent() {
        // The flag makes this run once per connection, even though both the listener and the
        // repeating EVENT_CONTINUE_SDM_CONNECTIVITY call it. After telling the state machine
        // directly, it schedules EVENT_CONTINUE_SDM_CONNECTIVITY in 30 s. That message requests
        // the feature again and keeps re-posting itself until endSDMConnectivity removes it.
        AppLogger.LogI(LOG_TAG, "sendPreparedDataConnectivityStartEvent()  called");
        if (mPrefDataConnectivity == false) {
            AppLogger.LogD(LOG_TAG, "post INTERRUPT_PREFERED_NW_READY evt ");
            mPrefDataConnectivity = true;
            StateMessage stMsg = StateMessage.INTERRUPT_PREFERED_NW_READY;
            MessageData data = new MessageData(stMsg);
            mStateMachine.handleMessage(mApp, data);

            mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_CONTINUE_SDM_CONNECTIVITY), SDM_APN_EXTENSION_WAIT);

        }
    }

    /**
     * Checks the power on state and sets init state.
     * 
     */
    public void startUpOperations() {
        // The && order matters: with the service unbound, powerOnCheck is never called and
        // mInitialized stays false, so system events keep being dropped. When power-on handling
        // returns false, the SAN service is started, which also releases the partial wake lock
        // taken in onCreate.
        AppLogger.LogI(LOG_TAG, "startUpOperations() ");
        if ((mSyncServiceBound == true) && (powerOnCheck() == false)) {
            startSanService(); // Start Following POWER On Boot complete
        }
    }

    /**
     * Cleans up global states after failed FUMO session.
     */
    public void cleanupFumo() {
        // The UI flags and interrupt_alarm are reset even when no task exists. The id is cleared,
        // in memory and in preferences, only after the service call returns without
        // RemoteException; on that exception both keep the old id. With no service bound, the id
        // is cleared without telling the service.
        AppLogger.LogI(LOG_TAG, "cleanupFumo() " + mFumoId);

        setDeferredUiMode(false);
        setShowUpdateHigh(false);

        mPrefsMgr.setPrefs("interrupt_alarm", -1L);
        if (mFumoId == 0) {
            return;
        }
        try {
            if (mSyncService != null) {
                mSyncService.tslfumoCleanup(mFumoId);
            }
            mFumoId = 0;
            setFumoInstanceId(mFumoId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleans up global states after session error.
     * @param code error message id
     */
    public void cancelFumoWithErrorCode(int code) {
        // Unlike cleanupFumo, this leaves mFumoId and interrupt_alarm as they are;
        // tslfumo_notify_complete_cb is the place in this class that clears the id. Only the
        // deferred-UI and high-severity flags are reset before the service is asked to end the
        // task with the code.
        AppLogger.LogI(LOG_TAG, "cancelFumoWithErrorCode() " + mFumoId);
        AppLogger.LogI(LOG_TAG, "cancelFumoWithErrorCode() " + code);
        setDeferredUiMode(false);
        setShowUpdateHigh(false);
        if (mFumoId == 0) {
            return;
        }
        if (mStateMachine.getServiceNotiAction(mApp) != SingletonStateMachine.NOTIFY_SERVICE_REJECT_PENDING) {
            if (mStateMachine.getServiceNotiAction(mApp) == SingletonStateMachine.NOTIFY_SERVICE_REJECT_PENDING_WITH_CODE) {
            }
        }
        try {
            mSyncService.tslfumoCancelTaskWithErrorCode(mFumoId, code);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the retry alarm for defer operations.
     * @param t - interval
     * @param i - Intent. Intent for which alarm should be set.
     */
    public void setAlarm(long t, Intent i) {
        // requestCode 0 with FLAG_UPDATE_CURRENT means intents equal under Intent.filterEquals
        // share one PendingIntent, so a new call for the same action replaces the earlier alarm
        // instead of adding one. RTC_WAKEUP takes wall-clock time: t = 3,600,000 at time T fires
        // at T + 3,600,000 ms, and that absolute value is stored in next_alarm. The mobile network
        // feature is released while waiting.
        AppLogger.LogI(LOG_TAG, "setAlarm()" + i);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
            PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + t, pi);
        mPrefsMgr.setPrefs("next_alarm", System.currentTimeMillis() + t);
        endSDMConnectivity();
    }

    /**
     * Removes the previously set alarm for the specified intent.
     * @param i - Intent whose alarm should be removed.
     */
    public void removeAlarm(Intent i) {
        // Builds a PendingIntent equal to the one from setAlarm, so AlarmManager.cancel matches
        // it. Extras are not part of that match, so a fresh intent with the same action is enough.
        // next_alarm is set to -1, the value this class writes for no alarm.
        AppLogger.LogI(LOG_TAG, "removeAlarm()" + i);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
            PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        mPrefsMgr.setPrefs("next_alarm", -1L);
    }

    /**
     * Set up the defer alarm.
     * @param t online defer time
     */
    public void setDeferAlarm(long t) {
        // Same scheduling as setAlarm with a fixed action. Both write next_alarm, so the stored
        // time is whichever of them ran last.
        Intent i = new Intent("com.samsung.ANDROID_DEFER_ALARM");
        AppLogger.LogI(LOG_TAG, "setDeferAlarm():intent: " + i + " interval:" + t);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
            PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + t, pi);
        mPrefsMgr.setPrefs("next_alarm", System.currentTimeMillis() + t);
        endSDMConnectivity();
    }

    /**
     * Cancel Online Device Mgt defer alarm.
     */
    public void cancelDeferAlarm() {
        // Besides the alarm, stops the one-minute timer and the home-screen checker. Either of
        // them would otherwise post a resume message or INTERRUPT_PHONE_IN_HOMESCREEN later on.
        AppLogger.LogI(LOG_TAG, "cancelDeferAlarm()");
        Intent i = new Intent("com.samsung.ANDROID_DEFER_ALARM");
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
            PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        mPrefsMgr.setPrefs("next_alarm", -1L);
        if (oneMinTimer != null) {
            oneMinTimer.customCancel();
            oneMinTimer = null;
        }
        if (mHomeScreenChecker != null) {
            // cancel(true) interrupts the checker's sleep. It returns false for a task that has
            // already finished, in which case the object is kept and only its mCancelled flag is
            // set.
            mHomeScreenChecker.cancel(true);
            if (mHomeScreenChecker.isCancelled() == true) {
                mHomeScreenChecker = null;
            } else {
                mHomeScreenChecker.mCancelled = true;
            }
        }
    }

    /**
     * Re-shows the update prompt while the phone stays on the home screen.
     */
    private class ActivityShownChecker extends AsyncTask<Class, Void, Void> {

        /**
         * Polls every 5 s in the background while a home app is the top task. For UpdateNow and
         * UpdateNowLow it re-shows the update prompt each round, and for any other class it only
         * waits. It ends as soon as something other than a home app is on top.
         */
        @Override
        protected Void doInBackground(Class... cls) {
            AppLogger.LogI(LOG_TAG, "ActivityShownChecker:doInBackground() " + cls[0].getName());
            Class c = cls[0];
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            while (checkHomeScreen()) {
                AppLogger.LogI(LOG_TAG, "ActivityShownChecker:HomeScreen");
                if (c == UpdateNow.class || c == UpdateNowLow.class) {
                    showUpdatePrompt();
                }
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppLogger.LogI(LOG_TAG, "ActivityShownChecker:ACTIVITY SHOWN");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AppLogger.LogI(LOG_TAG, "ActivityShownChecker:onPostExecute() ");

        }

    };

    public void killActivityShownChecker() {
    }

    /**
     * Checks whether the update severity is low.
     */
    public boolean isSeverityLow() {
        // CLIENT always gives high severity and USER always gives low. For any other initiator the
        // Severity preference stored by tslfumo_severity decides. Only the exact string "3" counts
        // as low, so a missing or different value counts as high.
        boolean ret = false;
        if (mInitiator == Initiator.CLIENT) {
            ret = false;
        } else if (mInitiator == Initiator.USER) {
            ret = true;
        } else if (mPrefsMgr.getPrefs("Severity", "").equals("3")) {
            ret = true;
        } else {
            ret = false;
        }
        AppLogger.LogI(LOG_TAG, "isSeverityLow():" + mPrefsMgr.getPrefs("Severity", ""));
        AppLogger.LogI(LOG_TAG, "isSeverityLow() : initiator " + mInitiator + "ret:" + ret);
        return ret;
    }

    /**
     * Sets the message in the global queue.
     * @param msgData - MessageData
     */
    public void sendMessage(MessageData msgData) {
        // Queued on mHandler, so the state machine handles the message on the main thread after
        // any message already waiting. The binder-thread callbacks in mCallback use this to move
        // their work onto that thread.
        AppLogger.LogI(LOG_TAG, "sendMessage : " + msgData.msg);
        mHandler.sendMessage(mHandler.obtainMessage(STATE_MSG, msgData));
    }

    /**
     * Puts the message at the front of the global queue.
     */
    public void sendPriorityMessage(StateMessage msg) {
        // Goes ahead of everything already queued. Two priority messages sent back to back are
        // therefore handled in reverse order, the later one first.
        AppLogger.LogI(LOG_TAG, "sendPriorityMessage : " + msg);
        MessageData data = new MessageData(msg);
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(STATE_MSG, data));
    }

    /**
     * When the service is not bound, this starts a rebind and returns false at once. The outcome
     * arrives later through onServiceConnected, so a caller has to ask again.
     */
    public boolean isServiceBound() {
        AppLogger.LogI(LOG_TAG, "isServiceBound : " + mSyncServiceBound);
        boolean bound = false;

        if (mSyncServiceBound == false) {
            reconnectSyncmlService();
        } else {
            bound = mSyncServiceBound;
        }
        return bound;
    }

    /**
     * Binds only while no binder has been received, so repeated calls do not bind the same
     * connection twice.
     */
    public void reconnectSyncmlService() {
        AppLogger.LogD(LOG_TAG, "reconnectSyncmlService");
        if (mSyncService == null) {
            bindService(new Intent(ISyncmlDMService.class.getName()).setPackage("com.samsung.syncservice"), mSyncserviceConnection,
                Context.BIND_AUTO_CREATE);
        }
    }

    /** 
     * Is DM session active or not 
     */
    public boolean isSessionActive() {
        // Inverts the service's isOkToStart. With no service bound, or on RemoteException, it
        // reports false, meaning no other session is active.
        boolean isSessionActive = false;
        try {
            if (mSyncService != null) {
                if (mSyncService.isOkToStart() == false) {
                    isSessionActive = true;
                } else {
                    isSessionActive = false;
                }
            }
        } catch (RemoteException e) {
            AppLogger.LogE(LOG_TAG, e.getMessage());
        }
        AppLogger.LogI(LOG_TAG, "isSessionActive : " + isSessionActive);
        return isSessionActive;
    }

    /**
     * Sets the Initiator.
     * @param init - Initiator Type
     */
    public void setInitiator(Initiator init) {
        // Stored by enum name so loadAppState can rebuild it with valueOf after a restart.
        AppLogger.LogI(LOG_TAG, "setInitiator : Initiator = " + init);
        mInitiator = init;
        mPrefsMgr.setPrefs("Initiator", init.toString());
    }

    /**
     * Gets the Initiator.
     * @return Initiator Type
     */
    public Initiator getInitiator() {
        AppLogger.LogI(LOG_TAG, "getInitiator : Initiator = " + mInitiator);
        return mInitiator;
    }

    /**
     * Shows the Toast with given message.
     * @param msg - Message string
     */
    public void showToast(String msg) {
        // Prefixes every message with the generic header string resource and shows it for
        // Toast.LENGTH_LONG.
        String hdr = getString(R.string.ss_generic_header);
        Toast toast = Toast.makeText(this, hdr + msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Exits the Application by exiting the process.
     */
    public void shutdownApp() {
        // Ends the whole process. In-memory state is gone, and only what is persisted, such as
        // preferences and scheduled alarms, remains for the next start.
        AppLogger.LogI(LOG_TAG, "shutdownApp!!!");
        System.exit(0);
    }

    /**
     * Starts the DM Session.
     * @return true if dm session successfully created.
     */
    public boolean startDMSession() {
        // Network sessions go through startNIASSession, which sets up a new service session every
        // time, and return false when no SAN message is stored. Client and user sessions reuse
        // mInstanceId when it is nonzero. For those, true is returned even if a RemoteException
        // stops the setup partway. The partial wake lock is taken first so the device stays awake
        // during setup.
        AppLogger.LogD(LOG_TAG, "startDMSession");
        mUserCancel = false;
        boolean ret = false;
        acquireAppPartialWakeLock();
        // For a NETWORK initiator, the next stored SAN message is read. With none stored,
        // this returns false and no session starts.
        if (mInitiator == Initiator.NETWORK) {
            mNetInitiatorType = NetworkInitiatorType.SAN;
            if (mNetInitiatorType == NetworkInitiatorType.SAN) {
                Tsl_san_msg_st san = (Tsl_san_msg_st)SANStorage.next_msg(DMApp.this, SANStorage.sanMsgType);
                if (san != null) {
                    ret = startNIASSession(san);
                }
            }
            return ret;
        } else {
            ret = true;
            try {
                if (mInstanceId == 0) {
                    Tsldm_ses_opt opt = new Tsldm_ses_opt();
                    opt.enc = 1;
                    AppLogger.LogI(LOG_TAG, "opt.enc" + opt.enc);
                    AppLogger.LogI(LOG_TAG, "opt.ver" + opt.ver);
                    AppLogger.LogI(LOG_TAG, "opt.max_msg_sz" + opt.max_msg_sz);
                    AppLogger.LogI(LOG_TAG, "opt.max_obj_sz" + opt.max_obj_sz);
                    TelephonyManager systemService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                    opt.disp_name = mSyncService.getDeviceId();
                    mInstanceId = mSyncService.setupDMSession(opt);
                }
                mSyncService.registerDMCallback(mCallback);

                String server_id = mSyncService.getActiveAccountServerId();

                if (server_id == null) {
                    AppLogger.LogE(LOG_TAG, "get server id from service failed. Assign defalut id");
                    server_id = "Scts";
                }
                AppLogger.LogI(LOG_TAG, "server_id" + server_id);
                Tsldm_cli_ses_st cli = new Tsldm_cli_ses_st(server_id);
                // The alert type tells the server whether the device or the user asked for the
                // check. For other initiators the type keeps whatever Tsldm_cli_ses_st sets by
                // default.
                if (mInitiator == Initiator.CLIENT) {
                    cli.galerts.alert[0].type = "org.openmobilealliance.dm.firmwareupdate.devicerequest";
                } else if (mInitiator == Initiator.USER) {
                    cli.galerts.alert[0].type = "org.openmobilealliance.dm.firmwareupdate.userrequest";
                }
                // 1201: client initiated session
                mSyncService.startDMSession(mInstanceId, new Tsldm_start_parm_st(1201, cli));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Sets up a new service session, stores its id in mInstanceId and starts it with the session
     * id carried in the SAN. The result is true even when a RemoteException stops the setup.
     */
    private boolean startNIASSession(Tsl_san_msg_st san) {
        AppLogger.LogD(LOG_TAG, "startNIASSession");
        mUserCancel = false;
        boolean ret = true;
        try {
            Tsldm_ses_opt opt = new Tsldm_ses_opt();
            opt.enc = 1;
            AppLogger.LogI(LOG_TAG, "opt.enc" + opt.enc);
            AppLogger.LogI(LOG_TAG, "opt.ver" + opt.ver);
            AppLogger.LogI(LOG_TAG, "opt.max_msg_sz" + opt.max_msg_sz);
            AppLogger.LogI(LOG_TAG, "opt.max_obj_sz" + opt.max_obj_sz);
            mInstanceId = mSyncService.setupDMSession(opt);
            mSyncService.registerDMCallback(mCallback);
            String server_id = mSyncService.getActiveAccountServerId();

            if (server_id == null) {
                AppLogger.LogE(LOG_TAG, "get server id from service failed. Assign defalut id");
                server_id = "Scts";
            }
            AppLogger.LogI(LOG_TAG, "san.session_id" + san.session_id);
            Tsldm_srvr_ses_st nia = new Tsldm_srvr_ses_st(san.session_id, server_id);
            // 1200: server initiated session
            mSyncService.startDMSession(mInstanceId, new Tsldm_start_parm_st(1200, nia));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Cancels the DM Session.
     */
    public void cancelDMSession() {
        // Asks the service to stop with 0 as the second argument. mInstanceId is not cleared here;
        // closeSession is what resets it.
        AppLogger.LogI(LOG_TAG, "cancelDMSession.... = " + mInstanceId);
        // Cancel active DM session
        if (mSyncService == null) {
            return;
        }
        try {
            if (mInstanceId != 0) {
                mSyncService.stopDMSession(mInstanceId, 0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set Retry Timer
     * @param t - Duration interval
     */
    public void setRetryTimer(long t) {
        // A separate action from the session and defer alarms, so each can be set or cancelled on
        // its own. The end time goes to interrupt_alarm, which setInterruptTimer and
        // setExInterruptTimer also write.
        AppLogger.LogI(LOG_TAG, "setRetryTimer.... = " + t);

        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(
            "com.samsung.ANDROID_DMSESSION_RETRY_ALARM"),
            PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + t, pi);
        mPrefsMgr.setPrefs("interrupt_alarm", System.currentTimeMillis() + t);
        endSDMConnectivity();
    }

    /**
     * Cancels the Retry Timer.
     */
    public void cancelRetryTimer() {
        // Stops the same one-minute timer and home-screen checker as cancelDeferAlarm before
        // removing the retry alarm.
        AppLogger.LogD(LOG_TAG, "cancelRetryTimer()");
        if (oneMinTimer != null) {
            oneMinTimer.customCancel();
            oneMinTimer = null;
        }
        if (mHomeScreenChecker != null) {
            mHomeScreenChecker.cancel(true);
            if (mHomeScreenChecker.isCancelled() == true) {
                mHomeScreenChecker = null;
            } else {
                mHomeScreenChecker.mCancelled = true;
            }
        }
        // removeAlarm also writes -1 to next_alarm; the defer time is kept in DeferTime.
        removeAlarm(new Intent("com.samsung.ANDROID_DMSESSION_RETRY_ALARM"));
        mApp.getPrefsManager().setPrefs("interrupt_alarm", -1L);
    }

    /**
     * Sets the 60 Sec timer if no home screen detected.
     */
    public void oneMinPlusHomeScreenCheck() {
        // Restarts the wait. The old timer is cancelled and the checker stopped. After
        // Constants.ONE_MIN_TIMER ms, ticking every 1000 ms, ResumeSessionCheck decides whether
        // INTERRUPT_CHECKS_DONE gets posted. The partial wake lock keeps the CPU running so the
        // timer can fire.
        AppLogger.LogD(LOG_TAG, "oneMinPlusHomeScreenCheck()");
        if (oneMinTimer != null) {
            oneMinTimer.customCancel();
        }
        if (mHomeScreenChecker != null) {
            mHomeScreenChecker.cancel(true);
            if (mHomeScreenChecker.isCancelled() == true) {
                mHomeScreenChecker = null;
            } else {
                mHomeScreenChecker.mCancelled = true;
            }
        }

        acquireAppPartialWakeLock();
        oneMinTimer = new AppUtils.CustomTimer(Constants.ONE_MIN_TIMER, 1000, new AppUtils.CustomTimerCallback() {
            @Override
            public void onCallback() {
                ResumeSessionCheck(StateMessage.INTERRUPT_CHECKS_DONE);
            }
        }).customStart();
    };

    /**
     * Is one min timer is running
     */
    public boolean isTimerRunning() {
        // False when no timer was ever started or the last one was cleared.
        AppLogger.LogD(LOG_TAG, "isTimerRunning()");
        return (oneMinTimer != null) ? oneMinTimer.isRunning() : false;
    };

    /**
     * Sets a Home Screen Checker.
     */
    public void homeScreenCheck() {
        // Starts at most one poller, which posts INTERRUPT_PHONE_IN_HOMESCREEN once a home app is
        // on top.
        AppLogger.LogD(LOG_TAG, "homeScreenCheck()");
        if (mHomeScreenChecker == null) {
            mHomeScreenChecker = new HomeScreenChecker();
        }

        // An AsyncTask can execute only once, so a finished or cancelled checker is replaced. A
        // running one is left alone, keeping a single poller.
        if (mHomeScreenChecker.getStatus() == AsyncTask.Status.FINISHED || mHomeScreenChecker.isCancelled()) {
            mHomeScreenChecker = new HomeScreenChecker();
        }

        if (mHomeScreenChecker.getStatus() == AsyncTask.Status.PENDING) {
            mHomeScreenChecker.execute();
        }
    };
    

    /**
     * Polls every 2 s until a home app is the top task or a stop is requested. The partial wake
     * lock is released while it waits and acquired again when it ends, either way. Only a normal
     * end leaves background mode and posts INTERRUPT_PHONE_IN_HOMESCREEN. A cancel(true) goes to
     * onCancelled, which only takes the wake lock back.
     */
    private class HomeScreenChecker extends AsyncTask<Void, Void, Void> {
        private PowerManager.WakeLock mHscWl = null;
        public boolean mCancelled = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppLogger.LogI(LOG_TAG, "mHomeScreenChecker:onPreExecute() ");
            releaseAppPartialWakeLock();
        }

        @Override
        protected Void doInBackground(Void... v) {
            AppLogger.LogI(LOG_TAG, "mHomeScreenChecker:doInBackground() ");
            while (true) {
                synchronized (this) {
                    if (checkHomeScreen()) {
                        break;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        AppLogger.LogE("SleepException", e.getMessage());
                    }
                    // Checked after the sleep. A bare mCancelled request can take up to 2 s to be
                    // seen. cancel(true) interrupts the sleep; the exception is logged and this
                    // check then exits at once.
                    if (mCancelled || isCancelled()) {
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AppLogger.LogI(LOG_TAG, "mHomeScreenChecker:onPostExecute() ");
            acquireAppPartialWakeLock();
            mIsInBackgroundMode = false;
            sendMessage(StateMessage.INTERRUPT_PHONE_IN_HOMESCREEN);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppLogger.LogI(LOG_TAG, "mHomeScreenChecker:onCancelled() ");
            acquireAppPartialWakeLock();
        }

    };

    /**
     * Is new update available
     */
    public boolean isNewUpdateAvailable() {
        AppLogger.LogD(LOG_TAG, "isNewUpdateAvailable:" + mNewUpdate);
        return mNewUpdate;
    }

    /**
     * Set new update available value
     */
    public void setNewUpdateAvailable(boolean val) {
        AppLogger.LogD(LOG_TAG, "setNewUpdateAvailable:" + val);
        mNewUpdate = val;
    }

    /**
     * Is update download abandoned
     */
    public boolean isDownloadAbandoned() {
        // Re-read from preferences on every call, so the field follows the stored value across
        // process restarts.
        mIsDownloadAbandoned = mPrefsMgr.getPrefs("DOWNLOAD_ABANDONED", false);
        AppLogger.LogD(LOG_TAG, "isDownloadAbandoned:" + mIsDownloadAbandoned);
        return mIsDownloadAbandoned;
    }

    /**
     * Set download update abandoned
     */
    public void setDownloadAbandoned(boolean val) {
        // Clearing the flag also empties currentSessionUpdateCode, so showPendingUpdateStatus then
        // finds no pending status.
        AppLogger.LogD(LOG_TAG, "setDownloadAbandoned:" + val);
        mIsDownloadAbandoned = val;
        mPrefsMgr.setPrefs("DOWNLOAD_ABANDONED", val);
        if (mIsDownloadAbandoned == false) {
            mPrefsMgr.setPrefs("currentSessionUpdateCode", "");
        }
    };

    /**
     * Is update status screen in foreground
     */
    public boolean isUpdateStatusForeground() {
        // Compares the class name of the top activity of the most recent task with UpdateStatus,
        // and returns true only on an exact match.
        String activity = "";
        boolean foreground = true;
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo rt = tasks.remove(0);
        activity = "com.samsung.sdm.ui.UpdateStatus";
        AppLogger.LogV(LOG_TAG, "Activity : " + activity);
        if (activity.equals(rt.topActivity.getClassName())) {
            AppLogger.LogV(LOG_TAG, " Phone is in UC SCREEN");
        } else {
            foreground = false;
        }
        return foreground;
    };

    /**
     * Is update status or update status screen in foreground
     */
    public boolean isUpdateStatusOrUpdateStatusInfoForeground() {
        // Asks nothing of the system. It checks the class of the last intent recorded by
        // showActivity or setPendingIntent, which may never have been started if background mode
        // was on.
        String currentActivity = null;
        boolean ret = false;
        if (mPendingActivityIntent != null) {
            currentActivity = mPendingActivityIntent.getComponent().getClassName();
            if (currentActivity == null) {
                return ret;
            }
            if (currentActivity.equals("com.samsung.sdm.ui.UpdateStatus")) {
                ret = true;
            } else if ((currentActivity.equals("com.samsung.sdm.ui.UpdateInfo")) == true) {
                ret = true;
            }

        }
        AppLogger.LogI(LOG_TAG, "isUpdateStatusOrUpdateInfoForeground : " + currentActivity + ret);
        return ret;
    };

    /**
     * Show no new software update dialog.
     */
    public void showNoNewSoftwareUpdate() {
		// Records a finished check that found nothing: zero updates, status 0, an empty code and
		// LAST_CHECK set to now. The Calendar step yields the same value as
		// System.currentTimeMillis(). Dialog 1007 is then shown. In background mode, or with no
		// screen, nothing is stored.
		if (!mIsInBackgroundMode && mCurrentActivity != null)
            {
                mPrefsMgr.setPrefs("NumberofUpdates", 0);
                mPrefsMgr.setPrefs("LastUpdateStatus", 0);
                mPrefsMgr.setPrefs("LastUpdateCode", "");
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                mPrefsMgr.setPrefs("LAST_CHECK", c.getTimeInMillis());
                mCurrentActivity.showDialog(1007);
                if(mCurrentActivity instanceof SoftwareUpdate)
                {
                        ((SoftwareUpdate)mCurrentActivity).updateSwUpdStatusUI();
                }
            } else {
                AppLogger.LogD(LOG_TAG, "mIsInBackgroundMode set to true:");
            }
    };

    /**
     * Show Session Error.
     * @param error - Error Code.
     */
    public void showSessionError(int error) {
        // The error code itself is used as the dialog id, and it is shown only while the top
        // activity is one of Constants.appActivities. Another tracked dialog is dismissed first;
        // dismissDialog throws for an id that was never shown, such as 0, hence the catch. When
        // the same id is already tracked, nothing happens.
        AppLogger.LogD(LOG_TAG, "showSessionError:" + error);
		if (mIsInBackgroundMode) {
			AppLogger.LogD(LOG_TAG,
					"Error Msg not shown bcoz mIsInBackgroundMode set to true:");
		} else if(mCurrentActivity != null) {

                    if(mCurrentActivity instanceof SoftwareUpdate)
                    {
                        ((SoftwareUpdate)mCurrentActivity).updateSwUpdStatusUI();
                    }
                    if(checkAppScreen()) {
                        AppLogger.LogD(LOG_TAG, "showSessionError: Current Dialog ID " + mCurrentDialogId);
                        if(mCurrentDialogId != error) {
                            try {
                                mCurrentActivity.dismissDialog(mCurrentDialogId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mCurrentActivity.showDialog(error);
                        }
                    }
		} else {
			AppLogger.LogD(LOG_TAG,
					"showSessionError:mCurrentActivity is null create one");
		}
	};

    /**
     * Close Session.
     */
    public void closeSession() {
        // mInstanceId becomes 0 even when shutdown throws or was skipped, so the next client or
        // user session sets up a fresh service session.
        AppLogger.LogI(LOG_TAG, "closeSession.... sessionId = " + mInstanceId);
        if (mInstanceId != 0) {
            try {
                mSyncService.shutdownDMSession(mInstanceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mInstanceId = 0;
    }

    /**
     * Check post FUMO session operations.
     */
    public void postFumoDmSessionOperations() {
        // Calls tslLawmoCheckState on the service; its outcome is not reported back to this
        // method.
        try {
            mSyncService.tslLawmoCheckState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Download DD Information.
     */
    public void downloadDD() {
        // Like startDownload, startUpdate and startSendStatus, this only resumes the service's
        // FUMO task. What the service does next comes back through mCallback.
        resumeFumoTask();
    }

    /**
     * Show Download Available screen
     */
    public void showDownloadAvailable() {
        // Any DM session is closed first, and DeferTime is cleared so no earlier defer applies.
        // Severity chooses between the low and normal download screens.
        AppLogger.LogI(LOG_TAG, "showDldAvailable()");
        if (mSyncService != null) {
            closeSession();
        }
        mPrefsMgr.setPrefs("DeferTime", -1L);

        Intent i = null;
        if (mApp.isSeverityLow()) {
            i = new Intent(this, DownloadAvailableLow.class);
        } else {
            i = new Intent(this, DownloadAvailable.class);
        }
        showActivity(i);
    }

    /**
     * Show Software Update screen
     * 
     * @param connecting true - To Show Connecting Dialog, false - To Hide
     *            Connecting Dialog
     */
    public void showSoftwareUpdate(boolean connecting) {
        // 1001 is the dialog id that showConnecting uses for its dialog.
        AppLogger.LogI(LOG_TAG, "showSoftwareUpdate()");
        Intent i = new Intent(this, SoftwareUpdate.class);
        if (connecting) {
            i.putExtra("dialog_id", 1001);
        }
        showActivity(i);
    }

    /**
     * Start Download. It will reset download progress values for any update
     * session
     */
    public void startDownload() {
        // Progress is zeroed so screens and the notification do not show the previous download's
        // numbers.
        AppLogger.LogI(LOG_TAG, "startDownload....");
        mProgressCurrent = 0;
        mProgressTotal = 0;
        mProgressPrev = 0;
        resumeFumoTask();
    }

    /*
     * Show Downloading Dialog
     * 
     * @param show Boolean, true for showing downloading dialog and false for
     * dismissing
     */
    public boolean showDownloading(boolean show) {
        // Returns true whenever a screen exists, whether or not a dialog changed. It dismisses
        // only when 1002 is the tracked id, which keeps dismissDialog from being called for a
        // dialog that is not shown.
        AppLogger.LogI(LOG_TAG, "showDownloading(): " + show);
        boolean shown = false;
        if (mCurrentActivity == null) {
            AppLogger.LogI(LOG_TAG, "mCurrentActivity is null ");
        } else {
            if (show == true) {
                if (mCurrentDialogId != 1002) {
                    mCurrentActivity.showDialog(1002);
                }
            } else {
                if (mCurrentDialogId == 1002) {
                    mCurrentActivity.dismissDialog(1002);
                }
            }
            shown = true;
        }
        return shown;
    }

    /**
     * Show Connecting screen
     */
    public void showDownloadConnecting() {
        // If a download-available screen is already current, only the connecting dialog is opened
        // on it. Otherwise that screen is launched with dialog_id 1001. The DM session is closed
        // first in both cases.
        AppLogger.LogI(LOG_TAG, "showDownloadConnecting()");
        if (mSyncService != null) {
            closeSession();
        }
        if ((mCurrentActivity instanceof DownloadAvailableLow == false)
            && (mCurrentActivity instanceof DownloadAvailable == false)) {
            Intent i = null;
            if (mApp.isSeverityLow()) {
                i = new Intent(this, DownloadAvailableLow.class);
            } else {
                i = new Intent(this, DownloadAvailable.class);
            }
            i.putExtra("dialog_id", 1001);
            showActivity(i);
        } else {
            showConnecting(true);
        }
    }

    /**
     * Show Download Progress Screen */
    public void showDownloadProgress() {
        // Launches the download screen with dialog_id 1002, the id showDownloading uses, so the
        // screen can open on its progress dialog.
        Intent i = null;
        if (mApp.isSeverityLow()) {
            i = new Intent(this, DownloadAvailableLow.class);
        } else {
            i = new Intent(this, DownloadAvailable.class);
        }
        i.putExtra("dialog_id", 1002);
        showActivity(i);
        AppLogger.LogI(LOG_TAG, "mProgressCurrent " + mProgressCurrent);
        AppLogger.LogI(LOG_TAG, "mDownloadProgressUI " + mDownloadProgressUI);

    }

    /**
     * Updates the Download Progress.
     * 
     * @param current Downloaded value
     * @param total Total Value
     */
    public void updateDownloadProgress(int current, int total) {
        // The values are stored first so getCurrentDownload and getTotalDownload serve screens
        // opened later. The status bar notification is updated only while enabled. Then a
        // registered listener takes the update ahead of the current activity, and only one of the
        // two receives it.
        AppLogger.LogI(LOG_TAG, "updateDownloadProgress()" + mCurrentActivity);
        AppLogger.LogI(LOG_TAG, "updateDownloadProgress() : current " + current);
        AppLogger.LogI(LOG_TAG, "updateDownloadProgress() : total " + total);
        AppLogger.LogI(LOG_TAG, "updateDownloadProgress() : mShowDownloadNotification  "
            + mShowDownloadNotification);
        mProgressCurrent = current;
        mProgressTotal = total;

        if (mShowDownloadNotification)
            updateDownloadNotification(current, total);

        if (mDownloadProgressUI != null) {
            mDownloadProgressUI.onProgress(current, total);
        } else if (mCurrentActivity != null) {
            mCurrentActivity.updateDownloadProgress(current, total);
        }
    }

    public int getCurrentDownload() {
        AppLogger.LogI(LOG_TAG, "getCurrentDownload() : current " + mProgressCurrent);
        return mProgressCurrent;
    }

    public int getTotalDownload() {
        AppLogger.LogI(LOG_TAG, "getCurrentDownload() : current " + mProgressTotal);
        return mProgressTotal;
    }

    /**
     * Show Update Now/Update Low Activity based on severity
     */
    public void showUpdatePrompt() {
        // DeferTime is cleared, and the stored isDeferred flag is passed on so the prompt knows
        // whether the user deferred before.
        AppLogger.LogI(LOG_TAG, "showUpdatePrompt():");
        mPrefsMgr.setPrefs("DeferTime", -1L);
        Intent i = null;
        if (mApp.isSeverityLow()) {
            i = new Intent(this, UpdateNowLow.class);
        } else {
            i = new Intent(this, UpdateNow.class);
        }
        boolean isDeferred = mPrefsMgr.getPrefs("isDeferred", false);
        i.putExtra("deferred", isDeferred);
        showActivity(i);
    }

    /**
     * Only low severity goes back to the prompt; for high severity this does nothing.
     */
    public void returnToUpdatePrompt() {
        if (mApp.isSeverityLow()) {
            showUpdatePrompt();
        }
    }

    /**
     * Before dismissing 1014, the dismiss listener of mCurrentDialog is removed, so the listener
     * is not triggered by this programmatic dismiss.
     */
    public void showLowPower(boolean mode) {
        if (mode) {
            if (mCurrentActivity != null) {
                mCurrentActivity.showDialog(1014);
            }
        } else {
            if ((mCurrentActivity != null) && (mCurrentDialogId == 1014)) {
                mCurrentDialog.setOnDismissListener(null);
                mCurrentActivity.dismissDialog(1014);
            }
        }
    }

    /** 
     * Start Update operation
     */
    public void startUpdate() {
        // The deferred and high-severity flags are cleared before the task resumes, so a deferred
        // prompt is not shown again for this update.
        AppLogger.LogI(LOG_TAG, "startUpdate()");
        setDeferred(false);
        setShowUpdateHigh(false);
        resumeFumoTask();
    }

    /**
     * Send FUMO Status.
     */
    public int sendFumoStatus() {
        // 1 when start_fumo started a pending FUMO run, 0 otherwise.
        int ret = 1;
        AppLogger.LogD(LOG_TAG, "sendFumoStatus");
        if (start_fumo() == false) {
            ret = 0;
        }
        return ret;
    }

    public void LawmoResultCallback() {
    };

    /**
     * Start the Fumo Session.
     */
    public boolean start_fumo() {
        // Runs the service's FUMO only when tslfumoIsPending returns nonzero. A RemoteException
        // from either call leaves the result false.
        boolean ret = false;
        AppLogger.LogD(LOG_TAG, "start_fumo");
        mUserCancel = false;
        try {
            if (mSyncService.tslfumoIsPending() == 0) {
                AppLogger.LogE(LOG_TAG, "No fumo pending ...");
                return ret;
            }
            mSyncService.tslfumoRun();
            ret = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Starts the Sending Status Operation.
     */
    public void startSendStatus() {
        AppLogger.LogI(LOG_TAG, "startSendStatus()");
        resumeFumoTask();
    }

    /**
     * Shows the update status screen.
     * 
     * @param status - Update Status
     */
    public void showUpdateStatus(int status) {
        // With a screen in front, that screen starts UpdateStatus and is not finished, and
        // background mode is not checked. With no screen, showActivity applies its background-mode
        // and home-screen rules.
        AppLogger.LogI(LOG_TAG, "showUpdateStatus(): status = " + status);
        Intent i = new Intent(this,UpdateStatus.class);
        i.putExtra("extra_status", status);
        if(mCurrentActivity == null)
            showActivity(i);
        else
            mCurrentActivity.startActivity(i);
    }

    /**
     * Handles the Sending Status Operation.
     * 
     * @return 1, for special connecting case else 0.
     */
    public int showPendingUpdateStatus() {
        // The code comes from setStatusInfo. Integer.decode also accepts "0x" and "#" prefixes,
        // and a non-numeric value throws NumberFormatException out of this method. With no code,
        // the abandoned flag is cleared (which empties the code again) and 0 is returned.
        AppLogger.LogI(LOG_TAG, "showPendingUpdateStatus()");
        int i = 0;
        String statusCode = mPrefsMgr.getPrefs("currentSessionUpdateCode", null);
        AppLogger.LogI(LOG_TAG, "showPendingUpdateStatus()statusCode:" + statusCode);
        if (statusCode != null && !statusCode.equals("")    && statusCode.length() != 0) {
            showUpdateStatus(Integer.decode(statusCode));
            i = 1;
        } else {
            AppLogger.LogE(LOG_TAG, "showPendingUpdateStatus()status code is null");
            setDownloadAbandoned(false);
        }
        return i;
    }

    /**
     * Shows the Download Defer Option.
     */
    public void showDownloadDefer() {
        // Always opens the low-severity download defer screen, whatever the severity.
        AppLogger.LogI(LOG_TAG, "showDownloadDefer()");
        Intent i = new Intent(this, DeferGeneral.class);
        i.putExtra("type", DeferGeneral.TYPE_DOWNLOAD_LOW);
        showActivity(i);
    }

    /**
     * Shows the Update Option.
     */
    public void showUpdateOptions() {
        AppLogger.LogI(LOG_TAG, "showUpdateOptions()");
        Intent i = new Intent(this, UpdateOptions.class);
        showActivity(i);
    }

    /**
     * Shows the Update Defer Option.
     */
    public void showUpdateDefer() {
        // Only low severity gets a defer screen; for high severity nothing opens.
        AppLogger.LogI(LOG_TAG, "showUpdateDefer()");
        if (mApp.isSeverityLow()) {
            Intent i = new Intent(this, DeferGeneral.class);
            i.putExtra("type", DeferGeneral.TYPE_UPDATE_LOW);
            showActivity(i);
        }
    }

    /**
     * Cancels the Update operation.
     */
    public void cancelUpdate() {
        // Both defer flags are cleared before the service is told to end the task.
        AppLogger.LogI(LOG_TAG, "cancelUpdate()");
        setDeferred(false);
        setDownloadDeferred(false);
        if (mStateMachine.getServiceNotiAction(mApp) != SingletonStateMachine.NOTIFY_SERVICE_REJECT_PENDING) {
            if (mStateMachine.getServiceNotiAction(mApp) == SingletonStateMachine.NOTIFY_SERVICE_REJECT_PENDING_WITH_CODE) {
            }
        }
        // The service ends the task as cancelled by the user, then reports that result.
        cancelFumoWithErrorCode(Constants.FUMO_USER_CANCELLED);
    }

    /**
     * Shows the Cancel Download Option.
     */
    public void showCancelDownload() {
        // Dialog 1003 is also what showDelayedCancelDownload opens five seconds after being
        // called.
        if(mCurrentActivity != null)
        {
            mCurrentActivity.showDialog(1003);
        }
    }

    /**
     * Shows the download error messages.
     * 
     * @param ecode - Error Code.
     */
    public void showFailedDownload(int ecode) {
        // Codes 400, 404–407, 409, 411, 500 and 501 show session error dialog 1004. Codes 402, 403
        // and 410 open UpdateStatus with the code itself. 412 shows dialog 1006, the same id
        // showServiceUnavailable uses. Any other code shows nothing.
        AppLogger.LogI(LOG_TAG, "showFailedDownload() : " + ecode);
        switch (ecode) {
            case 400:
            case 404:
            case 405:
            case 406:
            case 407:
            case 409:
            case 411:
            case 500:
            case 501:
                showSessionError(1004);
                break;
            case 402:
            case 403:
            case 410:
                showUpdateStatus(ecode);
                break;
            case 412:
                showSessionError(1006);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the State Message to the State Machine
     * 
     * @param msg StateMessage
     */
    public void sendMessage(StateMessage msg) {
        // Wraps the message without arguments; use the MessageData overload when arg1, arg2 or obj
        // are needed.
        AppLogger.LogI(LOG_TAG, "sendMessage : " + msg);
        MessageData data = new MessageData(msg);
        mHandler.sendMessage(mHandler.obtainMessage(STATE_MSG, data));
    }

    /**
     * Gets the DD data.
     * 
     * @return DD Structure object.
     */
    public DD getDDdata() {
        // Reloads from preferences on each call, so the result reflects the descriptor last stored
        // by tslfumo_req_dd_cb.
        loadDDdata();
        return dd;
    }

    /**
     * Gets the Preferences Manager.
     * 
     * @return PrefsManager Object.
     */
    public final PrefsMgr getPrefsManager() {
        return mPrefsMgr;
    }

    /**
     * Gets the Update Status Code.
     * 
     * @return Update Status Code
     */
    public int getUpdateStatusCode() {
        // "500" is used when no code is stored, or when a check that found no update left it empty.
        int status;
        try {
            status = Integer.parseInt(mPrefsMgr.getPrefs("LastUpdateCode", "500"));
        } catch (NumberFormatException e) {
            status = 500;
        }
        AppLogger.LogI(LOG_TAG, "getUpdateStatusCode : " + status);
        return status;
    }

    /**
     * Cancels the downloading operation.
     * 
     * @param val - boolean value
     */
    public void setUserCancel(boolean val) {
        mUserCancel = val;
    }

    /**
     * Gets the string resource with the given id.
     * 
     * @param id - string resource id
     */
    public String getMessage(int id) {
        return getString(id);
    }

    /**
     * Gets the Context.
     * 
     * @return Context object.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Sets the current activity.
     * 
     * @param act - Activity Object.
     */
    public void setCurrentActivity(CustomActivity act) {
        mCurrentActivity = act;
    }

    /**
     * Pause Download.
     */
    public void pauseDownload() {
        AppLogger.LogI(LOG_TAG, "pauseDownload()");
        try {
            mSyncService.tslfumoPauseTask(mFumoId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resume Download.
     */
    public void resumeDownload() {
        AppLogger.LogI(LOG_TAG, "resumeDownload()");
        resumeFumoTask();
    }

    /**
     * Lets the service go on with the FUMO task: the download, the update or the status report.
     */
    private void resumeFumoTask() {
        // mFumoId is the id set by tslfumo_req_dl_cb or restored from preferences, and 0 when
        // there is no task.
        try {
            mSyncService.tslfumoResumeTask(mFumoId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void dcmoResumeTask() {
    }

    /**
     * Is dmco pending.
     */
    public boolean dcmoIsPending() {
        // Kept only in memory, so it is lost when the process exits, unlike CI_PENDING.
        AppLogger.LogI(LOG_TAG, "isDcmoPending()  " + isDcmoPending);
        return isDcmoPending;
    }

    /**
     * Set dmco Pending.
     */
    public void setDcmoPending(boolean flag) {
        AppLogger.LogI(LOG_TAG, "setDcmoPending()  " + flag);
        isDcmoPending = flag;
    }

    /**
     * Set CI pending.
     */
    public void setCIPending(boolean flag) {
        // Stored in preferences so it survives a restart. tsldm_start_client_sess sets it when the
        // state machine is not idle.
        AppLogger.LogI(LOG_TAG, "setDcmoPending()  " + flag);
        mPrefsMgr.setPrefs("CI_PENDING",  flag);
    }

    public boolean isCIPending() {
        boolean flag = mPrefsMgr.getPrefs("CI_PENDING", false);
        AppLogger.LogI(LOG_TAG, "isCIPending()  " + flag);
        return flag;
    }
    
    public void dcmoRun() {
    }

    /**
     * Removes the Update Timer.
     */
    public void removeUpdateTimer() {
        // -1 is the int that tslfumo_req_dl_cb also writes to UpdateTimer.
        AppLogger.LogI(LOG_TAG, "removeUpdateTimer()");
        mPrefsMgr.setPrefs("UpdateTimer", -1);
    }

    /**
     * Removes the waiting network message.
     */
    public void removeNetworkMessage() {
        // Deletes the stored message of the type recorded by setNetInitiatorType or by
        // startDMSession, which sets SAN. With no type recorded, nothing is removed.
        AppLogger.LogI(LOG_TAG, "removeNetworkMessage() " + mNetInitiatorType);
        if (mNetInitiatorType == NetworkInitiatorType.SAN) {
            SANStorage.remove_msg(DMApp.this, SANStorage.sanMsgType);
        } else if (mNetInitiatorType == NetworkInitiatorType.TBS) {
            SANStorage.remove_msg(DMApp.this, SANStorage.tbsMsgType);
        } else if (mNetInitiatorType == NetworkInitiatorType.CP) {
            SANStorage.remove_msg(DMApp.this, SANStorage.cpMsgType);
        }
    }

    /**
     * Sets the online network type.
     * 
     * @param type NetworkInitiatorType Enum.
     */
    public void setNetInitiatorType(NetworkInitiatorType type) {
        AppLogger.LogI(LOG_TAG, "setNetInitiatorType()");
        mNetInitiatorType = type;
    }

    /**
     * Shows the Service Unavailable Error Message
     */
    public void showServiceUnavailable() {
        // Skipped in background mode and without a screen. The same dialog id, 1006, is used for
        // code 412 in showFailedDownload.
        AppLogger.LogI(LOG_TAG, "showServiceUnavailable(): ");
        if ((mIsInBackgroundMode == false) && (mCurrentActivity != null)) {
            mCurrentActivity.showDialog(1006);
        }
    }

    /**
     * Show Connecting Dialog
     * 
     * @param show Boolean, true for showing connecting dialog and false for
     *            dismissing
     */
    public boolean showConnecting(boolean show) {
        // Dismisses when the tracked id is 1001 or unknown (0). A dismissDialog for a dialog never
        // shown throws and is caught. Returns true when the dialog calls ran without throwing.
        boolean shown = false;
        AppLogger.LogI(LOG_TAG, "showConnecting(): " + show);
        if (mCurrentActivity == null) {
            AppLogger.LogI(LOG_TAG, "mCurrentActivity is null ");
        } else {
            AppLogger.LogI(LOG_TAG, "showConnecting(): mCurrentActivity - " + mCurrentActivity
                + ", mCurrentDialogId - " + mCurrentDialogId);
            try {
                if (show == true) {
                    if (mCurrentDialogId != 1001) {
                        mCurrentActivity.showDialog(1001);
                    }
                } else {
                    if ((mCurrentDialogId == 1001)
                        || (mCurrentDialogId == 0)) {
                        mCurrentActivity.dismissDialog(1001);
                    }
                }
                shown = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shown;
    }

    /**
     * Maps the service's status code through Constants.status_map. If the lookup throws for an
     * unknown code, the code is replaced by 410, so LastUpdateCode and currentSessionUpdateCode
     * then hold 410 as well. NumberofUpdates is set to 1 and LAST_CHECK to now.
     */
    private void setStatusInfo(int status) {
        AppLogger.LogI(LOG_TAG, "setStatusInfo() : " + status);
        loadDDdata();
        mPrefsMgr.setPrefs("NumberofUpdates", 1);
        int val;
        try {
            val = Constants.status_map.get(status);
        } catch (Exception e) {
            status = 410;
            val = Constants.status_map.get(status);
        }
        mPrefsMgr.setPrefs("LastUpdateStatus", val);
        mPrefsMgr.setPrefs("LastUpdateCode", ""+status);
        mPrefsMgr.setPrefs("currentSessionUpdateCode", "" + status);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        mPrefsMgr.setPrefs("LAST_CHECK", c.getTimeInMillis());
    }

    /**
     * Sets the isDefered preferences value.
     * 
     * @param isDeferred Boolean value, false- not deffered true otherwise.
     */
    public void setDeferred(boolean isDeferred) {
        AppLogger.LogI(LOG_TAG, "setDeferred()");
        mPrefsMgr.setPrefs("isDeferred", isDeferred);
    };

    /**
     * Check is deferred.
     */
    public boolean isDeferred() {
        AppLogger.LogI(LOG_TAG, "isDeferred()");
        return mPrefsMgr.getPrefs("isDeferred", false);
    }

    /**
     * Gets the status preferences value.
     */
    public StateMessage getStatus() {
        // The empty string written by setStatus(null), or any name that is not an enum constant,
        // makes valueOf throw, and then null is returned.
        String strMessage = mPrefsMgr.getPrefs("DOWNLOAD_STATUS", "");
        StateMessage msg = null;

        try {
            msg = StateMessage.valueOf(strMessage);
        } catch (IllegalArgumentException e) {
            return msg;
        }
        AppLogger.LogI(LOG_TAG, "getStatus():" + msg);
        return msg;
    }

    /**
     * Sets the status preferences value.
     */
    public synchronized void setStatus(StateMessage msg) {
        // Synchronized on this object, like isOperationBlockedQuery, so that method's save, check
        // and restore is not interleaved with a write from another thread.
        if (msg != null) {
            mPrefsMgr.setPrefs("DOWNLOAD_STATUS", msg.toString());
            AppLogger.LogI(LOG_TAG, "setStatus():" + msg.toString());
        } else {
            mPrefsMgr.setPrefs("DOWNLOAD_STATUS", "");
            AppLogger.LogI(LOG_TAG, "setStatus():null");
        }
    }

    /** {@inheritDoc} */
    public boolean isDownloadDeferred() {
        return mPrefsMgr.getPrefs("DOWNLOAD_DEFERRED", false);

    }

    /** {@inheritDoc} */   
    public void setDownloadDeferred(boolean isDeferred) {
        mPrefsMgr.setPrefs("DOWNLOAD_DEFERRED", isDeferred);
    }

    /** {@inheritDoc} */
    public void makeSound() {
        // Runs on its own thread so the 10 s sleep does not block the caller. It posts a
        // sound-only notification and cancels it afterwards. FLAG_ONLY_ALERT_ONCE means a second
        // call within those 10 s, reusing the same id, updates without sounding again. The first
        // thread's cancel then removes that notification too.
        AppLogger.LogI(LOG_TAG, "makeSound()");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                @SuppressWarnings("deprecation")
                NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                @SuppressWarnings("deprecation")
                Notification notify = new Notification();
                notify.when = System.currentTimeMillis();
                notify.defaults = Notification.DEFAULT_SOUND;
                notify.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                mgr.notify(R.layout.splash_notice, notify);
                try {
                    Thread.sleep(10000L);
                } catch (Exception e) {
                    AppLogger.LogE("SleepException 1s", e.getMessage());
                }
                mgr.cancel(R.layout.splash_notice);
            }
        });
        t.start();
    }

    /** {@inheritDoc} */
    public void removeCurrentActivity() {
        // Re-enables the keyguard once, balancing one disableKeyguard from showActivity.
        AppLogger.LogI(LOG_TAG, "removeCurrentActivity(): mCurrentActivity = " +
            mCurrentActivity);
        if (mCurrentActivity != null) {
            mCurrentActivity.finish();
            mCurrentActivity = null;
        } else {
            AppLogger.LogI(LOG_TAG, "removeCurrentActivity() is null");
        }
        enableKeyguard();
    }

    /**
     * False when there is no current screen to move.
     */
    public boolean moveTaskToBack(boolean nonRoot) {
        return (mCurrentActivity != null) ? mCurrentActivity.moveTaskToBack(nonRoot) : false;
    }

    /** {@inheritDoc} */
    public void resetCountDownTimer() {
        if (mCurrentActivity != null) {
            mCurrentActivity.resetCountDownTimer();
        }
    }

    /** {@inheritDoc} */
    public void showDelayedCancelDownload() {
        // The timer is not stored, so it cannot be cancelled: dialog 1003 appears about 5000 ms
        // later if a screen exists then.
        AppLogger.LogI(LOG_TAG, "showDelayedCancelDownload()");
        new AppUtils.CustomTimer(5000, 1000, new AppUtils.CustomTimerCallback() {
            @Override
            public void onCallback() {
                showCancelDownload();
            }
        }).start();
    }

    /** {@inheritDoc} */
    public boolean checkHomeScreen() {
        // Lists every activity that answers the MAIN action with the HOME category, then compares
        // their package names with the package of the top activity of the most recent task. With
        // two launchers installed, either one on top counts. When no home activity resolves, the
        // result is false.
        boolean found = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);

        for (Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator(); iterator.hasNext();) {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            for (int i = 0; i < apps.size(); i++) {
                ResolveInfo appInfo = apps.get(i);
                ActivityInfo activityInfo = appInfo.activityInfo;
                if (runningTaskInfo.topActivity.getPackageName().equals(activityInfo.packageName)) {
                    AppLogger.LogI(LOG_TAG, " Phone is in HOME SCREEN");
                    return found;
                }
            }
        }
        AppLogger.LogI(LOG_TAG, "------ Phone is not  in HOME SCREEN");
        found = false;
        return found;
    }

    /** {@inheritDoc} */
    public boolean checkAppScreen() {
        // Exact class-name match of the top activity against Constants.appActivities; a package
        // match is not enough.
        boolean found = true;
        AppLogger.LogV(LOG_TAG, "checkAppScreen()");
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo rt = tasks.remove(0);
        for (String activity : Constants.appActivities) {
            AppLogger.LogV(LOG_TAG, "Activity : " + activity);
            if (activity.equals(rt.topActivity.getClassName())) {
                AppLogger.LogV(LOG_TAG, " Phone is in APP SCREEN");
                return found;
            }
        }

        found = false;
        return found;
    }

    /** {@inheritDoc} */
    public void startSanService() {
        // Starts the SAN service inside this app's own package by action. The partial wake lock
        // taken in onCreate is then released.
        AppLogger.LogI(LOG_TAG, "startSanService()");
        startService(new Intent("com.samsung.DM.services.SAN_SERVICE").setPackage(getPackageName()));
        releaseAppPartialWakeLock();
    }

    /** {@inheritDoc} */
    public boolean isSanPending() {
        // The wake lock is released only when nothing is pending, so it stays held for a pending
        // message.
        boolean pending = SANStorage.isSANPending(this);
        if (pending == false) {
            releaseAppPartialWakeLock();
        }
        return pending;
    }

    /** {@inheritDoc} */
    public void showUIAlert(Object data) {
        // data must be a Tsldm_uialert_noti_st, as built by handleUIAlert. Only type, title,
        // min_dt and def_resp reach the screen here; restartUIAlert adds the remaining time as
        // max_dt.
        Tsldm_uialert_noti_st alert = (Tsldm_uialert_noti_st)data;
        AppLogger.LogI(LOG_TAG, "showUIAlert()");
        Intent i = new Intent(this, UIAlertSDM.class);
        i.putExtra("type", alert.type);
        i.putExtra("info", alert.title);
        i.putExtra("min_dt", alert.opt.min_dt);
        i.putExtra("def_resp", alert.opt.def_resp);
        showActivity(i);
        makeSound();
    }

    /** {@inheritDoc} */
    public boolean showDcmoNotifyAlert() {
        // Shows nothing unless user notification is on, status is 1 and state is 0 to 2. For
        // Bluetooth, only the Enable and Disable URIs are announced. state_array maps 0 to
        // "Enabled", and 1 and 2 to "Disabled", so state 1 reads "The <module> capability has been
        // Disabled successfully".
        String dcmo_info = "";
        boolean shown = false;
        AppLogger.LogI(LOG_TAG, "showDcmoNotifyAlert()");
        if((dcmo_notify_user != 0) && (dcmo_status == 1) && (dcmo_state >= 0) && (dcmo_state <= 2)) {
            if(("Bluetooth".equals(dcmo_mod_name) == true) && (!"Bluetooth/Operations/Enable".equals(dcmo_uri) && !"Bluetooth/Operations/Disable".equals(dcmo_uri))) {
                AppLogger.LogI(LOG_TAG, "showDcmoNotifyAlert mod_name " + dcmo_mod_name + " uri " + dcmo_uri);
            } else {
                String [] state_array = {"Enabled", "Disabled", "Disabled"};
                dcmo_info = "The " + dcmo_mod_name + " capability has been " + state_array[dcmo_state] + " successfully";
                Intent i = new Intent(this, UIAlertSDM.class);
                i.putExtra("type", Constants.tsldm_uialert_type_t.TSLDM_UI_DISP_TYPE);
                i.putExtra("info", dcmo_info);
                i.putExtra("min_dt", 3);
                i.putExtra("max_dt", 10);
                i.putExtra("def_resp", "1");
                showActivity(i);
                makeSound();
                shown = true;
            }
        }
        return shown;
    }

    /** {@inheritDoc} */
    public void restartUIAlert(Object data) {
        // The long remaining time is narrowed to int for the extra. When it is 0, max_dt is left
        // out.
        Tsldm_uialert_noti_st alert = (Tsldm_uialert_noti_st)data;
        AppLogger.LogI(LOG_TAG, "showUIAlert()");
        Intent i = new Intent(this, UIAlertSDM.class);
        i.putExtra("type", alert.type);
        i.putExtra("info", alert.title);
        i.putExtra("min_dt", alert.opt.min_dt);
        if (UIAlertRemainTime != 0) {
            i.putExtra("max_dt", (int) UIAlertRemainTime);
        }
        i.putExtra("def_resp", alert.opt.def_resp);
        showActivity(i);
        makeSound();
    }

    /** {@inheritDoc} */
    public void okUiAlert() {
        // The four response methods build a confirmation-type result that differs only in status,
        // with no input or items. mUIAlertResponseHandler sends it to the service.
        AppLogger.LogI(LOG_TAG, "okUiAlert()");
        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_ACCEPT_STAT;
        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_CONF_TYPE;
        res.input = null;
        res.items = null;
        mUIAlertResponseHandler.handleUIAlertResponse(res.type, res.status, res);
    }

    /** {@inheritDoc} */
    public void rejectUiAlert() {
        AppLogger.LogI(LOG_TAG, "rejectUiAlert()");
        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_REJECT_STAT;
        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_CONF_TYPE;
        res.input = null;
        res.items = null;
        mUIAlertResponseHandler.handleUIAlertResponse(res.type, res.status, res);
    }

    /** {@inheritDoc} */
    public void timeoutUiAlert() {
        AppLogger.LogI(LOG_TAG, "timeoutUiAlert()");
        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_TIMEOUT_STAT;
        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_CONF_TYPE;
        res.input = null;
        res.items = null;
        mUIAlertResponseHandler.handleUIAlertResponse(res.type, res.status, res);
    }
    
    /** {@inheritDoc} */
    public void failUiAlert() {
        AppLogger.LogI(LOG_TAG, "failUiAlert()");
        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_PREPROCESS_FAIL_STAT;
        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_CONF_TYPE;
        res.input = null;
        res.items = null;
        mUIAlertResponseHandler.handleUIAlertResponse(res.type, res.status, res);
    }

    /** {@inheritDoc} */
    public boolean preProcessUiAlert(Object data) {
        // Accepts only a non-null title that contains none of $ % ^ & _, with no items, whose
        // length is at most Constants.UI_ALERT_MAX_CHARS. Any alert that carries items is rejected
        // whatever its length, because only the title is counted.
        boolean valid = false;
        Tsldm_uialert_noti_st alert = (Tsldm_uialert_noti_st)data;
        String desc = alert.title;
        AppLogger.LogI(LOG_TAG, "preProcessUiAlert() : " + desc);
        AppLogger.LogI(LOG_TAG, "preProcessUiAlert() : " + alert.items.nbr_items);
        if (desc == null) {
            return valid;
        }
        String[] items;
        int total_len = 0;
        total_len += desc.length();
        if (desc.contains("$") || desc.contains("%") || desc.contains("^") || desc.contains("&") ||
            desc.contains("_")) {
            return valid;
        }
        items = alert.items.items;
        if (alert.items.nbr_items == 0) {
            if (total_len <= Constants.UI_ALERT_MAX_CHARS) {
                valid = true;
            }
        }
        return valid;
    }

    /** {@inheritDoc} */
    public void showProcessing(boolean mode) {
        // Dismissing throws when dialog 1008 was never shown; the exception is caught and printed.
        AppLogger.LogI(LOG_TAG, "showProcessing(): " + mode);
        if (mCurrentActivity == null) {
            AppLogger.LogI(LOG_TAG, "showProcessing(): mCurrentActivity is null");
        } else {
            try {
                if (mode == true) {
                    mCurrentActivity.showDialog(1008);
                } else {
                    mCurrentActivity.dismissDialog(1008);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** {@inheritDoc} */
    public void showRestartMsg() {
        AppLogger.LogI(LOG_TAG, "showRestartMsg()");
        Intent i = new Intent(this, RestartMsg.class);
        showActivity(i);
    }

    /**
     * Central screen launcher. The intent is always recorded, but nothing starts in background
     * mode. With a home app on top, the old screen is finished and dropped, so the new one starts
     * from the application context, which needs FLAG_ACTIVITY_NEW_TASK. Otherwise the current
     * screen starts the next one and finishes itself, so screens replace each other instead of
     * stacking. Each launch disables the keyguard once more.
     */
    private void showActivity(Intent i) {
        AppLogger.LogI(LOG_TAG, "showActivity() " + mIsInBackgroundMode);
        mPendingActivityIntent = i;
        if (mIsInBackgroundMode == false) {
            if (checkHomeScreen() == true) {
                if(mCurrentActivity != null) {
                    mCurrentActivity.finish();
                    mCurrentActivity = null;
                }
            }
            AppLogger.LogI(LOG_TAG, "showActivity() " + mCurrentActivity);
            if (mCurrentActivity == null) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                mCurrentActivity.startActivity(i);
                mCurrentActivity.finish();
            }
            disableKeyguard();
        }
    }

    private void showDialog(CustomDialog dialog) {
        dialog.show();
    }

    /** {@inheritDoc} */
    public boolean getDownloadCancel() {
        AppLogger.LogI(LOG_TAG, "getDownloadCancel()");
        return mPrefsMgr.getPrefs("isDownloadCancel", false);
    }

    /** {@inheritDoc} */
    public void setDownloadCancel(boolean val) {
        AppLogger.LogI(LOG_TAG, "setDownloadCancel() : " + val);
        mPrefsMgr.setPrefs("isDownloadCancel", val);
    }

    /** {@inheritDoc} */
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards the change only to the dialog last registered through
        // getUIAppInterface(CustomDialog).
        if (mCurrentDialog != null) {
            mCurrentDialog.onConfigurationChanged(newConfig);
        }
    }

    /**  {@inheritDoc} */
    public void enableKeyguard() {
        // Keyguard returns only when the count drops to 0. A call at count 0 goes to -1 and is
        // clamped back, so extra enables do not build up a debt. For example, disable, disable,
        // enable leaves the count at 1 and the keyguard still off.
        AppLogger.LogI(LOG_TAG, "enableKeyguard(): mKeyGuardDisableCount = " +
            mKeyGuardDisableCount);

        mKeyGuardDisableCount--;
        if (mKeyGuardDisableCount == 0) {
            mKl.reenableKeyguard();
            AppLogger.LogI(LOG_TAG, "enabling Keyguard.");
        } else if (mKeyGuardDisableCount < 0) {
            mKeyGuardDisableCount = 0;
        }
    }

    /** {@inheritDoc} */
    public void disableKeyguard() {
        // Only the first of nested calls reaches the KeyguardLock; later ones just raise the
        // count.
        AppLogger.LogI(LOG_TAG, "disableKeyguard(): mKeyGuardDisableCount = " +
            mKeyGuardDisableCount);
        mKeyGuardDisableCount++;
        if (mKeyGuardDisableCount == 1) {
            mKl.disableKeyguard();
            AppLogger.LogI(LOG_TAG, "disabling Keyguard.");
        }
    }

    /** {@inheritDoc} */
    public void acquireScreenBrightWakeLock() {
        AppLogger.LogI(LOG_TAG, "acquireScreenBrightWakeLock()");
        if (mScreenBrightWl.isHeld()) {
            AppLogger.LogI(LOG_TAG, "WakeLock Already Held");
        } else {
            AppLogger.LogI(LOG_TAG, "WakeLock Not Held ... Acquiring Now");
            mScreenBrightWl.acquire();
        }

    }
    
    /** {@inheritDoc} */
    public void acquireScreenBrightWakeLock(long timeout) {
        // A separate lock from the untimed one. While it is held, another call is ignored, so the
        // first timeout stands. No method in this class releases it; it ends when its timeout
        // expires.
        AppLogger.LogI(LOG_TAG, "acquireScreenBrightWakeLock()" + timeout);
        if (mScreenBrightTimeoutWl.isHeld()) {
            AppLogger.LogI(LOG_TAG, "WakeLock Already Held");
        } else {
            AppLogger.LogI(LOG_TAG, "WakeLock Not Held ... Acquiring Now");
            mScreenBrightTimeoutWl.acquire(timeout);
        }

    }

    /** {@inheritDoc} */
    public void releaseScreenBrightWakeLock() {
        AppLogger.LogI(LOG_TAG, "releaseScreenBrightWakeLock()");
        if (mScreenBrightWl.isHeld()) {
            AppLogger.LogI(LOG_TAG, "WakeLock Not Released ... Releasing Now");
            mScreenBrightWl.release();
        } else {
            AppLogger.LogI(LOG_TAG, "WakeLock Already Released");
        }

    }

    /** {@inheritDoc} */
    public void acquireScreenDimWakeLock() {
        AppLogger.LogI(LOG_TAG, "acquireScreenDimWakeLock()");
        if (mScreenDimWl.isHeld()) {
            AppLogger.LogI(LOG_TAG, "WakeLock Already Held");
        } else {
            AppLogger.LogI(LOG_TAG, "WakeLock Not Held ... Acquiring Now");
            mScreenDimWl.acquire();
        }
    }

    /** {@inheritDoc} */
    public void releaseScreenDimWakeLock() {
        AppLogger.LogI(LOG_TAG, "releaseScreenDimWakeLock()");
        if (mScreenDimWl.isHeld()) {
            AppLogger.LogI(LOG_TAG, "WakeLock Not Released ... Releasing Now");
            mScreenDimWl.release();
        } else {
            AppLogger.LogI(LOG_TAG, "WakeLock Already Released");
        }
    }

    /** {@inheritDoc} */
    public SystemEventObserver getSystemEventObserver() {
        return mSEO;
    }

    /** {@inheritDoc} */
    public boolean isBackgroundMode() {
        AppLogger.LogI(LOG_TAG, "isBackgroundMode(): " + mIsInBackgroundMode);
        return mIsInBackgroundMode;
    }

    /** {@inheritDoc} */
    public void setBackgroundMode(boolean val) {
        AppLogger.LogI(LOG_TAG, "setBackgroundMode(): " + val);
        mIsInBackgroundMode = val;
    }

    /** {@inheritDoc} */
    public boolean checkPendingState() {
        // Cancels the one-minute timer and any home-screen checker first. IDLE gives false. The
        // download, session and update-available states post INTERRUPT_USER_REENTERED, reset the
        // status and give true; SEND_STATUS_INTERRUPT does the same but gives false.
        // DOWNLOAD_INTERRUPT stays put, giving false, when deferred, a service notify action is
        // pending, or an emergency or call is active. Otherwise it runs the UPDATE_INTERRUPT
        // checks, which also test isDeferred. SESSION_PROGRESS ends false even though it posted.
        AppLogger.LogI(LOG_TAG, "checkPendingState():" + "mPendingActivityIntent: " + mPendingActivityIntent);
        boolean ret = false;
        boolean b = false;
        State currentState = mStateMachine.getState();

        StateMessage status = getStatus();

        if (oneMinTimer != null) {
            oneMinTimer.customCancel();
        }

        if (mHomeScreenChecker != null) {
            b = mHomeScreenChecker.cancel(true);
            AppLogger.LogI(LOG_TAG, "checkPendingState(): cancel Home Screen Checker - " + b);
        }

        if (currentState == State.IDLE) {
        } else {
            ret = true;
            switch (currentState) {
                case DOWNLOAD_AVAILABLE:
                case DOWNLOADING:
                case SEND_STATUS:
                case SESSION_PROGRESS:
                case DOWNLOAD_START:
                case UPDATE_AVAILABLE:
                    sendMessage(StateMessage.INTERRUPT_USER_REENTERED);
                    setStatus(StateMessage.STATUS_NONE);
                    break;
                case SEND_STATUS_INTERRUPT:
                    ret = false;
                    sendMessage(StateMessage.INTERRUPT_USER_REENTERED);
                    setStatus(StateMessage.STATUS_NONE);
                    break;
                    
                case DOWNLOAD_INTERRUPT:
                    if (isDownloadDeferred()
                        || (mStateMachine.getServiceNotiAction(mApp) != SingletonStateMachine.NOTIFY_SERVICE_NONE)
                        || (mSEO.isInEmergencyMode())
                        || (mSEO.isVoiceCallActive())) {
                        ret = false;
                        break;
                    }
                    // falls through to the update interrupt checks

                case UPDATE_INTERRUPT:
                    if (isDeferred()
                        || (mStateMachine.getServiceNotiAction(mApp) != SingletonStateMachine.NOTIFY_SERVICE_NONE)
                        || (mSEO.isInEmergencyMode())
                        || (mSEO.isVoiceCallActive())) {
                        ret = false;
                    } else {
                        sendMessage(StateMessage.INTERRUPT_USER_REENTERED);
                        setStatus(StateMessage.STATUS_NONE);
                    }
                    break;

                default:
                    ret = false;
                    break;
            }
        }
        if (currentState == State.SESSION_PROGRESS) {
            ret = false;
        }
        AppLogger.LogI(LOG_TAG, "checkPendingState():ret " + ret);
        return ret;
    }

    /** {@inheritDoc} */
    public void setPendingIntent(Intent i) {
        mPendingActivityIntent = i;
    }

    /** {@inheritDoc} */
    public void registerDownloadProgressUI(UIProgressListener listener) {
        mDownloadProgressUI = listener;
    }

    /** {@inheritDoc} */
    public void unregisterDownloadProgressUI(UIProgressListener listener) {
        // Clears whatever listener is registered, whichever listener is passed in.
        mDownloadProgressUI = null;
    }

    /**
     * For non-CDMA network types, mobile CONNECTED, or IMS CONNECTED or UNKNOWN, counts as
     * connected, and Wi-Fi is ignored. For 1xRTT and EVDO 0/A, mobile or Wi-Fi CONNECTED counts,
     * and IMS is ignored.
     */
    private boolean isSDMDataConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo imsNwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_IMS);
        NetworkInfo defaultNwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isDataConnected = false;
        int networkType = tm.getNetworkType();
        AppLogger.LogI(LOG_TAG, "isSDMDataConnected networkType : " + networkType);
        AppLogger.LogI(LOG_TAG, "isSDMDataConnected defaultNwInfo : " + defaultNwInfo);
        if (defaultNwInfo != null) {
            AppLogger.LogI(LOG_TAG, "isSDMDataConnected defaultNwInfo getState: " +
                defaultNwInfo.getState());
        }
        AppLogger.LogI(LOG_TAG, "isSDMDataConnected imsNwInfo : " + imsNwInfo);
        if (imsNwInfo != null) {
            AppLogger.LogI(LOG_TAG, "isSDMDataConnected imsNwInfo getState: " + imsNwInfo.getState());
        }
        AppLogger.LogI(LOG_TAG, "isSDMDataConnected wifiNwInfo : " + wifiNwInfo);
        if (wifiNwInfo != null) {
            AppLogger.LogI(LOG_TAG, "isSDMDataConnected wifiNwInfo getState: " +
                wifiNwInfo.getState());
        }
        boolean isCDMANetwork = false;

        if ((TelephonyManager.NETWORK_TYPE_1xRTT == networkType)
            || (TelephonyManager.NETWORK_TYPE_EVDO_0 == networkType)
            || (TelephonyManager.NETWORK_TYPE_EVDO_A == networkType)) {
            isCDMANetwork = true;
        }
        if (isCDMANetwork == false) {
            if ((defaultNwInfo != null) && (defaultNwInfo.getState() == NetworkInfo.State.CONNECTED)) {
                isDataConnected = true;
            } else if ((imsNwInfo != null)
                && (imsNwInfo.getState() == NetworkInfo.State.CONNECTED)) {
                isDataConnected = true;
            } else if ((imsNwInfo != null)
                && (imsNwInfo.getState() == NetworkInfo.State.UNKNOWN)) {
                isDataConnected = true;
            }
            if (isDataConnected == true) {
                AppLogger.LogI(LOG_TAG, "isSDMDataConnected NON-CDMA Data Connected ");
            }
        } else {
            if ((defaultNwInfo != null)
                && (defaultNwInfo.getState() == NetworkInfo.State.CONNECTED)) {
                isDataConnected = true;
            } else if ((wifiNwInfo != null) && (wifiNwInfo.getState() == NetworkInfo.State.CONNECTED)) {
                isDataConnected = true;
            }
            if (isDataConnected == true) {
                AppLogger.LogI(LOG_TAG, "isSDMDataConnected CDMA Data Connected ");
            }
        }
        return isDataConnected;
    }

    /** {@inheritDoc} */
    public boolean isOperationBlocked(int flags) {
        // Checks in a fixed order and stops at the first blocker, which it stores as
        // DOWNLOAD_STATUS: home screen, DM session, data, roaming, call, low battery without
        // charger, boot, emergency. With data and call bits set while both fail, only
        // INTERRUPT_DATA_NOT_CONNECTED is stored. An incomplete boot blocks without changing the
        // status. When nothing blocks, STATUS_NONE is stored and false returned. A failed home
        // check starts the poller; a home screen on top ends background mode.
        AppLogger.LogI(LOG_TAG, "isOperationBlocked()");
        boolean blocked = true;
        int dataConnectivity, wifiState;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // flag bits: 0x1 home screen, 0x2 DM session, 0x10 voice call, 0x20 battery,
        // 0x40 data connectivity, 0x80 roaming, 0x100 emergency mode, 0x200 wifi, 0x400 boot
        if (((flags & FLAG_CHECK_HOME) != 0) && (checkHomeScreen() == false)) {
            AppLogger.LogI(LOG_TAG, "Device not in home screen or App screen");
            setStatus(StateMessage.INTERRUPT_PHONE_NOTIN_HOMESCREEN);
            homeScreenCheck();
        } else {
            if (checkHomeScreen() == true) {
                mIsInBackgroundMode = false;
                if (mHomeScreenChecker != null) {
                    mHomeScreenChecker.cancel(true);
                    if (mHomeScreenChecker.isCancelled() == true) {
                        mHomeScreenChecker = null;
                    } else {
                        mHomeScreenChecker.mCancelled = true;
                    }
                }

            }
            if (((flags & FLAG_CHECK_SESSION) != 0) &&
                (this.isSessionActive() == true)) {
                AppLogger.LogI(LOG_TAG, "Another DM Session is active");
                setStatus(StateMessage.INTERRUPT_DM_SESSION_ACTIVE);
            } else {
                WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                // Only logs the telephony data state and the Wi-Fi state; the decision comes from
                // isSDMDataConnected below.
                if ((flags & FLAG_CHECK_DATA_CONN) != 0) { 
                    dataConnectivity = tm.getDataState();
                    wifiState = wifiManager.getWifiState();
                    AppLogger.LogI(LOG_TAG, "Dummy log --dataConnectivity" + dataConnectivity);
                    AppLogger.LogI(LOG_TAG, "Dummy log -- wifiState" + wifiState);
                    if ((dataConnectivity == TelephonyManager.DATA_CONNECTED) ||
                        (wifiState == WifiManager.WIFI_STATE_ENABLED) ||
                        (wifiState == WifiManager.WIFI_STATE_ENABLING)) {
                    } else {
                        AppLogger.LogI(LOG_TAG, "Dummy log -- No Data connection ");
                    }
                }
                if (((flags & FLAG_CHECK_DATA_CONN) != 0) &&
                    (this.isSDMDataConnected() == false)) {
                    AppLogger.LogI(LOG_TAG, "Real  log -- No Data connection ");
                    setStatus(StateMessage.INTERRUPT_DATA_NOT_CONNECTED);
                } else if ((flags & FLAG_CHECK_ROAMING) != 0 &&
                    (mSEO.isRoaming() == true)) {
                    AppLogger.LogI(LOG_TAG, "phone on Roaming ");
                    setStatus(StateMessage.INTERRUPT_PHONE_ENTER_ROAMING);
                } else if (((flags & FLAG_CHECK_CALL) != 0) &&
                    (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE)) {
                    AppLogger.LogI(LOG_TAG, "Phone on Voice call");
                    setStatus(StateMessage.INTERRUPT_VOICE_CALL_START);
                } else if (((flags & FLAG_CHECK_BATTERY) != 0) &&
                    (this.getSystemEventObserver().isBatteryLevelLow() == true) &&
                    (this.getSystemEventObserver().isBatteryCharging() == false)) {
                    AppLogger.LogI(LOG_TAG, "Battery is low & no charger connected ");
                    setStatus(StateMessage.INTERRUPT_BATTERY_LOW);
                } else if (((flags & FLAG_CHECK_BOOT_COMPL) != 0) &&
                    (mInitialized == false)) {
                    AppLogger.LogI(LOG_TAG, "Boot is not completed");
                } else if (((flags & FLAG_CHECK_EMERGENCY) != 0) &&
                    (mSEO.isInEmergencyMode() == true)) {
                    AppLogger.LogI(LOG_TAG, "Emergency Mode");
                    setStatus(StateMessage.INTERRUPT_EMERGENCY_MODE_START);
                } else {
                    // The Wi-Fi bit is only logged and never blocks.
                    if (((flags & FLAG_CHECK_WIFI_CONN) != 0) &&
                        (mSEO.isWifiConnected() == true)) {
                        AppLogger.LogI(LOG_TAG, "Wifi is ON ");
                    }
                    setStatus(StateMessage.STATUS_NONE);
                    AppLogger.LogI(LOG_TAG, "isOperationBlocked return false");
                    blocked = false;
                }
            }
        }
        return blocked;
    }

    /** {@inheritDoc} */
    public void setInterruptTimer(long t) {
        // Same single-PendingIntent scheme as setAlarm, for the session alarm. The partial wake
        // lock and the network feature are released because nothing runs until the alarm fires.
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(
            "com.samsung.ANDROID_SESSION_ALARM"),
            PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + t, pi);
        mPrefsMgr.setPrefs("interrupt_alarm", System.currentTimeMillis() + t);
        AppLogger.LogD(LOG_TAG, "setInterruptTimer()time:" + t);
        releaseAppPartialWakeLock();
        endSDMConnectivity();
    }

    /** {@inheritDoc} */
    public void setExInterruptTimer(long t) {
        // The alarm fires after Constants.Alarm.alarm_offset, not after t. interrupt_alarm holds
        // the full end time and interrupt_alarm_ex the rest still to wait. With t = 600,000 and an
        // offset of 60,000, the alarm fires at now + 60,000, interrupt_alarm is now + 600,000 and
        // interrupt_alarm_ex is 540,000.
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(
            "com.samsung.ANDROID_SESSION_ALARM_EX"), PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Constants.Alarm.alarm_offset, pi);
        mPrefsMgr.setPrefs("interrupt_alarm", System.currentTimeMillis() + t);
        mPrefsMgr.setPrefs("interrupt_alarm_ex", t - Constants.Alarm.alarm_offset);
        AppLogger.LogD(LOG_TAG, "setExInterruptTimer()time:" + t);
        releaseAppPartialWakeLock();
        endSDMConnectivity();
    }

    /** {@inheritDoc} */
    public void cancelInterruptTimer() {
        // removeAlarm also writes -1 to next_alarm, so any stored defer time there is cleared as
        // well.
        AppLogger.LogD(LOG_TAG, "cancelInterruptTimer()");
        if (oneMinTimer != null) {
            oneMinTimer.customCancel();
            oneMinTimer = null;
        }
        if (mHomeScreenChecker != null) {
            mHomeScreenChecker.cancel(true);
            if (mHomeScreenChecker.isCancelled() == true) {
                mHomeScreenChecker = null;
            } else {
                mHomeScreenChecker.mCancelled = true;
            }
        }
        removeAlarm(new Intent("com.samsung.ANDROID_SESSION_ALARM"));
        mPrefsMgr.setPrefs("interrupt_alarm", -1L);
    }

    /** {@inheritDoc} */
    public void cancelOneMinPlusHomeScreenCheck() {
        // Same stopping steps as the other cancel methods, but no alarm or preference is touched.
        AppLogger.LogD(LOG_TAG, "cancelOneMinPlusHomeScreenCheck()");
        if (oneMinTimer != null) {
            oneMinTimer.customCancel();
            oneMinTimer = null;
        }
        if (mHomeScreenChecker != null) {
            mHomeScreenChecker.cancel(true);
            if (mHomeScreenChecker.isCancelled() == true) {
                mHomeScreenChecker = null;
            } else {
                mHomeScreenChecker.mCancelled = true;
            }
        }
    };

    /** {@inheritDoc} */
    public void showUIAlertReject() {
        // Each of these show methods opens one fixed dialog id on the current screen and does
        // nothing when there is no screen.
        if (mCurrentActivity != null) {
            mCurrentActivity.showDialog(1011);
        }
    }

    /** {@inheritDoc} */
    public void showUIAlertSuccess() {
        if (mCurrentActivity != null) {
            mCurrentActivity.showDialog(1009);
        }
    }

    /** {@inheritDoc} */
    public void showUIAlertFail() {
        if (mCurrentActivity != null) {
            mCurrentActivity.showDialog(1010);
        }
    }

    /** {@inheritDoc} */
    public void showUpdateRejected() {
        if (mCurrentActivity != null) {
            mCurrentActivity.showDialog(1012);
        }
    }

    /** {@inheritDoc} */
    public void showWifiConnected() {
        if (mCurrentActivity != null) {
            mCurrentActivity.showDialog(1015);
        }
    }

    /** {@inheritDoc} */
    public void showRoaming() {
        if (mCurrentActivity != null) {
            mCurrentActivity.showDialog(1016);
        }
    }

    /**
     * 
     * Handler of incoming messages from UIAlert.
     */
    private UIAlertResponseHandler mUIAlertResponseHandler = new UIAlertResponseHandler() {
        /** {@inheritDoc} */
        @Override
        public void handleUIAlertResponse(int alertType, int status, Tsldm_ui_alert_res res) {
            // The switch uses the alertType argument, while the log shows res.type and res.status.
            // Any of the five known types is forwarded to the service; other types are dropped.
            AppLogger.LogI(LOG_TAG, "handleUIAlertResponse:"
                 + "alertType" + res.type + "status:" + res.status); 
            switch (alertType) {
                case Constants.tsldm_uialert_type_t.TSLDM_UI_DISP_TYPE:
                case Constants.tsldm_uialert_type_t.TSLDM_UI_CONF_TYPE:
                case Constants.tsldm_uialert_type_t.TSLDM_UI_INPUT_TYPE:
                case Constants.tsldm_uialert_type_t.TSLDM_UI_SINGLE_TYPE:
                case Constants.tsldm_uialert_type_t.TSLDM_UI_MULTI_TYPE:
                    try {
                        if (mFumoDmInstanceId != 0) {
                            mSyncService.sendUIAlertResp(mFumoDmInstanceId, res.type, res.status, res);
                            mFumoDmInstanceId = 0;
                        } else {
                            mSyncService.sendUIAlertResp(mInstanceId, res.type, res.status, res);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the next alarm after check based on condition
     * 
     * @param t - Next alarm time.
     * @param i - Intent
     * @param offset - offset time if the time has passed
     */
    public void checkAndResetAlarm(long t, Intent i, long offset) {
        // Re-arms an alarm from a stored time. A future t is kept as is, and a past t is moved to
        // now plus offset, so a t ten minutes ago with offset 60,000 fires one minute from now.
        // Unlike setAlarm, it neither writes next_alarm nor releases the network feature.
        AppLogger.LogI(LOG_TAG, "checkAndResetAlarm for " + i.getAction());
        long current_time = System.currentTimeMillis();
        String intent = i.getAction();
        long time;
        AppLogger.LogI(LOG_TAG, "current_time:" + current_time + "Alarm_time" + t);
        if (t > current_time) {
            AppLogger.LogI(LOG_TAG, "Time not yet passed");
            time = t;
        } else {
            AppLogger.LogI(LOG_TAG, "Time already passed, give an offset and set alarm");
            time = current_time + offset;
        }
        AppLogger.LogI(LOG_TAG, "Defer Alarm set to :" + time);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
            PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }

    /**
     * Sets the 60 Sec Interrupt resume  timer if Battery, eMode, Voice Call.
     */
    public void setPowerInterruptResumeTimer() {
        // The timer is built inside a Runnable posted to mHandler, so it is created on the
        // handler's thread even when this is called from another thread. It shares oneMinTimer, so
        // starting it cancels any pending home-screen or UI-alert resume.
        AppLogger.LogI(LOG_TAG, "setPowerInterruptResumeTimer()");
        mHandler.post(new Runnable() {
            public void run() {
                if (oneMinTimer != null) {
                    oneMinTimer.customCancel();
                }

                acquireAppPartialWakeLock();
                oneMinTimer = new AppUtils.CustomTimer(Constants.ONE_MIN_TIMER, 1000, new AppUtils.CustomTimerCallback() {
                    @Override
                    public void onCallback() {
                        ResumeSessionCheck(StateMessage.INTERRUPT_POWER_END);
                    }
                }).customStart();
            }
        });
    };

    /**
     * Sets the 60 Sec msg timer.
     */
    public void setUiAlertResumeTimer() {
        // Same scheme as setPowerInterruptResumeTimer, ending in INTERRUPT_UI_ALERT_EXPIRED
        // instead.
        AppLogger.LogI(LOG_TAG, "setUiAlertResumeTimer()");
        mHandler.post(new Runnable() {
            public void run() {
                if (oneMinTimer != null) {
                    oneMinTimer.customCancel();
                }

                acquireAppPartialWakeLock();
                oneMinTimer = new AppUtils.CustomTimer(Constants.ONE_MIN_TIMER, 1000, new AppUtils.CustomTimerCallback() {
                    @Override
                    public void onCallback() {
                        ResumeSessionCheck(StateMessage.INTERRUPT_UI_ALERT_EXPIRED);
                    }
                }).customStart();
            }
        });
    };

    /**
     * Marks that the application was started at boot.
     */
    public void setBootStart() {
        mBootStart = true;
    }

    /**
     * Checks whether application is ready for user initiated session.
     */
    private boolean isAppReadyForUserInitiatedSession() {
        // IDLE and SESSION_INTERRUPT allow a user session. An interrupted download or update
        // allows one only when the user deferred it and no service notify action is pending. All
        // other states refuse.
        boolean ret = false;
        State curState = mStateMachine.getState();

        switch (curState) {
            case IDLE:
            case SESSION_INTERRUPT:
                ret = true;
                break;

            case DOWNLOAD_INTERRUPT:
                if ((mStateMachine.getServiceNotiAction(mApp) == SingletonStateMachine.NOTIFY_SERVICE_NONE)
                    && isDownloadDeferred()) {
                    ret = true;
                } else {
                    ret = false;
                }
                break;

            case UPDATE_INTERRUPT:
                if ((mStateMachine.getServiceNotiAction(mApp) == SingletonStateMachine.NOTIFY_SERVICE_NONE)
                    && isDeferred()) {
                    ret = true;
                } else {
                    ret = false;
                }
                break;

            default:
                break;
        }

        AppLogger.LogI(LOG_TAG, "isAppReadyForUserInitiatedSession()" + "State:" + curState
            + "ret:" + ret);
        return ret;
    }

    /**
     * Sends the StateMessage Interrupts when one min timer or power on timer or ui alert msg timer
     * expire
     */
    private void ResumeSessionCheck(StateMessage msg) {
        // Rechecks conditions when a one-minute timer ends, before msg is posted. Session, idle
        // and send-status states post at once. An interrupted download uses the narrower 2010 set
        // when it was interrupted from DOWNLOAD_START. When blocked, nothing is posted and
        // isOperationBlocked has already stored the new cause. Other states drop the message.
        StateMessage status = getStatus();
        State cState = mStateMachine.getState();
        AppLogger.LogI(LOG_TAG, "ResumeSessionCheck()" + "State:" + cState + "status:" + status
            + "StateMessage:" + msg);

        switch (cState) {
            case SESSION_PROGRESS:
            case SESSION_INTERRUPT:
            case IDLE:
                sendMessage(msg);
                break;

            case SEND_STATUS_INTERRUPT:
                sendMessage(msg);
                break;

            case DOWNLOAD_INTERRUPT:
                SingletonState prevstate = mStateMachine.getState(mApp, mStateMachine.getPrevStateId());
                SingletonState newState = mStateMachine.getState(mApp, "DOWNLOAD_START");
                if (prevstate == newState) {
                    if (isOperationBlocked(2010) == false) {
                        sendMessage(msg);
                    }
                } else {
                    // FLAG_CHECK_ALL is 2010 plus the home-screen bit 0x1.
                    if (isOperationBlocked(FLAG_CHECK_ALL) == false) {
                        sendMessage(msg);
                    }
                }
                break;

            case UPDATE_INTERRUPT:
                // FLAG_SHOW_UPDAVAILABLE_CONDITION is 0x113: home screen, DM session, voice call and
                // emergency mode. Data, roaming and battery are not checked before an update resumes.
                if (isOperationBlocked(FLAG_SHOW_UPDAVAILABLE_CONDITION) == false) {
                    sendMessage(msg);
                }
                break;

            default:
                break;
        }
    }

    /*
     * Starts the Client initiated DM session.
     */
    private void startClientInitiatedDMSession() {
        // appMasterReset clears the state machine and most preferences first, so CI_START starts
        // from a clean state.
        AppLogger.LogI(LOG_TAG, "startClinetInitiatedDMSession():");
        appMasterReset();
        sendMessage(StateMessage.CI_START);
    }

    /** {@inheritDoc} */
    public boolean powerOnCheck() {
        // mInitialized is set only after powerOnHandle returns. From then on, system events reach
        // the state machine.
        AppLogger.LogI(LOG_TAG, "powerOnCheck()");
        boolean ret = true;
        ret = mStateMachine.powerOnHandle(mApp);
        mInitialized = true;
        AppLogger.LogI(LOG_TAG, "APP INITIALIZED");
        return ret;
    }

    private int getFumoInstanceId() {
        int fId = mPrefsMgr.getPrefs("FUMO_INSTANCE_ID", 0);
        AppLogger.LogI(LOG_TAG, "getFumoInstanceId():" + fId);
        return fId;
    }
    
    private void setFumoInstanceId(int fId) {
        mPrefsMgr.setPrefs("FUMO_INSTANCE_ID", fId);
        AppLogger.LogI(LOG_TAG, "setFumoInstanceId():" + fId);
    }
    
    /** {@inheritDoc} */
    public boolean isDeferredUiMode() {
        boolean val = mPrefsMgr.getPrefs("DEFERRED_UI_MODE", false);
        AppLogger.LogI(LOG_TAG, "isDeferredUiMode():" + val);
        return val;
    }

    /** {@inheritDoc} */
    public void setDeferredUiMode(boolean val) {
        AppLogger.LogI(LOG_TAG, "setDeferredUiMode():" + val);
        mPrefsMgr.setPrefs("DEFERRED_UI_MODE", val);
    }

    /** {@inheritDoc} */
    public void setUIAlertRemainTime(long interval) {
        AppLogger.LogI(LOG_TAG, "setUIAlertRemainTime():" + interval);
        UIAlertRemainTime = interval;
    }

    /** {@inheritDoc} */
    public boolean isShowUpdateHigh() {
        boolean val = mPrefsMgr.getPrefs("SHOW_HIGH_MODE", false);
        AppLogger.LogI(LOG_TAG, "isShowUpdateHigh():" + val);
        return val;
    }

    /** {@inheritDoc} */
    public void setShowUpdateHigh(boolean val) {
        AppLogger.LogI(LOG_TAG, "setShowUpdateHigh():" + val);
        mPrefsMgr.setPrefs("SHOW_HIGH_MODE", val);
    }

    /**
     * The poller started last by listenForSessionUnblocked. stopRequest reaches only this one.
     */
    private SessionBlockCheckRunnable mSessionBlockChecker = null;

    /**
     * Background poller. Every 5 s (mTimeOutInSec × 5000 ms) it asks isOperationBlockedQuery,
     * which restores DOWNLOAD_STATUS afterwards, and isAppReadyForUserInitiatedSession. When both
     * allow, it sends the caller's Message to its target once and exits. stopRequest or an
     * interrupt ends it. mStopRequest is volatile, so a stop set from another thread is seen by
     * the loop.
     */
    private class SessionBlockCheckRunnable implements Runnable {
        private volatile boolean mStopRequest = false;
        private long mTimeOutInSec = 1;
        private Message mMessage = null;

        public SessionBlockCheckRunnable(Message msg) {
            mMessage = msg;
        }

        public void stopRequest() {
            mStopRequest = true;
        }

        public void run() {
            if(mMessage != null) {
                while (!mStopRequest) {
                    // FLAG_SHOW_CHECKNEW_CONDITION is 0xD92: DM session, voice, roaming, emergency and
                    // boot checks. Bit 0x800 is not tested.
                    if ((isOperationBlockedQuery(FLAG_SHOW_CHECKNEW_CONDITION) == false) &&
                        (isAppReadyForUserInitiatedSession() == true)) {
                        mMessage.sendToTarget();
                        break;
                    } else {
                        try {
                            Thread.sleep(mTimeOutInSec * 5000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /** {@inheritDoc} */
    public boolean listenForSessionUnblocked(boolean mode, Message msg) {
        // With mode true and a message, a new poller thread is started. Otherwise the poller
        // started last is asked to stop.
        boolean result = true;

        if (mode && (msg != null)) {
            mSessionBlockChecker = new SessionBlockCheckRunnable(msg);
            new Thread(mSessionBlockChecker).start();
        } else if (mSessionBlockChecker != null) {
            mSessionBlockChecker.stopRequest();
        }

        // FLAG_CHECK_SESSION checks only for another active DM session. The result reflects current
        // conditions, whether or not a listener was started or stopped.
        if ((isOperationBlockedQuery(FLAG_CHECK_SESSION) == true)
            || (isAppReadyForUserInitiatedSession() == false)) {
            return false;
        }
        return result;
    }

    /**
     * isOperationBlocked as a screen's question: the state machine's DOWNLOAD_STATUS stays. It holds
     * the lock of setStatus, so a query on another thread neither keeps this one's interim status
     * nor writes back over a status set meanwhile.
     */
    private synchronized boolean isOperationBlockedQuery(int flags) {
        StateMessage status = getStatus();
        boolean blocked = isOperationBlocked(flags);
        setStatus(status);
        return blocked;
    }

    private boolean isTaskPresent() {
        boolean found = false;
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);

        for (int i = 0; i < tasks.size(); i++) {
            ActivityManager.RunningTaskInfo rt = tasks.get(i);
            AppLogger.LogV(LOG_TAG, "" + rt.baseActivity);
            AppLogger.LogV(LOG_TAG, "" + rt.topActivity.getClassName());
            if (rt.baseActivity.getClassName().equals("com.samsung.sdm.ui.SDMHome")) {
                AppLogger.LogV(LOG_TAG, "Task is present");
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Setup cbs for ui alerts.
     */
    public void setupFumoUiAlertCbs() {
        // Sets up a DM session and shuts it down at once, without touching mInstanceId or
        // mCallback.
        AppLogger.LogI(LOG_TAG, "***setupFumoUiAlertCbs()***");
        // Construct session option
        Tsldm_ses_opt opt = new Tsldm_ses_opt();
        opt.enc = 1;
        AppLogger.LogI(LOG_TAG, "opt.enc" + opt.enc);
        AppLogger.LogI(LOG_TAG, "opt.ver" + opt.ver);
        AppLogger.LogI(LOG_TAG, "opt.max_msg_sz" + opt.max_msg_sz);
        AppLogger.LogI(LOG_TAG, "opt.max_obj_sz" + opt.max_obj_sz);
        try {
            int id = mSyncService.setupDMSession(opt);    //temp session instance id
            mSyncService.shutdownDMSession(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    };

    /**
     * These methods run on binder threads. Each cancels hangedTimer, then most turn the event into
     * a StateMessage posted through sendMessage, so the state machine sees it on the main thread
     * in order.
     */
    private ISyncmlServiceDMCallback mCallback = new ISyncmlServiceDMCallback.Stub() {
        @Override
        public void tsldm_ses_prog_fp(int sesid, final int state, final int err)
            throws RemoteException {
            // err >> 24 is an arithmetic shift that keeps the top byte with its sign. 0x05000012
            // gives 5, and 0x85000000, which is negative as an int, gives -123.
            hangedTimer.cancel();
            AppLogger.LogI(LOG_TAG, "tsldm_ses_prog_fp sesid = " + sesid + ", error = " + err + ", state = " + state);
            AppLogger.LogI(LOG_TAG, "tsldm_ses_prog_fp error = " + (err >> 24));
            AppLogger.LogI(LOG_TAG, "Stored Session Id = " + mInstanceId);
            mSessionState = state;
            mSessionError = err;

            // states 5, 6 and 7 end the session
            if(mSessionState == 5
                    || mSessionState == 6
                    || mSessionState == 7) {
                MessageData data = new MessageData(StateMessage.CORE_SESSION_DONE);
                data.arg1 = mSessionState;
                data.arg2 = (err >> 24);
                sendMessage(data);
            } else 
                 sendMessage(StateMessage.CORE_SESSION_PROGRESS);
        }

        @Override
        public void tsldm_internal_download_prog_fp(int CmdType, String uri,
            int soFarRecvedSize, int totalObjSize) throws RemoteException {
            hangedTimer.cancel();
        }

        @Override
        public void handleUIAlert(int type, String title, int max_dt, int min_dt,
            int max_len, int input_type, int echo_type, String def_resp, int nbr_items,
            String[] items) throws RemoteException {
            // A new structure per call keeps alerts queued back to back from sharing one object
            // before the state machine reads them.
            hangedTimer.cancel();
            AppLogger.LogI(LOG_TAG, "handleUIAlert");
            Tsldm_uialert_noti_st alertSt = new Tsldm_uialert_noti_st(1, "",
                new Tsldm_uialert_opt_st(-1, -1, -1, -1, -1, ""),
                new Tsldm_uialert_item_st(0, new String[] { "" }));
            alertSt.type = type;
            alertSt.title = title;
            alertSt.opt.def_resp = def_resp;
            alertSt.opt.echo_type = echo_type;
            alertSt.opt.input_type = input_type;
            alertSt.opt.max_dt = max_dt;
            alertSt.opt.max_len = max_len;
            alertSt.opt.min_dt = min_dt;
            alertSt.items.nbr_items = nbr_items;
            alertSt.items.items = items;
            MessageData msgData = new MessageData(StateMessage.UI_ALERT_MSG);
            msgData.obj = alertSt;
            sendMessage(msgData);
        }

        @Override
        public void tsldm_start_client_sess() throws RemoteException {
            // When the state machine is idle, CI_START is posted now. Otherwise CI_PENDING is
            // stored in preferences, where isCIPending can find it later.
            hangedTimer.cancel();
            AppLogger.LogI(LOG_TAG, "tsldm_start_client_sess");
            State cState = mStateMachine.getState();
            SingletonState newState = mStateMachine.getState(mApp, "IDLE");
            SingletonState pState = mStateMachine.getState(mApp, cState);
            AppLogger.LogI(LOG_TAG, "currentState: " + pState + ", newState: " + newState);

            if(pState == newState)
                sendMessage(StateMessage.CI_START);
            else
                setCIPending(true);
        }

        @Override
        public void tsldm_uialert_notify_fp(int notify_type) throws RemoteException {
            hangedTimer.cancel();
        }

        @Override
        public void tslfumo_req_result_cb(int id, int status) throws RemoteException {
            // setStatusInfo stores the status before CORE_SEND_STATUS_START is queued, so the
            // preferences already hold it when the message is handled.
            hangedTimer.cancel();
            AppLogger.LogI(LOG_TAG, "tslfumo_req_result_cb id = " + id + " status = " + status);
            setStatusInfo(status);
            MessageData data = new MessageData(StateMessage.CORE_SEND_STATUS_START);
            data.arg1 = status;
            sendMessage(data);
        }

        @Override
        public void tslfumo_req_update_cb(int id) throws RemoteException {
            hangedTimer.cancel();
            AppLogger.LogI(LOG_TAG, "tslfumo_req_update_cb = " + id);
            sendMessage(StateMessage.CORE_UPDATE_REQUEST);
        }

        @Override
        public void tslfumo_req_dl_cb(int id) throws RemoteException {
            // The id is stored before the message is queued, so later pause, resume and cleanup
            // calls address this task. UpdateTimer and DownloadTimer are reset to -1.
            hangedTimer.cancel();
            AppLogger.LogI(LOG_TAG, "tslfumo_req_dl_cb = " + id);
            mFumoId = id;
            setFumoInstanceId(mFumoId);
            sendMessage(StateMessage.CORE_DOWNLOAD_AVAILABLE);
            mPrefsMgr.setPrefs("UpdateTimer", -1);
            mPrefsMgr.setPrefs("DownloadTimer", -1);
        }

        @Override
        public void tslfumo_notify_dl_prog_cb(int id, int cur, int total) throws RemoteException {
            // cur and total travel in arg1 and arg2 to the state machine, which presumably passes
            // them to updateDownloadProgress.
            hangedTimer.cancel();
            AppLogger.LogI(LOG_TAG, "tslfumo_notify_dl_prog_cb = " + id + " cur = " + cur + " total = " + total);
            MessageData data = new MessageData(StateMessage.CORE_DOWNLOAD_PROGRESS);
            data.arg1 = cur;
            data.arg2 = total;
            sendMessage(data);
        }

        @Override
        public void tslfumo_notify_dl_complete_cb(int id, int error, int update_flag)
            throws RemoteException {
            hangedTimer.cancel();
            AppLogger.LogI(LOG_TAG, "tslfumo_notify_dl_complete_cb = " + id + " error = " + error);
            // 200 and 401 (user cancel) are not reported as failures here.
            if ((error != Constants.SUCCESS) && (error != Constants.FUMO_USER_CANCELLED)) {
                MessageData data = new MessageData(StateMessage.CORE_DOWNLOAD_FAILED);
                data.arg1 = error;
                sendMessage(data);
            }
        }

        @Override
        public void tslfumo_req_dd_cb(int id, String type, int size, String name, String desc,
            String vendor, String install_param) throws RemoteException {
            hangedTimer.cancel();
            AppLogger.LogI(LOG_TAG, "tslfumo_req_dd_cb = " + id);
            // commit() stores the descriptor before CORE_DD_DOWNLOADED is handled.
            getSharedPreferences("DD_DATA", Context.MODE_PRIVATE).edit().putString("name", name)
                .putString("type", type).putString("desc", desc).putString("vendor", vendor)
                .putString("install_param", install_param).putInt("size", size).commit();
            sendMessage(StateMessage.CORE_DD_DOWNLOADED);
        }

        @Override
        public void tslfumo_notify_complete_cb(int id) throws RemoteException {
            // The task is over: the id is cleared in memory and preferences, and interrupt_alarm
            // is reset before CORE_SEND_STATUS_DONE is queued.
            hangedTimer.cancel();
            AppLogger.LogI(LOG_TAG, "tslfumo_notify_complete_cb = " + id);
            mFumoId = 0;
            setFumoInstanceId(mFumoId);
            mPrefsMgr.setPrefs("interrupt_alarm", -1L);
            sendMessage(StateMessage.CORE_SEND_STATUS_DONE);
        }

        @Override
        public void tslfumo_severity(String severity) throws RemoteException {
            // Stored as text; isSeverityLow compares it with "3".
            hangedTimer.cancel();
            AppLogger.LogI(LOG_TAG, "tslfumo_severity = " + severity);
            mPrefsMgr.setPrefs("Severity", "" + severity);
        }
    };

    /**
     * A 60 s countdown with 10 s ticks. When it finishes, it closes the current screen and exits
     * the process. Every service callback cancels it, and onServiceDisconnected calls onFinish
     * directly to exit at once.
     */
    public CountDownTimer hangedTimer = new CountDownTimer(60*1000, 10*1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            AppLogger.LogV(LOG_TAG, "hangedTimer:onTick");
        }

        @Override
        public void onFinish() {
            AppLogger.LogV(LOG_TAG, "hangedTimer:onFinish");
            if(mCurrentActivity != null) {
                mCurrentActivity.finish();
                setCurrentActivity(null);
            }
            shutdownApp();
        }
    };

    /**
     * Resets the state related information to the initial state.
     */
    public void appMasterReset() {
        // clear() wipes every APP_DATA preference, so the four last-check values are read first
        // and written back afterwards. The MDN is stored again from the current line number, so
        // isMDNChanged compares against the number in use when the reset ran.
        AppLogger.LogI(LOG_TAG, "*************appMasterReset()**************");
        closeSession();
        mStateMachine.resetAppState(mApp);
        int updated = mPrefsMgr.getPrefs("NumberofUpdates", 0);
        int updateStatus = mPrefsMgr.getPrefs("LastUpdateStatus", 0);
        String updateCode = mPrefsMgr.getPrefs("LastUpdateCode", "");
        long dataTime = mPrefsMgr.getPrefs("LAST_CHECK", 0L);
        mPrefsMgr.clear();
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String newMDN = tm.getLine1Number();
        setMDN(newMDN);
        mPrefsMgr.setPrefs("NumberofUpdates", updated);
        mPrefsMgr.setPrefs("LastUpdateStatus", updateStatus);
        mPrefsMgr.setPrefs("LastUpdateCode", updateCode);
        mPrefsMgr.setPrefs("LAST_CHECK", dataTime);
    }

    /** {@inheritDoc} */
    public void acquireAppPartialWakeLock() {
        // The same isHeld guard as the screen wake locks: at most one acquire outstanding, so one
        // release frees it.
        AppLogger.LogI(LOG_TAG, "acquireAppPartialWakeLock()");
        if (mPartialWl.isHeld()) {
            AppLogger.LogI(LOG_TAG, "WakeLock Already Held");
        } else {
            AppLogger.LogI(LOG_TAG, "WakeLock Not Held ... Acquiring Now");
            mPartialWl.acquire();
        }
    }

    /** {@inheritDoc} */
    public void releaseAppPartialWakeLock() {
        AppLogger.LogI(LOG_TAG, "releaseAppPartialWakeLock()");
        if (mPartialWl.isHeld()) {
            AppLogger.LogI(LOG_TAG, "WakeLock Not Released ... Releasing Now");
            mPartialWl.release();
        } else {
            AppLogger.LogI(LOG_TAG, "WakeLock Already Released");
        }
    }

    /**
     * The current ringer mode is saved in RINGER_MODE before the phone is silenced; enableSound
     * restores it, or RINGER_MODE_NORMAL if nothing was saved.
     */
    private void disableSound() {
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        AppLogger.LogI(LOG_TAG, "disableSound() " + ringerMode);
        mPrefsMgr.setPrefs("RINGER_MODE", ringerMode);
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    private void enableSound() {
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = mPrefsMgr.getPrefs("RINGER_MODE", AudioManager.RINGER_MODE_NORMAL);
        AppLogger.LogI(LOG_TAG, "enableSound() " + ringerMode);
        am.setRingerMode(ringerMode);
    }

    /**
     * Updates the download progress status bar notification.
     * 
     * @param current - Downloaded bytes
     * @param total - Total size.
     */
    @SuppressWarnings("deprecation")
    private void updateDownloadNotification(int current, int total) {
        // Reposts only when the 10 % step changes: 450 of 1000 gives 40, and nothing changes until
        // 500 gives 50. current * 100L uses long arithmetic, because 30,000,000 × 100 would exceed
        // the int range. A total of 0 is skipped, avoiding division by zero.
        AppLogger.LogI(LOG_TAG, "updateNotification....");
        AppLogger.LogI(LOG_TAG, "updateNotification....current " + current);
        AppLogger.LogI(LOG_TAG, "updateNotification....total " + total);

        if (total != 0) {
            // percent rounded down to a multiple of 10
            int percent = ((int)(((current * 100L) / total) / 10L) * 10);

            AppLogger.LogI(LOG_TAG, "updateNotification....percent " + percent);
            AppLogger.LogI(LOG_TAG, "updateNotification....mProgressPrev " + mProgressPrev);

            if (percent != mProgressPrev) {
                mProgressPrev = percent;
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, SDMHome.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification(getProgressIcon(percent), null,
                    System.currentTimeMillis());
                notification.contentIntent = contentIntent;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                RemoteViews contentView = new RemoteViews(getPackageName(),
                    R.layout.custom_notification_layout);
                contentView.setImageViewResource(R.id.custom_notification_image,
                    R.drawable.device_mgr_icon);
                String str = getString(R.string.custom_notification_text_02);
                str = str.replace("XX", "" + percent);
                contentView.setTextViewText(R.id.custom_notification_text_02, str);
                notification.contentView = contentView;

                NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                if (mgr != null) {
                    mgr.notify(R.layout.downloading, notification);
                }
            }
        }
    }

    /**
     * Turning it on resets mProgressPrev to 0 and posts the stored progress. Below 10 %, the step
     * is 0, equal to that reset value, so nothing appears until 10 %. Turning it off cancels the
     * notification only if it was on.
     */
    public void showDownloadNotification(boolean mode) {
        if (mode) {
            mProgressPrev = 0;
            updateDownloadNotification(mProgressCurrent, mProgressTotal);
        } else {
            if (mShowDownloadNotification == true) {
                NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                if (mgr != null) {
                    mgr.cancel(R.layout.downloading);
                }
            }
        }
        mShowDownloadNotification = mode;
    }

    /**
     * Picks one of eleven icons by tens of percent. Callers pass multiples of 10, so 90 gives the
     * _90 icon and 100 gives the _99 icon.
     */
    private int getProgressIcon(int percent) {
        return percent < 10 ? R.drawable.download_progress_0 :
            percent < 20 ? R.drawable.download_progress_10 :
            percent < 30 ? R.drawable.download_progress_20 :
            percent < 40 ? R.drawable.download_progress_30 :
            percent < 50 ? R.drawable.download_progress_40 :
            percent < 60 ? R.drawable.download_progress_50 :
            percent < 70 ? R.drawable.download_progress_60 :
            percent < 80 ? R.drawable.download_progress_70 :
            percent < 90 ? R.drawable.download_progress_80 :
            percent < 99 ? R.drawable.download_progress_90 : R.drawable.download_progress_99;
    };

    /**
     * Result 0 reports the preferred network ready at once. This includes the internet-PDN case,
     * where no feature is requested. Result 1 starts the 30 s re-request loop and the 90 s give-up
     * timer, and the ready report comes later from mHandler. Any other result reports not ready at
     * once. The immediate reports go to the state machine on the caller's thread, not through the
     * queue.
     */
    public int beginSDMConnectivity() {
        AppLogger.LogI(LOG_TAG, "beginSDMConnectivity():");
        int result = startSDMConnectivity();
        AppLogger.LogI(LOG_TAG, "beginSDMConnectivity():ret " + result);
        StateMessage stMsg;
        MessageData data;
        switch(result) {
            case 0: // APN already active
                stMsg = StateMessage.INTERRUPT_PREFERED_NW_READY;
                break;
            case 1: // APN request started
                // kickstart
                AppLogger.LogI(LOG_TAG,
                        "beginSDMConnectivity:kickstart EVENT_CONTINUE_SDM_CONNECTIVITY ");
                // Don't send message right away, wait for SDM_APN_EXTENSION_WAIT 
                // to establish a data call
                mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_CONTINUE_SDM_CONNECTIVITY),
                        SDM_APN_EXTENSION_WAIT);
                setSDMConnectivityTimer();
                return result;
            default:
                stMsg = StateMessage.INTERRUPT_PREFERED_NW_NOTREADY;
                break;
        }
        data = new MessageData(stMsg);
        mStateMachine.handleMessage(mApp, data);
        return result;
    }

    /**
     * Any earlier timer is cancelled and replaced. When this one fires, the periodic feature
     * requests keep going; only endSDMConnectivity removes them.
     */
    private void setSDMConnectivityTimer() {
        AppLogger.LogD(LOG_TAG, "setSDMConnectivityTimer()");
        if (sdmConnectivityTimer != null) {
            sdmConnectivityTimer.customCancel();
        }
        // Report the preferred network as not ready after 90 seconds
        sdmConnectivityTimer = new AppUtils.CustomTimer(90*1000, 1000, new AppUtils.CustomTimerCallback() {
            @Override
            public void onCallback() {
                AppLogger.LogD(LOG_TAG, "setSDMConnectivityTimer() timer expired");
                cancelSDMConnectivityTimer();
                AppLogger.LogD(LOG_TAG, "setSDMConnectivityTimer()post INTERRUPT_PREFERED_NW_NOTREADY");
                MessageData data = new MessageData(StateMessage.INTERRUPT_PREFERED_NW_NOTREADY);
                mStateMachine.handleMessage(mApp, data);
            }
        }).customStart();
    }

    private void cancelSDMConnectivityTimer() {
        AppLogger.LogD(LOG_TAG, "cancelSDMConnectivityTimer()");
        if (sdmConnectivityTimer != null) {
            sdmConnectivityTimer.customCancel();
            sdmConnectivityTimer = null;
        }
    }

    /**
     * On LTE or eHRPD, the feature is enableFOTA, or null when USE_INTERNET_PDN is true, and the
     * listener reports through CONNECTIVITY_ADMIN_PDN_MSG. Otherwise it is enableMMS with
     * CONNECTIVITY_MOBILE_MMS_MSG. Once null, it stays null until endSDMConnectivity, and 0 is
     * returned without a request. The listener is created with the first request only, so its
     * event type stays fixed for that connection.
     */
    private int startSDMConnectivity() {
        int result = 0;
        int eventType = -1;
        if(mNetworkTypeFeatureStr != null) {
            if(isLteConnected() == true) {
                eventType = CONNECTIVITY_ADMIN_PDN_MSG;

                Boolean int_pdn_enable = getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).getBoolean(
                        "USE_INTERNET_PDN", false);
                AppLogger.LogD(LOG_TAG, "USE_INTERNET_PDN : " + int_pdn_enable);
                if (int_pdn_enable == false) {
                    mNetworkTypeFeatureStr = "enableFOTA";
                } else {
                    mNetworkTypeFeatureStr = null;  // use internet pdn. do not send feature str
                }
                
            } else {
                eventType = CONNECTIVITY_MOBILE_MMS_MSG;
                mNetworkTypeFeatureStr = "enableMMS";
            }
        }
        if(mNetworkTypeFeatureStr != null) {
        if (mConnMgr == null) {
            mConnMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            mConnectivityListener = new NetworkConnectivityListener();
            mConnectivityListener.registerHandler(mHandler, eventType);
            mConnectivityListener.startListening(this);
        }
            result = mConnMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
        		mNetworkTypeFeatureStr);
        AppLogger.LogI(LOG_TAG, "startSDMConnectivity:ret" + result);
        } else {
            AppLogger.LogI(LOG_TAG, "startSDMConnectivity: Not calling startUsingNetworkFeature()");
        }
        return result;
    }

    /** {@inheritDoc} */
    public void endSDMConnectivity() {
        // Re-derives the feature string the way startSDMConnectivity does, so
        // stopUsingNetworkFeature names the feature that was requested. The repeating request is
        // removed. Feature and listener are released only if a request was made, and the default
        // string is restored so the next start derives it afresh.
        AppLogger.LogI(LOG_TAG, "endSDMConnectivity");
        if (mHandler != null) {
            if (mNetworkTypeFeatureStr != null) {
                if (isLteConnected() == true) {    
                    Boolean int_pdn_enable = getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).getBoolean(
                            "USE_INTERNET_PDN", false);
                    AppLogger.LogD(LOG_TAG, "USE_INTERNET_PDN : " + int_pdn_enable);
                    if (int_pdn_enable == false) {
                        mNetworkTypeFeatureStr = "enableFOTA";
                    } else {
                         mNetworkTypeFeatureStr = null;  // use internet pdn. do not send feature str
        } 
                } else {
                    mNetworkTypeFeatureStr = "enableMMS";
                }
            } 
            mHandler.removeMessages(EVENT_CONTINUE_SDM_CONNECTIVITY);
            if (mConnMgr != null) {
                mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
                        mNetworkTypeFeatureStr);
                mConnMgr = null;
                mConnectivityListener.unregisterHandler(mHandler);
                mConnectivityListener.stopListening();
                mConnectivityListener = null;
                mPrefDataConnectivity = false;
            }
            mNetworkTypeFeatureStr = DEFAULT_NETWORK_FEATURE_STR;
        }
    }

    /**
     * Interupt observer message dispatcher.
     */
    private Handler mHandler = new Handler() {
        // Created during construction on the main thread, so everything queued here runs there. In
        // the two CONNECTIVITY cases, only the expected network type turning connected ends the
        // wait: the give-up timer is cancelled and ready is reported once. Any other type, or a
        // disconnect, clears mPrefDataConnectivity, so a later connect is reported again.
        @Override
        public void handleMessage(Message msg) {
            AppLogger.LogI(LOG_TAG, "handleMessage what =" + msg.what);
            switch (msg.what) {
                case STATE_MSG:
                    AppLogger.LogI(LOG_TAG, "handleMessage obj.msg =" + ((MessageData) msg.obj).msg);
                    try {
                        // Exceptions are caught and printed because one escaping on the main
                        // thread would end the whole process.
                        mStateMachine.handleMessage(mApp, (MessageData)msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case RETRY_MDN_CHECK:
                    startUpOperations();
                    break;

                case CONNECTIVITY_ADMIN_PDN_MSG:
                    AppLogger.LogI(LOG_TAG, "handleMessage ADMIN_APN_ACTIVATED");
                    if (mConnectivityListener != null) {
                        NetworkInfo info = mConnectivityListener.getNetworkInfo();
                        AppLogger.LogV(LOG_TAG, "Handle DATA_STATE_CHANGED event: " + info);
                        if (info != null) {
                            AppLogger.LogI(LOG_TAG, "getType() " + info.getType());
                        }
                        // 10: admin PDN network type
                        if ((info != null) && (info.getType() == 10)) {
                            if (info.isConnected() == false) {
                                AppLogger.LogV(LOG_TAG,
                                        " Network type   TYPE_MOBILE_ADMIN not connected, bail");
                                mPrefDataConnectivity = false;
                            } else {
                                // Got the admin PDN data call, now we can proceed
                                cancelSDMConnectivityTimer();
                                sendPreparedDataConnectivityStartEvent();
                            }
                        } else {
                            AppLogger.LogV(LOG_TAG, "   Network type is not TYPE_MOBILE_ADMIN, bail");
                            mPrefDataConnectivity = false;
                        }
                    }

                    break;

                case CONNECTIVITY_MOBILE_MMS_MSG:
                    if (mConnectivityListener != null) {
                        NetworkInfo info = mConnectivityListener.getNetworkInfo();
                        AppLogger.LogV(LOG_TAG, "Handle DATA_STATE_CHANGED event: " + info);
                        if (info != null) {
                            AppLogger.LogI(LOG_TAG, "getType() " + info.getType());
                        }
                        if ((info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE_MMS)) {
                            if (info.isConnected() == false) {
                                AppLogger.LogV(LOG_TAG,
                                        " Network type   TYPE_MOBILE_MMS not connected, bail");
                                mPrefDataConnectivity = false;
                            } else {
                                // Got the MMS data call, now we can proceed
                                cancelSDMConnectivityTimer();
                                sendPreparedDataConnectivityStartEvent();
                            }
                        } else {
                            AppLogger.LogV(LOG_TAG, "   Network type is not TYPE_MOBILE_MMS, bail");
                            mPrefDataConnectivity = false;
                        }
                    }
                    break;

                // Keeps the feature request alive. Results 0 and 1 both re-post after 30 s, and
                // any other result stops the loop. A 0 also reports ready, which the flag turns
                // into a no-op after the first time.
                case EVENT_CONTINUE_SDM_CONNECTIVITY:
                    AppLogger.LogI(LOG_TAG, "handle EVENT_CONTINUE_SDM_CONNECTIVITY event...");
                    int result = startSDMConnectivity();
                    if (result == 0) { // APN already active
                        cancelSDMConnectivityTimer();
                        sendPreparedDataConnectivityStartEvent();
                    } else {
                        AppLogger.LogI(LOG_TAG,
                                "Extending connectivity returned " +
                                        result + " instead of APN_ALREADY_ACTIVE");
                        if (result != 1) { // APN request not started
                            break;
                        }
                    }
                    // Rather than sending EVENT_CONTINUE_SDM_CONNECTIVITY immediately,
                    // send it with a delay of SDM_APN_EXTENSION_WAIT
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(
                            EVENT_CONTINUE_SDM_CONNECTIVITY), SDM_APN_EXTENSION_WAIT);
                    break;
            }
        }
    };
    
        /** {@inheritDoc} */
    public boolean isLteConnected() { 
        // Looks only at the radio technology (LTE or eHRPD), not at whether a data connection is
        // up.
        AppLogger.LogI(LOG_TAG, "isLteConnected()");
        boolean connected = false;

        AppLogger.LogD(LOG_TAG, "isLteConnected __ENTRY__");

        TelephonyManager mTelephonyManager = (TelephonyManager) 
                this.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager == null){
            AppLogger.LogD(LOG_TAG, "isLteConnected mTelephonyManager is null");
        } else {
            AppLogger.LogD(LOG_TAG, "isLteConnected  mTelephonyManager.getNetworkType(): "
                    +mTelephonyManager.getNetworkType());
            if(mTelephonyManager.getNetworkType() == 
                    TelephonyManager.NETWORK_TYPE_LTE ||
                    mTelephonyManager.getNetworkType() == 
                    TelephonyManager.NETWORK_TYPE_EHRPD){
                connected = true;
        }
        }
        return connected;
    }

    /**
     * A null number reports no change and stores nothing. A number starting with six zeros is
     * stored without comparison and reported unchanged. A first-time store also reports unchanged.
     * Only a stored value that differs gives true, and the new number then replaces it.
     */
    public boolean isMDNChanged() {
        AppLogger.LogI(LOG_TAG, "isMDNChanged(): ");

        boolean isMDNchanged = false;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String newMDN = tm.getLine1Number();
        AppLogger.LogI(LOG_TAG, "Actual MDN(): " + newMDN);
        if (newMDN == null) {
            AppLogger.LogI(LOG_TAG, "getLine1Number() failed: ");
        } else if (newMDN.startsWith("000000")) {
            setMDN(newMDN);
        } else {
            String oldMDN = getStoredMDN();
            AppLogger.LogI(LOG_TAG, "Stored MDN(): " + oldMDN);

            if ((oldMDN == null) && (newMDN != null)) {
                AppLogger.LogI(LOG_TAG, "No MDN stored in preference: ");
                setMDN(newMDN);
            } else if (!newMDN.equals(oldMDN)) {
                AppLogger.LogI(LOG_TAG, "MDN stored in pref differs from current MDN");
                AppLogger.LogI(LOG_TAG, "newDevId:" + newMDN + " oldDevId:" + oldMDN);
                setMDN(newMDN);
                isMDNchanged = true;
            } else {
                AppLogger.LogI(LOG_TAG, "MDNs are same  ");
            }
        }
        return isMDNchanged;
    }

    private String getStoredMDN() {
        String devId = mPrefsMgr.getPrefs("MDN", null);
        AppLogger.LogI(LOG_TAG, "getStoredMDN(): " + devId);
        return devId;
    }

    /**
     * String concatenation stores a null number as the text "null".
     */
    private void setMDN(String devId) {
        AppLogger.LogI(LOG_TAG, "setMDN(): " + devId);
        mPrefsMgr.setPrefs("MDN", "" + devId);
    }

    /**
     * Logging detail follows the ENABLE_SDM_LOG preference in APP_DATA and is off when the key is
     * missing.
     */
    private void setDebugLevel() {
         
        SharedPreferences sp = getSharedPreferences("APP_DATA", MODE_PRIVATE);
        if (sp != null) {
            AppLogger.setDebugLevel(sp.getBoolean("ENABLE_SDM_LOG", false));
        }
    }

    /**
     * Source of a network-initiated session. removeNetworkMessage uses it to choose which stored
     * message type to delete.
     */
    public enum NetworkInitiatorType {
        SAN,
        TBS,
        CP
    }
}
