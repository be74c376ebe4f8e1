/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlport.dm.tslDataStructures;

public class Tslcmn_prim_st {
    public byte int8;
    public int int32;
    public byte[] arrint8;
}
