package com.samsung.sdm.statemachine;

public class MessageData {
	// currently it's only used to pass an input message to the state machine
	public StateMessage msg;
	
	public int arg1;
	public int arg2;
	public int arg3;
	
	/**
	 * IdleState reads this from arg1 of HFA starts to drop the home-screen check from CHECK_FLAG.
	 */
	public static final int ARG_HFA_NO_HOME_SCREEN_CHECK = 1;
	
	public Object obj;
	
	public MessageData(StateMessage msg){
		this.msg = msg;
	}
}
