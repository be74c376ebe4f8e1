/* Stand-in for the SyncML engine's interface of this name (the engine cannot be had here). */
package com.samsung.syncmlcore.dm.Interface;

/** Only a parameter type of SyncmlDMConnector.tsldm_setup_session. */
public interface SyncmlDMConnectorCallbackInterface {
}
