/*
 * Runs the app's start-up and prints the resulting state, the entry screen's title and each
 * preference title. It is a smoke run with no assertions, so it fails only if something throws.
 */
package com.samsung.sdm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.samsung.sdm.ui.SprintUpdateSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDM app's start (README): DMApp with the stand-in bound reaches idle, then its entry screen opens. */
@RunWith(RobolectricTestRunner.class)
public class SdmStart {
    @Test
    public void start() {
        DMApp app = (DMApp) RuntimeEnvironment.getApplication();
        // Draining the main looper lets the queued start-up work finish before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[sdm] DMApp state: " + app.getAppState());
        SprintUpdateSetting screen = Robolectric.buildActivity(SprintUpdateSetting.class).setup().get();
        // The entries belong to a PreferenceFragment placed in android.R.id.content, not to the
        // activity itself.
        PreferenceScreen entries = ((PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        System.out.println("[sdm] " + screen.getTitle());
        for (int i = 0; i < entries.getPreferenceCount(); i++) {
            System.out.println("[sdm]   " + entries.getPreference(i).getTitle());
        }
    }
}
