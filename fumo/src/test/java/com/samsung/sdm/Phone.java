/*
 * Helpers that drive the Robolectric phone around the app under test. Time moves only through idle
 * and idleFor on the main looper's shadow, so posted work and alarms run only when a test asks.
 * showsHome and onTop set what ActivityManager reports as the top task, and open builds the
 * activity the app started last. alarm, secondsTo and fire find and trigger the app's alarms by
 * intent action, while dialogShows and shownDialog read dialog text. Every helper works on the
 * application from RuntimeEnvironment, so each needs a running test whose application is a DMApp.
 */
package com.samsung.sdm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.sdm.logic.DMApp;
import com.samsung.sdm.ui.SoftwareUpdate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** What the FUMO tests do with the phone: its clock, its top screen, the app's screens, alarms and dialogs. */
final class Phone {
    private static final String LAUNCHER = "com.android.launcher";

    private Phone() {
    }

    static DMApp app() {
        // The cast throws ClassCastException if a test configures an application that is not a
        // DMApp.
        return (DMApp) RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs only what is already due; idleFor also moves the clock, so delayed work such as a
        // one-minute resume needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The launcher is the top screen. */
    static void showsHome() {
        // The package manager now resolves the HOME intent to LAUNCHER, so the launcher task set
        // just below is recognisable as home.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = LAUNCHER;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        onTop(new ComponentName(LAUNCHER, LAUNCHER + ".Home"));
    }

    /** The component is the top screen (ShadowRunningTasks hands each caller a list of its own). */
    static void onTop(ComponentName top) {
        // Base and top activity are the same component, and the single-task list replaces whatever
        // tasks were set before.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        task.baseActivity = top;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Opens the screen the app started last, as the system would, and puts it on top. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent started = null;
        // Drains every recorded start and keeps the last one that names a component, skipping
        // implicit ones. Because the queue is now empty, a later open sees only starts made after
        // this call.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                started = next;
            }
        }
        // Fails when nothing explicit was started, or when the last explicit start was another
        // class, for example expecting UIAlertSDM after the app last started SoftwareUpdate.
        if (started == null || !screen.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("the app did not start " + screen.getSimpleName() + ": " + started);
        }
        // The started intent goes to the activity so it sees its extras, as UiAlertTest does when
        // it reads max_dt. setup takes the activity through creation until it is resumed and
        // visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
        onTop(new ComponentName(app(), screen));
        idle();
        return controller;
    }

    /** The system stops and destroys a screen once it is finished. */
    static void close(ActivityController<?> controller) {
        // A screen that has not finished stays as it is; only one that called finish goes through
        // pause, stop and destroy.
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
    }

    /** Whether a shown dialog holds this text. */
    static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs without a window are skipped; the whole view tree of each of the others is
            // searched.
            if (dialog.getWindow() != null && holds(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView) {
            // The match is exact against the full text, not a substring. Button labels also match
            // because Button extends TextView.
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The alarm set for this action, or null. */
    static ScheduledAlarm alarm(String action) {
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // The first alarm whose saved intent has this action is returned. With none, the null
            // makes secondsTo and fire throw NullPointerException.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** In how many seconds the alarm set for this action goes off. */
    static long secondsTo(String action) {
        // Rounds to whole seconds: a trigger 59 600 ms ahead gives 59.6, which becomes 60.
        return Math.round((alarm(action).triggerAtTime - System.currentTimeMillis()) / 1000.0);
    }

    /** The clock reaches the alarm's time and the alarm goes off. */
    static void fire(String action) {
        ScheduledAlarm alarm = alarm(action);
        long wait = alarm.triggerAtTime - System.currentTimeMillis();
        // A trigger already in the past gives a negative wait, which is clamped to 0 so the clock
        // never moves back. The alarm then fires and its work runs on idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(wait, 0)));
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).fireAlarm(alarm);
        idle();
    }

    /** Opens SoftwareUpdate on the started app and taps its button once the app lets a session start. */
    static ActivityController<SoftwareUpdate> checkForNewSoftware() throws InterruptedException {
        idle();
        ActivityController<SoftwareUpdate> controller = Robolectric.buildActivity(SoftwareUpdate.class).setup();
        SoftwareUpdate screen = controller.get();
        Button check = screen.findViewById(R.id.ok_btn);
        // Polls for up to 5000 ms in 10 ms steps, sleeping for real and running due main-looper
        // tasks after each sleep. If the button is still disabled at the end, the loop simply
        // stops and the label check and click go ahead.
        for (int waited = 0; !check.isEnabled() && waited < 5000; waited += 10) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(screen.getString(R.string.software_update_text_03), check.getText().toString());
        // SoftwareUpdate is made the top task before the tap.
        onTop(new ComponentName(screen, SoftwareUpdate.class));
        check.performClick();
        idle();
        return controller;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The title and message of the dialog shown last, which must be showing. */
    static String shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        // Throws NullPointerException if the dialog has no R.id.title or R.id.message view.
        return ((TextView) dialog.findViewById(R.id.title)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.message)).getText();
    }
}
