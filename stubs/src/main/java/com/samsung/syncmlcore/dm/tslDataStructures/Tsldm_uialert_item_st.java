/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlcore.dm.tslDataStructures;

/** Choice items of a UI alert. */
public class Tsldm_uialert_item_st {
    public int nbr_items;
    public String[] items;

    public Tsldm_uialert_item_st(int nbr_items, String[] items) {
        this.nbr_items = nbr_items;
        this.items = items;
    }
}
