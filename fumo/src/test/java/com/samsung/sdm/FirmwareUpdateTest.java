/*
 * Runs the firmware update flow against StandInHost.service: the offer set in @Before, the user's
 * check or a client-initiated session, the download with its progress dialog and notification, the
 * install prompt and battery check, rejection, and the result reported afterwards. The service's
 * settings Properties are both seeded by tests (server.firmware.version, device.fumo.*) and read
 * back for what the app reported (server.firmware.result, device.firmware). Nested HostedDMApp
 * subclasses store a mid-flow state before super.onCreate() so the app starts as after a restart.
 * Time moves only through idleFor on the main looper, so countdowns and download progress run in
 * simulated seconds.
 */
package com.samsung.sdm;

import static com.samsung.sdm.Phone.open;
import static com.samsung.sdm.Phone.shownDialog;
import static com.samsung.sdm.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.samsung.sdm.logic.DMApp;
import com.samsung.sdm.logic.states.State;
import com.samsung.sdm.ui.ConnectingDialog;
import com.samsung.sdm.ui.DownloadAvailable;
import com.samsung.sdm.ui.DownloadAvailableLow;
import com.samsung.sdm.ui.DownloadingDialog;
import com.samsung.sdm.ui.SoftwareUpdate;
import com.samsung.sdm.ui.UpdateInfo;
import com.samsung.sdm.ui.UpdateNow;
import com.samsung.sdm.ui.UpdateNowLow;
import com.samsung.sdm.ui.UpdateOptions;
import com.samsung.sdm.ui.UpdateStatus;
import com.samsung.syncservice.StandInHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Properties;

