/*
 * A test application that runs DMApp's start-up under controlled conditions. Its onCreate first
 * puts the static fields of DMApp, the UI classes, the state machine, every state class and
 * SanService back to null, false or 0. It then binds StandInHost, sets the shadowed network type
 * and the APP_DATA preference, and only then calls DMApp.onCreate, so start-up sees all of these.
 * Subclasses in the tests commit more APP_DATA entries before calling this onCreate, which gives
 * the order: their preferences, then the reset, then the parent's start.
 */
package com.samsung.sdm;

import static com.samsung.syncservice.StandInHost.setStatic;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.sdm.logic.DMApp;
import com.samsung.sdm.logic.SanService;
import com.samsung.sdm.logic.states.SingletonStateMachine;
import com.samsung.sdm.ui.CustomActivity;
import com.samsung.sdm.ui.CustomDialog;
import com.samsung.sdm.ui.SDMHome;
import com.samsung.sdm.ui.UIAlertSDM;
import com.samsung.syncservice.StandInHost;

/**
 * The FUMO app as the host runs it: each start is a fresh process (the app's static fields back
 * at their first values), the stand-in DM service is what its bind reaches, and the phone is on
 * LTE with the app set to use the internet PDN (its own data path, which asks the platform for
 * no network feature). Then logic.DMApp starts as it is.
 */
public class HostedDMApp extends DMApp {

    /**
     * Short names of the state classes in com.samsung.sdm.logic.states. freshProcess adds the
     * package and the "State" suffix, so "Idle" becomes com.samsung.sdm.logic.states.IdleState,
     * and clears that class's uniqueInstance. A state class missing from this list keeps its
     * instance from one start to the next.
     */
    private static final String[] STATE_CLASSES = { "DownloadAvailable", "DownloadInterrupted",
            "DownloadStart", "Downloading", "Idle", "SendStatusCompleted", "SendStatusInterrupted",
            "SendStatus", "SessionInterrupt", "SessionProgress", "UpdateAvailable",
            "UpdateInterrupted", "Updating" };

    @Override
    public void onCreate() {
        // The reset runs before the bind and before super.onCreate, so nothing DMApp.onCreate
        // builds meets a value left over from an earlier start.
        freshProcess();
        StandInHost.bind(this);
        shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // commit writes synchronously, unlike apply, so super.onCreate already reads
        // USE_INTERNET_PDN as true.
        getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                .putBoolean("USE_INTERNET_PDN", true).commit();
        super.onCreate();
    }

    private static void freshProcess() {
        for (String name : new String[] { "mStateMachine", "mCurrentActivity", "mCurrentDialog",
                "mCurrentDialogId", "mDownloadProgressUI", "mInitiator", "mHomeScreenChecker" }) {
            // Includes the references to the current activity and dialog, so no screen from an
            // earlier test stays reachable through DMApp.
            setStatic(DMApp.class, name, null);
        }
        setStatic(CustomActivity.class, "mUAI", null);
        setStatic(CustomDialog.class, "mApp", null);
        setStatic(UIAlertSDM.class, "mDisableOnExit", false);
        setStatic(SDMHome.class, "launch", null);
        for (String name : new String[] { "uniqueInstance", "mState", "mPrevState",
                "mNotiActionPending", "mAction", "mRetries", "mIsLowBatteryMode", "mIsErrorUiShown" }) {
            setStatic(SingletonStateMachine.class, name, null);
        }
        for (String state : STATE_CLASSES) {
            setStatic("com.samsung.sdm.logic.states." + state + "State", "uniqueInstance", null);
        }
        // These primitive fields get 0 or false rather than null.
        setStatic("com.samsung.sdm.logic.states.SessionProgressState", "nwNotRetryCount", 0);
        setStatic("com.samsung.sdm.logic.states.DownloadStartState", "mDownloadBackgrond", false);
        // started goes back to false and needCheckHomeScreen back to true before this start.
        setStatic(SanService.class, "started", false);
        setStatic(SanService.class, "mSanService", null);
        setStatic(SanService.class, "needCheckHomeScreen", true);
        setStatic(SanService.class, "mSanWl", null);
    }
}
