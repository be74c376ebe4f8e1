package com.samsung.sdm;

import com.samsung.syncservice.StandInHost;

/** The app as the host runs it: the stand-in DM service is what its bind reaches, then DMApp starts as it is. */
public class HostedDMApp extends DMApp {
    @Override
    public void onCreate() {
        StandInHost.bind(this);
        super.onCreate();
    }
}
