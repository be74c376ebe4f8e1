/*
 * Declares what the DM engine's state machine needs from the application: the Android Context,
 * preferences, the current StateMessage status, session and connectivity control, alarms and
 * timers, download and update actions, and showing screens. Several members come as getter and
 * setter pairs over one value, such as session state, the CI pending flag, the download cancel and
 * abandon flags and the new update flag. Besides methods it defines FLAG_ constants, where each
 * single check takes one bit and the *_CONDITION masks OR those bits together, so a whole set of
 * checks travels as one int.
 */
package com.samsung.sdm.statemachine;

import android.content.Context;
import android.content.Intent;

import com.samsung.app.util.PrefsMgr;
import com.samsung.sdm.SystemEvent.SystemEventObserver;
import com.samsung.sdm.ui.Screen;

/**
* Interface for Application used by DM Engine.
*
*/

public interface StateAppInterface {

    public Context getContext();

    /**
     * The final on id binds nothing in implementations; in Java it only matters inside a method
     * body, so an implementing class may drop it.
     */
    public String getMessage( final int id);

    /**
     * Holds the keys AppState, AppPreviousState, AppSessionType, Retries and IsAppStateBackedup.
     */
    public PrefsMgr getPrefsManager();

    /**
     * powerOnHandle reads this only for logging.
     */
    public StateMessage getStatus();

    public void setStatus(StateMessage status);

    /**
     * condition is a plain int, the same type as the FLAG_ masks declared below; for example
     * FLAG_DM_SESSION_CONDITION packs the session, radio, call, data connection and emergency bits
     * into one value.
     */
    public boolean isOperationBlocked( int condition);

    public int beginSDMConnectivity();

    /**
     * Takes no argument and returns nothing, so it does not receive the int that
     * beginSDMConnectivity returned.
     */
    public void endSDMConnectivity();

    public boolean isSessionActive();

//Setters

    public void setPendingIntent(Intent intent);

//Misc
    public void killActivityShownChecker();

    /**
     * Matches the name, parameter and return type of Android's Activity.moveTaskToBack, so an
     * Activity that implements this interface satisfies it with that inherited method.
     */
    public boolean moveTaskToBack(boolean nonRoot);

    public int checkForNIRetry();

    public void removeAlarm(Intent alarmIntent);

    public void removeNetworkMessage();

    public void homeScreenCheck();

    /**
     * removeAlarm takes only an Intent, so removing an alarm set here names it by that Intent.
     */
    public void setAlarm(long delayMillis, Intent alarmIntent);

    public boolean checkHomeScreen();

    /**
     * cancelOneMinPlusHomeScreenCheck is the counterpart that stops what this starts.
     */
    public void oneMinPlusHomeScreenCheck();

    public void cancelOneMinPlusHomeScreenCheck();

    public void cancelDMSession();

    public void makeSound();

    public void checkNeedReset();

    public void cleanupFumo();

    public void startSanService();

    public void checkIsProvisioned();

    public void applyChanges();

    public boolean getDownloadCancel();

    public void setDownloadCancel(boolean downloadCancel);

    public boolean isNewUpdateAvailable();

    public void setNewUpdateAvailable(boolean available);

    public boolean checkAppScreen();

    public boolean hasPrlChanged();

    public int getSessionState();

    public void setSessionState(int state);

    public void checkNeedHfa();

    public void informHfaStarted();

    /**
     * Has no public modifier, unlike its neighbours, but interface methods are implicitly public
     * in Java, so access is the same.
     */
    boolean startDMSession();

    public void closeSession();

    public int getError();

    public int sendFumoStatus();

    public void postFumoDmSessionOperations();

    public void radioReset();

    /**
     * The delay is in milliseconds; cancelNIRetryTimer takes no argument, and the retry count is
     * read separately through getNIRetryCount.
     */
    public void setNIRetryTimer(long delayMillis);

    public void cancelNIRetryTimer();

    public int getNIRetryCount();

    public void pauseDownload();

    public boolean isCIPending();

    public void setCIPending(boolean pending);

    public boolean isSanPending();

    /**
     * While this returns false, SingletonStateMachine.handleMessage drops every message.
     */
    public boolean isAppInitialized();

    public boolean isUpdateStatusForeground();

    public boolean isServiceBound();

    public boolean isTimerRunning();

    public void setPowerInterruptResumeTimer();

    public void downloadDD();

    public void resumeDownload();

    public boolean isUpdateStatusOrUpdateStatusInfoForeground();

    public int getUpdateStatusCode();

    public boolean isDownloadAbandoned();

    public void setDownloadAbandoned(boolean abandon);

    public void resetCountDownTimer();

    public void startDownload();

    public void startUpdate();

    public void cancelUpdate();

    public void removeUpdateTimer();

    public void startSendStatus();

    public void setupFumoUiAlertCbs();

    public void appMasterReset();

    public void showToast(String message);

