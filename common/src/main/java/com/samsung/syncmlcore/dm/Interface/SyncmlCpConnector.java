/*
 * Loads the syncml_port and syncml_core native libraries once, when the class is initialized, and
 * exposes provisioning init and session start as thin wrappers that log the call and return the
 * native int result unchanged.
 */
package com.samsung.syncmlcore.dm.Interface;

import com.samsung.app.util.Logger;
import com.samsung.syncmlcore.dm.tslDataStructures.Tslprov_ses_st;

public class SyncmlCpConnector {

    static boolean mNativeEnabled = true;
    private static final String TAG = "SyncmlCpConnector";

    static {
        /**
         * Loading jni libraries if not mocked
         */
        if (mNativeEnabled) {
            System.loadLibrary("syncml_port");
            System.loadLibrary("syncml_core");
        }

        Logger.i(TAG, "SyncmlCpConnector");
    }

    public int prov_init() {
        Logger.i(TAG, "ProvInit");
        return tslprov_init();
    }

    /**
     * The session structure is handed to native code as is, with no checks on the Java side.
     */
    public int prov_startsession(Tslprov_ses_st prov_ses) {
        Logger.i(TAG, "prov_startsession");
        return prov_start_session(prov_ses);
    }
    
    private native int tslprov_init();
    private native int prov_start_session(Tslprov_ses_st prov_ses);
 }
