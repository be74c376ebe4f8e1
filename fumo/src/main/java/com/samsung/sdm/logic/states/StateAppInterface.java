/*
 * Declares what the update state objects may ask of the host app: show screens, start or cancel
 * sessions and downloads, arm timers and alarms, and read or write shared flags such as status,
 * background mode and deferral. The single-bit constants are ORed into condition masks that states
 * pass to isOperationBlocked before acting. Initiator values are stored with setInitiator and read
 * back with getInitiator.
 */
package com.samsung.sdm.logic.states;

import android.content.Context;
import android.content.Intent;

import com.samsung.app.util.PrefsMgr;
import com.samsung.sdm.logic.SystemEvent.SystemEventObserver;

public interface StateAppInterface
{
    /**
     * enum to record initiator
     * */
	public enum Initiator {
		NONE,
		NETWORK,
		CLIENT,
		USER,
		LAWMO_GA,
		DCMO_GA
	}
	/**
	 * Each FLAG_CHECK_ constant is a distinct single bit from 1 << 0 to 1 << 11, so any set of
	 * them can be ORed into one int mask and tested bit by bit.
	 */
	public static final int FLAG_CHECK_HOME = (1 << 0);
    public static final int FLAG_CHECK_SESSION = (1 << 1);
    public static final int FLAG_CHECK_DATA_ACTIVE = (1 << 2);
    public static final int FLAG_CHECK_RADIO = (1 << 3);
    public static final int FLAG_CHECK_CALL = (1 << 4);
    public static final int FLAG_CHECK_BATTERY = (1 << 5);
    public static final int FLAG_CHECK_DATA_CONN = (1 << 6);
    public static final int FLAG_CHECK_ROAMING = (1 << 7);
    public static final int FLAG_CHECK_EMERGENCY = (1 << 8);
    public static final int FLAG_CHECK_WIFI_CONN = (1 << 9);
    /**
     * Holds bits 0, 1, 3, 4, 6, 7, 8, 9 and 10, so it lacks DATA_ACTIVE (bit 2), BATTERY (bit 5)
     * and APP_IDLESTATE (bit 11). It is written with raw shifts and does not follow any change to
     * the named constants.
     */
    public static final int FLAG_CHECK_ALL = (1 << 0) | (1 << 1) | (1 << 3) | (1 << 4)
            | (1 << 6) | (1 << 7) | (1 << 8) | (1 << 9) | (1 << 10);
    public static final int FLAG_CHECK_BOOT_COMPL = (1 << 10);
    public static final int FLAG_CHECK_APP_IDLESTATE= (1 << 11);
    public static final int FLAG_SHOW_STATUS_CONDITION = (1 << 0) | (1 << 4) | (1 << 8);
    /**
     * Home, session, call and emergency bits: 1 + 2 + 16 + 256 = 275. The update states pass this
     * mask to isOperationBlocked before showing or returning to the update prompt.
     */
    public static final int FLAG_SHOW_UPDAVAILABLE_CONDITION = (1 << 0) | (1 << 1) | (1 << 4) | (1 << 8);
    /**
     * The same bits as FLAG_SHOW_UPDAVAILABLE_CONDITION without the home bit: 2 + 16 + 256 = 274.
     */
    public static final int FLAG_UPDATE_START_CONDITION = (1 << 1) | (1 << 4) | (1 << 8);
    /**
     * Session, radio, call, data connection, roaming, emergency and Wi-Fi bits, 986 in all.
     * FLAG_SEND_STATUS_CONDITION holds exactly the same bits.
     */
    public static final int FLAG_DM_SESSION_CONDITION = (1 << 1) | (1 << 3) | (1 << 4) | (1 << 6)
            | (1 << 7) | (1 << 8) | (1 << 9);
    /**
     * Session, call, roaming, emergency, boot-complete and app-idle bits: 2 + 16 + 128 + 256 +
     * 1024 + 2048 = 3474.
     */
    public static final int FLAG_SHOW_CHECKNEW_CONDITION = (1 << 1) | (1 << 4) | (1 << 7) | (1 << 8)
            | (1 << 10) | (1 << 11);
    public static final int FLAG_SEND_STATUS_CONDITION = (1 << 1) | (1 << 3) | (1 << 4) | (1 << 6)
            | (1 << 7) | (1 << 8) | (1 << 9);

