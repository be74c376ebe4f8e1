/*
 * Single shared state object that reports UPDATING, built lazily by getInstance. Its onEntry,
 * onExit and handleMessage bodies are empty, so entering, leaving or messaging this state has no
 * effect.
 */
package com.samsung.sdm.statemachine;

public class UpdatingState extends SingletonState {
    private static final String LOG_TAG = "DMStateMachine";

    private static UpdatingState uniqueInstance = null;

    private UpdatingState() {
    }

    public static SingletonState getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new UpdatingState();
        }
        return uniqueInstance;
    }

    public State getState() {
        return State.UPDATING;
    }

    public void onEntry(StateAppInterface app, StateIntent intent) {
    }

    public void onExit(StateAppInterface app) {
    }

    public void handleMessage(StateAppInterface app, MessageData msgData) {
    }
}
