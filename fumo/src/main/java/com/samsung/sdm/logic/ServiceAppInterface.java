/*
 * Declares a narrower view of the app for service-side callers, sharing the binding, session,
 * preference, messaging, initiator and wake-lock calls of the receiver view and adding a read of
 * the current State.
 */
package com.samsung.sdm.logic;

import com.samsung.app.util.PrefsMgr;
import com.samsung.sdm.logic.SystemEvent.SystemEventObserver;
import com.samsung.sdm.logic.states.State;
import com.samsung.sdm.logic.states.StateMessage;

public interface ServiceAppInterface {
	public boolean isServiceBound();
	public boolean start_fumo();
	public PrefsMgr getPrefsManager();
	public void sendMessage(StateMessage msg);
	public void setNetInitiatorType(DMApp.NetworkInitiatorType niType);
	public State getAppState();
	public void acquireAppPartialWakeLock();
	public SystemEventObserver getSystemEventObserver();
	public boolean isSessionActive();
}
