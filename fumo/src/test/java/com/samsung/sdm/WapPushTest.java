/*
 * Drives a server alert from the WAP push broadcast to the end of the DM session it opens, under
 * Robolectric. push() builds a SAN with san(), hands it to SyncmlWapReceiver, checks that the
 * started-service intent resolves to SanService, runs that service, then polls until the SAN queue
 * in SANStorage is empty. Each test then checks what StandInHost.service recorded, or which screen
 * and app state followed. The offer tests set server firmware properties before push() to steer
 * the session.
 */
package com.samsung.sdm;

import static com.samsung.sdm.Phone.app;
import static com.samsung.sdm.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.app.util.SANStorage;
import com.samsung.sdm.logic.SanService;
import com.samsung.sdm.logic.SyncmlWapReceiver;
import com.samsung.sdm.logic.states.State;
import com.samsung.sdm.ui.DownloadAvailable;
import com.samsung.sdm.ui.DownloadAvailableLow;
import com.samsung.syncservice.StandInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** A WAP push carrying a server alert (SAN) starts a network-initiated DM session. */
@RunWith(RobolectricTestRunner.class)
public class WapPushTest {

    /** A SAN: 16 bytes of digest, version 1.2, session id 0x0102, then the server id. */
    private static byte[] san(String serverId) {
        // US-ASCII gives one byte per character, so the length byte at index 23 equals the
        // character count; for "StandInServer" that is 13, and the array is 24 + 13 = 37 bytes.
        byte[] id = serverId.getBytes(StandardCharsets.US_ASCII);
        byte[] san = new byte[24 + id.length];
        san[16] = 0x03;
        // Bytes 21 and 22 hold the session id high byte first, 0x01 then 0x02, which is the 258
        // the first test expects in the startDMSession call.
        san[21] = 0x01;
        san[22] = 0x02;
        san[23] = (byte) id.length;
        System.arraycopy(id, 0, san, 24, id.length);
        return san;
    }

    /** The server pushes a SAN; the push runs through the receiver and SanService into a session. */
    private static void push() throws Exception {
        idle();
        Phone.showsHome();
        // Cleared so that getNextStartedService below returns the start caused by this push, not
        // one left from app setup or an earlier step.
        shadowOf(app()).clearStartedServices();
        // The host registers manifest receivers by their actions alone, so a push, which has a
        // MIME type, matches none of them: it is handed to the manifest's receiver as the phone would.
        new SyncmlWapReceiver().onReceive(app(), new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
                .setType("application/vnd.syncml.notification").putExtra("data", san("StandInServer")));

        Intent start = shadowOf(app()).getNextStartedService();
        // Resolving through the package manager checks that the receiver's action-plus-package
        // intent really reaches SanService as the manifest declares it.
        assertEquals(SanService.class.getName(),
                app().getPackageManager().resolveService(start, 0).serviceInfo.name);
        // startCommand reaches onStart, which spawns the worker thread only while the static
        // started flag is clear.
        Robolectric.buildService(SanService.class, start).create().startCommand(0, 1);
        // SanService hands the SAN to the app from a thread of its own.
        for (int waited = 0; !SANStorage.isEmpty(app(), SANStorage.sanMsgType) && waited < 5000; waited += 10) {
            Thread.sleep(10);
            // idle() runs whatever the thread and the session posted to the main looper; the loop
            // gives up after 5000 ms (500 rounds of 10 ms), and the asserts then report what did
            // not happen.
            idle();
        }
    }

    @Test
    public void sanStartsANetworkInitiatedSession() throws Exception {
        push();

        assertTrue(StandInHost.service.calls.contains("startDMSession 1200 server 258"));
        assertTrue(StandInHost.service.calls.contains("shutdownDMSession"));
        assertTrue(SANStorage.isEmpty(app(), SANStorage.sanMsgType));
        assertEquals(State.IDLE, app().getAppState());
    }

    /** The server offers its firmware in the session; its severity (2 high, 3 low) chooses the prompt. */
    @Test
    public void sanOfferOfHighSeverityOpensTheDownloadPrompt() throws Exception {
        StandInHost.service.settings.setProperty("server.firmware.version", "2.0");
        push();
        Phone.open(DownloadAvailable.class);
        assertEquals(State.DOWNLOAD_AVAILABLE, app().getAppState());
    }

    @Test
    public void sanOfferOfLowSeverityOpensTheLowPrompt() throws Exception {
        StandInHost.service.settings.setProperty("server.firmware.version", "2.0");
        StandInHost.service.settings.setProperty("server.firmware.severity", "3");
        push();
        Phone.open(DownloadAvailableLow.class);
    }
}
