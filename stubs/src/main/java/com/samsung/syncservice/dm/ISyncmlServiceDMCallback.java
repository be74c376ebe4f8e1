/*
 * Stand-in for the SyncML DM service's callback interface (the service is another app that cannot
 * be had here). The SDM app implements all 22 methods, the FUMO app the first 5 and the FUMO
 * callbacks it takes: Stub gives the other 17 empty bodies so that one interface serves both.
 */
package com.samsung.syncservice.dm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISyncmlServiceDMCallback extends IInterface {

    void tsldm_ses_prog_fp(int sesid, int state, int error) throws RemoteException;
    void tsldm_internal_download_prog_fp(int CmdType, String uri, int soFarRecvedSize,
            int totalObjSize) throws RemoteException;
    void handleUIAlert(int type, String title, int max_dt, int min_dt, int max_len,
            int input_type, int echo_type, String def_resp, int nbr_items, String[] items)
            throws RemoteException;
    void tsldm_start_client_sess() throws RemoteException;
    void tsldm_uialert_notify_fp(int ui_pn_type) throws RemoteException;

    void tsllawmo_req_result_cb() throws RemoteException;
    void tsllawmo_notify_complete_cb() throws RemoteException;
    void tsllawmo_uialert_notify_fp(int ses_id, int type, String title, int max_dt, int min_dt,
            int max_len, int input_type, int echo_type, String def_resp, int nbr_items,
            String[] items) throws RemoteException;
    void tslfumo_uialert_notify_fp(int ses_id, int type, String title, int max_dt, int min_dt,
            int max_len, int input_type, int echo_type, String def_resp, int nbr_items,
            String[] items) throws RemoteException;
    void tsldcmo_req_result_cb(String mod_name, int status, int state, int notify_user,
            String uri) throws RemoteException;
    void tsldcmo_notify_complete_cb() throws RemoteException;
    void tslfumo_req_interrupt_cb(int id, int type) throws RemoteException;
    void tslfumo_req_result_cb(int id, int status) throws RemoteException;
    void tslfumo_req_update_cb(int id) throws RemoteException;
    void tslfumo_req_dl_cb(int id) throws RemoteException;
    void tslfumo_notify_dl_prog_cb(int id, int cur, int total) throws RemoteException;
    void tslfumo_notify_dl_complete_cb(int id, int error, int update_flag) throws RemoteException;
    void tslfumo_req_dd_cb(int id, String type, int size, String name, String desc,
            String vendor, String install_param) throws RemoteException;
    void tslfumo_notify_newdl_cb(int id, int rid) throws RemoteException;
    void tslfumo_notify_complete_cb(int id) throws RemoteException;
    void tslfumo_severity(String severity) throws RemoteException;
    void tslfumo_fota_reset_device() throws RemoteException;

    abstract class Stub extends Binder implements ISyncmlServiceDMCallback {
        public static final String DESCRIPTOR =
                "com.samsung.syncservice.dm.ISyncmlServiceDMCallback";

        /**
         * Unlike an AIDL-generated Stub, this one has no asInterface and does not override
         * onTransact, so callbacks arrive only as direct calls in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * An AIDL-generated Stub leaves every interface method abstract, while these bodies do
         * nothing when called. An implementation that omits any of them compiles against this Stub
         * but would not compile against the generated one.
         */
        @Override public void tsllawmo_req_result_cb() throws RemoteException { }
        @Override public void tsllawmo_notify_complete_cb() throws RemoteException { }
        @Override public void tsllawmo_uialert_notify_fp(int ses_id, int type, String title,
                int max_dt, int min_dt, int max_len, int input_type, int echo_type,
                String def_resp, int nbr_items, String[] items) throws RemoteException { }
        @Override public void tslfumo_uialert_notify_fp(int ses_id, int type, String title,
                int max_dt, int min_dt, int max_len, int input_type, int echo_type,
                String def_resp, int nbr_items, String[] items) throws RemoteException { }
        @Override public void tsldcmo_req_result_cb(String mod_name, int status, int state,
                int notify_user, String uri) throws RemoteException { }
        @Override public void tsldcmo_notify_complete_cb() throws RemoteException { }
        @Override public void tslfumo_req_interrupt_cb(int id, int type) throws RemoteException { }
        @Override public void tslfumo_req_result_cb(int id, int status) throws RemoteException { }
        @Override public void tslfumo_req_update_cb(int id) throws RemoteException { }
        @Override public void tslfumo_req_dl_cb(int id) throws RemoteException { }
        @Override public void tslfumo_notify_dl_prog_cb(int id, int cur, int total)
                throws RemoteException { }
        @Override public void tslfumo_notify_dl_complete_cb(int id, int error, int update_flag)
                throws RemoteException { }
        @Override public void tslfumo_req_dd_cb(int id, String type, int size, String name,
                String desc, String vendor, String install_param) throws RemoteException { }
        @Override public void tslfumo_notify_newdl_cb(int id, int rid) throws RemoteException { }
        @Override public void tslfumo_notify_complete_cb(int id) throws RemoteException { }
        @Override public void tslfumo_severity(String severity) throws RemoteException { }
        @Override public void tslfumo_fota_reset_device() throws RemoteException { }
    }
}