	public int beginSDMConnectivity();
    public void startSanService();
    public void startSendStatus();
    public boolean startDMSession();
    public void startDownload();
    public void pauseDownload();
    public void resumeDownload();
    public void cancelUpdate();
    public void showUpdateOptions();
    public void showProcessing(boolean show);
    public void showDownloadAvailable();
    public void showDownloadProgress();
    public void showNoNewSoftwareUpdate();
    public void showDownloadDefer();
    public void showUpdatePrompt();
    public void showUpdateRejected();
    public void showDownloadConnecting();
    public boolean showDownloading(boolean show);
    public boolean showConnecting(boolean show);
    public void showLowPower(boolean show);
    public void showUpdateDefer();
    public void startUpdate();
    public void showUIAlert(Object obj);
    public void restartUIAlert(Object obj);
    public void showDownloadNotification(boolean show);
    public void removeCurrentActivity();
    public void returnToUpdatePrompt();
    public void updateDownloadProgress(int current, int total);
    public void endSDMConnectivity();
    public void cancelDeferAlarm();
    /**
     * Status holds one StateMessage that states read back through getStatus to choose a path.
     * UI_UPDATE_DEFER_CONFIRMED makes UpdateInterruptedState drop most messages, and
     * INTERRUPT_DATA_NOT_CONNECTED makes a reject clean up instead of cancelling.
     */
    public void setStatus(StateMessage msg);
    /**
     * UpdateAvailableState clears background mode on entry and then re-checks blocking conditions.
     * UpdatingState sets it when power returns.
     */
    public void setBackgroundMode(boolean mode);
    public void makeSound();
    public void resetCountDownTimer();
    public void setInterruptTimer(long interval);
    public void setRetryTimer(long interval);
    public void setExInterruptTimer(long interval);
    public void cancelInterruptTimer();
    public void cancelRetryTimer();
    public void acquireAppPartialWakeLock();
    public void releaseAppPartialWakeLock();
    public void setCIPending(boolean pending);
    public void setNewUpdateAvailable(boolean available);
    public void setDownloadAbandoned(boolean abandoned);
    public boolean isDownloadAbandoned();
    public void failUiAlert();
    public void setDeferredUiMode(boolean mode);
    public void showToast(String msg);
    public void cleanupFumo();
    public void setDownloadDeferred(boolean flag);
    public void showDelayedCancelDownload();
    public boolean showDcmoNotifyAlert();
    public boolean getDownloadCancel();
    public void setDcmoPending(boolean pending);
    public void setDeferred(boolean deferred);
    public boolean isDownloadDeferred();
    public void dcmoResumeTask();
    public boolean isSessionActive();
    public void setAlarm(long interval,Intent intent);
    public void removeAlarm(Intent intent);
    public void showUpdateStatus(int status);
    public void showCancelDownload();
    public int sendFumoStatus();
    public void cancelFumoWithErrorCode(int errorCode);
    public void closeSession();
    public void timeoutUiAlert();
    public boolean start_fumo();
    public void postFumoDmSessionOperations();
    public int getUpdateStatusCode();
    public void removeNetworkMessage();
    public void dcmoRun();
    public void setupFumoUiAlertCbs();
    public void showWifiConnected();
    public void showRoaming();
    public void showRestartMsg();
    public boolean moveTaskToBack(boolean nonRoot);
    public void removeUpdateTimer();
    public boolean checkHomeScreen();
    public void homeScreenCheck();
    public String getMessage(int messageId);
    /**
     * The states use these two as a pair. A charging start in low-battery mode schedules the
     * check, and a charging end under the same mode cancels it.
     */
    public void oneMinPlusHomeScreenCheck();
    public void cancelOneMinPlusHomeScreenCheck();
    public void setInitiator(Initiator initiator);
    public Initiator getInitiator();
    public boolean preProcessUiAlert(Object obj);
    public void okUiAlert();
    public void rejectUiAlert();
    public void LawmoResultCallback();
    public void showUIAlertFail();
    public void setShowUpdateHigh(boolean mode);
    public void showFailedDownload(int errorCode);
    public void showUIAlertSuccess();
    public void showSoftwareUpdate(boolean connecting);
    public void cancelDMSession();
    public void showUIAlertReject();
    public void setPowerInterruptResumeTimer();
    public void setUiAlertResumeTimer();
    public void checkAndResetAlarm(final long time, final Intent intent, final long offset);
    public int showPendingUpdateStatus();
    public boolean checkAppScreen();
    public void showServiceUnavailable();
    public void showSessionError(int code);
    public boolean dcmoIsPending();
    public void downloadDD();
    public boolean isServiceBound();
    public void setPendingIntent(Intent intent);
    public StateMessage getStatus();
    public boolean isCIPending();
    public void killActivityShownChecker();
    public boolean isBackgroundMode();
    public boolean isNewUpdateAvailable();
    public boolean isSanPending();
    public void setDownloadCancel(boolean cancel);
    public boolean isUpdateStatusOrUpdateStatusInfoForeground();
    /**
     * Takes an OR of FLAG_CHECK_ bits, such as FLAG_SHOW_UPDAVAILABLE_CONDITION. A true result
     * keeps the update states from showing or returning to the prompt.
     */
    public boolean isOperationBlocked(final int flags);
    public void appMasterReset();
    public boolean isTimerRunning();
    public Context getContext();
    public boolean isUpdateStatusForeground();
    /**
     * The update states write -1 to the DownloadTimer and UpdateTimer keys through this manager.
     */
    public PrefsMgr getPrefsManager();
    /**
     * The update states ask this observer about low battery, charging and emergency mode.
     */
    public SystemEventObserver getSystemEventObserver();
}
