/*
 * Runs as the application object of a device-management client. It binds to a remote SyncML DM
 * service, passes that service's session and firmware-update callbacks to one state machine, and
 * lets the state machine drive the service, the UI, alarms and the data connection through the
 * interface methods here. Every state-machine input goes through sendMessage, which queues it on
 * mHandler, so messages are handled one at a time on the main thread even when they come from
 * binder callbacks, timers or worker threads. onCreate prepares preferences, the event observer,
 * the wake lock and the state machine and starts the bind; once the service connects,
 * startUpOperations runs the power-on check and, on boot, the HFA check chain. A three-minute
 * watchdog, restarted by service callbacks, fails a session that goes quiet, while timers and
 * polling tasks resume interrupted sessions once the device is free.
 */
package com.samsung.sdm;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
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
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.common.NetworkConnectivityListener;
import com.samsung.app.util.AppUtils;
import com.samsung.app.util.Logger;
import com.samsung.app.util.PrefsMgr;
import com.samsung.app.util.SANStorage;
import com.samsung.sdm.SystemEvent.SystemEventDispatcherInterface;
import com.samsung.sdm.SystemEvent.SystemEventObserver;
import com.samsung.sdm.statemachine.MessageData;
import com.samsung.sdm.statemachine.SingletonStateMachine;
import com.samsung.sdm.statemachine.State;
import com.samsung.sdm.statemachine.StateAppInterface;
import com.samsung.sdm.statemachine.StateMessage;
import com.samsung.sdm.ui.CustomActivity;
import com.samsung.sdm.ui.HandsFreeActivation;
import com.samsung.sdm.ui.Screen;
import com.samsung.sdm.ui.UIAppInterface;
import com.samsung.sdm.ui.UIController;
import com.samsung.sdm.ui.UIProgressListener;
import com.samsung.syncmlcore.cmn.tslDataStructures.Tsl_san_msg_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_cli_ses_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_ses_opt;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_srvr_ses_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_start_parm_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_uialert_item_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_uialert_noti_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_uialert_opt_st;
import com.samsung.syncmlport.dm.tslDataStructures.Tslcmn_wsp_data_st;
import com.samsung.syncservice.dm.ISyncmlDMService;
import com.samsung.syncservice.dm.ISyncmlServiceCpCallback;
import com.samsung.syncservice.dm.ISyncmlServiceDMCallback;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Implements four app-facing interfaces on one object; the static getters below hand this same
 * instance to activities, services and receivers, so all of them share the fields and the state
 * machine held here.
 */
public class DMApp extends Application implements UIAppInterface, StateAppInterface, ServiceAppInterface, ReceiverAppInterface {

	private static final String LOG_TAG = "DMApp";
	/**
	 * Set in the constructor, which the platform runs once per process before any activity,
	 * service or receiver is created, so the static getters can return it directly.
	 */
	private static DMApp mApp;

	/**
	 * Built in onCreate; every method that reads it assumes onCreate has already run.
	 */
	private static SingletonStateMachine mStateMachine = null;
	private static HomeScreenChecker mHomeScreenChecker = null;
	private static UIController mUIController = null;
	/**
	 * Counts alarm-based NI retries scheduled by setNIRetryTimer. It is kept apart from
	 * mNIRetryCount, which counts the one-minute timer retries of checkForNIRetry; both are
	 * static, so they last as long as the process, not the session.
	 */
	private static int mNumberNIRetries = 0;
	/**
	 * HFA retry counter that the UI reads and writes through getHFARetryCount and
	 * setHfaRetryCount; showHfaNotification sets it back to 1.
	 */
	private static int mHfaRetries = 1;

	/**
	 * Binder proxy to the remote DM service, null until onServiceConnected runs. Many methods call
	 * it without a null check, so they must only run after binding, which isServiceBound lets
	 * callers test.
	 */
	private ISyncmlDMService mSyncService = null;

	// sdm connectivity APN interactions
	private static final String LTE_NETWORK_FEATURE_STR = "enableFOTA";
	/**
	 * Background thread that keeps sending requests to the DM host while HFA runs. At most one is
	 * kept: informHfaStarted stops the old one before starting another, and endSDMConnectivity
	 * stops it.
	 */
	private PosterRunnable mDummyPoster = null;
	private ConnectivityManager mConnMgr = null;
	private NetworkConnectivityListener mConnectivityListener;
	/**
	 * Delay between renewals of an active SDM connection (30 s) and between attempts while one is
	 * still being set up (5 s); both drive self-posting handler messages.
	 */
	private static final int SDM_CONNECTIVTY_RENEW_WAIT = 30 * 1000;
	private static final int SDM_CONNECTIVTY_RETRY_WAIT = 5 * 1000;
	private static final int EVENT_RETRY_CONNECTIVITY = 3; // try the data connection
	private static final int EVENT_RENEW_CONNECTIVITY = 4; // refresh the data connection
	private static final int EVENT_APN_MSG = 5;
	/**
	 * Watchdog length for a silent session: three minutes, logged every ten seconds.
	 */
	private static final int HANGED_TIMER_WAIT_TIME = 3 * 60 * 1000;
	private static final int HANGED_TIMER_TICK_TIME = 10 * 1000;
	private static final int STATE_MSG = 1;
	private static final int CHECK_HFA = 10;
	private static final int CHECK_RESET = 11;
	private static final int CHECK_CDMA_MODE = 12;
	private static final int CHECK_PROVISIONED = 13;
	private static final int START_HFA = 100;
	private static final int START_FACTORY_RESET_CIDC = 101;
	/**
	 * Set once the HFA check has run with usable phone numbers; cleared again when the numbers are
	 * not yet readable, so the delayed CHECK_HFA message is not skipped.
	 */
	private static boolean mHfaChecked = false;
	private static final int IPC_HYBRID_MODE_HYBRID = 1;
	private static final int IPC_HYBRID_MODE_1X_ONLY = 2;
	private static final int IPC_OFF_MODE = -1;
	private static final int SDM_HFA_RETRY_WAIT = 3 * 1000;
	/**
	 * Service-side session handle. 0 means no DM session is set up; startDMSession creates one
	 * only then, and closeSession puts 0 back after shutting it down.
	 */
	private int mInstanceId;
	private int mFumoDmInstanceId;
	
	private SystemEventObserver mSEO;
	private String SETUP_WIZARD_PACKAGE_NAME = "com.google.android.setupwizard";
	private String GOOGLE_ACCOUNT_PACKAGE_NAME = "com.google.android.gsf.login";

	/**
	 * Firmware-update task id from the service, mirrored to the FUMO_INSTANCE_ID preference so
	 * loadAppState can restore it after a restart; 0 means no update task.
	 */
	private int mFumoId = 0;
	/**
	 * Last session progress state and major error code. Service callbacks, the watchdog and the
	 * connectivity checks overwrite them, and the state machine reads them through getSessionState
	 * and getError.
	 */
	private int mSessionState = 0;
	private int mSessionError = 0;
	private boolean mNewUpdate = false;
	private Intent mPendingActivityIntent = null;
	/**
	 * Network type the session runs over, passed to the service and used for host routing; -1
	 * until startSDMConnectivity picks one.
	 */
	private int mNetworkTypeUsed = -1;

	private NetworkInitiatorType mNetInitiatorType;

	/**
	 * True only between onServiceConnected and onServiceDisconnected.
	 */
	private boolean mSyncServiceBound = false;
	private boolean mUserCancel = false; // user cancel dialog flag
	private boolean mUserCancelDld = true;
	private int mFumoPending = 0;
	private boolean mIsDownloadAbandoned = false;
	public PrefsMgr mPrefsMgr = null;
	public PrefsMgr mAppSvcPrefsMgr = null;
	private AppUtils.CustomTimer oneMinTimer = null;
	private AppUtils.CustomTimer sdmConnectivityTimer = null;

	/**
	 * Set by powerOnCheck. Until then system events are dropped, and isOperationBlocked treats
	 * FLAG_CHECK_BOOT_COMPL as blocking.
	 */
	private boolean mInitialized = false;
	private boolean mBootStart = false;
	/**
	 * Whether the preferred data path for the session is up. The connectivity checks and listener
	 * messages set it; it is cleared when connectivity ends or times out.
	 */
	private boolean mPrefDataConnectivity = false;
	/**
	 * Reset requests carried between PhoneDataTask runs: the HFA check leaves mResetPending set
	 * when a number changed, and the reset check consumes it. mResetDueToPrlChange caches the
	 * result of hasPrlChanged.
	 */
	private boolean mResetPending = false;
	private boolean mResetDueToPrlChange = false;
	/**
	 * True between radioReset and either the signal-exists event or the radio reset timer,
	 * whichever comes first. Each path clears it before sending INTERRUPT_RADIO_RESET_DONE, so
	 * only one of them sends that message.
	 */
	private boolean mInRadioReset = false;
	/**
	 * Set when the handler starts the CIDC session, so the session-done callback can record that
	 * it finished without error.
	 */
	private boolean mInFactoryResetCIDC = false;
	/**
	 * Message a caller asked to receive once the app is initialized; powerOnCheck sends it.
	 */
	private Message mInitializedMsg = null;
	/**
	 * Process-wide partial wake lock. The acquire and release helpers check isHeld first, so it is
	 * held at most once and one release frees it.
	 */
	private PowerManager.WakeLock mPartialWl = null;
	private long UIAlertRemainTime = 0;
	// NI retry related initialization

	private static int mNIRetryCount = 0;
	/**
	 * NI retry wait of one minute with ten-second ticks; the radio reset wait below uses the same
	 * lengths.
	 */
	private static final int NI_RETRY_WAIT_TIME = 60 * 1000;
	private static final int NI_RETRY_TICK_TIME = 10 * 1000;
	private static final int RADIO_RESET_WAIT_TIMEOUT = 60 * 1000;
	private static final int RADIO_RESET_TICK_TIME = 10 * 1000;

	private Tsldm_uialert_noti_st alertSt = new Tsldm_uialert_noti_st(1, "", new Tsldm_uialert_opt_st(-1, -1, -1, -1, -1, ""), new Tsldm_uialert_item_st(0, new String[] { "" }));

	/**
	 * True while mNIRetryTimer counts down; during that wait isSanPending reports nothing pending.
	 */
	private boolean mNIRetryTimerRunning = false;

	/**
	 * Download progress from the last progress callback, reported by getCurrentDownload and
	 * getTotalDownload; startDownload sets them to zero.
	 */
	private int mProgressCurrent = 0;
	private int mProgressTotal = 0;
	private int mProgressPrev = 0;

	// LTE network
	private String mNetworkTypeFeatureStr = null;

	/**
	 * Stores this instance for the static getters, then gets the UI controller. The field
	 * initializers, including the timers and mHandler, run before this body.
	 */
	public DMApp() {
		Logger.v(LOG_TAG, "Constructor()");
		mApp = this;
		mUIController = UIController.getInstance(this);
	}

	/**
	 * Stops the watchdog and frees the wake lock it held; a session progress callback calls this
	 * on entry.
	 */
	private void cancelHangedTimer() {
		Logger.v(LOG_TAG, "cancelhangedTimer");
		mHangedTimer.cancel();
		releaseAppPartialWakeLock();
	}

	/**
	 * Takes the wake lock so the device stays awake while the watchdog runs, then starts it.
	 * Service callbacks call this again and again, and each start begins the three-minute count
	 * anew.
	 */
	private void startHangedTimer() {
		Logger.v(LOG_TAG, "startHangedTimer");
		acquireAppPartialWakeLock();
		mHangedTimer.start();
	}

	/**
	 * Watchdog for a session that stops reporting. If three minutes pass with no callback
	 * restarting it, the session is marked failed with a connection error and the state machine
	 * gets INTERRUPT_HANGED_TIMER_EXPIRED; with no UI controller the process exits instead.
	 */
	private CountDownTimer mHangedTimer = new CountDownTimer(HANGED_TIMER_WAIT_TIME, HANGED_TIMER_TICK_TIME) {
		@Override
		public void onTick(long millisUntilFinished) {
			Logger.v(LOG_TAG, "mHangedTimer:onTick " + millisUntilFinished);

		}

		@Override
		public void onFinish() {
			Logger.v(LOG_TAG, "mHangedTimer:onFinish");
			// The wake lock is freed first, since no cancel follows a timer that has expired.
			releaseAppPartialWakeLock();
			if (mUIController != null) {
				Logger.v(LOG_TAG, "mHangedTimer:onFinish sending connection error");
				mSessionState = Constants.tsldm_ses_prog_state_t.TSLDM_PROG_ERROR;	// Fail the session
				mSessionError = Constants.tsldm_error_t.TSLDM_ERR_CONNECT;	// with connection error
				sendMessage(StateMessage.INTERRUPT_HANGED_TIMER_EXPIRED);
			} else {
				Logger.v(LOG_TAG, "mHangedTimer:onFinish shut down app");
				shutdownApp();
			}
		}
	};

	/**
	 * Upper bound on the wait for a radio reset: after one minute the wait ends as if the signal
	 * had come back.
	 */
	private CountDownTimer mRadioResetTimer = new CountDownTimer(RADIO_RESET_WAIT_TIMEOUT, RADIO_RESET_TICK_TIME) {
		@Override
		public void onTick(long millisUntilFinished) {
			Logger.v(LOG_TAG, "mRadioResetTimer:onTick waiting for radio reset complete" + millisUntilFinished);
		}

		@Override
		public void onFinish() {
			Logger.v(LOG_TAG, "mRadioResetTimer:onFinish");
			mInRadioReset = false;
			sendMessage(StateMessage.INTERRUPT_RADIO_RESET_DONE);
		}
	};

	/**
	 * Delay before an NI session is retried after a connection error. On finish it dismisses the
	 * retry dialog and resumes through ResumeSessionCheck, which only forwards the message in
	 * states that accept it.
	 */
	private CountDownTimer mNIRetryTimer = new CountDownTimer(NI_RETRY_WAIT_TIME, NI_RETRY_TICK_TIME) {
		@Override
		public void onTick(long millisUntilFinished) {
			Logger.v(LOG_TAG, "mNIRetryTimer:onTick waiting for NI retry " + millisUntilFinished);
		}

		@Override
		public void onFinish() {
			Logger.v(LOG_TAG, "mNIRetryTimer:onFinish");
			mNIRetryTimerRunning = false;
			showScreen(Screen.DISMISS_DIALOG);
			ResumeSessionCheck(StateMessage.INTERRUPT_CHECKS_DONE);
		}
	};

	// Translates system event codes into state machine interrupts
	final SystemEventDispatcherInterface mSysEvtDispatcher = new SystemEventDispatcherInterface() {
		// Start events map one to one to interrupt messages, except signal-exists, which only ends
		// a pending radio-reset wait, and unknown codes, which are dropped. Nothing is sent before
		// powerOnCheck sets mInitialized.
		@Override
		public void dispatchEventStart(int interruptCode) {
			if (!mInitialized) {
				Logger.w(LOG_TAG, "SDM not initialized. Ignored interrupt events");
			} else {
				Logger.d(LOG_TAG, "dispatchEventStart  interruptCode =" + interruptCode);
				switch (interruptCode) {
				case SystemEventObserver.EVENT_VOICE_CALL:
					sendMessage(StateMessage.INTERRUPT_VOICE_CALL_START);
					break;
				case SystemEventObserver.EVENT_VOICE_CALL_RINGING:
					sendMessage(StateMessage.INTERRUPT_VOICE_CALL_RINGING);
					break;
				case SystemEventObserver.EVENT_DATA_CONNECTIVITY:
					sendMessage(StateMessage.INTERRUPT_DATA_DISCONNECTED);
					break;
				case SystemEventObserver.EVENT_SIGNAL_EXISTS:
					Logger.v(LOG_TAG, "dispatchEventStart  interruptCode =" + interruptCode + " mBootStart =" + mBootStart
							+ " mHfaChecked = " + mHfaChecked);
					// Cancelling the timer here keeps it from sending a second RADIO_RESET_DONE a
					// minute later.
					if (mInRadioReset) {
						mInRadioReset = false;
						mRadioResetTimer.cancel();
						sendMessage(StateMessage.INTERRUPT_RADIO_RESET_DONE);
					}
					break;
				case SystemEventObserver.EVENT_ROAMING:
					sendMessage(StateMessage.INTERRUPT_PHONE_ENTER_ROAMING);
					break;
				case SystemEventObserver.EVENT_EMERGENCY_MODE:
					sendMessage(StateMessage.INTERRUPT_EMERGENCY_MODE_START);
					break;
				case SystemEventObserver.EVENT_WIFI_NETWORK:
					sendMessage(StateMessage.INTERRUPT_PHONE_ENTER_WIFI);
					break;
				default:
					break;
				}
			}
		}

		// End events use their own mapping. Airplane mode appears only here, as
		// INTERRUPT_AIRPLANE_MODE_DISABLED, and codes with no mapping return before anything is
		// sent.
		@Override
		public void dispatchEventEnd(int interruptCode) {
			if (!mInitialized) {
				Logger.w(LOG_TAG, "SDM not initialized. Ignored interrupt events");
			} else {
				StateMessage msg;
				switch (interruptCode) {
				case SystemEventObserver.EVENT_VOICE_CALL:
					msg = StateMessage.INTERRUPT_VOICE_CALL_END;
					break;
				case SystemEventObserver.EVENT_VOICE_CALL_RINGING:
					msg = StateMessage.INTERRUPT_VOICE_CALL_RINGING_END;
					break;
				case SystemEventObserver.EVENT_DATA_CONNECTIVITY:
					msg = StateMessage.INTERRUPT_DATA_CONNECTED;
					break;
				case SystemEventObserver.EVENT_ROAMING:
					msg = StateMessage.INTERRUPT_PHONE_LEAVE_ROAMING;
					break;
				case SystemEventObserver.EVENT_EMERGENCY_MODE:
					msg = StateMessage.INTERRUPT_EMERGENCY_MODE_END;
					break;
				case SystemEventObserver.EVENT_WIFI_NETWORK:
					msg = StateMessage.INTERRUPT_PHONE_LEAVE_WIFI;
					break;
				case SystemEventObserver.EVENT_AIRPLANE_ON:
					msg = StateMessage.INTERRUPT_AIRPLANE_MODE_DISABLED;
					break;
				default:
					return;
				}
				sendMessage(msg);
			}
		}
	};

