/*
 * Robolectric tests of the user's check from SoftwareUpdate when no offer arrives. Each test sets
 * the next outcome of StandInHost.service where needed, runs Phone.checkForNewSoftware, and then
 * reads the latest dialog's message, the saved LAST_CHECK time, the recorded session calls and the
 * app state. A plain check ends in IDLE with the no-update message and the check time on screen.
 * An engine error shows service unavailable, and back on the ConnectingDialog stops the session.
 * Leaving with home finishes the screen while the session stays in progress.
 */
package com.samsung.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.samsung.app.util.AppUtils;
import com.samsung.sdm.logic.DMApp;
import com.samsung.sdm.logic.states.State;
import com.samsung.sdm.ui.ConnectingDialog;
import com.samsung.sdm.ui.SoftwareUpdate;
import com.samsung.syncservice.StandInDMService;
import com.samsung.syncservice.StandInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The user's check for new software from SoftwareUpdate, without an offer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Read when the test instance is built, after Robolectric has created this test's application.
     */
    private final DMApp app = (DMApp) RuntimeEnvironment.getApplication();
    private ActivityController<SoftwareUpdate> controller;
    private SoftwareUpdate screen;

    /**
     * Keeps both the controller and its activity in fields, so each test reaches either one.
     */
    private void checkForNewSoftware() throws InterruptedException {
        controller = Phone.checkForNewSoftware();
        screen = controller.get();
    }

    private String shownMessage() {
        // Fails if the latest dialog is not showing, and throws NullPointerException if it has no
        // R.id.message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void checkWithoutOfferShowsNoNewUpdateAndTheLastCheckTime() throws Exception {
        checkForNewSoftware();

        assertTrue(StandInHost.service.calls.contains(
                "startDMSession 1201 org.openmobilealliance.dm.firmwareupdate.userrequest"));
        // The first dialog shown is the ConnectingDialog; the no-update message is in the latest
        // one.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ConnectingDialog);
        assertEquals(screen.getString(R.string.ui_dsu_no_update), shownMessage());
        // A missing LAST_CHECK reads as the default 0L and fails the check below. The screen must
        // show exactly this time, formatted by AppUtils.
        long lastCheck = app.getPrefsManager().getPrefs("LAST_CHECK", 0L);
        assertTrue(lastCheck > 0);
        assertEquals(AppUtils.getFormattedDateTimeString(lastCheck),
                ((TextView) screen.findViewById(R.id.check_text)).getText().toString());
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void engineErrorShowsServiceUnavailable() throws Exception {
        StandInHost.service.setNextOutcome(StandInDMService.STATE_ERROR, StandInDMService.ERR_CONNECTION);
        checkForNewSoftware();

        assertEquals(screen.getString(R.string.download_service_unavailable_text_02), shownMessage());
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void backOnTheConnectingDialogCancelsTheSession() throws Exception {
        // Set before the check, so the ConnectingDialog is still showing when the test looks for
        // it.
        StandInHost.service.setNextOutcome(StandInDMService.STATE_SILENT, 0);
        checkForNewSoftware();
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting instanceof ConnectingDialog && connecting.isShowing());

        connecting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(StandInHost.service.calls.contains("stopDMSession"));
        assertEquals(screen.getString(R.string.download_cancel_text_02), shownMessage());
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void homeDuringTheCheckKeepsItRunningInTheBackground() throws Exception {
        StandInHost.service.setNextOutcome(StandInDMService.STATE_SILENT, 0);
        checkForNewSoftware();

        // userLeaving reports the user leaving the screen; afterwards it finishes, but no
        // stopDMSession is recorded and the state stays SESSION_PROGRESS.
        controller.userLeaving();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(State.SESSION_PROGRESS, app.getAppState());
        assertFalse(StandInHost.service.calls.contains("stopDMSession"));
    }
}
