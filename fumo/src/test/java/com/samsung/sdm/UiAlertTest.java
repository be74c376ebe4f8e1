/*
 * Robolectric tests of a server UI alert during a device-initiated session. alert() has
 * StandInHost.service put alert 1101 with its text into the next session, starts that session with
 * the launcher on top, and opens the UIAlertSDM the app started. sessionEnded checks the recorded
 * response code, the session shutdown and the return to IDLE. OK and a minute without an answer
 * both respond 200, while reject and back respond 304. A call or roaming interrupts the alert or
 * its session, which comes back a minute after the interruption ends.
 */
package com.samsung.sdm;

import static com.samsung.sdm.Phone.app;
import static com.samsung.sdm.Phone.dialogShows;
import static com.samsung.sdm.Phone.idle;
import static com.samsung.sdm.Phone.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.samsung.sdm.logic.states.State;
import com.samsung.sdm.ui.UIAlertSDM;
import com.samsung.syncservice.StandInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** A server UI alert in a DM session, its answers, and an alert that a call interrupts. */
@RunWith(RobolectricTestRunner.class)
public class UiAlertTest {

    /** The service asks for a session in which the server sends an alert; the app shows it. */
    private ActivityController<UIAlertSDM> alert() throws Exception {
        idle();
        Phone.showsHome();
        StandInHost.service.alertInNextSession(1101, "Install the new software?", 0);
        StandInHost.service.startClientSession();
        idle();
        ActivityController<UIAlertSDM> alert = Phone.open(UIAlertSDM.class);
        assertEquals("Install the new software?",
                ((TextView) alert.get().findViewById(R.id.ui_alert_sdm_text_02)).getText().toString());
        return alert;
    }

    private void sessionEnded(String answer) {
        idle();
        // Responses are matched as exact strings in the recorded calls, for example
        // "sendUIAlertResp 200".
        assertTrue(StandInHost.service.calls.contains("sendUIAlertResp " + answer));
        assertTrue(StandInHost.service.calls.contains("shutdownDMSession"));
        assertEquals(State.IDLE, app().getAppState());
    }

    @Test
    public void okAnswersAcceptAndTheResultIsShown() throws Exception {
        alert().get().findViewById(R.id.ok_btn).performClick();
        sessionEnded("200");
        assertTrue(dialogShows(app().getString(R.string.successful)));
    }

    @Test
    public void rejectAnswersRejectAndShowsRejected() throws Exception {
        alert().get().findViewById(R.id.reject_btn).performClick();
        sessionEnded("304");
        assertTrue(dialogShows(app().getString(R.string.rejected)));
        // Reject shows only the rejected dialog, never the successful one.
        assertFalse(dialogShows(app().getString(R.string.successful)));
    }

    @Test
    public void unansweredForAMinuteAccepts() throws Exception {
        alert();
        // After 59 s with no answer nothing has been sent; the 60th second sends 200.
        idleFor(59);
        assertFalse(StandInHost.service.calls.toString().contains("sendUIAlertResp"));
        idleFor(1);
        sessionEnded("200");
    }

    @Test
    public void backRejectsAndClosesTheAlert() throws Exception {
        ActivityController<UIAlertSDM> alert = alert();
        alert.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sessionEnded("304");
        assertTrue(alert.get().isFinishing());
        // Back answers 304 and finishes the alert, but unlike the reject button it shows no
        // rejected dialog.
        assertFalse(dialogShows(app().getString(R.string.rejected)));
    }

    @Test
    public void alertInterruptedByACallComesBackWithTheTimeItHadLeft() throws Exception {
        ActivityController<UIAlertSDM> alert = alert();
        // 20 s of the alert's minute pass before the call goes off-hook.
        idleFor(20);
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        // close destroys the alert only if the call made it finish.
        Phone.close(alert);
        Phone.showsHome();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleFor(61);

        UIAlertSDM again = Phone.open(UIAlertSDM.class).get();
        // The reopened alert carries max_dt 39. Nothing is sent after 38 s, and 200 is sent after
        // 2 s more, so the timer runs from what was left rather than from 60.
        assertEquals(39, again.getIntent().getIntExtra("max_dt", 0));
        idleFor(38);
        assertFalse(StandInHost.service.calls.toString().contains("sendUIAlertResp"));
        idleFor(2);
        sessionEnded("200");
    }

    /** The phone roams (its data drops and comes back) while an alert waits; the session runs again after it. */
    @Test
    public void aSessionLeftForRoamingWhileAnAlertWaitsRunsAgainAfterIt() throws Exception {
        ActivityController<UIAlertSDM> alert = alert();
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        ServiceState roaming = new ServiceState();
        roaming.setState(ServiceState.STATE_IN_SERVICE);
        roaming.setRoaming(true);
        // Roaming while in service, followed by a toggle broadcast, puts the app in
        // SESSION_INTERRUPT while the alert waits.
        shadowOf(phone).setServiceState(roaming);
        app().sendBroadcast(new Intent("TOGGLE_CONNECTION"));
        idle();
        assertEquals(State.SESSION_INTERRUPT, app().getAppState());
        Phone.close(alert);
        Phone.showsHome();

        ServiceState home = new ServiceState();
        home.setState(ServiceState.STATE_IN_SERVICE);
        // Back on the home network, another toggle is sent; 61 s later a second device-request
        // session is recorded.
        shadowOf(phone).setServiceState(home);
        app().sendBroadcast(new Intent("TOGGLE_CONNECTION"));
        idleFor(61);
        assertEquals(2, Collections.frequency(StandInHost.service.calls,
                "startDMSession 1201 org.openmobilealliance.dm.firmwareupdate.devicerequest"));
    }
}
