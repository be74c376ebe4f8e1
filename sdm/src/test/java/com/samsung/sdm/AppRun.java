/*
 * Helpers the test classes share for driving a Robolectric run: getting the application, draining
 * the paused main looper, delivering a broadcast straight to its manifest receivers, and reading
 * back logs and started activities. started() should come first, so the startup work queued on the
 * looper has run before a test looks at the app. settle() is for results that background threads
 * post back, which a single idle would miss.
 */
package com.samsung.sdm;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Steps of a test run: the app started as the host starts it, and the main looper driven. */
final class AppRun {

    private AppRun() {
    }

    /** The app once the stand-in's connection has been delivered. */
    static DMApp started() {
        DMApp app = (DMApp) RuntimeEnvironment.getApplication();
        idle();
        return app;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles while the app's background tasks (PhoneDataTask) run and post back. */
    static void settle() {
        // Twenty rounds of idle plus a 25 ms sleep give background threads about half a second in
        // all to post back; work that takes longer is not waited for.
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Delivers a broadcast to the manifest's receivers for it at once, as the host does when the
     * broadcast is what starts the process (before the service connection arrives).
     */
    static void deliverAtStart(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        // Each receiver is built by reflection and called directly instead of being sent, so
        // onReceive runs now rather than after the looper idles. Each class therefore needs a
        // public no-argument constructor.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance())
                        .onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether the app logged a line under this tag that contains the text. */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The activity the app started last, or null. */
    static Intent lastStarted() {
        // Peeking leaves the intent on the shadow's queue, so repeated calls see the same activity
        // until another one is started.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Dialog id of the screen the app started last. */
    static int lastDialog() {
        // Gives -1 when the intent has no DialogID extra; it throws NullPointerException if no
        // activity was started.
        return lastStarted().getIntExtra("DialogID", -1);
    }
}
