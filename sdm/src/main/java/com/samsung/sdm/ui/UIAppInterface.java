/*
 * Declares the services the app layer offers to the UI: error and status queries, download
 * progress, HFA retry counters and notification, alarms, preferences, session type, and sending
 * messages to the state machine. UIController relies on it for its Context, the error code and
 * string, the HFA retry counts and showHfaNotification, so an implementation must supply these
 * before the controller displays anything.
 */
package com.samsung.sdm.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;

import com.samsung.app.util.PrefsMgr;
import com.samsung.sdm.Constants;
import com.samsung.sdm.SystemEvent.SystemEventObserver;
import com.samsung.sdm.statemachine.MessageData;
import com.samsung.sdm.statemachine.State;
import com.samsung.sdm.statemachine.StateMessage;

/**
 * Interface presented by the Application Layer 
 *
 */
public interface UIAppInterface {
    

    public int getError();
    
    public boolean isSeverityLow();
    
    public int getCurrentDownload();
    
    public int getTotalDownload();
    
    public void showHfaNotification();

    public void clearHfaNotification();
    
    public int getUpdateStatusCode();
    
    public StateMessage getStatus();
    
    /**
     * UIController puts this text in place of the ### marker in failure notification titles.
     */
    public String getErrorString();

    public void setUIAlertRemainTime(long time);

    public void setAlarm(long reftime, Intent alarmIntent);
    
    public void unregisterDownloadProgressUI(UIProgressListener listener);

    public void registerDownloadProgressUI(UIProgressListener listener);

    /**
     * UIController starts activities, reads strings and reaches the notification service through
     * this context.
     */
    public Context getContext();

    public void setUserCancel(boolean cancel);
    
    public void setDownloadAbandoned(boolean abandon);
    
    public boolean isDownloadAbandoned();

    public void appMasterReset();

    public boolean checkHomeScreen();

    public boolean checkPendingState();

    public void dumpState();

    public State getAppState();

    public int getHFARetryCount();

    /**
     * UIController ends HFA retries only when getHFARetryCount is strictly greater than this
     * value.
     */
    public int getHFARetryMaxCount();

    public int getHFARetryTimeout();

    public int getNIRetryCount();

    public PrefsMgr getPrefsManager();

    public Constants.SessionType getSessionType();

    public SystemEventObserver getSystemEventObserver();

    public void launchDSAapp();

    public boolean listenForAppInitialized(boolean listen, Message msg);

    public boolean listenForSessionUnblocked(boolean listen, Message msg);

    public void onConfigurationChanged(Configuration newConfig);

    public void rebootDevice();

    public void sendMessage(MessageData data);

    public void sendMessage(StateMessage msg);

    public void sendPriorityMessage(StateMessage msg);

    public void setHfaRetryCount(int count);

    public boolean startHfa();
}
