/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlcore.dm.tslDataStructures;

/** Items chosen in a UI alert answer. */
public class Tsldm_ui_alert_res_item {
    public int nbr_items;
    public String[] items;
}
