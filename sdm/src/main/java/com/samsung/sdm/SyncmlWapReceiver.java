/*
 * Sorts incoming WAP pushes by MIME type into three queues in SANStorage and starts SanService to
 * process them. Client-provisioning pushes are stored as raw bytes. DM WBXML pushes are parsed as
 * WSP data first. Every other WAP push is treated as a SAN: it is parsed into a Tsl_san_msg_st and
 * dropped while the phone is roaming or in emergency mode. Each successful store starts the
 * service by action, limited to this package.
 */
package com.samsung.sdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.samsung.app.util.Logger;
import com.samsung.app.util.SANStorage;
import com.samsung.app.util.TslcmnSan;
import com.samsung.app.util.TslcmnWsp;
import com.samsung.syncmlcore.cmn.tslDataStructures.Tsl_san_msg_st;
import com.samsung.syncmlport.dm.tslDataStructures.Tslcmn_wsp_data_st;

public class SyncmlWapReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "DMApp";
    private static final String SUB_TAG = "SyncmlWapReceiver";

    private static final String WAP_ACTION = "android.provider.Telephony.WAP_PUSH_RECEIVED";

    private static final String TBS_MIMETYPE = "application/vnd.syncml.dm+wbxml";

    private static final String CP_MIMETYPE1 = "application/vnd.wap.connectivity-xml";
    private static final String CP_MIMETYPE2 = "application/wap.connectivity-xml";
    private static final String CP_MIMETYPE3 = "application/vnd.wap.connectivity-wbxml";
    
    private ServiceAppInterface mApp = null;

    public SyncmlWapReceiver() {
        // The app interface is fetched with no context; handleSANMessage fetches it again if this
        // returned null.
        mApp = DMApp.getServiceAppInterface(null); 
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction(); 
        String mimeType = intent.getType();

        // The checks run in order CP, then TBS, then anything else carrying the WAP action, so a
        // type that matches neither earlier branch, such as the SAN type
        // application/vnd.syncml.notification the tests send, falls through to the SAN handler.
        if (action.equals(WAP_ACTION) && (mimeType.equals(CP_MIMETYPE1)||
            mimeType.equals(CP_MIMETYPE2)||mimeType.equals(CP_MIMETYPE3))) {
            Logger.e(LOG_TAG, SUB_TAG +  " CP receive");
            handleCPMessage(context, intent.getByteArrayExtra("data"));
        } else if (action.equals(WAP_ACTION) && mimeType.equals(TBS_MIMETYPE)) {
            Logger.e(LOG_TAG, SUB_TAG +  " TBS receive");
            handleTBSMessage(context, intent.getByteArrayExtra("data"));
        } else if (intent.getAction().equals(WAP_ACTION)) {
            Logger.e(LOG_TAG, SUB_TAG +  " SAN receive");
            handleSANMessage(context, intent.getByteArrayExtra("data"));
        }

    }

    private void handleSANMessage(Context context, byte[] sanData) {
                
        if(mApp==null) mApp = DMApp.getServiceAppInterface(null); 
       
        // With no app interface, the emergency and roaming checks are skipped and the SAN is still
        // processed.
        if(mApp!=null && (mApp.getSystemEventObserver().isInEmergencyMode() || mApp.getSystemEventObserver().isRoaming())){
            Logger.i(LOG_TAG, SUB_TAG +  " Phone is in Emergency mode OR Roaming and SAN msg ignored");
            return;
        }
        
        int ret;

        Tsl_san_msg_st san = new Tsl_san_msg_st();

        // The parser returns 0x01 on success; any other value drops the push without storing it.
        ret = TslcmnSan.TslCmnSanParser(sanData, sanData.length, san);

        if (0x01 != ret) {
            Logger.e(LOG_TAG, SUB_TAG +  " SAN parsing failure");
        } else {
            ret = SANStorage.store_msg(context, SANStorage.sanMsgType, san);

            if (ret < 0) {
                Logger.e(LOG_TAG, SUB_TAG +  " SAN data storage failure");
            } else {
                
                // The wake lock is taken before startService, so the device stays awake until
                // SanService's thread releases it; acquiring only when it is not held keeps it at
                // a single hold.
                if (SanService.mSanWl == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    SanService.mSanWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SANPowerLock");
                    SanService.mSanWl.acquire();
                } else if(!SanService.mSanWl.isHeld()){
                    SanService.mSanWl.acquire();
                }
                // setPackage limits resolution to this app, so the action string alone cannot
                // reach another app's service.
                context.startService(new Intent("com.samsung.DM.services.SAN_SERVICE").setPackage(context.getPackageName()));
            }
        }
    }

    private void handleTBSMessage(Context context, byte[] tbsData) {

        int ret;
        Tslcmn_wsp_data_st tbs_wsp_data = new Tslcmn_wsp_data_st();

        // Only a return of 1 counts as parsed; TBS and CP pushes get no emergency or roaming check
        // and no wake lock before the service starts.
        ret = TslcmnWsp.tslHandleWsp(tbsData, tbsData.length, 1, tbs_wsp_data);

        if (1 != ret) {
            Logger.e(LOG_TAG, SUB_TAG +  " TBS parsing failure");
        } else {
            ret = SANStorage.store_msg(context, SANStorage.tbsMsgType, tbs_wsp_data);

            if (ret < 0) {
                Logger.e(LOG_TAG, SUB_TAG +  " TBS data storage failure");
            } else {
                context.startService(new Intent("com.samsung.DM.services.SAN_SERVICE").setPackage(context.getPackageName()));
            }
        }

    }

    private void handleCPMessage(Context context, byte[] cpmsg) {

        int ret;

        Logger.d(LOG_TAG, SUB_TAG +  " handleCPMessage ");
        
        ret = SANStorage.store_msg(context, SANStorage.cpMsgType, cpmsg);

        if (ret < 0) {
            Logger.e(LOG_TAG, SUB_TAG +  " CP data storage failure");
        } else {
            context.startService(new Intent("com.samsung.DM.services.SAN_SERVICE").setPackage(context.getPackageName()));
        }

    }

}
