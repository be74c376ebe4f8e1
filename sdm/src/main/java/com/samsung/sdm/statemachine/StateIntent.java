package com.samsung.sdm.statemachine;

import android.os.Bundle;

// StateIntent(attachment passed in by incoming message) class
//used by state machine to pass extra data with a message
public class StateIntent {

    //list action value below
    public static final int NO_ACTION = 0;
    /**
     * Action codes 0, 1, 101 and 1000 must stay distinct, because getAction returns the raw int.
     */
    public static final int REASON_COMPLETE_DONE = 1;//parameters: none
    public static final int REASON_EXIT = 1000;
    public static final int REASON_SUCCESS = 101;
    public static final String KEY_CHECK_FLAG = "CHECK_FLAG";

    /**
     * Both constructors create a fresh Bundle, so mBundle is never null.
     */
    private int mAction = NO_ACTION;
    private Bundle mBundle;

    StateIntent() {
        mAction = NO_ACTION;
        mBundle = new Bundle();
    }

    StateIntent(int action) {
        mAction = action;
        mBundle = new Bundle();
    }

    /**
     * Returns this so calls can be chained.
     */
    StateIntent setAction(int action) {
        mAction = action;
        return this;
    }

    int getAction() {
        return mAction;
    }

    StateIntent putIntExtra(String key, int value) {
        mBundle.putInt(key, value);
        return this;
    }

    /**
     * Returns def when the key was never put.
     */
    int getIntExtra(String key, int def) {
        return mBundle.getInt(key, def);
    }
}
