/*
 * Drives hands-free activation end to end: boot broadcasts, the activation and failure activities,
 * error dialogs, notifications and the PRL update. StandInHost.service is scripted through its
 * settings properties and setNextOutcome, and its recorded calls are checked afterwards. Each test
 * sets device and server values, then starts the flow with boot() or activate(). settle() and
 * later() run the looper and AsyncTasks, started() takes the activity the app launched, and open()
 * builds it so the flow goes on. onTop sets the foreground task, which steers the checks that wait
 * for the home screen.
 */
package com.samsung.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.samsung.sdm.statemachine.State;
import com.samsung.sdm.ui.ActivationFail;
import com.samsung.sdm.ui.HandsFreeActivation;
import com.samsung.sdm.ui.Screen;
import com.samsung.sdm.ui.TransparentDialogs;
import com.samsung.syncservice.StandInDMService;
import com.samsung.syncservice.StandInHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Hands-free activation from the app's real starts against the stand-in DM service. */
@RunWith(RobolectricTestRunner.class)
public class HandsFreeActivationTest {
    /**
     * The same action starts HandsFreeActivation and is matched against the intents saved in
     * notifications.
     */
    private static final String HFA_ACTION = "com.sprint.samsung.OMADMExtension.HFA";
    private static final String LAUNCHER = "com.android.launcher";
    /**
     * Used as device.min where activation must be needed; after a successful session device.min is
     * expected to equal server.min.
     */
    private static final String UNPROVISIONED_MIN = "0000001234";

    private DMApp app;
    private StandInDMService service;
    private Properties settings;

    /**
     * Registers LAUNCHER's Home activity as the answer to a home-intent query, so onTop(LAUNCHER)
     * can later make the home screen the top task.
     */
    @Before
    public void cdmaDataUp() {
        app = (DMApp) RuntimeEnvironment.getApplication();
        service = StandInHost.service;
        settings = service.settings;
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = LAUNCHER;
        launcher.activityInfo.name = LAUNCHER + ".Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
    }

    /** Runs the main looper and the app's AsyncTasks (real background threads) until both are idle. */
    private static void settle() throws InterruptedException {
        // This loops because a finished AsyncTask may post to the main looper, and idling may
        // queue new tasks. It ends only when the looper is still idle after the executor has
        // drained.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after
            // every task queued before it. The 5 second wait fails the test if a task blocks.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue("phone-data tasks blocked", done.await(5, TimeUnit.SECONDS));
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void later(int seconds) throws InterruptedException {
        // idleFor moves the looper clock on, so delayed messages fire; for example, later(60) runs
        // out a 60 second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    private void onTop(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With a single running task, any query for the top activity sees pkg.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private void boot() throws InterruptedException {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        for (android.content.BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(boot)) {
            receiver.onReceive(app, boot); // delivered before the service connects, as at boot
        }
        settle();
    }

    /** The activity the app started last, or null. */
    private Intent started() {
        // Only the newest started activity is returned. Clearing drops any older ones, so the next
        // call sees only later starts, and it returns null when nothing was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return intent;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        // Fails the test if the intent targets a different activity than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through its lifecycle to resumed; settle then lets any
        // session it kicked off finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private HandsFreeActivation activate() throws InterruptedException {
        // Startup work is drained first, so the app is ready before the activity opens.
        settle();
        return open(HandsFreeActivation.class, new Intent(HFA_ACTION).setClass(app, HandsFreeActivation.class));
    }

    /** An activation whose session finds nothing to do ends on ActivationFail. */
    private ActivationFail failedActivation() throws InterruptedException {
        // An empty outcome ends the next session on ActivationFail. If an earlier ActivationFail
        // has already queued a retry of HandsFreeActivation, that intent is opened; otherwise a
        // fresh activation is started.
        service.setNextOutcome(StandInDMService.STATE_EMPTY, 0);
        Intent retry = started();
        if (retry == null) {
            activate();
        } else {
            open(HandsFreeActivation.class, retry);
        }
        return open(ActivationFail.class, started());
    }

