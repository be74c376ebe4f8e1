/*
 * Lets debug intents drive the app. onCreate stores the instance in a static field and obtains the
 * ServiceAppInterface from DMApp. onStart then dispatches on the intent action to dump state,
 * inject a StateMessage, show a Screen or run the app master reset. The message and screen names
 * arrive as string extras and are turned into enum constants with valueOf. A simulation flag and
 * result array are exposed through getInstance, isSimulating and getSimResults, and getSimResults
 * hands the results over only once.
 */
package com.samsung.sdm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.app.util.Logger;
import com.samsung.sdm.statemachine.StateMessage;
import com.samsung.sdm.ui.Screen;

/**
 * Service for debug functions based on intents.
 */
public class DebugService extends Service {
    private static final String LOG_TAG = Constants.DEBUG_LOG_TAG;
    private static final String SUB_TAG = "DebugService";
    /**
     * This is set in onCreate and never cleared here, so getInstance returns null until the
     * service has first been created.
     */
    private static DebugService mDebugService;
    private ServiceAppInterface mApp = null;
    private static final int RESULTS_NUM = 3;
    private boolean mSimulating = false;
    private int[] mSimResults = new int[RESULTS_NUM];

    private static final String ACTION_DUMP_STATE = "com.samsung.DM.debug.DumpState";
    private static final String ACTION_SEND_MSG = "com.samsung.DM.debug.SendMessage";
    private static final String ACTION_SHOW_SCREEN = "com.samsung.DM.debug.ShowScreen";
    private static final String ACTION_MASTER_RESET = "com.samsung.DM.debug.MasterReset";
    /** Extras of SendMessage and ShowScreen: a StateMessage or Screen name. */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_SCREEN = "screen";

    /**
     * Returns the communication interface to this service
     * @param intent that started this service
     * @return null, binding is not supported
     */
     public IBinder onBind(Intent intent) { 
         return null;
     }

     public static DebugService getInstance(){
         return mDebugService;
     }


     public void onCreate() {
         Logger.d(LOG_TAG, SUB_TAG + " DebugService onCreate");
         super.onCreate();
         mDebugService = this;
         mApp = DMApp.getServiceAppInterface(this);        
     }


    /**
     * Called when an intent starts this service
     * @param intent
     * @param startId
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);        
        String action = intent.getAction();
        if (ACTION_DUMP_STATE.equals(action)) {
            mApp.dumpState();
        } else if (ACTION_SEND_MSG.equals(action)) {
            // valueOf needs the exact constant name. A missing extra passes null and throws
            // NullPointerException, and an unknown name throws IllegalArgumentException; the same
            // applies to the screen branch below.
            mApp.sendMessage(StateMessage.valueOf(intent.getStringExtra(EXTRA_MESSAGE)));
        } else if (ACTION_SHOW_SCREEN.equals(action)) {
            mApp.showScreen(Screen.valueOf(intent.getStringExtra(EXTRA_SCREEN)));
        } else if (ACTION_MASTER_RESET.equals(action)) {
            mApp.appMasterReset();
        }
    }

    
    public boolean isSimulating() {
        return mSimulating;
    }

    
    /**
     * Reading the results consumes them: the first call while mSimulating is true clears the flag
     * and returns the array, and every later call returns null until the flag is set again. The
     * caller gets the service's own array, not a copy.
     */
    public int[] getSimResults() {
        int [] ret = null;
        if (mSimulating) {
            mSimulating = false;
            ret = mSimResults;
        }
        return ret;
    }

}
