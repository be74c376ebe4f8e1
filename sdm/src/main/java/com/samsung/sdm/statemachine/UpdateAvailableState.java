/*
 * Single shared state object that reports UPDATE_AVAILABLE; the state machine gets it through
 * getInstance when it converts that enum value. Its entry, exit and message hooks are empty, so in
 * this state messages do nothing and cause no transition.
 */
package com.samsung.sdm.statemachine;

public class UpdateAvailableState extends SingletonState {
    private static final String LOG_TAG = "DMStateMachine";

    private static UpdateAvailableState uniqueInstance = null;

    private UpdateAvailableState() {
    }

    public static SingletonState getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new UpdateAvailableState();
        }
        return uniqueInstance;
    }

    public State getState() {
        return State.UPDATE_AVAILABLE;
    }

    public void onEntry(StateAppInterface app, StateIntent intent) {
    }

    public void onExit(StateAppInterface app) {
    }

    public void handleMessage(StateAppInterface app, MessageData msgData) {
    }
}
