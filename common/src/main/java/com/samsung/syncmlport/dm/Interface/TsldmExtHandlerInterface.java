/*
 * Declares the Java callbacks that SyncmlDMConnector.tsldm_register_ext_handler_connector passes
 * to the native DM core as its extended handler. Each handler covers the area its name gives, most
 * taking a session id or a parameter structure and returning an int result code or a String of
 * parameters, while tsldmNotifyXportUrlconnect only takes a URL and returns nothing.
 */
package com.samsung.syncmlport.dm.Interface;

import com.samsung.syncmlport.dm.tslDataStructures.Tsldm_ext_connmo;
import com.samsung.syncmlport.dm.tslDataStructures.Tsldm_ext_dynname;
import com.samsung.syncmlport.dm.tslDataStructures.Tsldm_ext_vzwemail;

/**
 * List of functions registered as extended handlers for server alerts
 * 
 * 
 */
public interface TsldmExtHandlerInterface {

	public int setConnMOParams(Tsldm_ext_connmo conn_mo);
	
	public int execConnMOParams(Tsldm_ext_connmo conn_mo);
	
	public String getConnMOParams(int sessId, String nid);
	
	public String getDevDetail(int sessId);

    public String getFumoParams(int sessionId);
    
    public String getDiagmonParams(int sessionId);
    
    public int replaceFumoParams(int sessionId, String fumoParams);
    
    public String getVzEmailParams(int sessionId);
    
    public int setVzEmailParams(Tsldm_ext_vzwemail vzemail_parms);
  
    public int sessDoneConnMO(int sess_id);
    
    public int tsldm_ext_get_dynnode_names(Tsldm_ext_dynname dyn_node);
    
    public void tsldmNotifyXportUrlconnect(String url);
    
}