    private Intent notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null for id 0 or when no such notification is posted. Otherwise it returns the
        // intent saved in the notification's content PendingIntent, which tests open to see where
        // it leads.
        return id == 0 || shadowOf(nm).getNotification(id) == null ? null
                : shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
    }

    private static int dialogId(Intent intent) {
        return intent.getIntExtra(Screen.DialogIdExtraStr, -1);
    }

    @Test
    public void bootCheckOfUnprovisionedPhoneOpensActivationOnceSetupWizardIsGone() throws Exception {
        settings.setProperty("device.min", UNPROVISIONED_MIN);
        // With the setup wizard on top, boot starts nothing. Once the launcher is on top and 3
        // seconds pass, the waiting check opens activation.
        onTop("com.google.android.setupwizard");
        boot();
        assertNull(started());

        onTop(LAUNCHER);
        later(3);
        Intent hfa = started();
        assertEquals(HFA_ACTION, hfa.getAction());
        assertEquals(HandsFreeActivation.class.getName(), hfa.getComponent().getClassName());
    }

    @Test
    public void bootCheckOfProvisionedPhoneNeedingCidcRunsProfileSessionOnHomeScreen() throws Exception {
        // These values make the phone count as provisioned but still needing CIDC, so the session
        // runs only once the home screen shows.
        settings.setProperty("server.cidc", "true");
        settings.setProperty("server.mdn", "3125550199");
        onTop("com.example.browser");
        boot();
        assertNull(started());

        onTop(LAUNCHER);
        later(3);
        assertTrue(service.calls.contains(
                "startDMSession 1201 org.openmobilealliance.dm.deviceconfiguration.userrequest"));
        assertEquals(TransparentDialogs.DIALOG_CIDC_SUCCESSFUL, dialogId(started()));
        assertTrue(app.getPrefsManager().getPrefs("factory_reset_cidc_done", false));
    }

    @Test
    public void activationProvisionsPhoneAndShowsSuccess() throws Exception {
        settings.setProperty("device.min", UNPROVISIONED_MIN);
        HandsFreeActivation hfa = activate();

        assertTrue(service.calls.contains(
                "startDMSession 1201 org.openmobilealliance.dm.deviceconfiguration.hfa"));
        // The session copied the server's MIN onto the device.
        assertEquals(settings.getProperty("server.min"), settings.getProperty("device.min"));
        assertNotNull(hfa.findViewById(R.id.ok_button));
        assertNull(started());
    }

    @Test
    public void activationLeavingPhoneUnprovisionedOrFindingNothingShowsActivationFail() throws Exception {
        settings.setProperty("device.min", UNPROVISIONED_MIN);
        // The server hands back a MIN that still leaves the phone unprovisioned, so activation
        // finishes and ActivationFail follows.
        settings.setProperty("server.min", "0000009999");
        HandsFreeActivation hfa = activate();
        assertTrue(hfa.isFinishing());
        assertEquals(ActivationFail.class.getName(), started().getComponent().getClassName());

        // The second case is a session that finds nothing to do.
        service.setNextOutcome(StandInDMService.STATE_EMPTY, 0);
        activate();
        assertEquals(ActivationFail.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void activationErrorShowsErrorDialogAndCancelLeavesNotificationThatReopensActivation()
            throws Exception {
        settings.setProperty("device.min", UNPROVISIONED_MIN);
        service.setNextOutcome(StandInDMService.STATE_ERROR, StandInDMService.ERR_CONNECTION);
        activate();
        Intent error = started();
        assertEquals(TransparentDialogs.DIALOG_HFA_ERROR, dialogId(error));
        open(TransparentDialogs.class, error);
        // The expected text is hfa_error with ### replaced by "(Code: 6)" and the err_conn text; 6
        // is the code shown for ERR_CONNECTION.
        assertEquals(app.getString(R.string.hfa_error).replace("###", "(Code: 6)" + app.getString(R.string.err_conn)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(HFA_ACTION, notification(1).getAction());

        service.setNextOutcome(StandInDMService.STATE_SILENT, 0);
        HandsFreeActivation hfa = activate();
        // Starting activation again removes notification 1.
        assertNull(notification(1));
        hfa.findViewById(R.id.hands_free_act_cancel).performClick();
        settle();
        // Cancel stops the session and returns the app to IDLE. The notification left behind
        // reopens an activation that stays open.
        assertTrue(service.calls.contains("stopDMSession"));
        assertEquals(State.IDLE, app.getAppState());
        assertFalse(open(HandsFreeActivation.class, notification(1)).isFinishing());
    }

    @Test
    public void prlUpdateAfterActivationAppliesNewPrlResetsRadioAndShowsSuccess() throws Exception {
        settings.setProperty("device.min", UNPROVISIONED_MIN);
        // A server PRL that differs from the device's gives the PRL session something to apply,
        // which leads to the radio reset.
        settings.setProperty("server.prl", "10002");
        HandsFreeActivation hfa = activate();
        hfa.findViewById(R.id.ok_button).performClick();
        settle();
        assertTrue(service.calls.contains(
                "startDMSession 1201 org.openmobilealliance.dm.prlupdate.devicerequest"));
        assertTrue(service.calls.contains("radioReset"));
        assertNotNull(hfa.findViewById(R.id.hfa_prl_cancel));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        // Reporting in-service lets the waiting PRL step finish; device.prl then carries the new
        // value.
        shadowOf(tm).setServiceState(inService);
        settle();
        assertEquals("10002", settings.getProperty("device.prl"));
        hfa.findViewById(R.id.hfa_prl_ok).performClick();
        settle();
        assertTrue(hfa.isFinishing());
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void prlUpdateWithNoNewPrlClosesActivationWithoutRadioReset() throws Exception {
        settings.setProperty("device.min", UNPROVISIONED_MIN);
        HandsFreeActivation hfa = activate();
        later(5); // the success screen moves on by itself
        assertTrue(service.calls.contains(
                "startDMSession 1201 org.openmobilealliance.dm.prlupdate.devicerequest"));
        assertTrue(hfa.isFinishing());
        assertFalse(service.calls.contains("radioReset"));
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void activationFailCountsDownShowsAttemptAndRetriesActivation() throws Exception {
        settings.setProperty("device.min", UNPROVISIONED_MIN);
        ActivationFail fail = failedActivation();
        // The first failure shows attempt 1.
        assertEquals("Attempt 1 of 5",
                ((TextView) fail.findViewById(R.id.act_fail_retry_number)).getText().toString());

        // After 60 seconds the countdown finishes the fail screen, raises the retry count to 2 and
        // starts HandsFreeActivation again.
        later(60);
        assertTrue(fail.isFinishing());
        assertEquals(2, app.getHFARetryCount());
        HandsFreeActivation hfa = open(HandsFreeActivation.class, started()); // the server now provisions
        assertNotNull(hfa.findViewById(R.id.ok_button));
    }

    @Test
    public void activationFailTurnedWithThePhoneRetriesOnce() throws Exception {
        settings.setProperty("device.min", UNPROVISIONED_MIN);
        service.setNextOutcome(StandInDMService.STATE_EMPTY, 0);
        activate();
        // recreate() rebuilds the activity as a rotation would, and the countdown still retries
        // only once, so the count is 2, not 3.
        Robolectric.buildActivity(ActivationFail.class, started()).setup().recreate();
        later(60);
        assertEquals(2, app.getHFARetryCount());
    }

    @Test
    public void activationFailManualRetryStartsActivationAndCancelLeavesNotification() throws Exception {
        settings.setProperty("device.min", UNPROVISIONED_MIN);
        failedActivation().findViewById(R.id.act_fail_manual).performClick();
        ActivationFail fail = failedActivation(); // the activation the manual retry started
        fail.findViewById(R.id.act_fail_cancel).performClick();
        settle();
        assertTrue(fail.isFinishing());
        assertEquals(HFA_ACTION, notification(1).getAction());
        assertNull(started());
    }

    @Test
    public void retriesPastMaximumShowRetryDoneDialogAndNotification() throws Exception {
        // With hfa_numretries stored as the string "1" in PHONE_DATA, one manual retry is past the
        // maximum. The next HandsFreeActivation therefore finishes at once, and the retry-done
        // dialog and notification follow.
        app.getSharedPreferences("PHONE_DATA", Context.MODE_PRIVATE).edit()
                .putString("hfa_numretries", "1").commit();
        settings.setProperty("device.min", UNPROVISIONED_MIN);
        settings.setProperty("server.min", "0000009999");
        activate();
        open(ActivationFail.class, started()).findViewById(R.id.act_fail_manual).performClick();
        HandsFreeActivation hfa = open(HandsFreeActivation.class, started());

        assertTrue(hfa.isFinishing());
        Intent done = started();
        assertEquals(TransparentDialogs.DIALOG_HFA_RETRYDONE, dialogId(done));
        open(TransparentDialogs.class, done);
        assertEquals(app.getString(R.string.retry_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(HFA_ACTION, notification(1).getAction());
    }

    @Test
    public void activationScreenAskedForWhileActivationIsNotOnTopIsShown() throws Exception {
        settle();
        // Asking for a screen while activation is not on top starts HandsFreeActivation carrying
        // that screen's dialog id, and it starts no session.
        app.showScreen(Screen.HFA_PRL_SUCCESS);
        Intent intent = started();
        assertEquals(HandsFreeActivation.SCREEN_HFA_PRL_SUCCESSFUL, dialogId(intent));
        HandsFreeActivation hfa = open(HandsFreeActivation.class, intent);
        assertFalse(hfa.isFinishing());
        assertNotNull(hfa.findViewById(R.id.hfa_prl_ok));
        assertFalse(service.calls.toString().contains("startDMSession"));
    }

    @Test
    public void homeScreenPollerLeavesPhoneDataChecksRunningAndStopsWhenCancelled() throws Exception {
        settle();
        assertTrue(app.isOperationBlocked(1)); // no home screen on top: the poller starts
        // The static poller is read by reflection so its status can be watched.
        Field field = DMApp.class.getDeclaredField("mHomeScreenChecker");
        field.setAccessible(true);
        AsyncTask<?, ?, ?> poller = (AsyncTask<?, ?, ?>) field.get(null);
        // A reset check made while the poller runs must still reach hasPrlChanged.
        app.checkNeedReset();
        settle();
        assertTrue(service.calls.contains("hasPrlChanged"));

        app.cancelOneMinPlusHomeScreenCheck();
        // Cancellation ends the background thread later, so this polls up to 100 times at 50 ms,
        // about 5 seconds, before asserting.
        for (int i = 0; i < 100 && poller.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, poller.getStatus());
    }
}