    public SystemEventObserver getSystemEventObserver();

    public boolean showScreen(Screen screen);

//Constants
    public static final int FLAG_CHECK_HOME =               1;
    /**
     * Each flag is one bit, so masks combine with |. HOME is 1, SESSION 2, DATA_ACTIVE 4, RADIO 8,
     * CALL 16, BATTERY 32, DATA_CONN 64 and ROAMING 128.
     */
    public static final int FLAG_CHECK_SESSION =            FLAG_CHECK_HOME << 1;
    public static final int FLAG_CHECK_DATA_ACTIVE =        FLAG_CHECK_HOME << 2;
    public static final int FLAG_CHECK_RADIO =              FLAG_CHECK_HOME << 3;
    public static final int FLAG_CHECK_CALL =               FLAG_CHECK_HOME << 4;
    public static final int FLAG_CHECK_BATTERY =            FLAG_CHECK_HOME << 5;
    public static final int FLAG_CHECK_DATA_CONN =          FLAG_CHECK_HOME << 6;
    public static final int FLAG_CHECK_ROAMING =            FLAG_CHECK_HOME << 7;
    /**
     * WIFI_CONN takes bit 9 (512) and EMERGENCY bit 8 (256). BOOT_COMPL is 1024 and APP_IDLESTATE
     * 2048, so a new flag needs bit 12 or above to stay distinct.
     */
    public static final int FLAG_CHECK_WIFI_CONN =          FLAG_CHECK_HOME << 9;
    /**
     * Declared after WIFI_CONN although its bit is lower; only the shift count fixes each value,
     * so reordering these lines changes no flag.
     */
    public static final int FLAG_CHECK_EMERGENCY =          FLAG_CHECK_HOME << 8;
    /**
     * Highest bit that FLAG_CHECK_ALL includes, so a mask built from FLAG_CHECK_ALL never asks for
     * the app idle state check.
     */
    public static final int FLAG_CHECK_BOOT_COMPL =         FLAG_CHECK_HOME << 10;
    /**
     * Left out of FLAG_CHECK_ALL, which totals 2047. Only FLAG_SHOW_CHECKNEW_CONDITION includes
     * it.
     */
    public static final int FLAG_CHECK_APP_IDLESTATE =      FLAG_CHECK_HOME << 11;
    /**
     * 16 | 8 | 2 = 26.
     */
    public static final int FLAG_CHECK_HFA =                FLAG_CHECK_CALL | FLAG_CHECK_RADIO | FLAG_CHECK_SESSION;
    /**
     * 256 | 64 | 16 | 8 | 2 = 346.
     */
    public static final int FLAG_CHECK_NI =                 FLAG_CHECK_EMERGENCY | FLAG_CHECK_DATA_CONN | FLAG_CHECK_CALL | FLAG_CHECK_RADIO | FLAG_CHECK_SESSION;
    // every check flag below FLAG_CHECK_APP_IDLESTATE
    public static final int FLAG_CHECK_ALL =                FLAG_CHECK_HOME | FLAG_CHECK_SESSION | FLAG_CHECK_DATA_ACTIVE | FLAG_CHECK_RADIO | FLAG_CHECK_CALL | FLAG_CHECK_BATTERY | FLAG_CHECK_DATA_CONN | FLAG_CHECK_ROAMING | FLAG_CHECK_EMERGENCY | FLAG_CHECK_WIFI_CONN | FLAG_CHECK_BOOT_COMPL;

    /**
     * Same mask as FLAG_CHECK_NI, 346.
     */
    public static final int FLAG_DM_SESSION_CONDITION =     FLAG_CHECK_NI;
    /**
     * 256 | 16 | 2 = 274.
     */
    public static final int FLAG_UPDATE_START_CONDITION =   FLAG_CHECK_EMERGENCY | FLAG_CHECK_CALL | FLAG_CHECK_SESSION;
    /**
     * 512 | 346 = 858.
     */
    public static final int FLAG_SEND_STATUS_CONDITION =    FLAG_CHECK_WIFI_CONN | FLAG_CHECK_NI;
    /**
     * 1 | 274 = 275.
     */
    public static final int FLAG_SHOW_UPDAVAILABLE_CONDITION =  FLAG_CHECK_HOME | FLAG_UPDATE_START_CONDITION;
    /**
     * 1 | 16 | 256 = 273.
     */
    public static final int FLAG_SHOW_STATUS_CONDITION =        FLAG_CHECK_HOME | FLAG_CHECK_CALL | FLAG_CHECK_EMERGENCY;
    /**
     * 274 | 128 | 1024 | 2048 = 3474.
     */
    public static final int FLAG_SHOW_CHECKNEW_CONDITION =      FLAG_UPDATE_START_CONDITION | FLAG_CHECK_ROAMING | FLAG_CHECK_BOOT_COMPL | FLAG_CHECK_APP_IDLESTATE;
}