	/**
	 * Logs session and error state, then asks the state machine and the UI controller to log
	 * theirs; mSessionState must be a valid index into TSLDM_SES_STATES.
	 */
	@Override
	public void dumpState() {
		Logger.v("DMDebug", "------------dumpState BEGIN------------");
		Logger.v("DMDebug", "isSessionActive: " + isSessionActive());
		Logger.v("DMDebug", "mInstanceId  : " + mInstanceId);
		Logger.v("DMDebug", "mSessionState: " + Constants.TSLDM_SES_STATES[mSessionState]);
		Logger.v("DMDebug", "mSessionError: " + getErrorString());
		mStateMachine.dumpState();
		mUIController.dumpState();
		Logger.v("DMDebug", "------------dumpState END--------------");
	}
	
	/**
	 * The activity argument is not used; every caller gets the shared application instance. The
	 * service and receiver getters below do the same.
	 */
	public static UIAppInterface getUIAppInterface(final CustomActivity act) {

		Logger.v(LOG_TAG, "getUIAppInterface()");
		return mApp;
	}

	@Override
	public Constants.SessionType getSessionType() {
		return mStateMachine.getSessionType();
	}

	/**
	 * Returns false, and shows nothing, when there is no UI controller.
	 */
	@Override
	public boolean showScreen(Screen screen) {
		boolean showScreen = false;
		if (mUIController != null) {
			showScreen = mUIController.showScreen(screen);
		} else {
			Logger.w(LOG_TAG, "showScreen() mUIController is null!");
		}
		return showScreen;
	}
	
	@Override
	public void setHfaRetryCount(int newRetry) {
		Logger.d(LOG_TAG, "setHfaRetryCount " + newRetry);
		mHfaRetries = newRetry;
	}


	@Override
	public int getHFARetryCount() {
		Logger.d(LOG_TAG, "getHFARetryCount " + mHfaRetries);
		return mHfaRetries;
	}

	/**
	 * Counts one more NI retry and returns the count as it stands afterwards. A retry wait starts
	 * only while the count is within Constants.NI_MAX_RETRIES and the last error was a connection
	 * error. Otherwise the stored network message is dropped, and removeNetworkMessage also sets
	 * the count back to 0 before it is returned. Example: a first call after a DNS failure drops
	 * the message and returns 0, while a first call after a connection error starts the one-minute
	 * timer and returns 1.
	 */
	@Override
	public int checkForNIRetry() {
		mNIRetryCount++;
		Logger.d(LOG_TAG, "incrementNIRetryCount " + mNIRetryCount + " mSessionError " + mSessionError);
		if (mNIRetryCount <= Constants.NI_MAX_RETRIES && mSessionError == Constants.tsldm_error_t.TSLDM_ERR_CONNECT) {
			mNIRetryTimer.start();
			mNIRetryTimerRunning = true;
		} else {
			removeNetworkMessage();
		}
		return mNIRetryCount;
	}

	/**
	 * Also stops a pending retry wait, so a dropped message is not retried later.
	 */
	private void resetNIRetryCount() {
		mNIRetryCount = 0;
		mNIRetryTimer.cancel();
		mNIRetryTimerRunning = false;
	}

	@Override
	public int getNIRetryCount() {
		Logger.d(LOG_TAG, "getNIRetryCount " + mNIRetryCount);
		return mNIRetryCount;
	}

	/**
	 * Reads the retry interval from the PHONE_DATA preferences as text. A missing or non-numeric
	 * value fails to parse, so Constants.HFA_RETRY_TIMEOUT_SECONDS is returned.
	 */
	@Override
	public int getHFARetryTimeout() {
		SharedPreferences prefs = getSharedPreferences("PHONE_DATA", MODE_PRIVATE);
		String timeoutStr = prefs.getString("hfa_retryinterval", "");
		int timeout = Constants.HFA_RETRY_TIMEOUT_SECONDS;
		try {
			timeout = Integer.parseInt(timeoutStr);
		} catch (NumberFormatException e) {
			// return the default of 60 seconds
		}
		Logger.v(LOG_TAG, "getHFARetryTimeout timeout " + timeout);
		return timeout;
	}

	/**
	 * Same parsing as getHFARetryTimeout, for the retry count stored under hfa_numretries, with
	 * Constants.HFA_RETRIES as the fallback.
	 */
	@Override
	public int getHFARetryMaxCount() {
		SharedPreferences prefs = getSharedPreferences("PHONE_DATA", MODE_PRIVATE);
		String retriesStr = prefs.getString("hfa_numretries", "");
		int retries = Constants.HFA_RETRIES;
		try {
			retries = Integer.parseInt(retriesStr);
		} catch (NumberFormatException e) {
			// return the default of 5 retries
		}
		Logger.v(LOG_TAG, "getHFARetryMaxCount retries " + retries);
		return retries;
	}

	@Override
	public int getError() {
		return mSessionError;
	}

	/**
	 * Builds the text as the numeric code in parentheses followed by a localized message. The five
	 * connectivity-type errors share one message, so only the code prefix tells them apart; for
	 * example, TSLDM_ERR_DNS_RESOLVE gives its own code followed by the err_conn text. A warning
	 * is logged for any code other than TSLDM_ERR_NONE.
	 */
	@Override
	public String getErrorString() {
		String err = "(Code: " + mSessionError + ")";
		switch (mSessionError) {
		case Constants.tsldm_error_t.TSLDM_ERR_INTERNAL:
			err += getString(R.string.err_internal);
			break;
		case Constants.tsldm_error_t.TSLDM_ERR_INSTANCE:
			err += getString(R.string.err_instance);
			break;
		case Constants.tsldm_error_t.TSLDM_ERR_MEMORY:
			err += getString(R.string.err_memory);
			break;
		case Constants.tsldm_error_t.TSLDM_ERR_CLI_AUTH:
			err += getString(R.string.err_cli_auth);
			break;
		case Constants.tsldm_error_t.TSLDM_ERR_SRVR_AUTH:
			err += getString(R.string.err_srvr_auth);
			break;
		case Constants.tsldm_error_t.TSLDM_ERR_CONNECT:
		case Constants.tsldm_error_t.TSLDM_ERR_NO_DATA:
		case Constants.tsldm_error_t.TSLDM_ERR_NO_PREF_CONNECTIVITY:
		case Constants.tsldm_error_t.TSLDM_ERR_DNS_RESOLVE:
		case Constants.tsldm_error_t.TSLDM_ERR_ROAMING_DATA_OFF:
			err += getString(R.string.err_conn);
			break;
		case Constants.tsldm_error_t.TSLDM_ERR_ABORT:
			err += getString(R.string.err_ses_abort);
			break;
		default:
			err += getString(R.string.err_unknown);
			break;
		}
		if (mSessionError != Constants.tsldm_error_t.TSLDM_ERR_NONE) {
			Logger.w(LOG_TAG, "ERROR: " + err);
		}
		
		return err;
	}

