/*
 * Reacts to boot, shutdown and connectivity broadcasts by calling into the ReceiverAppInterface
 * obtained from DMApp. On boot completion it resets the UpdateTimer preference to -1 and then
 * calls setBootStart; on shutdown it sends INTERRUPT_DEVICE_SHUTDOWN to the state machine. A
 * connectivity change logs the network details and reads the interrupt_alarm preference. It also
 * tests for a connected mobile 1xRTT, EVDO_0 or EVDO_A link, but sends no message in either
 * outcome.
 */
package com.samsung.sdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.samsung.app.util.Logger;
import com.samsung.sdm.statemachine.StateMessage;

/**
 * DMBootReceiver is BroadcastReceiver class to accept
 * all other system Intents
 */
public class DMBootReceiver extends BroadcastReceiver {    
    private static final String SUB_TAG = "DMBootReceiver";
    private static final String LOG_TAG = Constants.APP_LOG_TAG;
    /**
     * This literal has the same value as Intent.ACTION_SHUTDOWN.
     */
    private static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";


    public void onReceive(Context context, Intent intent) {                
        boolean connected;
        Logger.d(LOG_TAG, SUB_TAG + " onReceive " + intent.getAction());
        String action = intent.getAction();   
        ReceiverAppInterface mRAI = DMApp.getReceiverAppInterface(this);
        
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ) {
            // The timer preference is reset first and setBootStart is called after it.
            mRAI.getPrefsManager().setPrefs(Constants.UpdateTimer, -1);
            mRAI.setBootStart();            
        } else if (ACTION_SHUTDOWN.equals(action)){
            Logger.d(LOG_TAG, SUB_TAG + " Shutdown!!!");
            mRAI.sendMessage(StateMessage.INTERRUPT_DEVICE_SHUTDOWN);            
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            Logger.d(LOG_TAG, SUB_TAG + " ***Connectivity Changed***");
            NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // EXTRA_NO_CONNECTIVITY defaults to true when absent, so a broadcast without that
            // extra counts as not connected.
            connected = !(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            
            // This assumes the broadcast carries EXTRA_NETWORK_INFO. If it is absent, netInfo is
            // null and these calls throw NullPointerException.
            Logger.v(LOG_TAG, SUB_TAG + " NetInfo : Type = " + netInfo.getType());
            Logger.v(LOG_TAG, SUB_TAG + " NetInfo : TypeName = " + netInfo.getTypeName());
            Logger.v(LOG_TAG, SUB_TAG + " NetInfo : Subtype = " + netInfo.getSubtype());
            Logger.v(LOG_TAG, SUB_TAG + " NetInfo : SubtypeName = " + netInfo.getSubtypeName());
            Logger.v(LOG_TAG, SUB_TAG + " NetInfo : State = " + netInfo.getState());
            Logger.v(LOG_TAG, SUB_TAG + " connected = " + connected);            

            // The preference is read with a default of -1L, the same value AlarmReceiver writes
            // after handling a session or retry alarm.
            long interruptTimer = mRAI.getPrefsManager().getPrefs(Constants.Alarm.interrupt_alarm, -1L);
            Logger.v(LOG_TAG, " Interrupt alarm : "+ interruptTimer);            
            // A match requires all three conditions: mobile type, one of the three listed
            // subtypes, and connected. Wi-Fi, or any other mobile subtype, fails even when a
            // connection is present.
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE 
                && (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT
                    || netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A) && connected) {                 
            }   

        }
    }

}
