/*
 * Tests network-initiated sessions. Each test builds a notification message with san(), delivers
 * it as a WAP push to the manifest receivers, and runs by hand the SanService they started. It
 * then checks the session calls StandInHost.service recorded, the DialogID of the screens shown,
 * and SANStorage's pending queue. AsyncTasks run inline through overrideExecutor and settle() only
 * idles the main looper, so timing is steered with idleFor on the looper clock.
 */
package com.samsung.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.samsung.app.util.SANStorage;
import com.samsung.sdm.statemachine.State;
import com.samsung.sdm.ui.SprintUpdateSetting;
import com.samsung.sdm.ui.TransparentDialogs;
import com.samsung.syncmlcore.cmn.tslDataStructures.Tsl_san_msg_st;
import com.samsung.syncservice.StandInDMService;
import com.samsung.syncservice.StandInHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Network-initiated sessions from a WAP push (SAN), against the stand-in DM service. */
@RunWith(RobolectricTestRunner.class)
public class NiSessionTest {
    private DMApp app;
    private StandInDMService service;

    @Before
    public void start() {
        app = (DMApp) RuntimeEnvironment.getApplication();
        // AsyncTask work runs at once on the calling thread, so draining the looper is enough to
        // finish it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        settle();
        // Drops the services started during app startup, so runSanService sees only the ones the
        // pushes start.
        shadowOf(app).clearStartedServices();
        service = StandInHost.service;
    }

    /**
     * OMA DM notification package #0: 16-byte digest (zeros), bytes 16-17 version (10 bits),
     * ui-mode (2), initiator (1, server = 0), bytes 21-22 session id, byte 23 server-id length, server id.
     */
    static byte[] san(int version, int uiMode, int sessionId) {
        // "StandInServer" is 13 bytes, so the message is 37 bytes long.
        byte[] id = "StandInServer".getBytes();
        byte[] m = new byte[24 + id.length];
        // For version 12 and uiMode 2: m[16] = 12 >> 2 = 3, and m[17] = (768 | 32) cast to byte =
        // 0x20. That puts the version's low two bits at the top of byte 17, the ui-mode next, and
        // leaves the initiator bit 0.
        m[16] = (byte) (version >> 2);
        m[17] = (byte) ((version << 6) | (uiMode << 4));
        // Session id 0x1234 gives m[21] = 0x12 and m[22] = 0x34, and the session is then started
        // with 4660.
        m[21] = (byte) (sessionId >> 8);
        m[22] = (byte) sessionId;
        m[23] = (byte) id.length;
        System.arraycopy(id, 0, m, 24, id.length);
        return m;
    }

