/*
 * Starts the FUMO app, lets its main looper settle, opens SoftwareUpdate and prints the title plus
 * every text view with its resource name and text, marking disabled ones. It asserts nothing and
 * only reports what the screen shows.
 */
package com.samsung.sdm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.sdm.logic.DMApp;
import com.samsung.sdm.ui.SoftwareUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The FUMO app's start (README): logic.DMApp with the stand-in bound reaches idle, then SoftwareUpdate opens. */
@RunWith(RobolectricTestRunner.class)
public class FumoStart {
    @Test
    public void start() throws InterruptedException {
        DMApp app = (DMApp) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[fumo] DMApp state: " + app.getAppState());
        SoftwareUpdate screen = Robolectric.buildActivity(SoftwareUpdate.class).setup().get();
        // The button is enabled once the app finds that a session may start.
        View button = screen.findViewById(R.id.ok_btn);
        // Waits up to 5000 ms in 10 ms steps, idling each round, so the printout shows the button
        // after the app has had time to enable it.
        for (int waited = 0; !button.isEnabled() && waited < 5000; waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("[fumo] " + screen.getTitle());
        print(screen.findViewById(android.R.id.content));
    }

    /**
     * Walks the view tree depth-first; buttons print too, being TextViews, while views that are
     * neither TextView nor ViewGroup are skipped.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("[fumo]   " + view.getResources().getResourceEntryName(view.getId())
                    + ": \"" + ((TextView) view).getText() + "\"" + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
