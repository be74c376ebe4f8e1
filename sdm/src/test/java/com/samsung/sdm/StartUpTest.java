/*
 * Checks that one pass of start-up makes the expected service calls, ends in IDLE and starts
 * SanService. All of this is read from StandInHost.service's call list and Robolectric's record of
 * started services.
 */
package com.samsung.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.samsung.sdm.statemachine.State;
import com.samsung.syncservice.StandInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start-up binds the service, registers the callback, reaches IDLE and starts SanService. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void startUpReachesIdleWithServiceBoundAndSanServiceStarted() {
        DMApp app = (DMApp) RuntimeEnvironment.getApplication();
        // Start-up runs as queued main-looper work, so none of the checks below would hold without
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(StandInHost.service.calls.contains("registerDMCallback"));
        assertTrue(StandInHost.service.calls.contains("SyncmlStartUp"));
        assertEquals(State.IDLE, app.getAppState());
        boolean sanServiceStarted = false;
        // Services are started by action, so each intent is resolved through the package manager.
        // A matching action alone would not prove that the intent lands on SanService, and the |=
        // keeps the flag true once a match is found.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            sanServiceStarted |= "com.samsung.DM.services.SAN_SERVICE".equals(started.getAction())
                    && SanService.class.getName().equals(app.getPackageManager()
                            .resolveService(started, 0).serviceInfo.name);
        }
        assertTrue(sanServiceStarted);
    }
}
