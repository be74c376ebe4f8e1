/*
 * Robolectric tests of DMApp start-up under HostedDMApp. The first test, once the main looper is
 * idle, checks that the app registered its callback with StandInHost.service, reached IDLE and
 * started SanService. The second starts with AfterPowerLoss, where a user check is saved as in
 * progress, silences the next session and tests both sides of the one-minute wait. At 59 s the app
 * is in SESSION_INTERRUPT with no session and no SanService. By 61 s it is in SESSION_PROGRESS,
 * has started a user-request session and has reopened SoftwareUpdate showing a ConnectingDialog.
 */
package com.samsung.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.samsung.sdm.logic.DMApp;
import com.samsung.sdm.logic.SanService;
import com.samsung.sdm.logic.states.State;
import com.samsung.sdm.ui.ConnectingDialog;
import com.samsung.sdm.ui.SoftwareUpdate;
import com.samsung.syncservice.StandInDMService;
import com.samsung.syncservice.StandInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Start-up binds the service and reaches IDLE; a flow saved as interrupted resumes after 60 s. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** The process starts again after the phone lost power during the user's check. */
    public static class AfterPowerLoss extends HostedDMApp {
        @Override
        public void onCreate() {
            // Both values are committed before super.onCreate, so start-up finds a session in
            // progress that the user started.
            getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                    .putString("AppState", "SESSION_PROGRESS").putString("Initiator", "USER").commit();
            super.onCreate();
        }
    }

    @Test
    public void startUpReachesIdleWithServiceBoundAndSanServiceStarted() {
        DMApp app = (DMApp) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(StandInHost.service.calls.contains("registerDMCallback"));
        assertEquals(State.IDLE, app.getAppState());
        assertTrue(sanServiceStarted(app));
    }

    private static boolean sanServiceStarted(DMApp app) {
        boolean started = false;
        // True if any started service has the SAN_SERVICE action and resolves through the package
        // manager to SanService. An intent with that action that resolves to nothing throws
        // NullPointerException.
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            started |= "com.samsung.DM.services.SAN_SERVICE".equals(service.getAction())
                    && SanService.class.getName().equals(app.getPackageManager()
                            .resolveService(service, 0).serviceInfo.name);
        }
        return started;
    }

    @Test
    @Config(application = AfterPowerLoss.class)
    public void checkInterruptedByPowerLossResumesAfterOneMinute() {
        DMApp app = (DMApp) RuntimeEnvironment.getApplication();
        // Set before any time passes, so it is in place when the resumed session starts.
        StandInHost.service.setNextOutcome(StandInDMService.STATE_SILENT, 0);
        // 59 s stays just under the minute; the next 2 s cross it, reaching 61 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));

        assertEquals(State.SESSION_INTERRUPT, app.getAppState());
        assertFalse(sanServiceStarted(app));
        assertFalse(StandInHost.service.calls.toString().contains("startDMSession"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(State.SESSION_PROGRESS, app.getAppState());
        assertTrue(StandInHost.service.calls.contains(
                "startDMSession 1201 org.openmobilealliance.dm.firmwareupdate.userrequest"));
        // The app reopens SoftwareUpdate with the connecting dialog of the resumed check on it.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(SoftwareUpdate.class.getName(), screen.getComponent().getClassName());
        // Built from the started intent, so the screen gets whatever the app put in it.
        Robolectric.buildActivity(SoftwareUpdate.class, screen).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
