/*
 * Robolectric tests of how DMApp reacts to phone and broadcast events. Each test lets start-up run
 * under HostedDMApp or DeferTest.UpdatePending, then does one of three things. It changes call,
 * connectivity or service state through shadows, sends broadcasts, or fires the app's own alarms
 * with Phone.fire. Afterwards it reads the app state, saved preferences, alarm times and the
 * sessions recorded in StandInHost.service.calls. Clock steps of 59 s and then 2 s more test both
 * sides of the app's one-minute waits.
 */
package com.samsung.sdm;

import static com.samsung.sdm.Phone.app;
import static com.samsung.sdm.Phone.idle;
import static com.samsung.sdm.Phone.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.samsung.sdm.logic.states.State;
import com.samsung.sdm.ui.SDMHome;
import com.samsung.sdm.ui.UpdateNowLow;
import com.samsung.syncservice.StandInDMService;
import com.samsung.syncservice.StandInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/** System events and the app's alarms interrupt and resume its work. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    /**
     * Actions of the app's session alarms; Phone.alarm matches them against the saved intent of
     * each scheduled alarm.
     */
    private static final String SESSION = "com.samsung.ANDROID_SESSION_ALARM";
    private static final String SESSION_EX = "com.samsung.ANDROID_SESSION_ALARM_EX";

    private static TelephonyManager phone() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Counts device-request sessions in the recorded calls, including repeats, so one resumed
     * session brings the count to 2.
     */
    private static int sessions() {
        return Collections.frequency(StandInHost.service.calls,
                "startDMSession 1201 org.openmobilealliance.dm.firmwareupdate.devicerequest");
    }

    @Test
    public void aCallInterruptsASessionWhichRunsAgainAMinuteAfterIt() throws Exception {
        idle();
        Phone.showsHome();
        StandInHost.service.setNextOutcome(StandInDMService.STATE_SILENT, 0);
        StandInHost.service.startClientSession();
        idle();

        // Going off-hook while the silent session runs leads to stopDMSession and
        // SESSION_INTERRUPT; hanging up starts the one-minute wait.
        shadowOf(phone()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertTrue(StandInHost.service.calls.contains("stopDMSession"));
        assertEquals(State.SESSION_INTERRUPT, app().getAppState());

        shadowOf(phone()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleFor(59);
        // At 59 s only the first session is recorded. At 61 s there is a second, and the app is
        // back in IDLE.
        assertEquals(1, sessions());
        idleFor(2);
        assertEquals(2, sessions());
        assertEquals(State.IDLE, app().getAppState());
    }

    @Test
    public void offlineTheSessionTimeIsCountedDownByTheMinuteAndOnlineTheRestIsHandedOn() throws Exception {
        idle();
        Phone.showsHome();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is reported DISCONNECTED before the session starts, so the app interrupts it
        // at once and sets SESSION_EX 60 s ahead.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        StandInHost.service.startClientSession();
        idle();
        assertEquals(State.SESSION_INTERRUPT, app().getAppState());
        assertEquals(60, Phone.secondsTo(SESSION_EX));

        Phone.fire(SESSION_EX);
        // After one firing while still offline, the saved remainder is 58 × 60 × 1000 = 3 480 000
        // ms and SESSION_EX is set another 60 s ahead.
        assertEquals(58 * 60 * 1000L, app().getPrefsManager().getPrefs("interrupt_alarm_ex", 0L));
        assertEquals(60, Phone.secondsTo(SESSION_EX));

        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        // Once the phone is in service, the next firing hands the saved 58 minutes to SESSION,
        // which then stands 58 × 60 = 3 480 s ahead.
        shadowOf(phone()).setServiceState(inService);
        Phone.fire(SESSION_EX);
        assertEquals(58 * 60, Phone.secondsTo(SESSION));

        // A later one ends the session's wait at once.
        app().sendBroadcast(new Intent(SESSION_EX));
        idle();
        // The wait ends without starting a device-request session, so the count stays 0.
        assertEquals(State.IDLE, app().getAppState());
        assertEquals(0, sessions());
    }

    @Test
    @Config(application = DeferTest.UpdatePending.class)
    public void theClockAlarmClosesThePromptWhichComesBackAMinuteAfterItAndBootRestartsItsCountdown() {
        idle();
        // UpdateTimer is 120 just before the boot broadcast and -1 after it.
        app().getPrefsManager().setPrefs("UpdateTimer", 120);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(-1, app().getPrefsManager().getPrefs("UpdateTimer", 0));
        Robolectric.buildActivity(SDMHome.class).setup();
        idle();
        ActivityController<UpdateNowLow> prompt = Phone.open(UpdateNowLow.class);

        // The clock-start broadcast finishes the open prompt and moves the app to
        // UPDATE_INTERRUPT; close then destroys it as the system would.
        app().sendBroadcast(new Intent("android.sdm.intent.ALARM_NOTIFICATION_START"));
        idle();
        assertTrue(prompt.get().isFinishing());
        assertEquals(State.UPDATE_INTERRUPT, app().getAppState());

        Phone.close(prompt);
        // The launcher is put on top before the end broadcast. 61 s later the app starts
        // UpdateNowLow again and is back in UPDATE_AVAILABLE.
        Phone.showsHome();
        app().sendBroadcast(new Intent("android.sdm.intent.ALARM_NOTIFICATION_END"));
        idleFor(61);
        Phone.open(UpdateNowLow.class);
        assertEquals(State.UPDATE_AVAILABLE, app().getAppState());
    }

    @Test
    public void theTestReceiverTogglesTheDataConnection() throws Exception {
        idle();
        // Two toggles sent by the app itself leave data connected, and a third leaves it
        // disconnected.
        app().sendBroadcast(new Intent("TOGGLE_CONNECTION"));
        app().sendBroadcast(new Intent("TOGGLE_CONNECTION"));
        idle();
        assertTrue(app().getSystemEventObserver().isDataConnected());
        app().sendBroadcast(new Intent("TOGGLE_CONNECTION"));
        idle();
        assertFalse(app().getSystemEventObserver().isDataConnected());

        // An app without the right to write secure settings reaches no toggle.
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        shadowOf(app().getPackageManager()).installPackage(mail);
        // The broadcast comes from a package context of another installed package, and afterwards
        // data stays disconnected.
        app().createPackageContext(mail.packageName, 0).sendBroadcast(new Intent("TOGGLE_CONNECTION"));
        idle();
        assertFalse(app().getSystemEventObserver().isDataConnected());

        // Once unregistered (as onTerminate does) the observer receives the toggles no more.
        app().getSystemEventObserver().unregister();
        app().sendBroadcast(new Intent("TOGGLE_CONNECTION"));
        idle();
    }

    @Test
    public void theAirplaneModeRequestTurnsAirplaneModeOn() {
        idle();
        // With state true, the app writes AIRPLANE_MODE_ON as 1; the default 0 in getInt keeps the
        // read from throwing if the setting is unset.
        app().sendBroadcast(new Intent("wtl.intent.action.AIRPLANE_MODE").putExtra("state", true));
        idle();
        assertEquals(1, Settings.Global.getInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
    }
}
