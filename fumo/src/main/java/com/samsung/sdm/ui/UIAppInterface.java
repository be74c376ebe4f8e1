/*
 * Declares the calls screens make into the app: posting StateMessage values to the state machine,
 * reading download and DD data, tracking the current activity, and handling alarms, keyguard and
 * wake locks. The alert screen sends button presses and timeouts through sendMessage, and on exit
 * calls removeCurrentActivity before sending UI_COMPLETE_DONE.
 */
package com.samsung.sdm.ui;

import android.os.Message;

import com.samsung.app.util.PrefsMgr;
import com.samsung.sdm.logic.DD;
import com.samsung.sdm.logic.SystemEvent.SystemEventObserver;
import com.samsung.sdm.logic.states.StateMessage;

/**
 * What the screens and dialogs of the FUMO app use of the app (logic.DMApp), reached through
 * DMApp.getUIAppInterface.
 */
public interface UIAppInterface {
	public void sendMessage(StateMessage msg);
	public void sendPriorityMessage(StateMessage msg);
	public PrefsMgr getPrefsManager();
	public SystemEventObserver getSystemEventObserver();
	public DD getDDdata();
	public boolean isSeverityLow();
	public boolean isDeferredUiMode();
	public int getCurrentDownload();
	public int getTotalDownload();
	public void registerDownloadProgressUI(UIProgressListener listener);
	public void unregisterDownloadProgressUI(UIProgressListener listener);
	public void setCurrentActivity(CustomActivity act);
	public void removeCurrentActivity();
	public void cancelDeferAlarm();
	public void setDeferAlarm(long t);
	/**
	 * The alert screen passes whole seconds here, e.g. 59 after a tick at 59400 ms, or 0 if no
	 * tick came.
	 */
	public void setUIAlertRemainTime(long interval);
	public boolean listenForSessionUnblocked(boolean mode, Message msg);
	public void enableKeyguard();
	public void acquireAppPartialWakeLock();
	public void releaseAppPartialWakeLock();
	public void acquireScreenBrightWakeLock();
	/**
	 * The alert screen passes 10000 here each time it starts.
	 */
	public void acquireScreenBrightWakeLock(long timeout);
	public void releaseScreenBrightWakeLock();
	public void acquireScreenDimWakeLock();
	public void releaseScreenDimWakeLock();
}
