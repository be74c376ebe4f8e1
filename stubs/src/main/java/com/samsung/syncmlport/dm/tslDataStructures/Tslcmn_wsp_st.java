/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlport.dm.tslDataStructures;

public class Tslcmn_wsp_st {
    public byte[] data;
    public int length;
    public int pos;
}
