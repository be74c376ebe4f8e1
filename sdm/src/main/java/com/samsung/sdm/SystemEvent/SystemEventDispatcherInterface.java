/*
 * Declares callbacks for start and end notifications of integer-identified events.
 */
package com.samsung.sdm.SystemEvent;

public interface SystemEventDispatcherInterface {
	
	public void dispatchEventStart(int event);
	
	public void dispatchEventEnd(int event);

}
