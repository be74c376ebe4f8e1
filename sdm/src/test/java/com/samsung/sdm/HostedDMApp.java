/*
 * Application subclass for the test runs. Its constructor resets the static fields of DMApp,
 * UIController, the state machine and its states, SanService and DebugService before DMApp's own
 * constructor runs. onCreate binds StandInHost and sets a connected mobile data network, then
 * hands over to DMApp.onCreate. Statics outlive an application instance, so the reset keeps one
 * test's singletons, counters and flags from reaching the next.
 */
package com.samsung.sdm;

import static com.samsung.syncservice.StandInHost.setStatic;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.telephony.TelephonyManager;

import com.samsung.sdm.statemachine.SingletonStateMachine;
import com.samsung.sdm.ui.CustomActivity;
import com.samsung.sdm.ui.UIController;
import com.samsung.syncservice.StandInHost;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app as the host runs it: each start is a fresh process (the app's static fields back at
 * their first values), the stand-in DM service is what its bind reaches, then DMApp starts as it is.
 */
public class HostedDMApp extends DMApp {

    /**
     * Simple names of the state classes. freshProcess builds
     * com.samsung.sdm.statemachine.<name>State from each one and clears its uniqueInstance.
     */
    private static final String[] STATE_CLASSES = { "Applying", "DownloadAvailable",
            "DownloadInterrupted", "DownloadStart", "Downloading", "Idle", "SendStatusCompleted",
            "SendStatusInterrupted", "SendStatus", "SessionInterrupt", "SessionProgress",
            "UpdateAvailable", "UpdateInterrupted", "Updating" };

    /** The statics are reset before DMApp's constructor runs, as in a new process. */
    public HostedDMApp() {
        // Arguments to this(...) are evaluated before the superclass constructor runs. Passing
        // freshProcess() here is therefore how the reset happens before DMApp's constructor and
        // field initializers.
        this(freshProcess());
    }

    /**
     * The flag is never read; it only gives the delegating constructor something to call.
     */
    private HostedDMApp(boolean fresh) {
    }

    @Override
    public void onCreate() {
        // Both steps come before super.onCreate, so DMApp finds the bound service and the data
        // link already in place when it starts.
        StandInHost.bind(this);
        // the phone's data link: CDMA, EVDO rev. A, connected
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_EVDO_A, true, NetworkInfo.State.CONNECTED));
        super.onCreate();
    }

    private static boolean freshProcess() {
        setStatic(DMApp.class, "mStateMachine", null);
        setStatic(DMApp.class, "mHomeScreenChecker", null);
        setStatic(DMApp.class, "mNumberNIRetries", 0);
        // The retry count starts at 1; the activation-fail tests expect 2 after one retry.
        setStatic(DMApp.class, "mHfaRetries", 1);
        setStatic(DMApp.class, "mHfaChecked", false);
        setStatic(DMApp.class, "mNIRetryCount", 0);
        setStatic(UIController.class, "uniqueInstance", null);
        setStatic(UIController.class, "mUAI", null);
        setStatic(UIController.class, "mTopActivity", null);
        setStatic(CustomActivity.class, "mUAI", null);
        setStatic(SingletonStateMachine.class, "uniqueInstance", null);
        setStatic(SingletonStateMachine.class, "mIsLowBatteryMode", false);
        for (String state : STATE_CLASSES) {
            setStatic("com.samsung.sdm.statemachine." + state + "State", "uniqueInstance", null);
        }
        setStatic("com.samsung.sdm.statemachine.DownloadStartState", "mDownloadBackgrond", false);
        setStatic(SanService.class, "started", false);
        setStatic(SanService.class, "mSanService", null);
        setStatic(SanService.class, "needCheckHomeScreen", true);
        setStatic(SanService.class, "mSanWl", null);
        setStatic(DebugService.class, "mDebugService", null);
        // The value only carries the call into this(...).
        return true;
    }
}
