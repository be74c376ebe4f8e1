/*
 * Turns system broadcasts into actions on the DM app through the ReceiverAppInterface that DMApp
 * returns. Boot completion writes -1 to the stored "UpdateTimer" value and then signals a boot
 * start. Shutdown is forwarded as a state-machine message, and outgoing calls are only logged. A
 * connectivity change takes a partial wake lock only when an interrupt alarm is stored.
 */
package com.samsung.sdm.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.logic.states.StateMessage;

public class DMBootReceiver extends BroadcastReceiver {
	private final String LOG_TAG = this.getClass().getName();
	private static final String ACTION_SHUTDOWN="android.intent.action.ACTION_SHUTDOWN";

	public void onReceive(Context context, Intent intent) {
		AppLogger.LogD(LOG_TAG, "onReceive " + intent.getAction());
		String action = intent.getAction();
		ReceiverAppInterface mRAI = com.samsung.sdm.logic.DMApp.getReceiverAppInterface(this);

		if (Intent.ACTION_BOOT_COMPLETED.equals(action)){
			mRAI.getPrefsManager().setPrefs("UpdateTimer", -1);
			mRAI.setBootStart();
		}
		else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){
			AppLogger.LogD(LOG_TAG, "Outgoing Call " + intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		} 
		else if(ACTION_SHUTDOWN.equals(action)){
			AppLogger.LogD(LOG_TAG, "Shutdown!!!");
			// Shutdown is sent as a message, so whichever state is current decides how to react.
			mRAI.sendMessage(StateMessage.INTERRUPT_DEVICE_SHUTDOWN);
		}
		else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
			AppLogger.LogD(LOG_TAG,"***Connectivity Changed***");
			NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// The default of true means a broadcast without this extra is treated as disconnected.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
			boolean connected =  (noConnectivity ? false : true);
			AppLogger.LogD(LOG_TAG, "NetInfo : Type = " + ni.getType());
			AppLogger.LogD(LOG_TAG, "NetInfo : TypeName = " + ni.getTypeName());
			AppLogger.LogD(LOG_TAG, "NetInfo : Subtype = " + ni.getSubtype());
			AppLogger.LogD(LOG_TAG, "NetInfo : SubtypeName = " + ni.getSubtypeName());
			AppLogger.LogD(LOG_TAG, "NetInfo : State = " + ni.getState());
			AppLogger.LogD(LOG_TAG, "connected = " + connected);
			boolean conn_check = false;

			// getPrefs falls back to -1 when nothing is stored, so -1 is read as no pending
			// interrupt alarm.
			long timer = mRAI.getPrefsManager().getPrefs("interrupt_alarm", -1L);
			AppLogger.LogD(LOG_TAG, " Interrupt alarm : "+ timer);
			//Acquire the wake lock when a CDMA data connection comes up while an interrupt alarm is pending
			if(ni.getType()==ConnectivityManager.TYPE_MOBILE&&(ni.getSubtype()==TelephonyManager.NETWORK_TYPE_1xRTT||ni.getSubtype()==TelephonyManager.NETWORK_TYPE_EVDO_0||ni.getSubtype()==TelephonyManager.NETWORK_TYPE_EVDO_A)&&connected){
				conn_check = true;
			}
			else{
				conn_check = false;
			}
			// For example, a connected mobile link on EVDO_A with a stored alarm value takes the
			// wake lock. The same alarm on a non-mobile link, or with no stored alarm, does not.
			if(timer!=-1&&conn_check){
				mRAI.acquireAppPartialWakeLock();
			}
		}
	}
}
