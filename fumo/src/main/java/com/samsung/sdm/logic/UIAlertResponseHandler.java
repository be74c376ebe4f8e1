/*
 * Single callback that receives a UI alert's type, result code and response data.
 */
package com.samsung.sdm.logic;

import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_ui_alert_res;

public interface UIAlertResponseHandler {
	public void handleUIAlertResponse(int type, int result, Tsldm_ui_alert_res res);
}
