/*
 * Hands one queued SAN per start to the DM state machine on a worker thread. SyncmlWapReceiver
 * stores the parsed alert in SANStorage, takes the shared static wake lock mSanWl and starts this
 * service. onStart spawns checkSANConditions unless a run is already in progress. That runnable
 * reads the next SAN, marks the session as SAN-initiated and sends a start message chosen by the
 * alert's UI mode, then releases the wake lock and stops the service.
 */
package com.samsung.sdm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.samsung.app.util.Logger;
import com.samsung.app.util.SANStorage;
import com.samsung.sdm.statemachine.StateMessage;
import com.samsung.syncmlcore.cmn.tslDataStructures.Tsl_san_msg_st;
import com.samsung.syncmlcore.dm.Interface.SyncmlDMSANConnector;
import com.samsung.syncmlport.dm.tslDataStructures.Tslcmn_wsp_data_st;

public class SanService extends Service {
    private static final String LOG_TAG = "DMApp";
    private static final String SUB_TAG = "SanService";
    private static final String ACTION_SANSERVICE = "com.samsung.DM.services.SAN_SERVICE";
    /**
     * Static, so it spans service instances: while it is true, further starts are ignored, and a
     * SAN stored during a run waits for a later start.
     */
    private static boolean started = false;
    private static SanService mSanService = null;
    
    public static boolean needCheckHomeScreen = true;
    
    Thread thread = null;
  
    private SyncmlDMSANConnector sanConnector = null;
    
    /**
     * Shared with SyncmlWapReceiver, which creates and acquires it before starting the service;
     * both sides acquire only when it is not held, so it is held at most once and the single
     * release at the end of a run frees it.
     */
    public static PowerManager.WakeLock mSanWl = null;
    
    private ServiceAppInterface mApp = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mSanService = this;
        mApp = DMApp.getServiceAppInterface(this);
        sanConnector = new SyncmlDMSANConnector();
    }
    
    /**
     * Returns the most recently created instance, or null before the first onCreate.
     */
    public static SanService getInstance() {
        return mSanService;
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (intent != null && intent.getAction().equals(ACTION_SANSERVICE) && !started) {
            Logger.d(LOG_TAG, SanService.class.getSimpleName() + " Starting thread");
            started = true;
            thread = new Thread(null, checkSANConditions, "checkSANConditions");
            thread.start();
        }
    }

    private Runnable checkSANConditions = new Runnable() {
        int mCallState = 0;
        
        public void run() {
       
            int cpses = 0;

            // With an empty queue there is nothing to hand over, so the lock the receiver took is
            // released and the service stops.
            boolean is_sanempty = san_empty();
            
            if ( is_sanempty == true) {
                if (mSanWl != null) {
                    if (mSanWl.isHeld()) {
                            mSanWl.release();
                     }
                }
                
                SanService.this.stopSelf();
                started = false;
                Logger.v(LOG_TAG, "SanService Background Thread has stopped san_empty " + started);
                return;
            } else {
                
                // Taken here as well because TBS and CP pushes start the service without acquiring
                // it, and the CPU must stay awake while the SAN is handled.
                if (mSanWl == null) {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    mSanWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SANPowerLock");
                    mSanWl.acquire();
                } else if(!mSanWl.isHeld()){
                    mSanWl.acquire();
                }

                if (!san_empty()) {
                    Logger.v(LOG_TAG, "SanService San queue is not empty");

                    if (cpses == 0) {
                        Tsl_san_msg_st san_msg = null;
                        
                        // notify the application that a SAN has been received
                        san_msg = next_san_msg();
                        // A null message skips dispatch but still reaches the release and stop
                        // below.
                        if (san_msg != null) {
                            // Set before sendMessage, so the initiator type is already in place
                            // when the state machine handles the start message.
                            mApp.setNetInitiatorType(DMApp.NetworkInitiatorType.SAN);
                            // The UI mode picks the session kind: 1 background, 2 informative, 3
                            // interactive, each mapped to one NI_*_START message.
                            switch (san_msg.ui_mode) {
                            case 1:
                                /* PRL Update... Bubble message */
                                Logger.i(LOG_TAG, "SanService sending NI_PRL_START");
                                mApp.sendMessage(StateMessage.NI_BACKGROUND_START);
                                break;
                            case 2:
                                /* Device Config */
                                Logger.i(LOG_TAG, "SanService sending NI_DC_START");
                                mApp.sendMessage(StateMessage.NI_INFORMATIVE_START);
                                break;
                            case 3:
                                /* FUMO */
                                Logger.i(LOG_TAG, "SanService sending NI_FUMO_START");
                                mApp.sendMessage(StateMessage.NI_INTERACTIVE_START);
                                break;
                            default:
                                Logger.w(LOG_TAG, "SanService unknown ui mode(" + san_msg.ui_mode + ")!");
                                // Only this branch removes a SAN from the queue in this class, so
                                // a message with an unrecognised mode is dropped rather than read
                                // again on the next run.
                                remove_san_msg();
                                break;
                            }
                        }
                    } 
                }
                
                if(mSanWl.isHeld()) {
                    mSanWl.release();
                }
                
                // started is cleared before stopSelf, so any start delivered from now on launches
                // a new thread.
                started = false;
                SanService.this.stopSelf();
            }
        }
    };
    
    private boolean san_empty() {
        return SANStorage.isEmpty(this, SANStorage.sanMsgType);
    }

    @SuppressWarnings("unused")
    private boolean cp_empty() {
        return SANStorage.isEmpty(this, SANStorage.cpMsgType);
    }

    private void remove_san_msg() {
        SANStorage.remove_msg(this, SANStorage.sanMsgType);
    }

    private Tsl_san_msg_st next_san_msg() {
        return (Tsl_san_msg_st) SANStorage.next_msg(this, SANStorage.sanMsgType);
    }

    @SuppressWarnings("unused")
    private Tslcmn_wsp_data_st next_tbs_msg() {
        return (Tslcmn_wsp_data_st) SANStorage.next_msg(this, SANStorage.tbsMsgType);
    }

    @SuppressWarnings("unused")
    private byte[] next_cp_msg() {
        return (byte[]) SANStorage.next_msg(this, SANStorage.cpMsgType);
    }

}
