/*
 * Checks the reboot dialog as the app's own screen navigation opens it, and counts reboots through
 * Robolectric's PowerManager shadow. open() asks DMApp for the REBOOT screen, then builds the
 * activity from the intent that call started, so every case goes through the real launch path.
 * reboots() reads a counter that adds up over the whole test, so later checks expect higher
 * totals.
 */
package com.samsung.sdm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.samsung.sdm.ui.RebootDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** RebootDialog, opened as Screen.REBOOT opens it. */
@RunWith(RobolectricTestRunner.class)
public class RebootDialogTest {
    private DMApp app;

    private ActivityController<RebootDialog> open() {
        app.showScreen(com.samsung.sdm.ui.Screen.REBOOT);
        Intent shown = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(RebootDialog.class, shown).setup();
    }

    private int reboots() {
        return shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted();
    }

    @Test
    public void okRebootsOnce() {
        app = AppRun.started();
        ActivityController<RebootDialog> reboot = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The device will restart to finish the update.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling 11 seconds runs past the 10-second automatic reboot that the other test relies
        // on, so a count of exactly 1 shows that OK and the timer do not both reboot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, reboots());
    }

    @Test
    public void backHomeOrTenSecondsReboot() {
        app = AppRun.started();
        open();
        // A Back key press on the dialog is enough to reboot.
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reboots());
        // userLeaving() plays the Home key; the count reaches 2 because the counter was not reset
        // after the Back case.
        open().userLeaving();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reboots());
        open();
        // With no input at all, ten seconds of fake time alone triggers the third reboot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, reboots());
    }
}
