package com.samsung.sdm;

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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as the host runs it: each start is a fresh process (the app's static fields back at
 * their first values), the stand-in DM service is what its bind reaches, then DMApp starts as it is.
 */
public class HostedDMApp extends DMApp {

    private static final String[] STATE_CLASSES = { "Applying", "DownloadAvailable",
            "DownloadInterrupted", "DownloadStart", "Downloading", "Idle", "SendStatusCompleted",
            "SendStatusInterrupted", "SendStatus", "SessionInterrupt", "SessionProgress",
            "UpdateAvailable", "UpdateInterrupted", "Updating" };

    /** The statics are reset before DMApp's constructor runs, as in a new process. */
    public HostedDMApp() {
        this(freshProcess());
    }

    private HostedDMApp(boolean fresh) {
    }

    @Override
    public void onCreate() {
        StandInHost.bind(this);
        // the phone's data link: CDMA, EVDO rev. A, connected
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_EVDO_A, true, NetworkInfo.State.CONNECTED));
        super.onCreate();
    }

    private static boolean freshProcess() {
        set(DMApp.class, "mStateMachine", null);
        set(DMApp.class, "mHomeScreenChecker", null);
        set(DMApp.class, "mNumberNIRetries", 0);
        set(DMApp.class, "mHfaRetries", 1);
        set(DMApp.class, "mHfaChecked", false);
        set(DMApp.class, "mNIRetryCount", 0);
        set(UIController.class, "uniqueInstance", null);
        set(UIController.class, "mUAI", null);
        set(UIController.class, "mTopActivity", null);
        set(CustomActivity.class, "mUAI", null);
        set(SingletonStateMachine.class, "uniqueInstance", null);
        set(SingletonStateMachine.class, "mIsLowBatteryMode", false);
        for (String state : STATE_CLASSES) {
            set(forName("com.samsung.sdm.statemachine." + state + "State"), "uniqueInstance", null);
        }
        set(forName("com.samsung.sdm.statemachine.DownloadStartState"), "mDownloadBackgrond", false);
        set(SanService.class, "started", false);
        set(SanService.class, "mSanService", null);
        set(SanService.class, "needCheckHomeScreen", true);
        set(SanService.class, "mSanWl", null);
        set(DebugService.class, "mDebugService", null);
        return true;
    }

    private static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            if (Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
