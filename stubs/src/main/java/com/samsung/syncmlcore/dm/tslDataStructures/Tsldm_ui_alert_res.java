/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlcore.dm.tslDataStructures;

/** The user's answer to a UI alert (ISyncmlDMService.sendUIAlertResp). */
public class Tsldm_ui_alert_res {
    public int type;
    public int status;
    public String input;
    public Tsldm_ui_alert_res_item items;
}
