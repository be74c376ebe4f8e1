/*
 * Checks that broadcasts reach AlarmManager and boot handling through the app's manifest
 * receivers. Most results are judged indirectly, from DMStateMachine log lines, a stored pref and
 * the activity that gets started. The AppRun helpers start the app, drain the looper and search
 * the log.
 */
package com.samsung.sdm;

import static com.samsung.sdm.AppRun.idle;
import static com.samsung.sdm.AppRun.lastStarted;
import static com.samsung.sdm.AppRun.logged;
import static com.samsung.sdm.AppRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.samsung.sdm.statemachine.State;
import com.samsung.sdm.ui.HandsFreeActivation;
import com.samsung.syncservice.StandInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AlarmReceiver and DMBootReceiver, reached by broadcasts to their manifest entries. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void alarmShutdownAndConnectivityBroadcastsAreHandled() {
        DMApp app = AppRun.started();
        // Each row pairs a broadcast action with the state-machine message name expected in the
        // log.
        String[][] sent = { { "com.samsung.ANDROID_SESSION_ALARM", "INTERRUPT_ALARM_EXPIRED" },
                { "com.samsung.ANDROID_DMSESSION_RETRY_ALARM", "INTERRUPT_RETRY_TIMER_EXPIRED" },
                { "android.sdm.intent.ALARM_NOTIFICATION_START", "INTERRUPT_SYSTEM_ALARM_START" },
                { "android.sdm.intent.ALARM_NOTIFICATION_END", "INTERRUPT_SYSTEM_ALARM_END" },
                { "android.intent.action.ACTION_SHUTDOWN", "INTERRUPT_DEVICE_SHUTDOWN" } };
        for (int i = 0; i < sent.length; i++) {
            // The pending alarm is set back to 5 before every broadcast, so each row shows only
            // its own effect. Rows 0 and 1 (the session alarms) expect -1 afterwards; the other
            // rows expect 5 to be left unchanged.
            app.getPrefsManager().setPrefs(Constants.Alarm.interrupt_alarm, 5L);
            app.sendBroadcast(new Intent(sent[i][0]));
            idle();
            // The trailing space stops one message name from matching a longer name that starts
            // with it.
            assertTrue(sent[i][1], logged("DMStateMachine", "handleMessage() msg: " + sent[i][1] + " "));
            // the two session alarms also clear the pending alarm
            assertEquals(i < 2 ? -1L : 5L, app.getPrefsManager().getPrefs(Constants.Alarm.interrupt_alarm, 0L));
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity broadcast carries the current active network, and the app has to stay
        // IDLE after it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
        idle();
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void sessionAlarmBeforeTheServiceIsBoundIsSetAgain() {
        // The session alarm arrives before start-up has bound the service. Passing means the alarm
        // was scheduled again in AlarmManager rather than being dropped.
        AppRun.deliverAtStart(new Intent("com.samsung.ANDROID_SESSION_ALARM"));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void bootCompletedStartsTheActivationCheck() {
        // The service reports a device MIN before boot, and with it the boot broadcast must start
        // HandsFreeActivation with the HFA action.
        StandInHost.service.settings.setProperty("device.min", "0000001234");
        AppRun.deliverAtStart(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        Intent hfa = lastStarted();
        assertEquals(HandsFreeActivation.class.getName(), hfa.getComponent().getClassName());
        assertEquals("com.sprint.samsung.OMADMExtension.HFA", hfa.getAction());
    }
}
