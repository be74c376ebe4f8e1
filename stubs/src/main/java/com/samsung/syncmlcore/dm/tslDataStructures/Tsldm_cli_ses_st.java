/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlcore.dm.tslDataStructures;

/** Client-initiated (1201) session: server id and the generic alert, galerts.alert[0] ready to fill. */
public class Tsldm_cli_ses_st {
    public String srvr_id;
    public GenericAlerts galerts = new GenericAlerts();

    public Tsldm_cli_ses_st(String srvr_id) {
        this.srvr_id = srvr_id;
    }

    public static class GenericAlerts {
        public GenericAlert[] alert = { new GenericAlert() };
    }

    public static class GenericAlert {
        public String type;
    }
}
