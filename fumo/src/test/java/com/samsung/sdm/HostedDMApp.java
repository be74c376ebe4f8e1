package com.samsung.sdm;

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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The FUMO app as the host runs it: each start is a fresh process (the app's static fields back
 * at their first values), the stand-in DM service is what its bind reaches, and the phone is on
 * LTE with the app set to use the internet PDN (its own data path, which asks the platform for
 * no network feature). Then logic.DMApp starts as it is.
 */
public class HostedDMApp extends DMApp {

    private static final String[] STATE_CLASSES = { "DownloadAvailable", "DownloadInterrupted",
            "DownloadStart", "Downloading", "Idle", "SendStatusCompleted", "SendStatusInterrupted",
            "SendStatus", "SessionInterrupt", "SessionProgress", "UpdateAvailable",
            "UpdateInterrupted", "Updating" };

    @Override
    public void onCreate() {
        freshProcess();
        StandInHost.bind(this);
        shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                .putBoolean("USE_INTERNET_PDN", true).commit();
        super.onCreate();
    }

    private static void freshProcess() {
        for (String name : new String[] { "mStateMachine", "mCurrentActivity", "mCurrentDialog",
                "mCurrentDialogId", "mDownloadProgressUI", "mInitiator", "mHomeScreenChecker" }) {
            set(DMApp.class, name, null);
        }
        set(CustomActivity.class, "mUAI", null);
        set(CustomDialog.class, "mApp", null);
        set(UIAlertSDM.class, "mDisableOnExit", false);
        set(SDMHome.class, "launch", null);
        for (String name : new String[] { "uniqueInstance", "mState", "mPrevState",
                "mNotiActionPending", "mAction", "mRetries", "mIsLowBatteryMode", "mIsErrorUiShown" }) {
            set(SingletonStateMachine.class, name, null);
        }
        for (String state : STATE_CLASSES) {
            set(forName("com.samsung.sdm.logic.states." + state + "State"), "uniqueInstance", null);
        }
        set(forName("com.samsung.sdm.logic.states.SessionProgressState"), "nwNotRetryCount", 0);
        set(forName("com.samsung.sdm.logic.states.DownloadStartState"), "mDownloadBackgrond", false);
        set(SanService.class, "started", false);
        set(SanService.class, "mSanService", null);
        set(SanService.class, "needCheckHomeScreen", true);
        set(SanService.class, "mSanWl", null);
    }

    private static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** null stands for the field type's first value (0, false or null). */
    private static void set(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            if (Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, value != null || !t.isPrimitive() ? value
                        : t == boolean.class ? (Object) false : (Object) 0);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
