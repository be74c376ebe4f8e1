/*
 * Stand-in for the SyncML DM service's interface (the service is another app that cannot be had
 * here): a hand-written, in-process equivalent of its AIDL, with the calls the two apps make.
 */
package com.samsung.syncservice.dm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_ses_opt;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_start_parm_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_ui_alert_res;

public interface ISyncmlDMService extends IInterface {

    int setupDMSession(Tsldm_ses_opt opt) throws RemoteException;
    void registerDMCallback(ISyncmlServiceDMCallback cb) throws RemoteException;
    void startDMSession(int instanceId, Tsldm_start_parm_st parm) throws RemoteException;
    void stopDMSession(int instanceId, int param) throws RemoteException;
    void shutdownDMSession(int instanceId) throws RemoteException;
    boolean isOkToStart() throws RemoteException;
    String getDeviceId() throws RemoteException;
    String getActiveAccountServerId() throws RemoteException;
    void sendUIAlertResp(int instanceId, int type, int status, Tsldm_ui_alert_res res)
            throws RemoteException;
    boolean SyncmlStartUp() throws RemoteException;
    boolean needCIDC() throws RemoteException;
    int getKoreaMode() throws RemoteException;
    boolean hasPrlChanged() throws RemoteException;
    int getCdmaMode() throws RemoteException;
    int radioReset() throws RemoteException;
    int applyChanges() throws RemoteException;
    String getMin() throws RemoteException;
    String getMdn() throws RemoteException;
    int getExtHandlerResult() throws RemoteException;
    void setNetworkTypeUsed(int networkType) throws RemoteException;
    void provInit() throws RemoteException;
    void registerProvCallback(ISyncmlServiceCpCallback cb) throws RemoteException;
    void prov_startsession(int type, int docLen, byte[] doc) throws RemoteException;
    int tslfumoIsPending() throws RemoteException;
    void tslfumoRun() throws RemoteException;
    void tslfumoResumeTask(int fumoId) throws RemoteException;
    void tslfumoPauseTask(int fumoId) throws RemoteException;
    void tslfumoCleanup(int fumoId) throws RemoteException;
    void tslfumoCancelTaskWithErrorCode(int fumoId, int code) throws RemoteException;
    void tslLawmoCheckState() throws RemoteException;

    /** Local (same-process) binder: no marshalling, no proxy. */
    abstract class Stub extends Binder implements ISyncmlDMService {
        public static final String DESCRIPTOR = "com.samsung.syncservice.dm.ISyncmlDMService";

        /**
         * Unlike an AIDL-generated Stub, this one does not override onTransact for the interface's
         * calls, so they reach an implementation only as direct Java calls in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a binder whose queryLocalInterface has no match. An AIDL-generated Stub
         * would instead wrap such a binder in a Proxy.
         */
        public static ISyncmlDMService asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISyncmlDMService ? (ISyncmlDMService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
