/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlport.dm.tslDataStructures;

/** One WSP push split into header and body; SANStorage keeps it with ObjectOutputStream. */
public class Tslcmn_wsp_data_st implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public int hdrlen;
    public byte[] hdr;
    public int msglen;
    public byte[] msg;
    public String mac;
    public int authtype = -1;
}