/**
 * The server offers firmware 2.0 (the phone has 1.0); the check on SoftwareUpdate, the
 * download, the update and the report of its result, against the stand-in's FUMO engine.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private final DMApp app = (DMApp) RuntimeEnvironment.getApplication();
    /**
     * Tests write offers and device state here and assert on what the app's reports left, such as
     * server.firmware.result.
     */
    private final Properties service = StandInHost.service.settings;

    /** The process starts again after the phone restarted to install the update. */
    public static class AfterTheUpdate extends HostedDMApp {
        @Override
        public void onCreate() {
            // UPDATING after UPDATE_AVAILABLE is the state the app finds after the install
            // restart; desc is the descriptor text the status screen shows.
            getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                    .putString("AppState", "UPDATING").putString("AppPreviousState", "UPDATE_AVAILABLE")
                    .putInt("ServiceNotiAction", 2).putInt("FUMO_INSTANCE_ID", 2).commit();
            getSharedPreferences("DD_DATA", Context.MODE_PRIVATE).edit()
                    .putString("desc", "Fixes and improvements.").commit();
            super.onCreate();
            // Set once super.onCreate() returns, before any test code runs; the same id as the
            // stored FUMO_INSTANCE_ID, and a result of 200 that the test later reads back as
            // server.firmware.result.
            StandInHost.service.settings.setProperty("device.fumo.id", "2");
            StandInHost.service.settings.setProperty("device.fumo.stage", "updating");
            StandInHost.service.settings.setProperty("device.fumo.result", "200");
        }
    }

    /** The process starts again after the phone restarted part-way through the download. */
    public static class DuringTheDownload extends HostedDMApp {
        @Override
        public void onCreate() {
            getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                    .putString("AppState", "DOWNLOADING").putString("AppPreviousState", "DOWNLOAD_START")
                    .putInt("FUMO_INSTANCE_ID", 2).commit();
            super.onCreate();
            // The same id, 2, as the FUMO_INSTANCE_ID stored above.
            StandInHost.service.settings.setProperty("device.fumo.id", "2");
            StandInHost.service.settings.setProperty("device.fumo.stage", "downloading");
        }
    }

    /** The process starts again after a status report, with no result code stored. */
    public static class AfterAReport extends HostedDMApp {
        @Override
        public void onCreate() {
            // The state after a report, with LastUpdateCode stored but holding no code.
            getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                    .putString("AppState", "SEND_STATUS_COMPLETED").putString("AppPreviousState", "SEND_STATUS")
                    .putString("LastUpdateCode", "").commit();
            super.onCreate();
        }
    }

    @Before
    public void offerFirmware() {
        // Every test starts with the server offering 2.0, which the descriptor checks then see in
        // name and version.
        service.setProperty("server.firmware.version", "2.0");
    }

    private static void idleFor(int seconds) {
        // Advances the paused main looper's clock by that many seconds and runs every task falling
        // due, so a 30-second countdown passes at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps a view of the screen or dialog. */
    private static void tap(View view) {
        // Clicks and then idles, so the screen or dialog the click leads to is up before the next
        // lookup.
        view.performClick();
        idle();
    }

    /** The user's check finds the offer, the user starts the download, which then runs for seconds. */
    private static void downloadFor(int seconds) throws InterruptedException {
        Phone.checkForNewSoftware();
        tap(open(DownloadAvailableLow.class).get().findViewById(R.id.ok_btn));
        idleFor(seconds);
    }

    /** A client-initiated session on the home screen finds the offer; its download prompt (high severity) opens. */
    private static DownloadAvailable clientSessionOffer() throws Exception {
        Phone.showsHome();
        idle();
        StandInHost.service.startClientSession();
        idle();
        return open(DownloadAvailable.class).get();
    }

    private static void back(ActivityController<?> screen) {
        // Only a BACK key-down event is delivered; no key-up follows.
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** With an offer, the user's check ends in the download prompt (low severity). */
    @Test
    public void checkWithAnOfferStoresTheDescriptorAndOffersTheDownload() throws Exception {
        Phone.checkForNewSoftware();
        DownloadAvailableLow prompt = open(DownloadAvailableLow.class).get();

        assertEquals(State.DOWNLOAD_AVAILABLE, app.getAppState());
        assertEquals("Stand-in firmware 2.0", app.getDDdata().name);
        assertEquals("Stand-in vendor", app.getDDdata().vendor);
        assertEquals("Fixes and improvements.", text(prompt, R.id.download_available_text_03));
        assertEquals("Size: 5 MB", text(prompt, R.id.download_available_text_05));
        // The first dialog shown during the check is the connecting dialog, already dismissed once
        // the prompt is open.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ConnectingDialog);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    /** High severity (a client-initiated session): the download and the update start by their countdowns. */
    @Test
    public void clientSessionOfferCountsDownToTheDownloadAndToTheUpdate() throws Exception {
        DownloadAvailable prompt = clientSessionOffer();
        // The high-severity prompt counts down from 30 seconds on its own.
        assertEquals("The download starts in 30 seconds.", text(prompt, R.id.download_available_text_02));

        // 30 s starts the download, 5 more finish it as downloadFor(5) does, the update prompt
        // opens, and its 180 s countdown starts the update, after which the service holds firmware
        // 2.0.
        idleFor(30);
        assertEquals(State.DOWNLOADING, app.getAppState());
        idleFor(5);
        open(UpdateNow.class);
        idleFor(180);

        assertEquals(State.UPDATING, app.getAppState());
        assertEquals("2.0", service.getProperty("device.firmware"));
    }

    /** OK downloads with the progress dialog, then the update prompt opens. */
    @Test
    public void okDownloadsWithProgressAndThenAsksForTheUpdate() throws Exception {
        downloadFor(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectingDialog);

        // Two seconds in, the progress dialog has replaced the connecting one and reads 40 %,
        // about 20 % a second; three more seconds bring the 5 that complete the download.
        idleFor(2);
        DownloadingDialog downloading = (DownloadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(downloading.isShowing());
        assertEquals("40 %", downloading.mPercentView.getText().toString());
        idleFor(3);

        assertEquals(State.UPDATE_AVAILABLE, app.getAppState());
        assertEquals("Fixes and improvements.", text(open(UpdateNowLow.class).get(), R.id.update_now_text_07));
    }

    /** When the user leaves the download, its progress goes on in a notification. */
    @Test
    public void homeDuringTheDownloadShowsItsProgressInANotification() throws Exception {
        Phone.checkForNewSoftware();
        ActivityController<DownloadAvailableLow> prompt = open(DownloadAvailableLow.class);
        tap(prompt.get().findViewById(R.id.ok_btn));
        idleFor(2);
        // userLeaving() is the home-key callback; a second later the progress must be a
        // notification keyed by the downloading layout's id.
        prompt.userLeaving();
        idleFor(1);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(R.layout.downloading));
        assertEquals(State.DOWNLOADING, app.getAppState());
    }

    /** A failed download shows the failure status, which the app then reports. */
    @Test
    public void failedDownloadShowsTheFailureStatusAndReportsIt() throws Exception {
        // The service fails the next download with 402; after 5 s the status screen carries 402 in
        // its intent and the same code was reported.
        StandInHost.service.failDownload(402);
        downloadFor(5);

        UpdateStatus status = open(UpdateStatus.class).get();
        assertEquals(402, status.getIntent().getIntExtra(UpdateStatus.EXTRA_STATUS, 0));
        assertEquals("402", service.getProperty("server.firmware.result"));
        assertEquals(State.IDLE, app.getAppState());
    }

    /** The power-on resume goes on with a download the restart broke off, up to the update prompt. */
    @Test
    @Config(application = DuringTheDownload.class)
    public void afterARestartTheDownloadGoesOnToTheUpdatePrompt() {
        // On the home screen the restored DOWNLOADING state becomes DOWNLOAD_INTERRUPT; after 60 s
        // the download prompt is open, 5 s later the stage is downloaded and the update prompt
        // follows.
        Phone.showsHome();
        idle();
        assertEquals(State.DOWNLOAD_INTERRUPT, app.getAppState());

        idleFor(60);
        open(DownloadAvailable.class);
        idleFor(5);
        assertEquals(State.UPDATE_AVAILABLE, app.getAppState());
        assertEquals("downloaded", service.getProperty("device.fumo.stage"));
        open(UpdateNow.class);
    }

    /** Install on a low battery shows the low-power dialog; the charger lets the update start. */
    @Test
    public void installOnLowBatteryWaitsForTheChargerThenUpdates() throws Exception {
        downloadFor(5);
        UpdateNowLow prompt = open(UpdateNowLow.class).get();
        // A sticky broadcast at 5 of 100, discharging, stays stored, so the app reads it when it
        // checks the battery before installing.
        app.sendStickyBroadcast(battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();

        tap(prompt.findViewById(R.id.ok_btn));
        assertEquals("Battery low: Charge the battery before installing the update.", shownDialog());
        assertEquals(State.UPDATE_AVAILABLE, app.getAppState());

        // The charging broadcast alone starts the update; no tap follows the low-battery dialog.
        app.sendStickyBroadcast(battery(5, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals(State.UPDATING, app.getAppState());
        assertEquals("2.0", service.getProperty("device.firmware"));
    }

    /**
     * EXTRA_SCALE is fixed at 100, so level reads as a percentage: battery(5, …) is 5 %.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /** After the restart the service gives the result; the app shows it and reports it. */
    @Test
    @Config(application = AfterTheUpdate.class)
    public void afterTheUpdateTheResultIsShownAndReported() {
        Phone.showsHome();
        idle();
        ActivityController<UpdateStatus> status = open(UpdateStatus.class);
        assertEquals("Fixes and improvements.", text(status.get(), R.id.update_status_text_02));
        assertEquals("200", service.getProperty("server.firmware.result"));

        // OK on the status screen ends the flow in IDLE.
        tap(status.get().findViewById(R.id.ok_btn));
        assertEquals(State.IDLE, app.getAppState());
    }

    /** An update that failed shows the failure status. */
    @Test
    @Config(application = AfterTheUpdate.class)
    public void afterAFailedUpdateTheFailureIsShown() {
        // Replaces the 200 that AfterTheUpdate set in onCreate; the app must then show and report
        // 410.
        service.setProperty("device.fumo.result", "410");
        Phone.showsHome();
        idle();

        assertEquals(410, open(UpdateStatus.class).get().getIntent().getIntExtra(UpdateStatus.EXTRA_STATUS, 0));
        assertEquals("410", service.getProperty("server.firmware.result"));
    }

    /** Rejecting the update reports it; the flow ends and SoftwareUpdate's check works again. */
    @Test
    public void rejectingTheUpdateReportsItAndTheCheckWorksAgain() throws Exception {
        downloadFor(5);
        tap(open(UpdateNowLow.class).get().findViewById(R.id.options_btn));
        UpdateOptions options = open(UpdateOptions.class).get();
        // Reject is selected and then confirmed with OK; the report carries 401, and a later check
        // offers the download again, so nothing from the rejected flow blocks it.
        tap(options.findViewById(R.id.reject));
        tap(options.findViewById(R.id.ok_btn));

        assertEquals("Update rejected: The update was rejected.", shownDialog());
        assertEquals("401", service.getProperty("server.firmware.result"));
        assertEquals(State.IDLE, app.getAppState());
        Phone.checkForNewSoftware();
        assertEquals(State.DOWNLOAD_AVAILABLE, app.getAppState());
    }

    /** Reject on the downloading dialog cancels the download and reports it. */
    @Test
    public void rejectingTheDownloadCancelsAndReportsIt() throws Exception {
        downloadFor(2);
        // After 2 s the latest dialog is the downloading dialog, whose reject button cancels; this
        // too reports 401.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.reject_btn));

        assertEquals("Cancelled: The software update was cancelled.", shownDialog());
        assertEquals("401", service.getProperty("server.firmware.result"));
        assertEquals(State.IDLE, app.getAppState());
    }

    /** UpdateInfo shows the stored descriptor, SoftwareUpdate the stored result. */
    @Test
    public void updateInfoAndSoftwareUpdateShowTheStoredDescriptorAndResult() throws Exception {
        Phone.checkForNewSoftware();
        tap(open(DownloadAvailableLow.class).get().findViewById(R.id.info_btn));
        ActivityController<UpdateInfo> info = open(UpdateInfo.class);
        assertEquals("Name: Stand-in firmware 2.0", text(info.get(), R.id.update_info_text_03));
        assertEquals("Installation time: 5 minutes", text(info.get(), R.id.update_info_text_04));
        assertEquals("Vendor: Stand-in vendor", text(info.get(), R.id.update_info_text_05));
        assertEquals("Size: 5 MB", text(info.get(), R.id.update_info_text_06));
        tap(info.get().findViewById(R.id.ok_btn));
        // Back on the download prompt leaves the flow; SoftwareUpdate then shows the stored
        // descriptor and the 401 Cancelled by user result.
        back(open(DownloadAvailableLow.class));

        SoftwareUpdate screen = Robolectric.buildActivity(SoftwareUpdate.class).setup().get();
        assertEquals("Stand-in firmware 2.0", text(screen, R.id.name_text));
        assertEquals("Stand-in vendor", text(screen, R.id.vendor_text));
        assertEquals("Cancelled by user", text(screen, R.id.status_text));
        assertEquals("401", text(screen, R.id.code_text));
    }

    /** OK part-way through the countdown clears it, so a later showing counts the full 30 seconds. */
    @Test
    public void okPartWayThroughTheCountdownClearsIt() throws Exception {
        DownloadAvailable prompt = clientSessionOffer();
        // Ten seconds into the 30-second countdown, OK starts the download at once and
        // DownloadTimer is stored as -1 rather than the 20 seconds left.
        idleFor(10);
        tap(prompt.findViewById(R.id.ok_btn));
        assertEquals(State.DOWNLOADING, app.getAppState());
        assertEquals(-1, app.getPrefsManager().getPrefs("DownloadTimer", 0));
    }

    /** The user cancels a defer after the prompt came back to the screen, then defers again. */
    @Test
    public void aDeferCancelledAfterThePromptCameBackLeavesNoCountdownBehind() throws Exception {
        clientSessionOffer();
        // 30 s of countdown and 5 of download leave the update prompt open.
        idleFor(35);
        ActivityController<UpdateNow> prompt = open(UpdateNow.class);
        tap(prompt.get().findViewById(R.id.defer_btn));
        // Pausing and resuming while the defer dialog is up brings the prompt back to the screen;
        // after cancelling and deferring again, 181 s later the state is still UPDATE_AVAILABLE,
        // so no 180-second countdown was left running to start the update.
        prompt.pause().resume();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        tap(prompt.get().findViewById(R.id.defer_btn));
        idleFor(181);
        assertEquals(State.UPDATE_AVAILABLE, app.getAppState());
    }

    /** A restart after a report with no stored result code takes it as a failure and goes back to idle. */
    @Test
    @Config(application = AfterAReport.class)
    public void afterARestartWithNoStoredResultTheReportEndsInIdle() {
        Phone.showsHome();
        idle();
        // 61 seconds let delayed start-up work run; with no stored result code the app must end in
        // IDLE.
        idleFor(61);
        assertEquals(State.IDLE, app.getAppState());
    }
}
