/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlcore.dm.tslDataStructures;

/** Options of ISyncmlDMService.setupDMSession. */
public class Tsldm_ses_opt {
    public int enc;
    public int ver;
    public int max_msg_sz;
    public int max_obj_sz;
    public String disp_name;
}
