/*
 * Taps "Update profile" and "Update PRL" on SprintUpdateSetting and follows each session through
 * the dialogs that UIController opens in TransparentDialogs. The session outcome is set on
 * StandInHost.service, then the looper is driven and the checks read the latest dialog, a toast,
 * notification 2 and the service's properties and calls. The helpers keep an order: tap, then
 * openDialogs, then idle, then read or press. They also return each visit to a fresh screen with
 * pause and resume.
 */
package com.samsung.sdm.ui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.samsung.sdm.DMApp;
import com.samsung.sdm.statemachine.State;
import com.samsung.sdm.statemachine.StateMessage;
import com.samsung.syncservice.StandInDMService;
import com.samsung.syncservice.StandInHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** "Update profile" and "Update PRL" on the app's entry screen, with their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SprintUpdateSettingTest {
    private DMApp app;
    private StandInDMService service;
    private ActivityController<SprintUpdateSetting> setting;

    @Before
    public void startApp() {
        // AsyncTasks run inline, so their results land within the same looper idle as the rest of
        // the work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (DMApp) RuntimeEnvironment.getApplication();
        idle();
        service = StandInHost.service;
        setting = Robolectric.buildActivity(SprintUpdateSetting.class).setup();
    }

    @Test
    public void updateProfileProvisionsNewNumbersAndResetsTheRadio() {
        // The stored MIN differs from the server's, so the profile update has new numbers to
        // write.
        app.getSharedPreferences("APP_DATA", 0).edit().putString("MIN", "3125550100").commit();
        service.settings.setProperty("server.min", "3125550199");
        tap("update_profile");
        // A second tap while the first session is still starting only shows the "already in
        // progress" toast.
        tap("update_profile");
        assertEquals("An update is already in progress. Try again later.",
                ShadowToast.getTextOfLatestToast());
        // openDialogs stops as soon as the dialogs activity is launched, which is why the progress
        // text can still be read before idle() lets the session finish.
        openDialogs();
        assertEquals("Updating device settings.\nPlease wait.", dialogText());
        idle();
        assertEquals("Device settings updated.", dialogText());
        assertEquals("3125550199", service.settings.getProperty("device.min"));
        assertTrue(service.calls.contains("radioReset"));
        press(BUTTON_POSITIVE);
        assertNull(dialogText());
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void updatePrlWritesTheNewPrlAndShowsUpdatedOnceTheRadioIsBack() {
        service.settings.setProperty("server.prl", "10002");
        tap("update_prl");
        openDialogs();
        assertEquals("Updating the PRL.\nPlease wait.", dialogText());
        idle();
        assertEquals("10002", service.settings.getProperty("device.prl"));
        assertTrue(service.calls.contains("radioReset"));
        assertEquals(State.APPLYING, app.getAppState());
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setServiceState(inService);
        idle();
        assertEquals("PRL updated.", dialogText());
        press(BUTTON_POSITIVE);
        assertEquals(State.IDLE, app.getAppState());
        // indexOf and lastIndexOf are equal only when radioReset was called exactly once, so
        // coming back into service did not reset the radio again.
        assertEquals(service.calls.indexOf("radioReset"), service.calls.lastIndexOf("radioReset"));
    }

    @Test
    public void cancelStopsTheSessionAndHomeMovesLaterScreensToTheNotification() {
        // A session that does not end lets the test press Cancel while it is still running.
        service.setNextOutcome(StandInDMService.STATE_SILENT, 0);
        tap("update_profile");
        openDialogs();
        idle();
        press(BUTTON_POSITIVE); // the progress dialog's one button, Cancel
        assertTrue(service.calls.contains("stopDMSession"));
        assertFalse(service.isSessionActive());
        assertNull(dialogText());
        assertEquals(State.IDLE, app.getAppState());

        // Pausing and resuming gives the screen a fresh visit before the next tap.
        setting.pause().resume();
        tap("update_prl");
        // userLeaving() plays the Home key. From then on, the session's result goes to
        // notification 2 instead of a dialog.
        openDialogs().userLeaving();
        idle();
        Notification later = notification();
        assertEquals("No PRL update is available.", later.extras.getString(Notification.EXTRA_TITLE));
        // Opening the dialogs activity from the notification's saved content intent brings the
        // same result dialog back.
        Robolectric.buildActivity(TransparentDialogs.class,
                shadowOf(later.contentIntent).getSavedIntent()).setup();
        assertEquals("No PRL update is available.", dialogText());
        back();
        assertNull(dialogText());
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void returningToTheScreenRedrawsThePendingDialogAndBackCancelsIt() {
        service.setNextOutcome(StandInDMService.STATE_SILENT, 0);
        tap("update_profile");
        openDialogs().userLeaving();
        idle();
        // After Home, a pending progress dialog appears as the notification's title. Resuming the
        // settings screen removes the notification and draws the dialog again.
        assertEquals("Updating device settings.", notification().extras.getString(Notification.EXTRA_TITLE));
        setting.pause().resume();
        assertNull(notification());
        openDialogs();
        assertEquals("Updating device settings.\nPlease wait.", dialogText());
        back();
        assertTrue(service.calls.contains("stopDMSession"));
        assertEquals(State.IDLE, app.getAppState());
        setting.pause();
    }

    @Test
    public void sessionEndsShowTheirResultWithTheErrorCode() {
        assertEquals("No device settings update is needed.", run("update_profile"));
        service.setNextOutcome(StandInDMService.STATE_ERROR, StandInDMService.ERR_CONNECTION);
        assertEquals("Device settings update failed. (Code: 6) Connection error", run("update_profile"));
        // The error code sits in the top byte: 5 << 24 is 83886080, and it is shown as "(Code:
        // 5)".
        service.setNextOutcome(StandInDMService.STATE_ERROR, 5 << 24);
        assertEquals("PRL update failed. (Code: 5) Server authentication failed", run("update_prl"));
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void blockedStartShowsWhyAndStartsNoSession() {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("The update cannot run during a voice call.", run("update_profile"));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals("The update cannot run while airplane mode is on.", run("update_prl"));
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, the blocked start reports Code 600 as a connection error, and
        // setupDMSession is never called.
        assertEquals("Device settings update failed. (Code: 600) Connection error", run("update_profile"));
        assertFalse(service.calls.contains("setupDMSession"));
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void sessionThatCannotStartReturnsToIdle() {
        app.sendMessage(StateMessage.NI_INFORMATIVE_START); // no SAN stored
        idle();
        assertEquals(State.IDLE, app.getAppState());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This calls the fragment's click handler directly, which is the same path a real tap on that
     * preference would take.
     */
    private void tap(String key) {
        PreferenceFragment entries = (PreferenceFragment) setting.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        entries.onPreferenceTreeClick(entries.getPreferenceScreen(), entries.findPreference(key));
    }

    /** Runs the app until UIController starts the dialogs activity, then opens it from that intent. */
    private ActivityController<TransparentDialogs> openDialogs() {
        // Running one task at a time stops right when the launch is queued, before later tasks
        // such as the session's end have run.
        while (shadowOf(app).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return Robolectric.buildActivity(TransparentDialogs.class,
                shadowOf(app).getNextStartedActivity()).create().start().resume();
    }

    /** One session from a fresh visit of the screen to the OK of its last dialog; returns that dialog's text. */
    private String run(String key) {
        // Pausing and resuming first resets the screen after any earlier session, so each run
        // starts from the same state.
        setting.pause().resume();
        tap(key);
        openDialogs();
        idle();
        String text = dialogText();
        press(BUTTON_POSITIVE);
        return text;
    }

    private static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one has been dismissed, which is how
        // tests check that a dialog closed.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling after the click lets the state machine finish the work that the button started.
        idle();
    }

    private static void back() {
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private Notification notification() {
        // Every "later" screen used by these tests is posted under notification id 2.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
    }
}