    /** The push as the platform delivers it: to each receiver that the manifest declares for it. */
    private void push(byte[] san) throws Exception {
        Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
                .setType("application/vnd.syncml.notification").putExtra("data", san);
        // Each receiver is built reflectively and called synchronously, so its class needs a
        // declared no-argument constructor.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(push, 0)) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor()
                    .newInstance()).onReceive(app, push);
        }
        settle();
    }

    /** Runs the started SanService as the host runs a started service, until none is started; returns how often. */
    private int runSanService() throws Exception {
        int runs = 0;
        // The outer loop repeats because a session that ends can start SanService again; two
        // queued pushes give three runs.
        while (shadowOf(app).peekNextStartedService() != null) {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
                // runs doubles as the start id. Joining the service's worker thread lets the
                // session finish before the looper is drained.
                Robolectric.buildService(SanService.class, i).create().startCommand(0, ++runs).get().thread.join();
            }
            settle();
        }
        return runs;
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screens started since the last call, oldest first. */
    private List<Intent> screens() {
        List<Intent> started = new ArrayList<Intent>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
            started.add(0, i); // the shadow hands them back newest first
        }
        return started;
    }

    private static int dialog(Intent screen) {
        return screen.getIntExtra("DialogID", -1);
    }

    @Test
    public void s8_informativePushRunsNiSessionWithItsSessionIdAndShowsTheResult() throws Exception {
        service.settings.setProperty("server.min", "3125550199");
        // Mode 2 with session id 0x1234, so the session starts with 4660.
        push(san(12, 2, 0x1234));
        assertEquals(1, runSanService());

        assertTrue(service.calls.contains("startDMSession 1200 server 4660"));
        assertEquals("3125550199", service.settings.getProperty("device.min"));
        List<Intent> shown = screens();
        // The first screen shows 3001 and the last shows 3002, whose dialog carries dc_updated.
        assertEquals(3001, dialog(shown.get(0)));
        Intent result = shown.get(shown.size() - 1);
        assertEquals(3002, dialog(result));
        Robolectric.buildActivity(TransparentDialogs.class, result).setup();
        assertEquals(app.getString(R.string.dc_updated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(SANStorage.isSANPending(app));
        assertEquals(State.IDLE, app.getAppState());
    }

    @Test
    public void uiModeBackgroundRunsWithoutVisibleDialogInteractiveAndUnspecifiedAreDropped() throws Exception {
        Robolectric.buildActivity(SprintUpdateSetting.class).setup();
        // Discards the screens started so far, so the later checks see only those the push brings.
        screens();
        push(san(12, 1, 1));
        runSanService();
        assertTrue(service.calls.contains("startDMSession 1200 server 1"));
        for (Intent screen : screens()) {
            assertTrue(dialog(screen) > 9000); // the NI background dialogs are kept hidden
        }

        // Mode 3 shows the toast and starts no session; a version 11 push in mode 0 starts none
        // either.
        push(san(12, 3, 2));
        runSanService();
        assertEquals("NIFUMO is not yet implemented", ShadowToast.getTextOfLatestToast());
        push(san(11, 0, 3));
        runSanService();
        assertFalse(service.calls.contains("startDMSession 1200 server 2"));
        assertFalse(service.calls.contains("startDMSession 1200 server 3"));
        assertFalse(SANStorage.isSANPending(app));
    }

    @Test
    public void badDuplicateAndRoamingPushesAreNotQueued() throws Exception {
        // Version 10, session id 0, a second push with id 5 and a push while roaming with data
        // connected are each kept out of the queue, so only the first id 5 push is stored.
        push(san(10, 2, 1));
        push(san(12, 2, 0));
        push(san(12, 2, 5));
        push(san(11, 1, 5));
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        ServiceState roaming = new ServiceState();
        roaming.setRoaming(true);
        // The roaming state and a data connection are sent straight to the app's registered
        // telephony listener.
        shadowOf(tm).getListener().onServiceStateChanged(roaming);
        shadowOf(tm).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, 0);
        push(san(12, 2, 6));

        // After one remove nothing is pending, which proves a single message was queued.
        assertEquals(5, ((Tsl_san_msg_st) SANStorage.next_msg(app, SANStorage.sanMsgType)).session_id);
        SANStorage.remove_msg(app, SANStorage.sanMsgType);
        assertFalse(SANStorage.isSANPending(app));
    }

    @Test
    public void s9_connectionErrorKeepsSanAndRetriesAfter60sFiveTimesThenDropsIt() throws Exception {
        push(san(12, 2, 7));
        // Six attempts: each failure shows 3003, the first five keep the SAN pending, and the
        // sixth drops it.
        for (int attempt = 1; attempt <= 6; attempt++) {
            service.setNextOutcome(StandInDMService.STATE_ERROR, StandInDMService.ERR_CONNECTION);
            assertEquals(1, runSanService());
            List<Intent> shown = screens();
            assertEquals(3003, dialog(shown.get(shown.size() - 1)));
            assertEquals(attempt <= 5, SANStorage.isSANPending(app));
            // No restart within 59 seconds; the sixtieth second starts SanService for the next
            // attempt.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
            assertNull(shadowOf(app).peekNextStartedService());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Six session starts in all, and nothing is left to run once the SAN is dropped.
        assertEquals(6, Collections.frequency(service.calls, "startDMSession 1200 server 7"));
        assertEquals(0, runSanService());
    }

    @Test
    public void waitingSanStartsWhenTheCallEnds() throws Exception {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // While off-hook, the SAN stays pending without a session; returning to idle starts it.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        push(san(12, 2, 8));
        runSanService();
        assertFalse(service.calls.contains("startDMSession 1200 server 8"));
        assertTrue(SANStorage.isSANPending(app));

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        settle();
        assertEquals(1, runSanService());
        assertTrue(service.calls.contains("startDMSession 1200 server 8"));
    }

    @Test
    public void secondQueuedSanIsHandledAfterTheFirst() throws Exception {
        service.settings.setProperty("server.min", "3125550199");
        push(san(12, 1, 9));
        push(san(12, 1, 10));
        assertEquals(3, runSanService()); // one for each push, then one when the first session ends
        assertTrue(service.calls.contains("startDMSession 1200 server 9"));
        assertTrue(service.calls.contains("startDMSession 1200 server 10"));
        assertFalse(SANStorage.isSANPending(app));
    }
}
