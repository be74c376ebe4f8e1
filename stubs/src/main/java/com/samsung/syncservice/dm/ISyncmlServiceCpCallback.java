/*
 * Stand-in for the SyncML DM service's provisioning callback interface (the service is another
 * app that cannot be had here).
 */
package com.samsung.syncservice.dm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISyncmlServiceCpCallback extends IInterface {
    String prov_get_auth_cb(int sessionId, int authType) throws RemoteException;
    int prov_sess_progress_cb(int sessionId, int status) throws RemoteException;

    abstract class Stub extends Binder implements ISyncmlServiceCpCallback {
        public static final String DESCRIPTOR =
                "com.samsung.syncservice.dm.ISyncmlServiceCpCallback";

        /**
         * Unlike an AIDL-generated Stub, this one has no asInterface and no onTransact.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
