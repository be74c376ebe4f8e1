/*
 * Singleton state that reports DOWNLOADING; its entry, exit and message hooks are empty, so
 * messages delivered while it is current are dropped without reaching handleRecovery.
 */
package com.samsung.sdm.statemachine;

public class DownloadingState extends SingletonState {

	private static final String LOG_TAG = "DMStateMachine";
	private static DownloadingState uniqueInstance = null;
	
	private DownloadingState(){}
	
	/**
	 * The first call creates the single instance and later calls return that same object.
	 */
	public static SingletonState getInstance(){
		if(null == uniqueInstance)
			uniqueInstance = new DownloadingState();
		return uniqueInstance;
	}

	@Override
	public State getState() {
		return State.DOWNLOADING;
	}

	@Override
	public void onEntry(StateAppInterface app, StateIntent currentIntent) {
	}
	
	@Override
	public void onExit(StateAppInterface app){
	}
	
	@Override
	public void handleMessage(StateAppInterface app, MessageData data) {
	}
}
