/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlcore.dm.tslDataStructures;

/** UI alert options, in handleUIAlert's argument order. */
public class Tsldm_uialert_opt_st {
    public int max_dt;
    public int min_dt;
    public int max_len;
    public int input_type;
    public int echo_type;
    public String def_resp;

    public Tsldm_uialert_opt_st(int max_dt, int min_dt, int max_len, int input_type,
            int echo_type, String def_resp) {
        this.max_dt = max_dt;
        this.min_dt = min_dt;
        this.max_len = max_len;
        this.input_type = input_type;
        this.echo_type = echo_type;
        this.def_resp = def_resp;
    }
}
