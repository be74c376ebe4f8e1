/* Stand-in for the SyncML engine's interface of this name (the engine cannot be had here). */
package com.samsung.syncmlcore.cmn.Interface;

/** Only SyncmlDMConnector's constructor argument and field type. */
public interface SyncmlServiceInterface {
}
