/*
 * Robolectric tests of which screen SDMHome starts. Under plain HostedDMApp it starts
 * SoftwareUpdate. Under UpdatePending, whose saved AppState is UPDATE_AVAILABLE, it starts
 * UpdateNow and the app stays in UPDATE_AVAILABLE. Each test reads the earliest activity start the
 * app recorded after SDMHome was set up.
 */
package com.samsung.sdm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.samsung.sdm.logic.DMApp;
import com.samsung.sdm.logic.states.State;
import com.samsung.sdm.ui.SDMHome;
import com.samsung.sdm.ui.SoftwareUpdate;
import com.samsung.sdm.ui.UpdateNow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** SDMHome, opened as the download notification opens it, routes to the pending screen or SoftwareUpdate. */
@RunWith(RobolectricTestRunner.class)
public class SDMHomeTest {

    /** The process starts again with an update prompt pending. */
    public static class UpdatePending extends HostedDMApp {
        @Override
        public void onCreate() {
            // Committed before super.onCreate, so start-up reads it as state saved by an earlier
            // run.
            getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                    .putString("AppState", "UPDATE_AVAILABLE").commit();
            super.onCreate();
        }
    }

    private String openedScreen() {
        DMApp app = (DMApp) RuntimeEnvironment.getApplication();
        // The first idle lets start-up work posted to the main looper finish before SDMHome is
        // built; the second runs what SDMHome posted.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(SDMHome.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // With no start recorded, getNextStartedActivity returns null and the test fails with
        // NullPointerException.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withNothingPendingSoftwareUpdateOpens() {
        assertEquals(SoftwareUpdate.class.getName(), openedScreen());
    }

    @Test
    @Config(application = UpdatePending.class)
    public void withAnUpdatePendingItsPromptOpensAgain() {
        assertEquals(UpdateNow.class.getName(), openedScreen());
        assertEquals(State.UPDATE_AVAILABLE, ((DMApp) RuntimeEnvironment.getApplication()).getAppState());
    }
}
