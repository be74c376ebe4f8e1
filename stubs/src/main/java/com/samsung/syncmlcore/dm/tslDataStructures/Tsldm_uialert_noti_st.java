/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlcore.dm.tslDataStructures;

/** A server UI alert (1100..1104). */
public class Tsldm_uialert_noti_st {
    public int type;
    public String title;
    public Tsldm_uialert_opt_st opt;
    public Tsldm_uialert_item_st items;

    public Tsldm_uialert_noti_st(int type, String title, Tsldm_uialert_opt_st opt,
            Tsldm_uialert_item_st items) {
        this.type = type;
        this.title = title;
        this.opt = opt;
        this.items = items;
    }
}
