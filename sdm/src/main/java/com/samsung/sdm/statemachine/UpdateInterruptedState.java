/*
 * Single shared state object that reports UPDATE_INTERRUPT, created on first getInstance call and
 * returned by the state machine's conversion for that value. Entry, exit and message handling are
 * all empty, so a message received here changes nothing.
 */
package com.samsung.sdm.statemachine;

public class UpdateInterruptedState extends SingletonState {
    private static final String LOG_TAG = "DMStateMachine";

    private static UpdateInterruptedState uniqueInstance = null;

    private StateMessage mReason = null;

    private UpdateInterruptedState() {
    }

    public static SingletonState getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new UpdateInterruptedState();
        }
        return uniqueInstance;
    }

    public State getState() {
        return State.UPDATE_INTERRUPT;
    }

    public void onEntry(StateAppInterface app, StateIntent intent) {
    }

    public void onExit(StateAppInterface app) {
    }

    public void handleMessage(StateAppInterface app, MessageData msgData) {
    }
}
