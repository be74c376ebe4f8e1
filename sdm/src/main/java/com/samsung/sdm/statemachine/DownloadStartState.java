/*
 * Singleton state that reports DOWNLOAD_START; its entry, exit and message hooks are empty, so
 * messages delivered while it is current are dropped without reaching handleRecovery.
 */
package com.samsung.sdm.statemachine;

public class DownloadStartState extends SingletonState {

	private static final String LOG_TAG = "DMStateMachine";
	private static DownloadStartState uniqueInstance = null;
	private static boolean mDownloadBackgrond = false;
	
	private DownloadStartState(){}
	
	/**
	 * The first call creates the single instance and later calls return that same object.
	 */
	public static SingletonState getInstance(){
		if(null == uniqueInstance)
			uniqueInstance = new DownloadStartState();
		return uniqueInstance;
	}
	
	@Override
	public State getState() {
		return State.DOWNLOAD_START;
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
