/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlcore.cmn.tslDataStructures;

/** Parsed OMA DM notification (SAN); SANStorage keeps it with ObjectOutputStream. */
public class Tsl_san_msg_st implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public int version;
    public int ui_mode;
    public int initiator;
    public int session_id;
    public String srvr_id;
    public byte[] body;
    public int body_len;
    public byte[] msg;
    public int msg_len;
}
