package com.samsung.sdm;

import com.samsung.app.util.PrefsMgr;
import com.samsung.sdm.SystemEvent.SystemEventObserver;
import com.samsung.sdm.statemachine.StateMessage;

/*
 * Interface of DMApp presented to receivers.
 */
public interface ReceiverAppInterface {
    
    /* Get preference manager */
    PrefsMgr       getPrefsManager();
    
    /* Get system event receiver observer */
    SystemEventObserver getSystemEventObserver();

    /* is session currently active? */
    boolean isSessionActive();

    /* is DMAppService bound */
    boolean isServiceBound();
    
    /* set application start time */
    void setBootStart();
    
    /* load application state from preferences */
    void loadAppState();
    
    /* check if we have a bad 'Home' screen */
    boolean checkHomeScreen();
    
    /* set type of network initiated session */
    void setNetInitiatorType(DMApp.NetworkInitiatorType netInitiator);
    
    /* send StateMessage to App */
    void sendMessage(StateMessage msg);
  
}
