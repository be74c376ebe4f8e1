/*
 * Declares what a receiver-side caller may ask of the app: binding and session checks, preference
 * access, state messages, and boot, wake-lock, alarm and update-status actions.
 */
package com.samsung.sdm.logic;

import com.samsung.app.util.PrefsMgr;
import com.samsung.sdm.logic.SystemEvent.SystemEventObserver;
import com.samsung.sdm.logic.states.StateMessage;

public interface ReceiverAppInterface {
	public boolean isServiceBound();
	public PrefsMgr getPrefsManager();
	/**
	 * Requests travel as StateMessage objects; this view has no getter for the current State.
	 */
	public void sendMessage(StateMessage msg);
	public void acquireAppPartialWakeLock();
	public void setBootStart();
	public void setNetInitiatorType(DMApp.NetworkInitiatorType niType);
	public void loadAppState();
	public boolean start_fumo();
	public void cancelDeferAlarm();
	public void showUpdateStatus(int updateStatus);
	public SystemEventObserver getSystemEventObserver();
	public boolean checkHomeScreen();
	public boolean isSessionActive();
}
