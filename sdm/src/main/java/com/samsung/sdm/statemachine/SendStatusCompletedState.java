/*
 * Singleton state that reports SEND_STATUS_COMPLETED; its entry, exit and message hooks are empty,
 * so messages delivered while it is current are dropped without reaching handleRecovery.
 */
package com.samsung.sdm.statemachine;

public class SendStatusCompletedState extends SingletonState {

	private static final String LOG_TAG = "DMStateMachine";
	private static SendStatusCompletedState uniqueInstance = null;
	
	private SendStatusCompletedState(){}
	
	/**
	 * The first call creates the single instance and later calls return that same object.
	 */
	public static SingletonState getInstance(){
		if(null == uniqueInstance)
			uniqueInstance = new SendStatusCompletedState();
		return uniqueInstance;
	}
	
	@Override
	public State getState() {
		return State.SEND_STATUS_COMPLETED;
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
