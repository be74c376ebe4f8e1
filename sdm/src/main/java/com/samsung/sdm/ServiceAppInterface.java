package com.samsung.sdm;

import com.samsung.app.util.PrefsMgr;
import com.samsung.sdm.SystemEvent.SystemEventObserver;
import com.samsung.sdm.statemachine.State;
import com.samsung.sdm.statemachine.StateMessage;
import com.samsung.sdm.ui.Screen;

/*
 * Interface of DMApp presented to services.
 */
public interface ServiceAppInterface {

    /* Get Application State  */
    State       getAppState();
    
    /* Get preference manager */
    PrefsMgr       getPrefsManager();
    
    /* Get system event receiver observer */
    SystemEventObserver getSystemEventObserver();

    
    /* is session currently active? */
    boolean isSessionActive();

    /* is DMAppService bound */
    boolean isServiceBound();
    
    
    /* set type of network initiated session */
    void setNetInitiatorType(DMApp.NetworkInitiatorType netInitiator);
    
    /* send application StateMessage */
    void sendMessage(StateMessage msg);
    
    /* display Screen based activity */
    boolean showScreen(Screen screen);
    
    /* propagate CP push message to application */
    void notiProvPushMessage(byte[] pushData);
    
    /* performs complete application erase */
    void appMasterReset();
    
    /* display current State Machine state  */
    void dumpState();
    
}
