/*
 * Drives system events (call state, service state, roaming, airplane mode, emergency calls, Wi-Fi
 * broadcasts) into the app and checks how sessions react. Each test starts from AppRun.started(),
 * opens a session where needed, changes a Robolectric shadow or sends a broadcast, then drains the
 * looper and checks the state, the dialog number and the calls made on StandInHost.service. The
 * last test covers the 3-minute timeout on a session that never ends by itself.
 */
package com.samsung.sdm;

import static com.samsung.sdm.AppRun.idle;
import static com.samsung.sdm.AppRun.lastDialog;
import static com.samsung.sdm.AppRun.lastStarted;
import static com.samsung.sdm.AppRun.logged;
import static com.samsung.sdm.AppRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.samsung.sdm.statemachine.MessageData;
import com.samsung.sdm.statemachine.State;
import com.samsung.sdm.statemachine.StateMessage;
import com.samsung.sdm.ui.TransparentDialogs;
import com.samsung.syncservice.StandInDMService;
import com.samsung.syncservice.StandInHost;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** System events through SystemEventObserver, and the 3-minute watchdog. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    private DMApp app;
    private TelephonyManager tm;
    /**
     * The service's own list of call names, so calls made at any point in a test show up here.
     */
    private List<String> calls;

    @Before
    public void start() {
        app = AppRun.started();
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        calls = StandInHost.service.calls;
    }

    /**
     * The STATE_SILENT outcome keeps the next session running with no end of its own. It stays in
     * SESSION_PROGRESS until an event or the watchdog stops it, and the assertion makes sure the
     * start really happened.
     */
    private void startSilentSession(StateMessage start) {
        StandInHost.service.setNextOutcome(StandInDMService.STATE_SILENT, 0);
        app.sendMessage(start);
        idle();
        assertEquals(State.SESSION_PROGRESS, app.getAppState());
    }

    @Test
    public void voiceCallStopsTheSessionAndItsEndFindsIdle() {
        startSilentSession(StateMessage.CI_PRL_START);
        // Going off-hook during a session must stop it, pass through SESSION_INTERRUPT, show
        // dialog 10 and land in IDLE. The later return to CALL_STATE_IDLE must then find nothing
        // left to resume.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertTrue(calls.contains("stopDMSession"));
        assertTrue(logged("DMStateMachine", "from SESSION_PROGRESS to SESSION_INTERRUPT"));
        assertEquals(10, lastDialog());
        assertEquals(State.IDLE, app.getAppState());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void ringingInterruptsASessionWhileDataLossAndRoamingDoNot() {
        startSilentSession(StateMessage.CI_DC_START);
        ServiceState roaming = new ServiceState();
        roaming.setRoaming(true);
        shadowOf(tm).setServiceState(roaming);
        // The registered PhoneStateListener is called directly, with the roaming service state
        // already set. The observer records both roaming and the lost data connection, but the
        // session keeps running.
        shadowOf(tm).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED,
                TelephonyManager.NETWORK_TYPE_EVDO_A);
        idle();
        assertTrue(app.getSystemEventObserver().isRoaming());
        assertFalse(app.getSystemEventObserver().isDataConnected());
        assertEquals(State.SESSION_PROGRESS, app.getAppState());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertTrue(calls.contains("stopDMSession"));
        assertEquals(State.IDLE, app.getAppState());
    }

    /**
     * Each block gives its own dialog: 202 for a voice call, 201 for airplane mode and 1003 for no
     * active network. No block ever calls startDMSession, and each condition is undone before the
     * next one is set.
     */
    @Test
    public void blockedStartsShowTheirReason() {
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertBlocked(202);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertBlocked(201);
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports having no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertBlocked(1003);
        assertFalse(calls.toString().contains("startDMSession"));
    }

    private void assertBlocked(int dialog) {
        app.sendMessage(StateMessage.CI_DC_START);
        idle();
        assertEquals(dialog, lastDialog());
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void emergencyCallBlocksStartsUntilSixMinutesAfterItEnds() {
        // An outgoing call to an emergency number, followed by off-hook and idle, marks the end of
        // an emergency call. Starts stay blocked for six minutes of fake time after that end.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "911"));
        idle();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Clearing the activities started so far makes the null check below refer only to the
        // blocked start, which must not open a dialog either.
        shadowOf(app).clearNextStartedActivities();
        app.sendMessage(StateMessage.CI_DC_START);
        idle();
        assertNull(lastStarted());
        assertFalse(calls.toString().contains("startDMSession"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        app.sendMessage(StateMessage.CI_DC_START);
        idle();
        assertTrue(calls.toString().contains("startDMSession"));
    }

    @Test
    public void inServiceEventEndsTheRadioResetWait() {
        // A server PRL is set so the PRL session finds an update. It resets the radio and waits in
        // APPLYING until the phone reports being in service, then shows dialog 2002 and returns to
        // IDLE.
        StandInHost.service.settings.setProperty("server.prl", "20002");
        app.sendMessage(StateMessage.CI_PRL_START);
        settle();
        assertTrue(calls.contains("radioReset"));
        assertEquals(State.APPLYING, app.getAppState());
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(tm).setServiceState(inService);
        idle();
        assertEquals(2002, lastDialog());
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void wifiModeBroadcastSwitchesWifi() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Sent from the app's own context, a state of false turns Wi-Fi off.
        app.sendBroadcast(new Intent("wtl.intent.action.WIFI_MODE").putExtra("state", false));
        idle();
        assertFalse(wifi.isWifiEnabled());

        // An app without the right to write secure settings reaches neither the request nor the toggles.
        boolean connected = app.getSystemEventObserver().isDataConnected();
        // The package is installed first so that createPackageContext can build a context for it.
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        shadowOf(app.getPackageManager()).installPackage(mail);
        Context other = app.createPackageContext(mail.packageName, 0);
        other.sendBroadcast(new Intent("wtl.intent.action.WIFI_MODE").putExtra("state", true));
        other.sendBroadcast(new Intent("TOGGLE_CONNECTION"));
        idle();
        assertFalse(wifi.isWifiEnabled());
        // The connection flag read before the broadcasts must be unchanged, which shows
        // TOGGLE_CONNECTION did nothing.
        assertEquals(connected, app.getSystemEventObserver().isDataConnected());
    }

    @Test
    public void emergencyModeEndResumesAnInterruptedActivationOnce() {
        MessageData activation = new MessageData(StateMessage.HFA_DC_START);
        // This arg skips the home-screen check, so the activation goes straight into a session.
        activation.arg1 = MessageData.ARG_HFA_NO_HOME_SCREEN_CHECK;
        StandInHost.service.setNextOutcome(StandInDMService.STATE_SILENT, 0);
        app.sendMessage(activation);
        idle();
        assertEquals(State.SESSION_PROGRESS, app.getAppState());
        app.sendMessage(StateMessage.INTERRUPT_EMERGENCY_MODE_START);
        idle();
        assertEquals(State.SESSION_INTERRUPT, app.getAppState());

        app.sendMessage(StateMessage.INTERRUPT_EMERGENCY_MODE_END);
        idle();
        // Counting the log lines shows the interrupted activation moved back to SESSION_PROGRESS
        // exactly once when emergency mode ended.
        assertEquals(1, ShadowLog.getLogsForTag("DMStateMachine").stream()
                .filter(line -> line.msg.contains("from SESSION_INTERRUPT to SESSION_PROGRESS")).count());
    }

    @Test
    public void silentEngineEndsWithTheConnectionErrorAfterThreeMinutes() {
        startSilentSession(StateMessage.CI_DC_START);
        // At 179 seconds the session is still running. Two more seconds brings the total to 181,
        // past the 180-second limit, so the next check finds IDLE after shutdownDMSession.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertEquals(State.SESSION_PROGRESS, app.getAppState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(State.IDLE, app.getAppState());
        assertTrue(calls.contains("shutdownDMSession"));
        // The dialogs activity is opened from the last intent started, so that the timeout's error
        // dialog can be read.
        Robolectric.buildActivity(TransparentDialogs.class, lastStarted()).setup();
        assertEquals("Device settings update failed. (Code: 6) Connection error",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
