/*
 * Drains the SAN queue kept by SANStorage on a background thread, handling one message per start.
 * SyncmlWapReceiver stores a parsed SAN, takes the shared static wake lock mSanWl and then starts
 * this service. onStart launches a single worker, guarded by the static started flag. The worker
 * sets the network-initiator type and sends NI_START to the app. Before the service stops itself,
 * it takes the app's own partial wake lock and only then releases mSanWl, so one lock is always
 * held between the two owners.
 */
package com.samsung.sdm.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.samsung.app.util.AppLogger;
import com.samsung.app.util.SANStorage;
import com.samsung.sdm.logic.states.StateMessage;
import com.samsung.syncmlcore.cmn.tslDataStructures.Tsl_san_msg_st;
import com.samsung.syncmlcore.dm.Interface.SyncmlDMSANConnector;
import com.samsung.syncmlport.dm.tslDataStructures.Tslcmn_wsp_data_st;

/**
 * This service is started by the SyncmlWapReceiver
 * when a SAN message has been received.
 */
public class SanService extends Service {
	
	/* constants */
	private static final String LOG_TAG = "SanService";
	private static SanService mSanService; 
	/* wake locks */
	public static PowerManager.WakeLock mSanWl = null;

	/* the thread */
	Thread thread = null;
	
	/* variables */
	private static boolean started = false;
	public static boolean needCheckHomeScreen = true;
	
	/* modules */
	private SyncmlDMSANConnector sanConnector = null;
	private  ServiceAppInterface mApp = null;
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mSanService = this;
		mApp = DMApp.getServiceAppInterface(this);
		sanConnector = new SyncmlDMSANConnector();
	}

	public static SanService getInstance(){
		return mSanService;
	}
	@Override 
	public void onDestroy (){}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Repeated start requests do not launch a second worker while one is running; the worker
		// clears the flag just before stopSelf.
		if(!started) {
			AppLogger.LogD("SANService", "Starting thread");
			started = true;
			thread = new Thread(null, checkSANConditions, "checkSANConditions");
			thread.start();
		}

	}

	private Runnable checkSANConditions = new Runnable() {
		int mCallState = TelephonyManager.CALL_STATE_IDLE;
		public void run() {
			int cpses = 0;
			//San queue empty
			if(san_empty()){
				// With nothing queued, any wake lock still held is dropped and the service stops,
				// since no session follows.
				if(mSanWl != null) {
					if(mSanWl.isHeld()) {
						mSanWl.release();
					}
				}
				stopSelf();
				started = false;
				AppLogger.LogV(LOG_TAG, "Background Thread has stopped san_empty "+started); 
			}
			else {
				if(mSanWl == null) {
					PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
					mSanWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SANPowerLock");
					mSanWl.acquire();
				}
				else {
					if(!mSanWl.isHeld()) {
						mSanWl.acquire();
					}
				}
				// checking San queue empty here
				if(!san_empty()) {
					AppLogger.LogD(LOG_TAG, "San queue is not empty");
					Tsl_san_msg_st san = null;
					AppLogger.LogD(LOG_TAG, "Loading SAN message");

					if(cpses==0){
						// Only one SAN is taken per run; further queued messages wait for the next
						// start request.
						san = next_san_msg();
						if(san!=null){
							mApp.setNetInitiatorType(DMApp.NetworkInitiatorType.SAN);
							mApp.sendMessage(StateMessage.NI_START);
						}
					}

				}

				// The app wake lock is acquired before mSanWl is released, which leaves no window
				// in which neither lock is held.
				mApp.acquireAppPartialWakeLock();
				if(mSanWl.isHeld()) {
					mSanWl.release();	
				}
				started = false;
				stopSelf();
			}

		}
	};
	//checking San queue empty
	private boolean san_empty() {
		return SANStorage.isEmpty(this, SANStorage.sanMsgType); 
	}
	//checking CP queue empty
	private boolean cp_empty() {
		return SANStorage.isEmpty(this, SANStorage.cpMsgType); 
	}
	//getting next San from san queue
	private Tsl_san_msg_st next_san_msg() {
		return (Tsl_san_msg_st)SANStorage.next_msg(this, SANStorage.sanMsgType);
	}
	//getting next TBS from tbs queue
	private Tslcmn_wsp_data_st next_tbs_msg() {
		return (Tslcmn_wsp_data_st)SANStorage.next_msg(this, SANStorage.tbsMsgType);
	}
	//getting next CP from cp queue
	private byte[] next_cp_msg() {
		return (byte[])SANStorage.next_msg(this, SANStorage.cpMsgType);
	}
}
