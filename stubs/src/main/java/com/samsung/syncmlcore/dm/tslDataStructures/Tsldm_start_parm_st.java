/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlcore.dm.tslDataStructures;

/** Argument of startDMSession: alert 1201 with client parameters, or 1200 with server ones. */
public class Tsldm_start_parm_st {
    public int alert_code;
    public Tsldm_cli_ses_st cli;
    public Tsldm_srvr_ses_st srvr;

    public Tsldm_start_parm_st(int alert_code, Tsldm_cli_ses_st cli) {
        this.alert_code = alert_code;
        this.cli = cli;
    }

    public Tsldm_start_parm_st(int alert_code, Tsldm_srvr_ses_st srvr) {
        this.alert_code = alert_code;
        this.srvr = srvr;
    }
}