	/**
	 * False when the service is not bound or the remote call fails.
	 */
	private boolean needCIDC() {
		boolean need = false;
		try {
			if (mSyncService != null)
				need = mSyncService.needCIDC();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return need;
	}

	/**
	 * Launches the HFA activity in a new task that is kept out of recents; it returns true once
	 * the start request has been made.
	 */
	@Override
	public boolean startHfa() {
		Intent i = new Intent(this, HandsFreeActivation.class);
		i.addCategory(Intent.CATEGORY_DEFAULT); 
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		i.setAction("com.sprint.samsung.OMADMExtension.HFA");
		startActivity(i);
		return true;
	}
	
	/**
	 * Marks HFA as checked and drops any queued CHECK_HFA or START_HFA, so a retry already in the
	 * queue cannot start the HFA activity again. It then replaces the dummy poster thread; the old
	 * one only sees its stop flag after its current request and sleep.
	 */
	@Override
	public void informHfaStarted() {
		mHfaChecked = true;
		mHandler.removeMessages(CHECK_HFA);
		mHandler.removeMessages(START_HFA);
		if (mDummyPoster != null) {
			Logger.d(LOG_TAG, "stop last dummy poster");
			mDummyPoster.stopPoster();
		}
		mDummyPoster = new PosterRunnable();
		new Thread(mDummyPoster).start();
	}

	/**
	 * Each of these checks runs a new PhoneDataTask, so the remote calls happen off the main
	 * thread and onPostExecute acts on the result.
	 */
	@Override
	public void checkNeedHfa() {
		Logger.d(LOG_TAG, "Check if HFA is needed");
		new PhoneDataTask().execute(PhoneDataTask.ACTION_CHECK_HFA);
	}

	public void checkNeedCidc() {
		Logger.d(LOG_TAG, "Check if CIDC is needed");
		new PhoneDataTask().execute(PhoneDataTask.ACTION_CHECK_CIDC);
	}

	@Override
	public void checkIsProvisioned() {
		Logger.d(LOG_TAG, "checkIsProvisioned: Check if phone is provisoned");
		new PhoneDataTask().execute(PhoneDataTask.ACTION_CHECK_PROVISIONED);
	}
	
	@Override
	public void applyChanges() {
		Logger.d(LOG_TAG, "start applying changes");
		new PhoneDataTask().execute(PhoneDataTask.ACTION_APPLY_CHANGES);		
	}

	/**
	 * Starts an activity matched by action and MIME type rather than by class, with an extra that
	 * gives HFA as the source.
	 */
	@Override
	public void launchDSAapp() {
		Intent i = new Intent();
		i.setAction("com.sprint.dsa.DSA_ACTIVITY");
		i.setType("vnd.sprint.dsa/vnd.sprint.dsa.main");
		i.putExtra("com.sprint.dsa.source", "HFA");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	public void checkNeedReset() {
		Logger.d(LOG_TAG, "checkNeedReset: Check if radio reset is needed");
		new PhoneDataTask().execute(PhoneDataTask.ACTION_CHECK_RESET);
	}

	/**
	 * Asks for a plain reboot, with no reason string.
	 */
	@Override
	public void rebootDevice() {
		Logger.i(LOG_TAG, "Rebooting the device!!!!!");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		pm.reboot(null);
	}

	public static ServiceAppInterface getServiceAppInterface(Service svc) {
		Logger.v(LOG_TAG, "getInstance()");
		return mApp;
	}

	public static ReceiverAppInterface getReceiverAppInterface(BroadcastReceiver br) {
		Logger.v(LOG_TAG, "getReceiverAppInterface()");
		return mApp;
	}

	/**
	 * The order matters here. Preferences exist before loadAppState reads the FUMO id, the wake
	 * lock exists before it is acquired, and the state machine is built after the FUMO id is
	 * restored. The bind is asynchronous, so onServiceConnected, and with it startUpOperations,
	 * runs later on the main thread, after this method has returned and the state machine is set.
	 */
	@Override
	public void onCreate() {
		Logger.v(LOG_TAG, "onCreate...... ");
		mPrefsMgr = new PrefsMgr(this, "APP_DATA", Context.MODE_PRIVATE);
		mAppSvcPrefsMgr = new PrefsMgr(getServiceContext(), "APP_SVC_DATA", Context.MODE_PRIVATE);
		if (mSyncService == null) {
			bindService(new Intent(ISyncmlDMService.class.getName()).setPackage("com.samsung.syncservice"), mSyncserviceConnection, Context.BIND_AUTO_CREATE);
		}
		AppUtils.setContext(this);
		// Registering system event observer
		mSEO = new SystemEventObserver(this);
		mSEO.registerEventListener(mSysEvtDispatcher);
		mSEO.register();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mPartialWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SDM_Partial_WakeLock");
		loadAppState();
		mStateMachine = SingletonStateMachine.initialize(mApp);
		// The wake lock taken here is held until startSanService or a watchdog path releases it.
		acquireAppPartialWakeLock();		
	}

	/**
	 * Tears down what onCreate set up: unbinds the service, unregisters the event observer, frees
	 * the wake lock and ends any SDM connectivity.
	 */
	@Override
	public void onTerminate() {
		/* Never Called on Physical Devices. Per Android Documentation */
		Logger.d(LOG_TAG, "onTerminate....... ");
		if (mSyncService != null) {
			unbindService(mSyncserviceConnection);
			mSyncService = null;
			mSyncServiceBound = false;
			mSyncserviceConnection = null;
		}
		mSEO.unregisterEventListener(mSysEvtDispatcher);
		mSEO.unregister();
		releaseAppPartialWakeLock();
		endSDMConnectivity();
	}

	@Override
	public void notiProvPushMessage(byte[] data) {
		Logger.d(LOG_TAG, "notiProvPushMessage : ");
	}

	/**
	 * Starts a provisioning session with the given document. The service is set up first, then the
	 * provisioning callback is registered, then the session starts with the document length, so
	 * progress reaches mProvCallback. A null document does nothing.
	 */
	public void startProvSession(byte[] doc) {
		Logger.d(LOG_TAG, "startProvSession");
		if (doc != null) {
			try {
				int docLen = doc.length;
				mSyncService.provInit();
				mSyncService.registerProvCallback(mProvCallback);
				mSyncService.prov_startsession(1, docLen, doc);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs once the service is bound. powerOnCheck lets the state machine handle the power-on or
	 * calls SyncmlStartUp; only when both report false is the SAN service started, which also
	 * frees the startup wake lock. On a boot start the HFA check follows, unless it has already
	 * run.
	 */
	public void startUpOperations() {
		Logger.i(LOG_TAG, "startUpOperations() mBootStart is " + mBootStart);
		if (mSyncServiceBound) {
			if (!powerOnCheck()) {
				startSanService();
			}
		}
		if (!mHfaChecked && mBootStart) {
			checkNeedHfa();
		}
	}

	/**
	 * Provisioning callbacks: the authentication request is answered with a PIN from resources,
	 * and every progress report drops the stored network message, resets the NI retry count and
	 * returns 1.
	 */
	private ISyncmlServiceCpCallback mProvCallback = new ISyncmlServiceCpCallback.Stub() {

		@Override
		public String prov_get_auth_cb(int sessionId, int authType) throws RemoteException {
			String pin = getString(R.string.prov_pin);
			Logger.d(LOG_TAG, "prov_get_auth_cb: acc:" + sessionId + " authType:" + authType);
			return pin;
		}

		@Override
		public int prov_sess_progress_cb(int sessionId, int status) throws RemoteException {
			Logger.d(LOG_TAG, "prov_sess_progress_cb: acc " + sessionId + "status:" + status);
			removeNetworkMessage();
			return 1;
		}

	};

	/**
	 * Does nothing when no update task is recorded. The id is cleared and saved even when the
	 * service is not bound; only a RemoteException leaves the id in place.
	 */
	@Override
	public void cleanupFumo() {
		Logger.i(LOG_TAG, "cleanupFumo() " + mFumoId);
		if (mFumoId != 0) {
			try {
				if (mSyncService != null) {
					mSyncService.tslfumoCleanup(mFumoId);
				} else {
					Logger.i(LOG_TAG, "mSyncService Pointer is NULL");
				}
				mFumoId = 0;
				setFumoInstanceId(mFumoId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the error code to the service's cancel call for the current task; does nothing when
	 * no task id is stored.
	 */
	public void cancelFumoWithErrorCode(int code) {
		Logger.i(LOG_TAG, "cancelFumoWithErrorCode() mFumoId: " + mFumoId);
		Logger.i(LOG_TAG, "cancelFumoWithErrorCode() code: " + code);
		if (mFumoId != 0) {
			try {
				mSyncService.tslfumoCancelTaskWithErrorCode(mFumoId, code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Schedules a wake-up broadcast of the intent interval milliseconds from now. With request
	 * code 0 and FLAG_UPDATE_CURRENT, intents match by action, data, type, class and categories
	 * but not by extras, so an alarm set for an equal intent replaces the earlier one. The
	 * absolute time is saved as next_alarm, and SDM connectivity is dropped until the alarm fires.
	 * Example: an interval of 3600000 at time T stores T plus one hour.
	 */
	@Override
	public void setAlarm(long interval, Intent i) {
		Logger.i(LOG_TAG, "setAlarm()" + i);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pi);

		mPrefsMgr.setPrefs("next_alarm", System.currentTimeMillis() + interval);
		endSDMConnectivity();
	}

	/**
	 * Cancels only an alarm set with an equal intent, then writes -1 to next_alarm to mark that
	 * none is pending.
	 */
	@Override
	public void removeAlarm(Intent i) {
		Logger.i(LOG_TAG, "removeAlarm()" + i);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);

		mPrefsMgr.setPrefs("next_alarm", -1L);	
	}

	/**
	 * Opens the service package's context so the second preferences file is kept with that
	 * package; after logging, it returns null if the package is not installed.
	 */
	private Context getServiceContext() {
		Context ctx = null;
		try {
			ctx = createPackageContext("com.samsung.syncservice", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(LOG_TAG, e.toString());
		}
		return ctx;
	}

	@Override
	public void loadAppState() {
		mFumoId = getFumoInstanceId();
		Logger.i(LOG_TAG, "loadAppState() : mFumoId = " + mFumoId);
	}

	@Override
	public State getAppState() {
		return mStateMachine.getCurrentStateId();
	}

	/**
	 * True only when the severity saved by tslfumo_severity is exactly the text 3.
	 */
	@Override
	public boolean isSeverityLow() {
		boolean ret = false;
		if (mPrefsMgr.getPrefs("Severity", "").equals("3")) {
			ret = true;
		} else {
			ret = false;
		}
		Logger.i(LOG_TAG, "isSeverityLow():" + mPrefsMgr.getPrefs("Severity", ""));
		Logger.i(LOG_TAG, "isSeverityLow() ret:" + ret);
		return ret;
	}

	/**
	 * Queues at the back of the handler queue, so messages reach the state machine in the order
	 * they were sent.
	 */
	@Override
	public void sendMessage(MessageData msgData) {
		Logger.i(LOG_TAG, "sendMessage : " + msgData.msg);
		mHandler.sendMessage(mHandler.obtainMessage(STATE_MSG, msgData));
	}

	/**
	 * Queues at the front, so this message is handled before any that are already waiting.
	 */
	@Override
	public void sendPriorityMessage(StateMessage msg) {
		Logger.i(LOG_TAG, "sendPriorityMessage : " + msg);
		MessageData data = new MessageData(msg);
		mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(STATE_MSG, data));
	}

	/**
	 * Returns false while the service is unbound and, in that case, starts a new bind attempt. It
	 * turns true only after onServiceConnected, so a caller may need to ask again later.
	 */
	@Override
	public boolean isServiceBound() {
		Logger.d(LOG_TAG, "isServiceBound : " + mSyncServiceBound);
		boolean bound = false;		
		if (mSyncServiceBound == false) {
			reconnectSyncmlService();
		} else {
			bound = mSyncServiceBound;
		}		
		return bound;
	}
	
	/**
	 * Binds only when no proxy is held, which avoids a second bind while connected.
	 */
	public void reconnectSyncmlService()
	{
		Logger.d(LOG_TAG, "reconnectSyncmlService");
		if (mSyncService == null) {
			bindService(new Intent(ISyncmlDMService.class.getName()).setPackage("com.samsung.syncservice"), mSyncserviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Counts a session as active when the service says it is not OK to start one; false when
	 * unbound or when the call fails.
	 */
	@Override
	public boolean isSessionActive() {
		boolean isSessionActive = false;
		try {
			if (mSyncService != null) {
				isSessionActive = !mSyncService.isOkToStart();
			}
		} catch (RemoteException e) {
			Logger.e(LOG_TAG, e.getMessage(), e);
		}
		return isSessionActive;
	}

	/**
	 * Returns false when unbound or on a remote failure, and powerOnCheck then passes that false
	 * on to startUpOperations.
	 */
	public boolean SyncmlStartUp() {
		boolean ret = false;
		try {
			if (mSyncService != null) {
				ret = mSyncService.SyncmlStartUp();
			}
		} catch (RemoteException e) {
			Logger.e(LOG_TAG, e.getMessage(), e);
		}
		Logger.i(LOG_TAG, "SyncmlStartUp ret : " + ret);
		return ret;
	}

	public void acquireAppPartialWakeLock() {
		Logger.i(LOG_TAG, "acquireAppPartialWakeLock()");
		if (mPartialWl.isHeld())
			Logger.i(LOG_TAG, "PartialWakeLock Already Held");
		else {
			Logger.i(LOG_TAG, "PartialWakeLock Not Held ... Acquiring Now");
			mPartialWl.acquire();
		}
	}

	public void releaseAppPartialWakeLock() {
		Logger.i(LOG_TAG, "releaseAppPartialWakeLock()");
		if (mPartialWl.isHeld()) {
			Logger.i(LOG_TAG, "PartialWakeLock Not Released ... Releasing Now");
			mPartialWl.release();
		} else {
			Logger.i(LOG_TAG, "PartialWakeLock Already Released");
		}
	}

	@Override
	public void showToast(String msg) {
		if (mUIController != null)
			mUIController.showToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Resets the HFA retry counter to 1 and posts a notification the user cannot clear. It opens
	 * the HFA activity with the same action and flags as startHfa, and clearHfaNotification
	 * removes it by the same id.
	 */
	@Override
	public void showHfaNotification() {
		setHfaRetryCount(1);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notify = new Notification(R.drawable.nerva_popup_50x50_02, getString(R.string.activate_device), System.currentTimeMillis());
		Intent notifyintent = new Intent(this, HandsFreeActivation.class);
		notifyintent.addCategory(Intent.CATEGORY_DEFAULT); 
		notifyintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifyintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		notifyintent.setAction("com.sprint.samsung.OMADMExtension.HFA");
			
		PendingIntent pi = PendingIntent.getActivity(this, 0, notifyintent, PendingIntent.FLAG_UPDATE_CURRENT);
		notify.setLatestEventInfo(this, getString(R.string.notification_not_completed), getString(R.string.notification_select_retry), pi);
		notify.flags |= Notification.FLAG_NO_CLEAR;
		nm.notify(Constants.HFA_NOTIFICATION_ID, notify);
	}

	@Override
	public void clearHfaNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(Constants.HFA_NOTIFICATION_ID);
	}

	/**
	 * Ends the process at once through System.exit, without running the teardown in onTerminate.
	 */
	public void shutdownApp() {
		Logger.i(LOG_TAG, "shutdownApp!!!");
		System.exit(0);
	}

	/**
	 * Starts the watchdog before any remote call, so a session that never reports back still fails
	 * after three minutes. Network-initiated types take the next stored SAN message and start a
	 * server-initiated session; the result is false when no message is stored. Other types reuse
	 * the current service instance or set one up, register the callback, and start a session with
	 * alert 1201 carrying the session type's alert string. On that path the result is true, and a
	 * RemoteException is only printed.
	 */
	@Override
	public boolean startDMSession() {
		boolean started = true;
		Constants.SessionType sessionType = mStateMachine.getSessionType();

		Logger.i(LOG_TAG, "startDMSession mSessionType is " + sessionType + " mInstanceId is " + mInstanceId);
		startHangedTimer();
		mUserCancel = false;
		boolean ret = false;
		if (sessionType == Constants.SessionType.NI_INFORMATIVE || sessionType == Constants.SessionType.NI_BACKGROUND || sessionType == Constants.SessionType.NI_INTERACTIVE) {
			// For scnario where app is in SAN or TBS state machine
			mNetInitiatorType = NetworkInitiatorType.SAN;
			if (mNetInitiatorType == NetworkInitiatorType.SAN) {
				Tsl_san_msg_st san = (Tsl_san_msg_st) SANStorage.next_msg(this, SANStorage.sanMsgType);
				if (san != null) {
					// Starting NIAS alert 1200 Session
					ret = startNIASSession(san);
				}
			} else if (mNetInitiatorType == NetworkInitiatorType.TBS) {
				Tslcmn_wsp_data_st tbs = (Tslcmn_wsp_data_st) SANStorage.next_msg(this, SANStorage.tbsMsgType);
				startTBSSession(tbs);
				ret = true;
			} else if (mNetInitiatorType == NetworkInitiatorType.CP) {
				ret = true;
			}
			started = ret;
		} else {

			try {
				// An id of 0 means no instance exists yet; a non-zero id from an earlier session
				// is reused as it is.
				if (mInstanceId == 0) {
					Tsldm_ses_opt opt = new Tsldm_ses_opt();
					opt.enc = 1;
					Logger.d(LOG_TAG, "opt.enc " + opt.enc);
					Logger.d(LOG_TAG, "opt.ver " + opt.ver);
					Logger.d(LOG_TAG, "opt.max_msg_sz " + opt.max_msg_sz);
					Logger.d(LOG_TAG, "opt.max_obj_sz " + opt.max_obj_sz);
					opt.disp_name = mSyncService.getDeviceId();
					Logger.d(LOG_TAG, "opt.disp_name " + opt.disp_name);
					if (opt.disp_name == null) opt.disp_name = "";
					mInstanceId = mSyncService.setupDMSession(opt);
				}
				mSyncService.registerDMCallback(mCallback);
				mFumoPending = mSyncService.tslfumoIsPending();
				if (mFumoPending == 1) {
				}
				String server_id = mSyncService.getActiveAccountServerId();
				// Falls back to a fixed server id, so the session can still start when the service
				// returns none.
				if (server_id == null) {
					Logger.e(LOG_TAG, "get server id from service failed. Assign defalut id");
					server_id = "Scts";
				}
				Logger.v(LOG_TAG, "server_id " + server_id);
				Tsldm_cli_ses_st cli = new Tsldm_cli_ses_st(server_id);
				cli.galerts.alert[0].type = sessionType.getAlertString();
				Logger.i(LOG_TAG, "startDMSession type is  " + cli.galerts.alert[0].type);

				// 1201 is the alert code for a client-initiated session; startNIASSession uses
				// 1200, the server-initiated code.
				mSyncService.startDMSession(mInstanceId, new Tsldm_start_parm_st(1201, cli));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return started;
	}
	public void startTBSSession(final Tslcmn_wsp_data_st wsp_data) {
		Logger.d(LOG_TAG, "startTBSSession");
	}

	/**
	 * Always sets up a fresh service instance, replacing mInstanceId, then starts it with alert
	 * 1200 and the session id from the SAN message. It returns false only when a remote call
	 * throws.
	 */
	private boolean startNIASSession(Tsl_san_msg_st san) {
		Logger.d(LOG_TAG, "startNIASSession");
		mUserCancel = false;
		boolean ret = true;
		try {
			Tsldm_ses_opt opt = new Tsldm_ses_opt();
			opt.enc = 1;
			Logger.d(LOG_TAG, "opt.enc" + opt.enc);
			Logger.d(LOG_TAG, "opt.ver" + opt.ver);
			Logger.d(LOG_TAG, "opt.max_msg_sz" + opt.max_msg_sz);
			Logger.d(LOG_TAG, "opt.max_obj_sz" + opt.max_obj_sz);
			mInstanceId = mSyncService.setupDMSession(opt);
			mSyncService.registerDMCallback(mCallback);
			String server_id = mSyncService.getActiveAccountServerId();
			if (server_id == null) {
				Logger.e(LOG_TAG, "get server id from service failed. Assign defalut id");
				server_id = "Scts";
			}
			Logger.i(LOG_TAG, "san.session_id" + san.session_id);
			Tsldm_srvr_ses_st nia = new Tsldm_srvr_ses_st(san.session_id, server_id);
			mSyncService.startDMSession(mInstanceId, new Tsldm_start_parm_st(1200, nia));

		} catch (RemoteException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;

	}

	/**
	 * Also ends any radio-reset wait, so its timer cannot send RADIO_RESET_DONE after the cancel.
	 * The stop request goes out only when a session instance exists, and mInstanceId is kept until
	 * closeSession.
	 */
	@Override
	public void cancelDMSession() {
		Logger.i(LOG_TAG, "cancelDMSession.... = " + mInstanceId);
		mInRadioReset = false;
		mRadioResetTimer.cancel();
		if ((mSyncService != null) && (mInstanceId != 0)) {
			try {
				mSyncService.stopDMSession(mInstanceId, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Schedules a retry broadcast time milliseconds from now while fewer than
	 * Constants.NI_MAX_RETRIES have been scheduled, saving the absolute time as interrupt_alarm
	 * and dropping connectivity in the meantime. Once the limit is reached no alarm is set, and
	 * INTERRUPT_ALARM_EXPIRED goes to the state machine instead. The counter only returns to 0 in
	 * cancelNIRetryTimer.
	 */
	@Override
	public void setNIRetryTimer(long time) {
		if (mNumberNIRetries < Constants.NI_MAX_RETRIES) {
			mNumberNIRetries++;
			Logger.i(LOG_TAG, "setNIRetryTimer.... = " + time);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("com.samsung.ANDROID_DMSESSION_RETRY_ALARM"), PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pi);

			mPrefsMgr.setPrefs("interrupt_alarm", System.currentTimeMillis() + time);
			
			endSDMConnectivity();
		} else {
			sendMessage(StateMessage.INTERRUPT_ALARM_EXPIRED);
		}
	}
	
	/**
	 * Resets the counter and cancels the alarm through removeAlarm, which also clears next_alarm,
	 * then clears interrupt_alarm, so both saved alarm times read -1 afterwards.
	 */
	@Override
	public void cancelNIRetryTimer() {
		Logger.d(LOG_TAG, "cancelRetryTimer()");
		mNumberNIRetries = 0;
		removeAlarm(new Intent("com.samsung.ANDROID_DMSESSION_RETRY_ALARM"));
		mApp.getPrefsManager().setPrefs("interrupt_alarm", -1L);
	}

	/**
	 * Replaces any running one-minute timer and stops any home screen poll, then waits
	 * Constants.ONE_MIN_TIMER before resuming with INTERRUPT_CHECKS_DONE. When cancel(true) leaves
	 * the checker marked cancelled, the reference is dropped; otherwise, as for a task that
	 * already finished, its mCancelled flag is set so its loop ends on the next pass.
	 */
	@Override
	public void oneMinPlusHomeScreenCheck() {
		Logger.d(LOG_TAG, "oneMinPlusHomeScreenCheck()");
		if (oneMinTimer != null) {
			oneMinTimer.customCancel();
		}
		if (mHomeScreenChecker != null) {
			mHomeScreenChecker.cancel(true);
			if (mHomeScreenChecker.isCancelled()) {
				mHomeScreenChecker = null;
			} else {
				mHomeScreenChecker.mCancelled = true;
			}
		}

		oneMinTimer = new AppUtils.CustomTimer(Constants.ONE_MIN_TIMER, 1000, new AppUtils.CustomTimerCallback() {
			@Override
			public void onCallback() {
				ResumeSessionCheck(StateMessage.INTERRUPT_CHECKS_DONE);
			}
		}).customStart();
	}

	/**
	 * False when no one-minute timer has been created, or when cancelOneMinPlusHomeScreenCheck has
	 * cleared it.
	 */
	@Override
	public boolean isTimerRunning() {

		Logger.d(LOG_TAG, "isTimerRunning()");
		return (oneMinTimer != null) ? oneMinTimer.isRunning() : false;
	}
	
	@Override
	public void homeScreenCheck() {
		Logger.d(LOG_TAG, "homeScreenCheck()");
		if (mHomeScreenChecker == null) {
			mHomeScreenChecker = new HomeScreenChecker();
		}
		// An AsyncTask can run only once, so a finished or cancelled checker is replaced; a running
		// one is left alone.
		if (mHomeScreenChecker.getStatus() == AsyncTask.Status.FINISHED || mHomeScreenChecker.isCancelled()) {
			mHomeScreenChecker = new HomeScreenChecker();
		}
		// Run beside the serial executor, which the PhoneDataTasks share, as it may poll for long.
		if (mHomeScreenChecker.getStatus() == AsyncTask.Status.PENDING) {
			mHomeScreenChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public boolean isNewUpdateAvailable() {
		Logger.d(LOG_TAG, "isNewUpdateAvailable:" + mNewUpdate);
		return mNewUpdate;
	}

	@Override
	public void setNewUpdateAvailable(boolean val) {
		Logger.d(LOG_TAG, "setNewUpdateAvailable:" + val);
		mNewUpdate = val;
	}

	/**
	 * Reads the saved flag on every call, so the value survives restarts, and refreshes the field
	 * from it.
	 */
	@Override
	public boolean isDownloadAbandoned() {
		mIsDownloadAbandoned = mPrefsMgr.getPrefs("DOWNLOAD_ABANDONED", false);
		Logger.d(LOG_TAG, "isDownloadAbandoned:" + mIsDownloadAbandoned);
		return mIsDownloadAbandoned;
	}

	/**
	 * Clearing the flag also clears currentSessionUpdateCode, which setStatusInfo fills in.
	 */
	@Override
	public void setDownloadAbandoned(boolean val) {
		Logger.d(LOG_TAG, "setDownloadAbandoned:" + val);
		mIsDownloadAbandoned = val;
		mPrefsMgr.setPrefs("DOWNLOAD_ABANDONED", val);
		if (!mIsDownloadAbandoned) mPrefsMgr.setPrefs("currentSessionUpdateCode", "");
	}
	
	/**
	 * Looks only at the most recent task and compares its top activity's class name with the
	 * update status screen.
	 */
	@Override
	public boolean isUpdateStatusForeground() {
		boolean foreground = true;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo rt = tasks.remove(0);

		String activity = "com.samsung.sdm.ui.UpdateStatus";
		Logger.v(LOG_TAG, "Activity : " + activity);
		if (activity.equals(rt.topActivity.getClassName())) {
			Logger.v(LOG_TAG, " Phone is in UC SCREEN");
		} else {
			foreground = false;
		}
		return foreground;
	}

	@Override
	public boolean isUpdateStatusOrUpdateStatusInfoForeground() {
		return false;
	}
	
	/**
	 * Shuts down the service-side instance when one exists and always sets mInstanceId back to 0,
	 * so the next client session sets up a new instance.
	 */
	@Override
	public void closeSession() {
		Logger.i(LOG_TAG, "closeSession.... sessionId = " + mInstanceId);
		if (mInstanceId != 0) {
			try {
				mSyncService.shutdownDMSession(mInstanceId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mInstanceId = 0;
	}

	@Override
	public void postFumoDmSessionOperations() {
		Logger.i(LOG_TAG, "postFumoDmSessionOperations()");
		try {
			mSyncService.tslLawmoCheckState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * downloadDD, startDownload, startUpdate, startSendStatus and resumeDownload all make the same
	 * resume call for the stored update id; the service decides which step runs next.
	 */
	@Override
	public void downloadDD() {
		try {
			mSyncService.tslfumoResumeTask(mFumoId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The progress counters are zeroed first, so the UI shows zero until the first progress
	 * callback.
	 */
	@Override
	public void startDownload() {
		Logger.i(LOG_TAG, "startDownload....");
		mProgressCurrent = 0;
		mProgressTotal = 0;
		mProgressPrev = 0;
		try {
			mSyncService.tslfumoResumeTask(mFumoId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCurrentDownload() {
		Logger.i(LOG_TAG, "getCurrentDownload() : current " + mProgressCurrent);
		return mProgressCurrent;
	}

	@Override
	public int getTotalDownload() {
		Logger.i(LOG_TAG, "getCurrentDownload() : current " + mProgressTotal);
		return mProgressTotal;
	}

	@Override
	public void startUpdate() {
		Logger.i(LOG_TAG, "startUpdate()");
		setShowUpdateHigh(false);
		try {
			mSyncService.tslfumoResumeTask(mFumoId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps start_fumo to 1 on success and 0 otherwise.
	 */
	@Override
	public int sendFumoStatus() {
		int ret = 1;
		Logger.d(LOG_TAG, "sendFumoStatus");
		if (!start_fumo()) {
			ret = 0;
		}
		return ret;
	}

	/**
	 * Returns false when nothing is pending or the service is not bound. Otherwise it asks the
	 * service to run the pending update task and returns true, unless the call throws.
	 */
	public boolean start_fumo() {
		boolean ret = false;

		Logger.d(LOG_TAG, "start_fumo");

		mUserCancel = false;

		try {
			if (mSyncService != null && mSyncService.tslfumoIsPending() == 0) {
				Logger.e(LOG_TAG, "No fumo pending ...");
				return ret;
			}
			if (mSyncService != null) {
				mSyncService.tslfumoRun();
				ret = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	public void startSendStatus() {
		Logger.i(LOG_TAG, "startSendStatus()");
		try {
			mSyncService.tslfumoResumeTask(mFumoId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancelUpdate() {
		Logger.i(LOG_TAG, "cancelUpdate()");
	}

	/**
	 * Wraps the message with no arguments and queues it in the same way as the MessageData
	 * version.
	 */
	@Override
	public void sendMessage(final StateMessage msg) {
		Logger.i(LOG_TAG, "sendMessage : " + msg);
		MessageData data = new MessageData(msg);
		mHandler.sendMessage(mHandler.obtainMessage(STATE_MSG, data));
	}

	@Override
	public final PrefsMgr getPrefsManager() {
		return mPrefsMgr;
	}

	/**
	 * Parses the last code written by setStatusInfo; gives 500 when none has been saved.
	 */
	@Override
	public int getUpdateStatusCode() {
		int status = Integer.parseInt(mPrefsMgr.getPrefs("LastUpdateCode", "500"));
		Logger.i(LOG_TAG, "getUpdateStatusCode : " + status);
		return status;
	}

	@Override
	public void setUserCancel(boolean val) {
		mUserCancel = val;
	}

	@Override
	public String getMessage(int id) {
		return getString(id);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void pauseDownload() {
		Logger.i(LOG_TAG, "pauseDownload()");
		try {
			mSyncService.tslfumoPauseTask(mFumoId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resumeDownload() {
		Logger.i(LOG_TAG, "resumeDownload()");
		try {
			mSyncService.tslfumoResumeTask(mFumoId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setCIPending(boolean flag) {
		Logger.i(LOG_TAG, "setDcmoPending()  " + flag);
		mPrefsMgr.setPrefs("CI_PENDING", flag);
	}
	
	@Override
	public boolean isCIPending() {
		boolean flag =  mPrefsMgr.getPrefs("CI_PENDING", false);
		Logger.i(LOG_TAG, "isCIPending()  " + flag);
		return flag;
	}
		
	/**
	 * -1 marks that no update timer is set; the download callbacks write the same value.
	 */
	@Override
	public void removeUpdateTimer() {
		Logger.i(LOG_TAG, "removeUpdateTimer()");
		mPrefsMgr.setPrefs("UpdateTimer", -1);
	}

	/**
	 * Drops the stored message from the queue that matches the current initiator type, then resets
	 * the NI retry count whatever the type; with no type set, only the reset happens.
	 */
	@Override
	public void removeNetworkMessage() {
		Logger.i(LOG_TAG, "removeNetworkMessage() " + mNetInitiatorType);
		if (mNetInitiatorType == NetworkInitiatorType.SAN) {
			SANStorage.remove_msg(this, SANStorage.sanMsgType);
		} else if (mNetInitiatorType == NetworkInitiatorType.TBS) {
			SANStorage.remove_msg(this, SANStorage.tbsMsgType);
		} else if (mNetInitiatorType == NetworkInitiatorType.CP) {
			SANStorage.remove_msg(this, SANStorage.cpMsgType);
		}
		resetNIRetryCount();

	}

	@Override
	public void setNetInitiatorType(NetworkInitiatorType type) {
		Logger.i(LOG_TAG, "setNetInitiatorType()");
		mNetInitiatorType = type;
	}

    /**
     * Records the result of an update for display. The status is looked up in
     * Constants.status_map; a status with no entry makes the unboxing throw, so 410 is used and
     * saved instead. Example: status 999, if absent from the map, is saved as LastUpdateCode 410.
     * It also sets NumberofUpdates to 1 and LAST_CHECK to now.
     */
    private void setStatusInfo(int status) {
        int val;
        Logger.d(LOG_TAG, "setStatusInfo() : " + status);
        mPrefsMgr.setPrefs("NumberofUpdates", 1);
        
        try
        {
        	val = Constants.status_map.get(status);
        }
        catch (Exception e)
        {
        	status = 410;	// unknown status
        	val = Constants.status_map.get(status);
        }
        mPrefsMgr.setPrefs("LastUpdateStatus", val);
        mPrefsMgr.setPrefs("LastUpdateCode", "" + status);
        mPrefsMgr.setPrefs("currentSessionUpdateCode", "" + status);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		mPrefsMgr.setPrefs("LAST_CHECK",calendar.getTimeInMillis());
    }

	/**
	 * Returns null when nothing is saved or the saved text is not a StateMessage name, since
	 * valueOf throws in both cases.
	 */
	@Override
	public StateMessage getStatus() {
		String strMessage = mPrefsMgr.getPrefs("DOWNLOAD_STATUS", "");
		StateMessage msg = null;
		try {
			msg = StateMessage.valueOf(strMessage);
		} catch (IllegalArgumentException e) {
			return msg;
		}
		Logger.i(LOG_TAG, "getStatus():" + msg);
		return msg;
	}

	/**
	 * A null message is saved as empty text, which getStatus reads back as null.
	 */
	@Override
	public void setStatus(StateMessage msg) {
		if (msg != null) {
			mPrefsMgr.setPrefs("DOWNLOAD_STATUS", msg.toString());
			Logger.i(LOG_TAG, "setStatus():" + msg.toString());
		} else {
			mPrefsMgr.setPrefs("DOWNLOAD_STATUS", "");
			Logger.i(LOG_TAG, "setStatus():null");
		}
	}

	@Override
	public void setSessionState(int state) {
		mSessionState = state;
	}

	@Override
	public int getSessionState() {
		return mSessionState;
	}

	@Override
	public void makeSound() {
		Logger.v(LOG_TAG, "makeSound()");
	}

	@Override
	public void resetCountDownTimer() {
	}
	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		return false;
	}
	
	/**
	 * With the screen off it returns true, so a dark screen counts as the home screen. With the
	 * screen on, it is true only when the top task's package answers the home intent and is not
	 * SETUP_WIZARD_PACKAGE_NAME. Example: a launcher on top gives true, while an app that does not
	 * handle the home intent gives false.
	 */
	@Override
	public boolean checkHomeScreen() {
		boolean result = true;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm.isScreenOn()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);

			Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
				for (int i = 0; i < apps.size(); i++) {
					ResolveInfo appInfo = apps.get(i);
					ActivityInfo activityInfo = appInfo.activityInfo;

					if (runningTaskInfo.topActivity.getPackageName().equals(activityInfo.packageName)) {
						if (runningTaskInfo.topActivity.getPackageName().equals(SETUP_WIZARD_PACKAGE_NAME)) {
							continue;
						}
						Logger.v(LOG_TAG, " Phone is in HOME SCREEN ");
						return result;
					}
				}
			}
			Logger.v(LOG_TAG, "------ Phone is not in HOME SCREEN");
			result = false;
		} else {
			Logger.v(LOG_TAG, "------ Phone screen is off");
		}
		return result;
	}

	/**
	 * True when the most recent task's top package matches either of the two package-name fields.
	 * The test sits inside the loop over home activities, so it can only be true when at least one
	 * home activity resolves.
	 */
	public boolean isSetupWizard() {
		boolean result = true;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);

		Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
			for (int i = 0; i < apps.size(); i++) {
				ResolveInfo appInfo = apps.get(i);
				ActivityInfo activityInfo = appInfo.activityInfo;
				if (runningTaskInfo.topActivity.getPackageName().equals(SETUP_WIZARD_PACKAGE_NAME) ||
					runningTaskInfo.topActivity.getPackageName().equals(GOOGLE_ACCOUNT_PACKAGE_NAME)) {
					Logger.v(LOG_TAG, " Phone is in SetupWizard ");
					return result;
				}
			}
		}
		Logger.v(LOG_TAG, "------ Phone is not in SetupWizard");
		result = false;
		return result;
	}
	/**
	 * True when the top activity of the most recent task is one of Constants.appActivities,
	 * compared by full class name.
	 */
	@Override
	public boolean checkAppScreen() {
		boolean result = true;
		Logger.v(LOG_TAG, "checkAppScreen()");

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo rt = tasks.remove(0);

		for (String activity : Constants.appActivities) {
			Logger.v(LOG_TAG, "Activity : " + activity);
			if (activity.equals(rt.topActivity.getClassName())) {
				Logger.v(LOG_TAG, " Phone is in APP SCREEN");
				return result;
			}
		}
		result = false;
		return result;
	}

	/**
	 * Starts the SAN service in this package and frees the wake lock taken in onCreate, which ends
	 * the startup hold.
	 */
	@Override
	public void startSanService() {
		Logger.i(LOG_TAG, "startSanService()");
		startService(new Intent("com.samsung.DM.services.SAN_SERVICE").setPackage(getPackageName()));
		releaseAppPartialWakeLock();
	}

	/**
	 * Reports a stored SAN message as pending only when no NI retry wait is running and
	 * isOperationBlocked with FLAG_CHECK_NI finds nothing in the way; that call may also save an
	 * interrupt status.
	 */
	@Override
	public boolean isSanPending() {
		boolean pending = false;
		if (!mNIRetryTimerRunning && SANStorage.isSANPending(this)) {
			if (!isOperationBlocked(FLAG_CHECK_NI)) {
				pending = true;
			} else {
				pending = false;
			}
		}
		Logger.i(LOG_TAG, "isSanPending() " + pending);
		return pending;
	}

	/**
	 * Caches the answer in mResetDueToPrlChange for the reset check; a remote failure returns
	 * false and leaves the cached value as it was.
	 */
	@Override
	public boolean hasPrlChanged() {
		try {
			mResetDueToPrlChange = mSyncService.hasPrlChanged();
			Logger.v(LOG_TAG, "hasPrlChanged = " + mResetDueToPrlChange);
			return mResetDueToPrlChange;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean getDownloadCancel() {
		Logger.d(LOG_TAG, "getDownloadCancel()");
		return mPrefsMgr.getPrefs("isDownloadCancel", false);
	}
	
	@Override
	public void setDownloadCancel(boolean val) {
		Logger.d(LOG_TAG, "setDownloadCancel() : " + val);
		mPrefsMgr.setPrefs("isDownloadCancel", val);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void killActivityShownChecker() {
		
	}

	@Override
	public SystemEventObserver getSystemEventObserver() {
		
		return mSEO;
	}

	/**
	 * Called when an activity comes to the front. It stops the one-minute timer and the home
	 * screen poll, then, for states waiting on the user or on a device interrupt, sends
	 * INTERRUPT_USER_REENTERED and clears the saved interrupt status. The result is true only for
	 * the active download and update states, since SESSION_PROGRESS is forced to false at the end;
	 * IDLE and all other states return false without a message.
	 */
	@Override
	public boolean checkPendingState() {

		Logger.i(LOG_TAG, "checkPendingState():mPendingActivityIntent: " + mPendingActivityIntent);
		boolean ret = false;
		State currentState = mStateMachine.getCurrentStateId();
		getStatus();
		
		// if activity moving to foreground kill timers and handlers
		if(oneMinTimer != null) oneMinTimer.customCancel();
		if (mHomeScreenChecker != null) {
			boolean cancelled = mHomeScreenChecker.cancel(true);
			Logger.i(LOG_TAG, "checkPendingState(): cancel Home Screen Checker - " + cancelled);
		}
			
		/*
		 * If the state is not IDLE, then we are in the middle of an activity.
		 * Send a message to trigger the appropriate UI activity.
		 */
		if (currentState != State.IDLE) {
			ret = true;
			switch (currentState) {
			// Interrupted States ALL downloads interrupt stateswe don't
			// need status.
			case SESSION_PROGRESS:
			case DOWNLOAD_START:
			case DOWNLOAD_AVAILABLE:
			case DOWNLOADING:
			case UPDATE_AVAILABLE:
			case SEND_STATUS:
				sendMessage(StateMessage.INTERRUPT_USER_REENTERED);
				setStatus(StateMessage.STATUS_NONE);
				break;
			/*
			 * Interrupted States with specific InterruptType MUST set
			 * status
			 */
			case SEND_STATUS_INTERRUPT:
			case DOWNLOAD_INTERRUPT:
			case UPDATE_INTERRUPT:
				// Recheck state allows the app resume the interrupted state
				ret = false;
				sendMessage(StateMessage.INTERRUPT_USER_REENTERED);
				setStatus(StateMessage.STATUS_NONE);
				break;
			
			default:
				ret = false;
				break;
			}
		}

		/*
		 * If the state is SESSION_PROGRESS, then there is a client triggered
		 * session still open, so we don't want to re-trigger UI activities.
		 */
		if (currentState == State.SESSION_PROGRESS)
			ret = false;
		Logger.i(LOG_TAG, "checkPendingState():ret " + ret);
		return ret;
	}

	@Override
	public void setPendingIntent(Intent i) {
		mPendingActivityIntent = i;
	}

	@Override
	public void registerDownloadProgressUI(UIProgressListener listener) {
		
	}

	@Override
	public void unregisterDownloadProgressUI(UIProgressListener listener) {
		
	}

	/**
	 * Checks the conditions picked by the FLAG_CHECK bits in a fixed order and stops at the first
	 * one that blocks, saving its interrupt status so a later resume knows the cause; it returns
	 * true when blocked. Only when every chosen check passes is the status cleared and false
	 * returned. Example: with FLAG_CHECK_CALL set and a call ringing or in progress, the status
	 * becomes INTERRUPT_VOICE_CALL_START and the result is true, whatever later flags are set.
	 */
	@Override
	public boolean isOperationBlocked(int flags) {
		boolean ret = true;
		Logger.i(LOG_TAG, "isOperationBlocked()");
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		// if device is not in home screen or app screen then wait for max 1 min for the home screen.
		if ((flags & FLAG_CHECK_HOME) != 0 && checkHomeScreen()==false) { // Check for Any Active Screen on Device (HOMESCREEN)
			Logger.i(LOG_TAG,"isOperationBlocked Device not in home screen or App screen");
			setStatus(StateMessage.INTERRUPT_PHONE_NOTIN_HOMESCREEN);
			// Off the home screen the poll is started and nothing else is checked; the poll sends
			// INTERRUPT_PHONE_IN_HOMESCREEN once the home screen is back.
			homeScreenCheck();
		} else {
			// if phone is in homeSCreen and home screen check not yet cancelled then cancelled it
			if (checkHomeScreen() && mHomeScreenChecker != null) {
					// checkHomeScreen runs again in the condition above, even when the home flag
					// is not set, so any running poll is stopped once the home screen is on top.
					mHomeScreenChecker.cancel(true);
					if (mHomeScreenChecker.isCancelled()) {
						mHomeScreenChecker = null;
					} else {
						mHomeScreenChecker.mCancelled = true;
					}
			}
	
			// If Another DM Session is currently active
			if ((flags & FLAG_CHECK_SESSION) != 0 && (isSessionActive())) {
				Logger.i(LOG_TAG,"isOperationBlocked Another DM Session is active");
				setStatus(StateMessage.INTERRUPT_DM_SESSION_ACTIVE);
			}
			// If Phone Interrupted by a Voice Call
			else if (((flags & FLAG_CHECK_CALL) != 0) && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) { 
				Logger.i(LOG_TAG,"Phone on Voice call");
				setStatus(StateMessage.INTERRUPT_VOICE_CALL_START);
			} else {
				// No Data Connection
				if (((flags & FLAG_CHECK_DATA_CONN) != 0)) { 
						// Airplane mode and missing data are the only checks that also set
						// mSessionError; on LTE the device counts as connected even when
						// isDataConnected is false.
						if(AppUtils.isAirplaneModeOn()) {
							Logger.i(LOG_TAG,"isOperationBlocked -- Airplane mode ");
			         		mSessionError = Constants.tsldm_error_t.TSLDM_ERR_CONNECT;  // connection error
			         		setStatus(StateMessage.INTERRUPT_AIRPLANE_MODE_ENABLED);
				    		return ret;
				    	} else if (!AppUtils.isDataConnected() && !AppUtils.isLteNetwork()) {
				    		Logger.i(LOG_TAG,"isOperationBlocked -- No Data connection ");
				     		mSessionError = Constants.tsldm_error_t.TSLDM_ERR_NO_DATA;    // no preferred network
				     		setStatus(StateMessage.INTERRUPT_DATA_DISCONNECTED);
				    		return ret;
				         }
				}
				if ((flags & FLAG_CHECK_ROAMING) !=0 && mSEO.isRoaming()) { 
					Logger.i(LOG_TAG,"phone on Roaming ");
					setStatus(StateMessage.INTERRUPT_PHONE_ENTER_ROAMING);
				} else if ((flags & FLAG_CHECK_BATTERY) != 0 && getSystemEventObserver().isBatteryLevelLow() && !getSystemEventObserver().isBatteryCharging()) { 
					Logger.i(LOG_TAG,"Battery is low & no charger connected ");
					setStatus(StateMessage.INTERRUPT_BATTERY_LOW);
				} else if ((flags & FLAG_CHECK_BOOT_COMPL)!= 0 && !mInitialized) { 
					Logger.i(LOG_TAG,"Boot is not completed");
				} else if ((flags & FLAG_CHECK_EMERGENCY) != 0 && mSEO.isInEmergencyMode()) { 
					Logger.i(LOG_TAG,"Emergency Mode");
					setStatus(StateMessage.INTERRUPT_EMERGENCY_MODE_START);
				} else {
					// Wifi is only logged, it does not block the operation
					if ((flags & FLAG_CHECK_WIFI_CONN) != 0 && mSEO.isWifiConnected()) { 
						Logger.i(LOG_TAG,"Wifi is ON "); 
					}
					setStatus(StateMessage.STATUS_NONE);			//Clear device interrupt state
					Logger.i(LOG_TAG,"isOperationBlocked return false");
					
					ret = false; 									// Operation not blocked 
				}			
			}

		}

		return ret;
	}

	/**
	 * Works like oneMinPlusHomeScreenCheck but starts no new timer; the timer reference is also
	 * dropped, so isTimerRunning reports false.
	 */
	@Override
	public void cancelOneMinPlusHomeScreenCheck() {
		Logger.d(LOG_TAG, "cancelOneMinPlusHomeScreenCheck()");
		if (oneMinTimer != null) {
			oneMinTimer.customCancel();
			oneMinTimer = null;
		}
		if (mHomeScreenChecker != null) {
			mHomeScreenChecker.cancel(true);
			if (mHomeScreenChecker.isCancelled()) {
				mHomeScreenChecker = null;
			} else {
				mHomeScreenChecker.mCancelled = true;
			}
		}
	}

	/**
	 * Compares a number with the copy saved under key, then saves the new one. A null or empty
	 * number changes nothing and returns false, and the first value ever seen is saved but not
	 * reported as a change. Example: saved 123 and number 456 gives true and saves 456; the next
	 * call with 456 gives false.
	 */
	public boolean isNumberChanged(String key, String number ) {
		Logger.d(LOG_TAG, "isNumberChanged() check " + key);
		boolean changed = false;
		Logger.d(LOG_TAG, "isNumberChanged() Actual " + key + " is " + number );
		if (number != null && !number.equals("")) {
			String oldNum = getStoredNumber(key);
			Logger.d(LOG_TAG, "isNumberChanged() Stored " + key + " is " + oldNum );
			if ((!oldNum.equals("")) && (!number.equals(oldNum))) {
				Logger.d(LOG_TAG, "isNumberChanged() new " + key + " is " + number + " old " + key + " is " + oldNum);
				changed = true;
			} else {
				Logger.d(LOG_TAG,"isNumberChanged() " + key + " didn't change");
			}
			storeNumber(key, number);
		} 
		return changed;
	}
	
	private String getStoredNumber(String key) {
		String storedNumber = mPrefsMgr.getPrefs(key, "");
		Logger.v(LOG_TAG, "getStoredNumber() " + key + " is " + storedNumber );
		return storedNumber;
	}
	
	/**
	 * Empty values are never saved, so the earlier number is kept.
	 */
	private void storeNumber(String key,String value) {
		Logger.v(LOG_TAG, "storeNumber() " + value + " as " + key);
		if(value != null && (!value.equals(""))) {
			mPrefsMgr.setPrefs(key, "" + value);
		}
	}

	/**
	 * Re-arms an alarm at its saved time, or offset milliseconds from now if that time has passed.
	 * Example: a saved time one second ago with offset 60000 fires a minute from now. Like
	 * setAlarm, it replaces any alarm for an equal intent, but it does not update the saved time.
	 */
	public void checkAndResetAlarm(long next_time, Intent i, long offset) {
		Logger.i(LOG_TAG, "checkAndResetAlarm for " + i.getAction());
		long current_time = System.currentTimeMillis();
		Logger.i(LOG_TAG, "current_time:" + current_time + "Alarm_time" + next_time);
		long time;
		if (next_time > current_time) {
			Logger.i(LOG_TAG, "Time not yet passed");
			time = next_time;
		} else {
			Logger.i(LOG_TAG, "Time already passed, give an offset and set alarm");
			time = current_time + offset;
		}
		Logger.i(LOG_TAG, "Defer Alarm set to :" + time);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, time, pi);
	}
	
	/**
	 * Posting to mHandler makes the timer replacement run on the handler's thread even when this
	 * is called from elsewhere; after Constants.ONE_MIN_TIMER it resumes with INTERRUPT_POWER_END.
	 * It shares oneMinTimer with the other resume timers, so starting one cancels any other.
	 */
	@Override
	public void setPowerInterruptResumeTimer() {
		Logger.i(LOG_TAG, "setPowerInterruptResumeTimer()");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (oneMinTimer != null) {
					oneMinTimer.customCancel();
				}
				oneMinTimer = new AppUtils.CustomTimer(Constants.ONE_MIN_TIMER, 1000, new AppUtils.CustomTimerCallback() {
					@Override
					public void onCallback() {
						ResumeSessionCheck(StateMessage.INTERRUPT_POWER_END);
					}
				}).customStart();
			}
		});
	}
	
	/**
	 * Same as the power resume timer, but it resumes with INTERRUPT_UI_ALERT_EXPIRED.
	 */
	public void setUiAlertResumeTimer() {
		Logger.i(LOG_TAG, "setUiAlertResumeTimer()");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (oneMinTimer != null) {
					oneMinTimer.customCancel();
				}
				
				oneMinTimer = new AppUtils.CustomTimer(Constants.ONE_MIN_TIMER, 1000, new AppUtils.CustomTimerCallback() {
					@Override
					public void onCallback() {
						ResumeSessionCheck(StateMessage.INTERRUPT_UI_ALERT_EXPIRED);
					}
				}).customStart();
			}
		});
	}
	
	@Override
	public void setBootStart() {
		mBootStart = true;
	}

	/**
	 * Only IDLE allows a user-initiated session.
	 */
	private boolean isAppReadyForUserInitiatedSession() {
		State curState = mStateMachine.getCurrentStateId();
		boolean ret = false;
		switch (curState) {
		case IDLE:
			ret = true;
			break;
		default:
			break;
		}
		Logger.i(LOG_TAG, "isAppReadyForUserInitiatedSession()" + "State:" + curState + "ret:" + ret);
		return ret;

	}

	/**
	 * Forwards a resume message to the state machine only in states that can take it. The session
	 * states, IDLE and SEND_STATUS_INTERRUPT forward it at once. DOWNLOAD_INTERRUPT and
	 * UPDATE_INTERRUPT first run isOperationBlocked, so a device that is still blocked stays
	 * interrupted with its new status saved; all other states drop the message. A download
	 * interrupted straight from DOWNLOAD_START is checked with the mask 2046 instead of
	 * FLAG_CHECK_ALL.
	 */
	private void ResumeSessionCheck(StateMessage msg) {
		StateMessage status = getStatus();
		State cState = mStateMachine.getCurrentStateId();
		Logger.i(LOG_TAG, "ResumeSessionCheck()" + "State:" + cState + "status:" + status + "StateMessage:" + msg);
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
			if (mStateMachine.getPrevStateId() == State.DOWNLOAD_START) {
				if (!isOperationBlocked(2046)) {
					sendMessage(msg);
				}
			} else {
				if (!isOperationBlocked(FLAG_CHECK_ALL)) {
					sendMessage(msg);
				}
			}
			break;
		case UPDATE_INTERRUPT:
			if (!isOperationBlocked(FLAG_SHOW_UPDAVAILABLE_CONDITION)) {
				sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}
	
	private void startClientInitiatedDMSession()
	{
		Logger.i(LOG_TAG,"startClinetInitiatedDMSession()");
		appMasterReset();
	}
	
	/**
	 * Lets the state machine handle the power-on and falls back to SyncmlStartUp when it does not,
	 * then marks the app initialized and sends any message waiting for that. mInitialized is set
	 * whatever the result, so system events are forwarded from here on.
	 */
	public boolean powerOnCheck() {
		Logger.i(LOG_TAG, "powerOnCheck()");
		boolean ret = mStateMachine.powerOnHandle(mApp);
		if (!ret) {
			ret = SyncmlStartUp();
		}
		mInitialized = true;
		if(mInitializedMsg != null){
			mInitializedMsg.sendToTarget();
		}
		Logger.i(LOG_TAG, "APP INITIALIZED");
		return ret;
	}

	@Override
	public boolean isAppInitialized() {
		return mInitialized;
	}

	private int getFumoInstanceId() {
		int fId = mPrefsMgr.getPrefs("FUMO_INSTANCE_ID", 0);
		Logger.i(LOG_TAG, "getFumoInstanceId():" + fId);
		return fId;
	}
	
	private void setFumoInstanceId(int fId) {
		mPrefsMgr.setPrefs("FUMO_INSTANCE_ID", fId);
		Logger.i(LOG_TAG, "setFumoInstanceId():" + fId);
	}

	@Override
	public void setUIAlertRemainTime(long interval) {
		Logger.i(LOG_TAG, "setUIAlertRemainTime():" + interval);
		UIAlertRemainTime = interval;
	}

	public boolean isShowUpdateHigh() {
		return false;
	}
	
	public void setShowUpdateHigh(boolean val) {
		Logger.i(LOG_TAG, "setShowUpdateHigh():" + val);
	}

	/**
	 * With mode true and a message, keeps the message for powerOnCheck to send, unless the app is
	 * already initialized; any other call clears a kept message. It returns whether the app is
	 * initialized now, so a caller that gets true knows no message will come.
	 */
	@Override
	public boolean listenForAppInitialized(boolean mode, Message msg) {

		if((mode == true)&& (msg != null)){
			if(!isAppInitialized()){
				mInitializedMsg = msg;
			}
		} else {
			mInitializedMsg = null;
		}
		return isAppInitialized();
	}

	/**
	 * Returns whether a user session could start now. When it cannot and a message is given, a
	 * background poller sends the message once it can; a call with mode false or no message stops
	 * the current poller.
	 */
	@Override
	public boolean listenForSessionUnblocked(boolean mode, Message msg) {
		boolean unblocked = false;
		unblocked = !isOperationBlocked(FLAG_CHECK_SESSION) && isAppReadyForUserInitiatedSession();
		
		Logger.d(LOG_TAG, "listenForSessionUnblocked() unblocked:" + unblocked);
		if ((mode == true) && (msg != null)) {
			if (!unblocked) {
				// An earlier poller is stopped first, so only one can send its message.
				if (mSessionBlockChecker != null) {
					mSessionBlockChecker.stopRequest();
				}
				mSessionBlockChecker = new SessionBlockCheckRunnable(msg);
				new Thread(mSessionBlockChecker).start();
			}
		} else {
			if (mSessionBlockChecker != null) {
				mSessionBlockChecker.stopRequest();
			}
		}

		return unblocked;
	}

	private boolean isTaskPresent() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		for (int i = 0; i < tasks.size(); i++) {
			ActivityManager.RunningTaskInfo rt = tasks.get(i);
			Logger.v(LOG_TAG, "" + rt.baseActivity);
			Logger.v(LOG_TAG, "" + rt.topActivity.getClassName());
			if (rt.baseActivity.getClassName().equals("")) {
				Logger.v(LOG_TAG, "Task is present");
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets up a service session and shuts it down straight away, without starting it.
	 */
	@Override
	public void setupFumoUiAlertCbs() {
		Logger.i(LOG_TAG, "***setupFumoUiAlertCbs()***");
		Tsldm_ses_opt opt = new Tsldm_ses_opt();
		opt.enc = 1;
		Logger.i(LOG_TAG, "opt.enc" + opt.enc);
		Logger.i(LOG_TAG, "opt.ver" + opt.ver);
		Logger.i(LOG_TAG, "opt.max_msg_sz" + opt.max_msg_sz);
		Logger.i(LOG_TAG, "opt.max_obj_sz" + opt.max_obj_sz);
		try {
			int id = mSyncService.setupDMSession(opt);
			mSyncService.shutdownDMSession(id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the session, cleans up any update task and resets the state machine, then wipes the
	 * APP_DATA preferences except for the update history.
	 */
	@Override
	public void appMasterReset() {
		Logger.i(LOG_TAG, "*************appMasterReset()**************");
		closeSession();
		if (mFumoId != 0) {
			try {
				mSyncService.tslfumoCleanup(mFumoId);
				mFumoId = 0;
				setFumoInstanceId(mFumoId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mStateMachine.resetAppState(this);
		// keep the update history across the preference reset
		int updated = mPrefsMgr.getPrefs("NumberofUpdates", 0);
		int updateStatus = mPrefsMgr.getPrefs("LastUpdateStatus", 0);
		String updateCode = mPrefsMgr.getPrefs("LastUpdateCode", "");
		long dataTime = mPrefsMgr.getPrefs("LAST_CHECK", 0L);
		// The four values are read before the clear and written back after it; everything else,
		// including alarm times and download flags, is lost.
		mPrefsMgr.clear();
		mPrefsMgr.setPrefs("NumberofUpdates", updated);
		mPrefsMgr.setPrefs("LastUpdateStatus", updateStatus);
		mPrefsMgr.setPrefs("LastUpdateCode", updateCode);
		mPrefsMgr.setPrefs("LAST_CHECK", dataTime);
	}

	/**
	 * Saves the current ringer mode before silencing, so enableSound can restore it; enableSound
	 * falls back to normal ringing when nothing was saved.
	 */
	private void disableSound() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = am.getRingerMode();
		Logger.i(LOG_TAG, "disableSound() " + ringerMode);
		mPrefsMgr.setPrefs("RINGER_MODE", ringerMode);
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	private void enableSound() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = mPrefsMgr.getPrefs("RINGER_MODE", AudioManager.RINGER_MODE_NORMAL);
		Logger.i(LOG_TAG, "enableSound() " + ringerMode);
		am.setRingerMode(ringerMode);
	}

	private void updateDownloadNotification(int current, int total) {
		Logger.i(LOG_TAG, "updateNotification....");
		Logger.i(LOG_TAG, "updateNotification....current " + current);
		Logger.i(LOG_TAG, "updateNotification....total " + total);
	}

	public void showDownloadNotification(boolean mode) {
	}

	/**
	 * Maps a percentage to an icon in steps of ten. Example: 45 gives the 40 icon, 95 the 90 icon,
	 * and 99 or more, including values above 100, the 99 icon; negative values give the 0 icon.
	 */
	private int getProgressIcon(int percent) {
		if (percent < 10) return R.drawable.download_progress_0;
		if (percent < 20) return R.drawable.download_progress_10;
		if (percent < 30) return R.drawable.download_progress_20;
		if (percent < 40) return R.drawable.download_progress_30;
		if (percent < 50) return R.drawable.download_progress_40;
		if (percent < 60) return R.drawable.download_progress_50;
		if (percent < 70) return R.drawable.download_progress_60;
		if (percent < 80) return R.drawable.download_progress_70;
		if (percent < 90) return R.drawable.download_progress_80;
		if (percent < 99) return R.drawable.download_progress_90;
		return R.drawable.download_progress_99;
	}

	/**
	 * The reset request runs on a PhoneDataTask. The wait flag and the one-minute timer are set at
	 * once, and the wait ends on the timer or on the next signal-exists event.
	 */
	@Override
	public void radioReset() {
		Logger.v(LOG_TAG, "radioReset");
		new PhoneDataTask().execute(PhoneDataTask.ACTION_RADIO_RESET);
		mInRadioReset = true;
		mRadioResetTimer.start();
	}

	private SessionBlockCheckRunnable mSessionBlockChecker = null;

	/**
	 * Polls every five seconds (mTimeOutInSec times 5000 ms) on its own thread until a user
	 * session can start, then sends the message once and ends. The stop flag is volatile, so a
	 * request from another thread is seen at the next check; an interrupt also ends the loop.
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

		@Override
		public void run() {
			if (mMessage != null) {
				while (!mStopRequest) {
					if (!isOperationBlocked(FLAG_CHECK_SESSION)
							&& isAppReadyForUserInitiatedSession()) {
						mMessage.sendToTarget();
						break;
					}
					try {
						Thread.sleep(mTimeOutInSec * 5000);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Class periodically checks if the Home screen is in top.
	 */
	private class HomeScreenChecker extends AsyncTask<Void, Void, Void> {
		private PowerManager.WakeLock mHscWl = null;
		/**
		 * Set by callers when cancel(true) did not leave the task marked cancelled; the loop below
		 * reads it.
		 */
		public boolean mCancelled = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Logger.i(LOG_TAG, "mHomeScreenChecker:onPreExecute() ");
		}

		/**
		 * Polls every two seconds; when the home screen is on top it sends
		 * INTERRUPT_PHONE_IN_HOMESCREEN once and ends. cancel(true) interrupts the sleep; the
		 * exception is only logged, and the loop then ends at the cancel check. mCancelled covers
		 * a cancel that isCancelled does not report.
		 */
		@Override
		protected Void doInBackground(Void... v) {
			Logger.i(LOG_TAG, "mHomeScreenChecker:doInBackground() ");
			while (true) {
				synchronized (this) {
					if (checkHomeScreen()) {
						sendMessage(StateMessage.INTERRUPT_PHONE_IN_HOMESCREEN);
						break;
					} else {
						try{
							// The loop ends when the home screen is on top, or the task is cancelled.
							Thread.sleep(2000);
						}catch(Exception e){
							Logger.w("SleepException", e.getMessage(), e);
						}
					}
				}
				if (mCancelled || isCancelled()) {
					break;
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Logger.i(LOG_TAG, "mHomeScreenChecker:onPostExecute() ");
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Logger.i(LOG_TAG, "mHomeScreenChecker:onCancelled() ");
		}
	}
	
	private class ActivityShownChecker extends AsyncTask<Class, Void, Void> {
		
		/**
		 * Waits five seconds, then keeps polling every five seconds while the home screen is on
		 * top, and ends once something else is shown.
		 */
		@Override
		protected Void doInBackground(final Class... cls) {
			Logger.i(LOG_TAG, "ActivityShownChecker:doInBackground() " + cls[0].getName());
			final Class checkedClass = cls[0];
			try {
				Thread.sleep(5000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			while (true) {
				if (checkHomeScreen()) {
					Logger.i(LOG_TAG, "ActivityShownChecker:HomeScreen");
				} else {
					break;
				}
				try {
					Thread.sleep(5000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Logger.i(LOG_TAG, "ActivityShownChecker:ACTIVITY SHOWN");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Logger.i(LOG_TAG, "ActivityShownChecker:onPostExecute() ");
		}
	}

	/**
	 * Repeatedly posts dummy data until stopped or MAX_LIVE_TIME is used up.
	 */
	private class PosterRunnable implements Runnable {
		private static final int MAX_LIVE_TIME = 300000;
		/**
		 * Volatile, so a stopPoster call from another thread is seen at the next loop check.
		 */
		volatile boolean stopFlag = false;
		private int mRunningTime = 0;
		
		/**
		 * Adds each returned delay to mRunningTime and stops once the total passes MAX_LIVE_TIME.
		 * Example: if every request returns 2000 ms, the 151st brings the total to 302000, above
		 * 300000, so the loop ends after that sleep. A timed-out request returns 0 and adds
		 * nothing, so timeouts do not count toward the limit.
		 */
		@Override
		public void run() {
			try {
				while (!stopFlag) {
					// throws InterruptedException
					int delay = postDummyData();
					mRunningTime += delay;
					if (mRunningTime > MAX_LIVE_TIME) stopFlag = true;
					Thread.sleep(delay);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Logger.w(LOG_TAG, "Dummy poster exiting");
		}

		public void stopPoster() {
			stopFlag = true;
		}
	}

	/**
	 * One task per check; an AsyncTask runs only once, so each caller creates a new one.
	 * doInBackground makes the remote calls and returns a RESULT code or a service value, and
	 * onPostExecute, on the main thread, turns it into handler or state-machine messages based on
	 * mAction.
	 */
	private class PhoneDataTask extends AsyncTask<Integer, Void, Integer> { 
		private int mAction = 1;

		private static final int ACTION_GET_CDMA_MODE = 0;
		private static final int ACTION_CHECK_HFA = 2;
		private static final int ACTION_CHECK_CIDC = 4;
		private static final int ACTION_CHECK_PROVISIONED = 5;
		private static final int ACTION_CHECK_RESET = 3;
		private static final int ACTION_APPLY_CHANGES = 10;
		private static final int ACTION_RADIO_RESET = 1;
		/**
		 * RESULT_RETRY means the phone numbers were not yet readable; RESULT_POSITIVE means the
		 * checked condition holds, such as HFA or a reset being needed, and RESULT_NEGATIVE that
		 * it does not. A RemoteException leaves the result at RESULT_NEGATIVE.
		 */
		private static final int RESULT_RETRY = -2;
		private static final int RESULT_POSITIVE = 0;
		private static final int RESULT_NEGATIVE = -1;

		@Override
		protected Integer doInBackground(Integer... params) {
			int result = RESULT_NEGATIVE;
			mAction = params[0];
			Logger.d(LOG_TAG, "PhoneDataTask starting mAction " + mAction);
			try {
				String min, mdn, esn;
				boolean mdnChanged, minChanged;
				boolean changed;
				switch (mAction) {
				case ACTION_GET_CDMA_MODE:
					result = mSyncService.getCdmaMode();
					break;
				case ACTION_RADIO_RESET:
					result = mSyncService.radioReset();
					break;
				case ACTION_CHECK_HFA:
				case ACTION_CHECK_PROVISIONED:
					// Set before the remote calls, so CHECK_HFA messages handled in the meantime
					// do nothing.
					mHfaChecked = true;
					
					min = mSyncService.getMin();
					mdn = mSyncService.getMdn();
					esn = mSyncService.getDeviceId();
					
					Logger.d(LOG_TAG, "PhoneDataTask ACTION_CHECK_HFA MIN: " + min + " MDN " + mdn + " ESN " + esn);
					// All three identifiers must be present; otherwise the check is retried after
					// three seconds, and mHfaChecked is cleared so that retry is not skipped.
					if ((min == null) || min.equals("") || (mdn == null) || mdn.equals("") || (esn == null) || esn.equals("")) {
						// Seems like we got called too early, retry after a delay
						Logger.d(LOG_TAG, "PhoneDataTask need to retry HFA check later");
						result = RESULT_RETRY;
						mHfaChecked = false;
						break;
					}
					if (esn.equals("B0000000")) { // undefined ESN
						result = RESULT_NEGATIVE;
						break;
					}
					// HFA is needed when the MIN is shorter than six characters, equals a fixed
					// value or starts with six zeros, or when the MDN starts with six zeros.
					// Example: MIN 12345 has five characters, so the result is positive.
					if (min.length() < 6) {
						result = RESULT_POSITIVE;
					} else if (min.equals("1111110111")) {
						result = RESULT_POSITIVE;
					} else if (min.startsWith("000000")) {
						result = RESULT_POSITIVE;
					}
					if (mdn.startsWith("000000")) {
						result = RESULT_POSITIVE;
					}

					// Both numbers are compared and saved on every complete check, whatever the
					// result, so a later reset check compares against these values.
					mdnChanged = isNumberChanged("MDN", mdn);
					minChanged = isNumberChanged("MIN", min);
					// a changed number only matters when HFA is not needed
					if (result == RESULT_NEGATIVE) {
						mResetPending = mdnChanged || minChanged;
					}
					break;
				// CIDC is needed only when the service asks for it, no successful CIDC session has
				// been recorded, and getKoreaMode returns -1.
				case ACTION_CHECK_CIDC:
					boolean cidcDone = mPrefsMgr.getPrefs("factory_reset_cidc_done", false);
					if (mSyncService.needCIDC() && !cidcDone && mSyncService.getKoreaMode() == -1)
						result = RESULT_POSITIVE;
					else
						result = RESULT_NEGATIVE;
					break;
				case ACTION_CHECK_RESET:
					// A reset caused only by a PRL change is skipped for HFA_PRL, CI_PRL and
					// NI_BACKGROUND sessions, and both reset flags are cleared so it does not
					// happen later.
					if (mResetDueToPrlChange) {
						Constants.SessionType sessionType = mStateMachine.getSessionType();
						switch (sessionType) {
						  case HFA_PRL:
						  case CI_PRL:
						  case NI_BACKGROUND:
							mResetDueToPrlChange = false;
							mResetPending = false;
							Logger.v(LOG_TAG, "checkNeedReset result prl false");
							return RESULT_NEGATIVE;
						  default:
						    break;
						}
					}
					// A reset flagged by the HFA check wins without looking at the numbers again.
					if (mResetPending) {
						mResetPending = false;
						mResetDueToPrlChange = false;
						result = RESULT_POSITIVE;
						Logger.v(LOG_TAG, "checkNeedReset result pending true");
						break;
					}

					min = mSyncService.getMin();
					mdn = mSyncService.getMdn();

					mdnChanged = isNumberChanged("MDN", mdn);
					minChanged = isNumberChanged("MIN", min);
					// Because of the short-circuit or, hasPrlChanged is only asked when neither
					// number changed.
					changed = mdnChanged || minChanged || hasPrlChanged();
					mResetDueToPrlChange = false;
					Logger.v(LOG_TAG, "checkNeedReset result " + changed);
					if (changed) {
						result = RESULT_POSITIVE;
					} else {
						result = RESULT_NEGATIVE;
					}
					break;
				case ACTION_APPLY_CHANGES:
					result = mSyncService.applyChanges();
					break;
				default:
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return new Integer(result);
		}

		private void handleGetCdmaModeResult(int result) {
		}

		/**
		 * Runs on the main thread. For the HFA check, a positive result with no session type
		 * queues START_HFA. A negative one drops a queued START_HFA in an HFA_DC session or, with
		 * no session type, goes on to the CIDC check. A retry queues CHECK_HFA again after three
		 * seconds.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			Logger.d(LOG_TAG, "PhoneDataTask onPostExecute mAction " + mAction + " result is " + result);
			switch (mAction) {
			case ACTION_GET_CDMA_MODE:
				handleGetCdmaModeResult(result.intValue());
				break;
			case ACTION_CHECK_HFA:
			    if (result.intValue() == RESULT_POSITIVE && mStateMachine.getSessionType() == Constants.SessionType.UNDEFINED) {
                    mHandler.sendMessage(mHandler.obtainMessage(START_HFA));
                }
                if (result.intValue() == RESULT_NEGATIVE && mStateMachine.getSessionType() == Constants.SessionType.HFA_DC) {
                	mHandler.removeMessages(START_HFA);
                }
                if (result.intValue() == RESULT_NEGATIVE && mStateMachine.getSessionType() == Constants.SessionType.UNDEFINED) {
                	checkNeedCidc();
                }
				if (result.intValue() == RESULT_RETRY) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(CHECK_HFA), SDM_HFA_RETRY_WAIT);
				}
				break;
			case ACTION_CHECK_RESET:
				if (result.intValue() == RESULT_POSITIVE) {
					sendMessage(StateMessage.INTERRUPT_NEED_RESET);
					clearHfaNotification();
				}
				break;
			case ACTION_CHECK_CIDC:
				if (result.intValue() == RESULT_POSITIVE && mStateMachine.getSessionType() == Constants.SessionType.UNDEFINED) {
					Logger.d(LOG_TAG, "Need CIDC");
					mHandler.sendMessage(mHandler.obtainMessage(START_FACTORY_RESET_CIDC));
				} else {
					Logger.d(LOG_TAG, "Do not need CIDC");
				}
				break;
			// The provisioning check shares the HFA logic, so HFA being needed means the phone is
			// not provisioned; a retry queues CHECK_PROVISIONED again.
			case ACTION_CHECK_PROVISIONED:
				if (result.intValue() == RESULT_POSITIVE) {
					sendMessage(StateMessage.EVENT_PHONE_NOT_PROVISIONED);
				} else if (result.intValue() == RESULT_NEGATIVE) {
					sendMessage(StateMessage.EVENT_PHONE_PROVISIONED);
				} else if (result.intValue() == RESULT_RETRY) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(CHECK_PROVISIONED), SDM_HFA_RETRY_WAIT);
				}
				break;
			// The service's return value reaches the state machine in arg1.
			case ACTION_APPLY_CHANGES:
				MessageData data = new MessageData(StateMessage.EVENT_CHANGES_APPLIED);
				data.arg1 = result.intValue();
				sendMessage(data);
				break;
			case ACTION_RADIO_RESET:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Service callbacks arrive on binder threads. They update fields and hand work to the state
	 * machine through sendMessage, which queues it for the main thread. Most of them restart the
	 * watchdog, so any sign of life from the service moves the three-minute deadline out.
	 */
	private ISyncmlServiceDMCallback mCallback = new ISyncmlServiceDMCallback.Stub() {
		@Override
		public void tsllawmo_req_result_cb() throws RemoteException {
			Logger.e(LOG_TAG, "tsllawmo_req_result_cb");

		}

		@Override
		public void tsllawmo_notify_complete_cb() throws RemoteException {
			Logger.e(LOG_TAG, "tsllawmo_notify_complete_cb");

		}

		@Override
		public void tsllawmo_uialert_notify_fp(int ses_id, int type, String title, int max_dt, int min_dt, int max_len, int input_type,
				int echo_type, String def_resp, int nbr_items, String[] items) {
			Logger.e(LOG_TAG, "tsllawmo_uialert_notify_fp max_dt: %d" + max_dt);
		}

		@Override
		public void handleUIAlert(int type, String title, int max_dt, int min_dt, int max_len, int input_type, int echo_type, String def_resp, int nbr_items,
				String[] items) throws RemoteException {
		}

		@Override
		public void tslfumo_uialert_notify_fp(int ses_id, int type, String title, int max_dt, int min_dt, int max_len, int input_type, int echo_type,
				String def_resp, int nbr_items, String[] items) {

		}

		@Override
		public void tsldcmo_req_result_cb(String mod_name, int status, int state, int notify_user, String uri)
				throws RemoteException {
			Logger.e(LOG_TAG, "tsldcmo_req_result_cb : mod_name " + mod_name);

		}

		@Override
		public void tsldcmo_notify_complete_cb() throws RemoteException {
			Logger.e(LOG_TAG, "tsldcmo_notify_complete_cb");
		}

		// A client session request made while the state machine is busy is only recorded as
		// pending in preferences; in IDLE nothing is done here.
		@Override
		public void tsldm_start_client_sess() throws RemoteException {
			Logger.i(LOG_TAG, "tsldm_start_client_sess");
			if (mStateMachine.getCurrentStateId() != State.IDLE) {
				setCIPending(true);
			}
		}

		// Each object download progress report restarts the watchdog.
		@Override
		public void tsldm_internal_download_prog_fp(int CmdType, String uri, int soFarRecvedSize, int totalObjSize) throws RemoteException {
			startHangedTimer();
		}

		// The error word packs the major code in its top eight bits and a minor code in the low
		// 24. Example: 0x02000008 gives mSessionError 2 and minor code 8. The watchdog is stopped
		// on entry and restarted only for states that do not end the session, so after an ending
		// state no watchdog runs and the wake lock is free.
		@Override
		public void tsldm_ses_prog_fp(int sesid, int state, int error) throws RemoteException {
			String ErrStr;

			cancelHangedTimer();
			mSessionState = state;
			mSessionError = (error >> 24);
			int MinorErrorCode = (error & 0x00FFFFFF);
			ErrStr = getErrorString();
			Logger.i(LOG_TAG, "tsldm_ses_prog_fp sesid = " + sesid + ", error = " + mSessionError + ErrStr + ", minor error = " + MinorErrorCode + ", state = "
					+ Constants.TSLDM_SES_STATES[state]);
			Logger.i(LOG_TAG, "Stored Session Id = " + mInstanceId);

			// states 5, 6 and 7 end the session
			if ((mSessionState == Constants.tsldm_ses_prog_state_t.TSLDM_PROG_DONE) || (mSessionState == Constants.tsldm_ses_prog_state_t.TSLDM_PROG_EMPTY_DONE) || (mSessionState == Constants.tsldm_ses_prog_state_t.TSLDM_PROG_ERROR)) {
				// use the simulated results while the debug service simulates a session
				DebugService dbgs = DebugService.getInstance();
				// While the debug service simulates, the simulated state, error and minor code
				// replace the real ones; with no simulated results, the callback returns without
				// telling the state machine.
				if ((dbgs != null) && (dbgs.isSimulating())) {
					int[] simResults = dbgs.getSimResults();
					if (simResults != null) {
						mSessionState = simResults[0];
						mSessionError = simResults[1];
						MinorErrorCode = simResults[2];
					} else {
						return;
					}
				}
			}

			// In an error state, minor code 8 reaches the state machine as TSLDM_ERR_RETRY instead
			// of the major code.
			if ((MinorErrorCode == 0X08) && (mSessionState == Constants.tsldm_ses_prog_state_t.TSLDM_PROG_ERROR)) // Extension Handler error
			{
				mSessionError = Constants.tsldm_error_t.TSLDM_ERR_RETRY;
			}

			if ((mSessionState != Constants.tsldm_ses_prog_state_t.TSLDM_PROG_DONE) && (mSessionState != Constants.tsldm_ses_prog_state_t.TSLDM_PROG_EMPTY_DONE) && (mSessionState != Constants.tsldm_ses_prog_state_t.TSLDM_PROG_ERROR)) { // not an ending state
				startHangedTimer();
				sendMessage(StateMessage.CORE_SESSION_PROGRESS);
			} else {
				// The extension handler result is read for every ending state. It changes the
				// outcome only for a clean finish, and it is also used below for the 602 case.
				int h_rc = mSyncService.getExtHandlerResult();
				// a failing extension handler fails an otherwise successful session
				if ((mSessionState == Constants.tsldm_ses_prog_state_t.TSLDM_PROG_DONE) && (mSessionError == Constants.tsldm_error_t.TSLDM_ERR_NONE)) {
					switch (h_rc) {
						case 0:
							break;
						default:
							mSessionState = Constants.tsldm_ses_prog_state_t.TSLDM_PROG_ERROR;
							mSessionError = Constants.tsldm_error_t.TSLDM_ERR_INTERNAL;
							break;
					}
					// The CIDC done flag is saved only when the CIDC session ends with no error
					// after the handler check, so a failed CIDC is tried again;
					// mInFactoryResetCIDC is then cleared for any ending state.
					if (mSessionError == Constants.tsldm_error_t.TSLDM_ERR_NONE && mInFactoryResetCIDC) {
						mPrefsMgr.setPrefs("factory_reset_cidc_done", true);
						Logger.d(LOG_TAG, " CIDC after factory reset completed!");
					}
				}
				mInFactoryResetCIDC = false;
				// A connection error together with handler result 602 is passed on as error 602
				// itself.
				if (mSessionError == Constants.tsldm_error_t.TSLDM_ERR_CONNECT && h_rc == 602) {
					mSessionError = 602;
				}
				// The final state and error travel in arg1 and arg2 of CORE_SESSION_DONE.
				MessageData data = new MessageData(StateMessage.CORE_SESSION_DONE);
				data.arg1 = mSessionState;
				data.arg2 = mSessionError;
				sendMessage(data);
			}
		}

		@Override
		public void tslfumo_req_interrupt_cb(int id, int type) throws RemoteException {
			startHangedTimer();
			Logger.i(LOG_TAG, "tslfumo_req_interrupt_cb id = " + id + " type = " + type);
			Logger.i(LOG_TAG, " Current State " + mStateMachine.getCurrentStateId());
			cancelUpdate();
		}

		// The status is recorded for display before the state machine starts sending it.
		@Override
		public void tslfumo_req_result_cb(int id, int status) throws RemoteException {
			startHangedTimer();
			Logger.i(LOG_TAG, "tslfumo_req_result_cb id = " + id + " status = " + status);
			
			setStatusInfo(status);
			
			MessageData data = new MessageData(StateMessage.CORE_SEND_STATUS_START);
			data.arg1 = status;
			sendMessage(data);
		}

		@Override
		public void tslfumo_req_update_cb(int id) throws RemoteException {
			startHangedTimer();
			Logger.i(LOG_TAG, "tslfumo_req_update_cb = " + id);
			sendMessage(StateMessage.CORE_UPDATE_REQUEST);
		}

		// The new task id is stored and saved before the state machine hears about the download,
		// so update calls made while handling it use that id; the update and download timer
		// preferences are set to -1.
		@Override
		public void tslfumo_req_dl_cb(int id) throws RemoteException {
			startHangedTimer();
			Logger.i(LOG_TAG, "tslfumo_req_dl_cb = " + id);
			mFumoId = id;
			setFumoInstanceId(mFumoId);
			sendMessage(StateMessage.CORE_DOWNLOAD_AVAILABLE);
			mPrefsMgr.setPrefs("UpdateTimer", -1);
			mPrefsMgr.setPrefs("DownloadTimer", -1);
		}

		// The fields are updated before the message is sent, so getCurrentDownload and
		// getTotalDownload already match the reported values.
		@Override
		public void tslfumo_notify_dl_prog_cb(int id, int cur, int total) throws RemoteException {
			startHangedTimer();
			Logger.i(LOG_TAG, "tslfumo_notify_dl_prog_cb = " + id + " cur = " + cur + " total = " + total);
			mProgressCurrent = cur;
			mProgressTotal = total;

			MessageData data = new MessageData(StateMessage.CORE_DOWNLOAD_PROGRESS);
			data.arg1 = cur;
			data.arg2 = total;
			sendMessage(data);
		}

		// Codes 200 and 401 send nothing here; any other code is reported as a failed download,
		// with the code in arg1.
		@Override
		public void tslfumo_notify_dl_complete_cb(int id, int error, int update_flag) throws RemoteException {
			startHangedTimer();
			Logger.i(LOG_TAG, "tslfumo_notify_dl_complete_cb = " + id + " error = " + error + " update_flag = " + update_flag);
			if ((error != 200) && (error != 401)) {
				MessageData data = new MessageData(StateMessage.CORE_DOWNLOAD_FAILED);
				data.arg1 = error;
				sendMessage(data);
			}
		}

		// Saves the download descriptor to DD_DATA with commit, which writes before returning, so
		// the values are stored before CORE_DD_DOWNLOADED is queued.
		@Override
		public void tslfumo_req_dd_cb(int id, String type, int size, String name, String desc, String vendor, String install_param)
				throws RemoteException {
			startHangedTimer();
			Logger.i(LOG_TAG, "tslfumo_req_dd_cb = " + id);
			SharedPreferences sp = getSharedPreferences("DD_DATA", MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("name", name);
			ed.putString("type", type);
			ed.putString("desc", desc);
			ed.putString("vendor", vendor);
			ed.putString("install_param", install_param);
			ed.putInt("size", size);
			ed.commit();
			sendMessage(StateMessage.CORE_DD_DOWNLOADED);
			
		}

		// A new download replaces the current one: the id is stored, the backed-up state is reset,
		// and the download is marked abandoned before CORE_DOWNLOAD_ABANDONED is sent.
		@Override
		public void tslfumo_notify_newdl_cb(int id, int rid) throws RemoteException {
			startHangedTimer();
			Logger.i(LOG_TAG, "tslfumo_notify_newdl_cb = " + id);
			mFumoId = id;
			setFumoInstanceId(mFumoId);
			// clear state for new download
			mStateMachine.resetBackupAppState(mApp);
			setDownloadAbandoned(true);
			sendMessage(StateMessage.CORE_DOWNLOAD_ABANDONED);
			
			mPrefsMgr.setPrefs("UpdateTimer", -1);
			mPrefsMgr.setPrefs("DownloadTimer", -1);
		}

		// The update task has finished: its id goes back to 0 and the saved interrupt alarm time
		// is cleared.
		@Override
		public void tslfumo_notify_complete_cb(int id) throws RemoteException {
			startHangedTimer();
			Logger.i(LOG_TAG, "tslfumo_notify_complete_cb");
			mFumoId = 0;
			setFumoInstanceId(mFumoId);
			mPrefsMgr.setPrefs("interrupt_alarm", -1L);
			sendMessage(StateMessage.CORE_SEND_STATUS_DONE);
		}

		// Saved as text; isSeverityLow compares it with 3.
		@Override
		public void tslfumo_severity(String severity) throws RemoteException {
			Logger.i(LOG_TAG, "tslfumo_severity = " + severity);
			mPrefsMgr.setPrefs("Severity", "" + severity);
		}

		@Override
		public void tsldm_uialert_notify_fp(int ui_pn_type) throws RemoteException {
			startHangedTimer();
		}

		// Silences the ringer after saving the old mode, writes ringer mode 0 to system settings,
		// waits four seconds on the binder thread, then restarts the device for the update.
		@Override
		public void tslfumo_fota_reset_device() throws RemoteException {
			startHangedTimer();
			Logger.i(LOG_TAG, "tslfumo_fota_reset_device");
			disableSound();
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.MODE_RINGER, 0);
			try {
				Thread.sleep(4000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppUtils.fotaRestart();
		}
	};

	/**
	 * onServiceConnected registers the DM callback on every connect, reconnects included, before
	 * running startUpOperations.
	 */
	private ServiceConnection mSyncserviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d(LOG_TAG, "syncml service : onServiceConnected");

			mSyncService = ISyncmlDMService.Stub.asInterface(service);

			mSyncServiceBound = true;
			try {
				mSyncService.registerDMCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			startUpOperations();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// the syncml service has crashed
			Logger.d(LOG_TAG, "onServiceDisconnected : syncml Service crashed.");
			mSyncServiceBound = false;
			appMasterReset();
			// Calling onFinish directly sends a service crash down the same failed-session path as
			// an expired watchdog, without waiting. appMasterReset runs first, so the reset state
			// is in place before the interrupt message is handled. The running watchdog is stopped
			// first, so it cannot fail the session a second time.
			mHangedTimer.cancel();
			mHangedTimer.onFinish();
		}
	};

	/**
	 * Created while the application object is constructed, so it runs on the main thread; every
	 * state machine message and connectivity step is handled here, one at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Logger.v(LOG_TAG, "handleMessage what =" + msg.what);

			switch (msg.what) {
			case STATE_MSG:
				Logger.i(LOG_TAG, "handleMessage obj.msg =" + ((MessageData) msg.obj).msg);
				try {
					// Exceptions from the state machine are caught and printed, so one bad message
					// does not end the main thread.
					mStateMachine.handleMessage(mApp, (MessageData) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Retries every five seconds while the request is started or the type is not
			// available; a failed request ends the loop, leaving the connectivity timer to fail
			// the session. Once the connection is active, the ready event is sent and the
			// 30-second renewal loop starts.
			case EVENT_RETRY_CONNECTIVITY:
				Logger.i(LOG_TAG, "handle EVENT_RETRY_CONNECTIVITY event");
				int result = startSDMConnectivity();
				if (result == APN_ALREADY_ACTIVE) {
					sendPreparedDataConnectivityStartEvent();
					renewConnectivity();
				} else {
					Logger.i(LOG_TAG, "startSDMConnectivity returned " + result + " instead of APN_ALREADY_ACTIVE");
					if (result == APN_REQUEST_STARTED || result == APN_TYPE_NOT_AVAILABLE) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_RETRY_CONNECTIVITY), SDM_CONNECTIVTY_RETRY_WAIT);
					}
				}
				break;
			// Asks for the network feature again every 30 seconds while it stays active; any other
			// result ends the renewal loop.
			case EVENT_RENEW_CONNECTIVITY:
				Logger.i(LOG_TAG, "handle EVENT_RENEW_CONNECTIVITY event mPrefDataConnectivity " + mPrefDataConnectivity);
				if (startSDMConnectivity() == APN_ALREADY_ACTIVE) {
					renewConnectivity();
				}
				break;
			case EVENT_APN_MSG:
				Logger.d(LOG_TAG, "handleMessage EVENT_APN_MSG");
				// The listener only exists while the LTE FOTA feature is in use, and
				// mNetworkTypeFeatureStr is always set while it does, so the equals call below has
				// a value to work on.
				if (mConnectivityListener != null) {
					NetworkInfo info = mConnectivityListener.getNetworkInfo();
					Logger.v(LOG_TAG, "Handle DATA_STATE_CHANGED event: " + info);
					// 10 is the FOTA mobile network type, 0 the default mobile network type
					int desiredType = mNetworkTypeFeatureStr.equals(LTE_NETWORK_FEATURE_STR) ? ConnectivityManager.TYPE_MOBILE_FOTA : ConnectivityManager.TYPE_MOBILE;
					if (info != null) Logger.d(LOG_TAG, "type is " + info.getType() + " desired type is " + desiredType);
					// A missing network, or one of the wrong type, marks the preferred connection
					// down; it is marked up only when the type matches the one the feature string
					// asks for.
					if (info == null || info.getType() != desiredType) {
						Logger.w(LOG_TAG, "EVENT_APN_MSG Network type is not " + desiredType);
						mPrefDataConnectivity = false;
						break;
					}
					mPrefDataConnectivity = true;
				}
				break;
			// Skipped when an earlier check has already run.
			case CHECK_HFA:

			    if (!mHfaChecked) {
			        checkNeedHfa();
			    }
				break;
			case CHECK_RESET:
				checkNeedReset();
				break;
			case CHECK_CDMA_MODE:
				new PhoneDataTask().execute(PhoneDataTask.ACTION_GET_CDMA_MODE);
				break;
			case CHECK_PROVISIONED:
				checkIsProvisioned();
				break;
			// Waits in three-second steps until there is data or LTE and the setup wizard is not
			// on top, then starts HFA.
			case START_HFA:
				if ((!AppUtils.isDataConnected() && !AppUtils.isLteNetwork()) || isSetupWizard()) {
					Logger.i(LOG_TAG, "HFA conditions not ready. Try to start HFA in 3 seconds");
					mHandler.sendMessageDelayed(mHandler.obtainMessage(START_HFA), 3000);
				} else {
					Logger.i(LOG_TAG, "Starting HFA activity");
					startHfa();
				}
				break;
			// CIDC also waits for the home screen; when it starts, mInFactoryResetCIDC is set so
			// the session-done callback can record success.
			case START_FACTORY_RESET_CIDC:
				if ((!AppUtils.isDataConnected() && !AppUtils.isLteNetwork()) || isSetupWizard() || !checkHomeScreen()) {
					Logger.i(LOG_TAG, "CIDC conditions not ready. Try to start CIDC in 3 seconds");
					mHandler.sendMessageDelayed(mHandler.obtainMessage(START_FACTORY_RESET_CIDC), 3000);
				} else {
					Logger.i(LOG_TAG, "Starting CIDC after factory reset");
					mInFactoryResetCIDC = true;
					DMApp.this.sendMessage(StateMessage.CI_DC_START);
				}
				break;
			}
		}
	};
	
	/**
	 * Result codes compared against the value of startUsingNetworkFeature and against the values
	 * startSDMConnectivity sets itself.
	 */
	private static final int APN_ALREADY_ACTIVE = 0;
	private static final int APN_REQUEST_STARTED = 1;
	private static final int APN_REQUEST_FAILED = 2;
	private static final int APN_TYPE_NOT_AVAILABLE = 3;
	
	/**
	 * Starts the SDM data connection; while the request is pending or failed
	 * it is retried every 5 seconds until the connectivity timer expires.
	 */
	@Override
	public int beginSDMConnectivity() {
		// Already active: tell the service which network type is in use, start the renewal loop
		// and report the network ready. Any unknown code fails the session at once with
		// TSLDM_ERR_NO_DATA and reports the network not ready.
		int result = startSDMConnectivity();
		StateMessage stMsg;
		switch (result) {
			case APN_ALREADY_ACTIVE:
				Logger.i(LOG_TAG, "beginSDMConnectivity APN_ALREADY_ACTIVE send INTERRUPT_PREFERRED_NW_READY");
				stMsg = StateMessage.INTERRUPT_PREFERRED_NW_READY;
				
				try {
					if (mSyncService != null) {
						mSyncService.setNetworkTypeUsed(mNetworkTypeUsed);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				renewConnectivity();
				sendMessage(stMsg);
				break;
			case APN_REQUEST_STARTED:
				Logger.i(LOG_TAG, "beginSDMConnectivity APN_REQUEST_STARTED kickstart EVENT_RETRY_CONNECTIVITY");
				mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_RETRY_CONNECTIVITY), SDM_CONNECTIVTY_RETRY_WAIT);
				setSDMConnectivityTimer();
				break;	
			case APN_REQUEST_FAILED:
			case APN_TYPE_NOT_AVAILABLE:
				Logger.i(LOG_TAG, "beginSDMConnectivity APN_REQUEST_FAILED kickstart EVENT_RETY_SDM_CONNECTIVITY");
				mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_RETRY_CONNECTIVITY), SDM_CONNECTIVTY_RETRY_WAIT);
				setSDMConnectivityTimer();
				break;
			default:
				stMsg = StateMessage.INTERRUPT_PREFERRED_NW_NOTREADY;
				mSessionState = Constants.tsldm_ses_prog_state_t.TSLDM_PROG_ERROR;	// Fail the session
				mSessionError = Constants.tsldm_error_t.TSLDM_ERR_NO_DATA;	// with connection error (no preferred network)
				sendMessage(stMsg);
				return result;
		}
		
		return result;
	}
	
	/**
	 * Replaces any earlier timer, so only one deadline runs. If
	 * Constants.CONNECTIVITY_TIMEOUT_SECONDS pass before the connection comes up, retries stop and
	 * the session ends as CORE_SESSION_DONE with TSLDM_ERR_NO_PREF_CONNECTIVITY.
	 */
	private void setSDMConnectivityTimer() {
		Logger.d(LOG_TAG, "setSDMConnectivityTimer()");
		// reset existing timer and set a new one
		if (sdmConnectivityTimer != null) sdmConnectivityTimer.customCancel();
		sdmConnectivityTimer = new AppUtils.CustomTimer(Constants.CONNECTIVITY_TIMEOUT_SECONDS * 1000, 1000, new AppUtils.CustomTimerCallback() {
			@Override
			public void onCallback() {
				Logger.v(LOG_TAG, "setSDMConnectivityTimer() timer expired");
				cancelSDMConnectivityTimer();
				mSessionState = Constants.tsldm_ses_prog_state_t.TSLDM_PROG_ERROR;	// Fail the session
				mSessionError = Constants.tsldm_error_t.TSLDM_ERR_NO_PREF_CONNECTIVITY;  // preferred network timeout
				MessageData data = new MessageData(StateMessage.CORE_SESSION_DONE);
				data.arg1 = mSessionState;
				data.arg2 = mSessionError;
				sendMessage(data);
				mPrefDataConnectivity = false;
			}
		}).customStart();
	}
	
	/**
	 * Stops both the pending retry and the deadline; sendPreparedDataConnectivityStartEvent calls
	 * it once the network is ready.
	 */
	private void cancelSDMConnectivityTimer() {
		Logger.d(LOG_TAG, "cancelSDMConnectivityTimer()");
		mHandler.removeMessages(EVENT_RETRY_CONNECTIVITY);
		if (sdmConnectivityTimer != null) {
			sdmConnectivityTimer.customCancel();
			sdmConnectivityTimer = null;
		}
	}
	
	// Method decouples the code path for the handling of internet PDN and the FOTA PDN
	private int startLteFotaConnectivity() {
		// The manager and listener are created on the first call only, with a null mConnMgr
		// meaning none exist yet; the listener's messages arrive on mHandler as EVENT_APN_MSG. The
		// request result is returned for comparison with the APN codes.
		mNetworkTypeFeatureStr = LTE_NETWORK_FEATURE_STR;
		Logger.d(LOG_TAG, "startLteFotaConnectivity: start using " + mNetworkTypeFeatureStr);
		if (mConnMgr == null) {
			mConnMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			mConnectivityListener = new NetworkConnectivityListener();
			mConnectivityListener.registerHandler(mHandler, EVENT_APN_MSG );
			mConnectivityListener.startListening(this);
		}
		Logger.d(LOG_TAG, "AppUtils.isFotaApnConnected: " + AppUtils.isFotaApnConnected());
		int result = mConnMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
				mNetworkTypeFeatureStr);	
		Logger.d(LOG_TAG, "startLteFotaConnectivity result: : " + result);
		return result;
	}
	
	/**
	 * Stops retries and renewals, releases the feature and the listener, and clears the feature
	 * string, which ends the LTE path for EVENT_APN_MSG and endSDMConnectivity.
	 */
	private void endLteFotaConnectivity() {
		mHandler.removeMessages(EVENT_RENEW_CONNECTIVITY);
		mHandler.removeMessages(EVENT_RETRY_CONNECTIVITY);
		if (mConnMgr != null) {
			mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, mNetworkTypeFeatureStr);
			Logger.d(LOG_TAG, "endSDMConnectivity: stop using " + mNetworkTypeFeatureStr);
			mConnMgr = null;
			mConnectivityListener.unregisterHandler(mHandler);
			mConnectivityListener.stopListening();
			mConnectivityListener = null;
		}
		mNetworkTypeFeatureStr = null;
	}
	
	/**
	 * Cancels pending retries and schedules the next renewal for 30 seconds later; each renewal
	 * that still finds the connection active calls this again.
	 */
	private void renewConnectivity() {
		mHandler.removeMessages(EVENT_RETRY_CONNECTIVITY); // cancel retrying
		mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_RENEW_CONNECTIVITY), SDM_CONNECTIVTY_RENEW_WAIT);
	}

	/**
	 * Picks the network for the session and returns an APN code. Connected Wi-Fi is used directly,
	 * and an HFA_PRL session counts as already active without changing the network type. On LTE
	 * the internet PDN is used when USE_INTERNET_PDN is set, and otherwise the FOTA feature is
	 * requested; elsewhere CDMA data must be up. Example: LTE with USE_INTERNET_PDN set and no
	 * data gives APN_REQUEST_STARTED, so the caller polls every five seconds until data is up or
	 * the timer expires.
	 */
	private int startSDMConnectivity() {
		int result = APN_ALREADY_ACTIVE;
		
		int netType = AppUtils.getNetworkType();
		int subtype = AppUtils.getMobileNetworkType();
		boolean connected = AppUtils.isDataConnected();
		Constants.SessionType sessionType = mStateMachine.getSessionType();
		Logger.d(LOG_TAG, "startSDMConnectivity SessionType: " + sessionType + " netType:" + netType + 
				" subtype: " + subtype + " connected " + connected);

		if (netType == ConnectivityManager.TYPE_WIFI && connected) {
			mNetworkTypeUsed = ConnectivityManager.TYPE_WIFI;
			mPrefDataConnectivity = true;
			Logger.v(LOG_TAG, "startSDMConnectivity: connected to WI-FI");
		} else if (sessionType == Constants.SessionType.HFA_PRL) {
			mPrefDataConnectivity = true;
		} else {
			// check to see if we should be using the internet pdn vs. specific pdn
			boolean useInternetApn = this.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).getBoolean("USE_INTERNET_PDN", false);
			if (AppUtils.isLteNetwork()) {
				if (useInternetApn) {
					mNetworkTypeUsed = ConnectivityManager.TYPE_MOBILE;
					result = AppUtils.isDataConnected() ? APN_ALREADY_ACTIVE : APN_REQUEST_STARTED;
				} else {
					// use specific fota pdn
					result = startLteFotaConnectivity();
					mNetworkTypeUsed = ConnectivityManager.TYPE_MOBILE_FOTA; // FOTA mobile network type
				}
			} else {
				result = AppUtils.isCdmaDataConnected() ? APN_ALREADY_ACTIVE : APN_REQUEST_STARTED;
				mNetworkTypeUsed = ConnectivityManager.TYPE_MOBILE;
				mPrefDataConnectivity = (result != APN_ALREADY_ACTIVE) ? false : true;
			}
			Logger.i(LOG_TAG,  "startSDMConnectivity returns " + result + " for network type: " + mNetworkTypeUsed);
		}
		return result;
	}
	
	/**
	 * Stops the dummy poster, the deadline, and the retry and renewal loops, and releases the FOTA
	 * feature if it was requested. setAlarm and setNIRetryTimer call this, so scheduling a later
	 * attempt always drops the current connection work.
	 */
	@Override
	public void endSDMConnectivity() {
		if (mDummyPoster != null) {
			mDummyPoster.stopPoster();
			mDummyPoster = null;
		}
		Constants.SessionType sessionType = mStateMachine.getSessionType();
		Logger.d(LOG_TAG, "endSDMConnectivity SessionType: " + sessionType);
		mPrefDataConnectivity = false;
		cancelSDMConnectivityTimer();
		mHandler.removeMessages(EVENT_RENEW_CONNECTIVITY);
		mHandler.removeMessages(EVENT_RETRY_CONNECTIVITY);
		
		// handle if using LTE network feature
		if (mNetworkTypeFeatureStr == LTE_NETWORK_FEATURE_STR) {
			endLteFotaConnectivity();
		}
	}
	
	private void sendPreparedDataConnectivityEndEvent() {
		Logger.v(LOG_TAG, "sendPreparedDataConnectivityEndEvent() called");
		mPrefDataConnectivity = false;
		sendMessage(StateMessage.INTERRUPT_PREFERRED_NW_NOTREADY);
	}
	
	/**
	 * Tells the service which network type to use before the state machine hears the network is
	 * ready, and stops the deadline so it cannot fail the session afterwards.
	 */
	private void sendPreparedDataConnectivityStartEvent() {
		Logger.v(LOG_TAG, "sendPreparedDataConnectivityStartEvent() mNetworkTypeUsed : " + mNetworkTypeUsed);
		try {
			if (mSyncService != null) {
				mSyncService.setNetworkTypeUsed(mNetworkTypeUsed);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mPrefDataConnectivity = true;
		cancelSDMConnectivityTimer();
		sendMessage(StateMessage.INTERRUPT_PREFERRED_NW_READY);
	}
	
	/**
	 * Sends a request to the DM host over the network type in use.
	 * Returns the delay before the next request.
	 */
	private int postDummyData() {
		Logger.v(LOG_TAG, "postDummyData");
		String host = "dm.carrier.example";
		// 2000 ms is the wait before the next request; a connect timeout returns 0, so the next
		// request goes out at once.
		int delay = 2000;
		try {
			URL url = new URL("http://" + host);
			InetAddress inetAddress = InetAddress.getByName(host);
			byte[] addrBytes = inetAddress.getAddress();
			int addr = ((addrBytes[3] & 0xff) << 24)
					| ((addrBytes[2] & 0xff) << 16)
					| ((addrBytes[1] & 0xff) << 8)
					|(addrBytes[0] & 0xff);
			Logger.d(LOG_TAG, "postDummyData lookupHost inetAddress is " + inetAddress);
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// A route is requested only once startSDMConnectivity has chosen a network type.
			if (mNetworkTypeUsed != -1) {
				boolean ret = cm.requestRouteToHost(mNetworkTypeUsed, addr);
				Logger.d(LOG_TAG, "postDummyData requestRouteToHost(" + ConnectivityManager.getNetworkTypeName(mNetworkTypeUsed) + ") returns " + ret);
			}

			HttpURLConnection urlc = ((HttpURLConnection) url.openConnection());
			// The connection is not kept for reuse, and the connect times out after two seconds;
			// the response code is read only for the log.
			urlc.setRequestProperty("Connection", "close");
			urlc.setConnectTimeout(2000);
			urlc.connect();

			Logger.d(LOG_TAG, "postDummyData response is " + urlc.getResponseCode());

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			delay = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return delay;
	}

	/**
	 * Picks which stored message queue removeNetworkMessage clears.
	 */
	public enum NetworkInitiatorType {
		SAN,
		TBS,
		CP
	}
}
