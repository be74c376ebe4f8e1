package com.samsung.syncmlcore.dm.Interface;

import com.samsung.syncmlcore.cmn.Interface.SyncmlServiceInterface;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_ses_opt;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_start_parm_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_uialert_rsp_st;
import com.samsung.syncmlport.dm.Interface.TsldmExtHandlerInterface;

/**
 * SyncML DM Connector interface
 * 
 * 
 */
public class SyncmlDMConnector {

    private SyncmlServiceInterface svc;

    private static final String TAG = "SyncmlDMConnector";

    /**
     * SyncmlDMConnector constructor
     * 
     * @param synmlService
     */
    public SyncmlDMConnector(SyncmlServiceInterface synmlService) {
        // Kept for the connector's lifetime. Sessions are addressed by the same integer ID across
        // start, stop, alert response and shutdown calls.
        this.svc = synmlService;
    }

    /*
     * Native methods
     */

    /**
     * Register Extended Hander Interface of SyncmlDMConnector to DMCore
     * 
     * @param ext_handler_Interface
     * @return int result code
     */
    public native int tsldm_register_ext_handler_connector(
            TsldmExtHandlerInterface ext_handler_Interface);

    /**
     * Setup session.
     * 
     * @param dmCallbackExecuter
     * @param ses_opt
     * @return int result code
     */

    public native int tsldm_setup_session(SyncmlDMConnectorCallbackInterface dmCallbackExecuter,
            Tsldm_ses_opt ses_opt);

    /**
     * Shutdown session
     * 
     * @param sessionId
     * @return int result codes
     */
    public native int tsldm_shutdown_session(int sessionId);

    /**
     * Start session
     * 
     * @param sessionId
     * @param startParam
     * @return int result code
     */
    public native int tsldm_start_session(int sessionId, Tsldm_start_parm_st startParam);

    /**
     * Interface for the UI to stop the session.
     * 
     * @param sessionId
     * @param Param
     * @return int result code
     */
    public native int tsldm_stop_session(int sessionId, int Param);

    /**
     * Passes the user's response to a UI alert.
     * 
     * @param sessionId
     * @param response
     * @return int resultcode
     */
    public native int tsldm_ui_alert_resp(int sessionId, Tsldm_uialert_rsp_st response);
    
    /**
     * Updating the log level.
     * 
     * @return int resultcode
     */
     public native int tsldm_update_log_level();

}
