package com.samsung.sdm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.sdm.ui.SoftwareUpdate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The phone's side in the FUMO app's tests: its top screen and the user's taps on the app's screens. */
final class Screens {
    private Screens() {
    }

    /** Opens SoftwareUpdate on the started app and taps its button once the app lets a session start. */
    static ActivityController<SoftwareUpdate> checkForNewSoftware() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<SoftwareUpdate> controller = Robolectric.buildActivity(SoftwareUpdate.class).setup();
        SoftwareUpdate screen = controller.get();
        Button check = screen.findViewById(R.id.ok_btn);
        for (int waited = 0; !check.isEnabled() && waited < 5000; waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(R.string.software_update_text_03), check.getText().toString());
        onTop(new ComponentName(screen, SoftwareUpdate.class));
        check.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Opens the screen the app started last, as the phone does, and makes it the top screen. */
    static <T extends Activity> ActivityController<T> opened(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        onTop(intent.getComponent());
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The phone shows its home screen (a launcher's screen on top). */
    static void homeOnTop() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        onTop(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
    }

    /** The screen the app looks for on top (its own screens are among Constants.appActivities). */
    static void onTop(ComponentName screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen;
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        tasks.add(task);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The title and message of the dialog shown last, which must be showing. */
    static String shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.title)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.message)).getText();
    }
}
