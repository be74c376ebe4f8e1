/*
 * Callback contract reporting when an integer-coded event begins and ends.
 */
package com.samsung.sdm.logic.SystemEvent;

public interface SystemEventDispatcherInterface {
	public void dispatchEventStart(int eventCode);
	public void dispatchEventEnd(int eventCode);
}
