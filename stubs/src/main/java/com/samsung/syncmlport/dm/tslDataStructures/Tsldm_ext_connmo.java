/* Stand-in for the SyncML engine's data class of this name (the engine cannot be had here); fields as the apps use them. */
package com.samsung.syncmlport.dm.tslDataStructures;

/** Only named in TsldmExtHandlerInterface. */
public class Tsldm_ext_connmo {
}
