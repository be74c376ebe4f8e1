/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlcore.dm.tslDataStructures;

/** Server-initiated (1200) session: the SAN's session id and the server id. */
public class Tsldm_srvr_ses_st {
    public int session_id;
    public String srvr_id;

    public Tsldm_srvr_ses_st(int session_id, String srvr_id) {
        this.session_id = session_id;
        this.srvr_id = srvr_id;
    }
}
