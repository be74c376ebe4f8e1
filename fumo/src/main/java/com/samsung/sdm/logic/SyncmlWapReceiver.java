/*
 * Receives WAP push broadcasts, sorts them by MIME type into the queues kept by SANStorage, then
 * starts the SAN service in this package to handle them. Connectivity (CP) pushes are stored as
 * raw bytes, DM TBS pushes are parsed by TslcmnWsp and SAN pushes are parsed by TslcmnSan before
 * storage. For SAN only, pushes are dropped while the system event observer reports emergency mode
 * or roaming. A stored SAN also takes SanService's shared wake lock, so the device stays awake
 * until that service releases it.
 */
package com.samsung.sdm.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.samsung.app.util.AppLogger;
import com.samsung.app.util.SANStorage;
import com.samsung.app.util.TslcmnSan;
import com.samsung.app.util.TslcmnWsp;
import com.samsung.syncmlcore.cmn.tslDataStructures.Tsl_san_msg_st;
import com.samsung.syncmlport.dm.tslDataStructures.Tslcmn_wsp_data_st;

/**
 * 
 * This is a Broadcast Receiver. It performs the following :- * Parses
 * incoming Wap_Push Message * SAN message - Parse and store SAN messages
 * * Actual Connectivity Message - Listens to incoming Connectivity
 * Messages , launches a service * DM TBS message
 * 
 * 
 */
public class SyncmlWapReceiver extends BroadcastReceiver {
	private static final String CP_MIMETYPE1 = "application/vnd.wap.connectivity-xml";
	private static final String CP_MIMETYPE2 = "application/wap.connectivity-xml";
	private static final String CP_MIMETYPE3 = "application/vnd.wap.connectivity-wbxml";
	private static final String TBS_MIMETYPE = "application/vnd.syncml.dm+wbxml";
	private static final String WAP_ACTION = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	private static final String TAG = "SyncmlWAPReceiver";

	private ServiceAppInterface mApp = null;
	public SyncmlWapReceiver() {
		super();
		// The interface is looked up with a null context and may be null here, so handleSANMessage
		// looks it up again when it is still null.
		mApp = DMApp.getServiceAppInterface(null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String mimeType = intent.getType();

		// CP is checked first against three accepted MIME types. The TBS branch, then the
		// catch-all SAN branch, only see pushes that failed the earlier checks, so any other WAP
		// push type is parsed as a SAN.
		if (action.equals(WAP_ACTION)
				&& (mimeType.equals(CP_MIMETYPE1)
						|| mimeType.equals(CP_MIMETYPE2) || mimeType
							.equals(CP_MIMETYPE3))) {
			AppLogger.LogE(TAG, "CP receive");
			byte[] cp_data = intent.getByteArrayExtra("data");
			handleCPMessage(context, cp_data);
		} else if (action.equals(WAP_ACTION) && mimeType.equals(TBS_MIMETYPE)) {
			AppLogger.LogE(TAG, "TBS receive");
			byte[] tbs_data = intent.getByteArrayExtra("data");
			handleTBSMessage(context, tbs_data);
		} else if (intent.getAction().equals(WAP_ACTION)) {
			AppLogger.LogE(TAG, "SAN receive");
			byte[] san_data = intent.getByteArrayExtra("data");
			handleSANMessage(context, san_data);
		}

	}
	/* handle SAN message */
	private void handleSANMessage(Context context, byte[] data) {
		if(mApp == null){
			mApp = DMApp.getServiceAppInterface(null);
		}
		// When the app interface is still null, this filter is skipped and the SAN is processed
		// anyway.
		if(mApp != null && (mApp.getSystemEventObserver().isInEmergencyMode() ||  mApp.getSystemEventObserver().isRoaming()))
		{
			AppLogger.LogI(TAG,"Phone is in Emergency mode OR Roaming and SAN msg ignored");
			return;
		}
		/* parse san message */
		Tsl_san_msg_st message = new Tsl_san_msg_st();
		// The parser fills message in place and returns 1 on success; any other value discards the
		// push.
		int retval = TslcmnSan.TslCmnSanParser(data, data.length, message);

		if (1 != retval) {
			AppLogger.LogE(TAG, "SAN parsing failure");
			return;
		}

		long msgid = SANStorage.store_msg(context, SANStorage.sanMsgType,
				message);

		// A negative id from store_msg means nothing was queued, so the service is not started.
		if (msgid < 0) {
			AppLogger.LogE(TAG, "SAN data storage failure");
			return;
		}

		// Acquired before startService, so the device cannot sleep between storing the SAN and the
		// service running. SanService releases it after handing the message on.
		if (SanService.mSanWl == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			SanService.mSanWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"SANPowerLock");
			SanService.mSanWl.acquire();
		} else {
			if (!SanService.mSanWl.isHeld()) {
				SanService.mSanWl.acquire();
			}
		}
		context.startService(new Intent(
				"com.samsung.DM.services.SAN_SERVICE").setPackage(context.getPackageName()));
	}

	/* handle TBS message */
	private void handleTBSMessage(Context context, byte[] data) {
		Tslcmn_wsp_data_st message = new Tslcmn_wsp_data_st();

		int retval = TslcmnWsp.tslHandleWsp(data, data.length,
				1, message);

		if (1 != retval) {
			AppLogger.LogE(TAG, "TBS parsing failure");
			return;
		}

		long msgid = SANStorage.store_msg(context, SANStorage.tbsMsgType,
				message);

		if (msgid < 0) {
			AppLogger.LogE(TAG, "TBS data storage failure");
			return;
		}
		context.startService(new Intent(
				"com.samsung.DM.services.SAN_SERVICE").setPackage(context.getPackageName()));
	}

	/* handle CP message */
	private void handleCPMessage(Context context, byte[] data) {
		// CP data is queued unparsed and without taking the wake lock.
		AppLogger.LogE(TAG, "handleCPMessage ");
		long msgid = SANStorage.store_msg(context, SANStorage.cpMsgType,
				data);

		if (msgid < 0) {
			AppLogger.LogE(TAG, "CP data storage failure");
			return;
		}
		context.startService(new Intent(
				"com.samsung.DM.services.SAN_SERVICE").setPackage(context.getPackageName()));
	}
}
