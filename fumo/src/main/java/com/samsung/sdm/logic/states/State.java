/*
 * Names the flow's states, which are saved in preferences by name and parsed back with valueOf.
 */
package com.samsung.sdm.logic.states;

public enum State {
    IDLE,
	SESSION_PROGRESS,
	UI_ALERT,
	SESSION_INTERRUPT,
    DOWNLOAD_START,
    DOWNLOAD_AVAILABLE,
	DOWNLOADING,
	DOWNLOAD_INTERRUPT,
	UPDATE_AVAILABLE,
	UPDATING,
	UPDATE_INTERRUPT,
	SEND_STATUS,
	SEND_STATUS_COMPLETED,
	SEND_STATUS_INTERRUPT
}
