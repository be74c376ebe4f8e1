/*
 * Checks that each debug action reaches DebugService and has its effect: a state dump to the log,
 * a screen start, a message forwarded to StandInHost.service, and a reset of selected preferences.
 */
package com.samsung.sdm;

import static com.samsung.sdm.AppRun.idle;
import static com.samsung.sdm.AppRun.lastDialog;
import static com.samsung.sdm.AppRun.lastStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.samsung.sdm.ui.RebootDialog;
import com.samsung.syncservice.StandInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** DebugService, started with each of its actions as the host runs a started service. */
@RunWith(RobolectricTestRunner.class)
public class DebugServiceTest {

    private static void start(DMApp app, Intent intent) {
        intent.setPackage(app.getPackageName());
        // buildService below does not resolve intents, so this assertion is what proves the
        // manifest routes the action to DebugService.
        assertEquals(DebugService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // Flags 0 and start id 1; the idle that follows runs whatever the service posted to the
        // main looper.
        Robolectric.buildService(DebugService.class, intent).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void eachActionDoesWhatItsNameSays() {
        DMApp app = AppRun.started();
        start(app, new Intent("com.samsung.DM.debug.DumpState"));
        assertFalse(ShadowLog.getLogsForTag("DMDebug").isEmpty());

        start(app, new Intent("com.samsung.DM.debug.ShowScreen").putExtra(DebugService.EXTRA_SCREEN, "REBOOT"));
        assertEquals(RebootDialog.class.getName(), lastStarted().getComponent().getClassName());

        start(app, new Intent("com.samsung.DM.debug.SendMessage").putExtra(DebugService.EXTRA_MESSAGE, "CI_PRL_START"));
        // The recorded calls are searched as one string, so any call whose text contains the name
        // matches.
        assertTrue(StandInHost.service.calls.toString().contains("prlupdate.userrequest"));
        assertEquals(2004, lastDialog());

        // Both preferences are set first, so the MasterReset step shows which one it clears:
        // factory_reset_cidc_done goes back to false while NumberofUpdates keeps 3.
        app.getPrefsManager().setPrefs("factory_reset_cidc_done", true);
        app.getPrefsManager().setPrefs("NumberofUpdates", 3);
        start(app, new Intent("com.samsung.DM.debug.MasterReset"));
        assertFalse(app.getPrefsManager().getPrefs("factory_reset_cidc_done", false));
        assertEquals(3, app.getPrefsManager().getPrefs("NumberofUpdates", 0));
    }
}
