/*
 * Host glue (Robolectric is the Android host here): makes a stand-in DM service the service that
 * an app's bind of com.samsung.syncservice reaches. Call it before the Application's onCreate.
 */
package com.samsung.syncservice;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Shadows;

public final class StandInHost {

    /** The service the last bind() made. */
    public static StandInDMService service;

    private StandInHost() {
    }

    public static StandInDMService bind(Application app) {
        service = new StandInDMService();
        Intent intent = new Intent("com.samsung.syncservice.dm.ISyncmlDMService")
                .setPackage("com.samsung.syncservice");
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.samsung.syncservice", StandInDMService.class.getName()),
                service);
        return service;
    }
}
