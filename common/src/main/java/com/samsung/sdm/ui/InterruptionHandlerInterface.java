/*
 * Constants and callbacks for reporting interruptions: a leave reason (none, app or user), a key
 * code (home, back or special), and a generic and a key-specific interrupt hook.
 */
package com.samsung.sdm.ui;

public interface InterruptionHandlerInterface {

    public  final static int KEY_EVENT_HANDLED = -1;

    public final static int NONE          = 0;
    public final static int APP_LEAVE     = 1;
    public final static int USER_LEAVE    = 2;    
    public final static int HOME_KEY      = 1;
    public final static int BACK_KEY      = 2;
    public final static int SPL_KEY       = 3;


    public void onGenericInterrupt();
    public void onUserInterrupt(int key);
}
