/*
 * Stand-in for the SyncML DM service (another app, com.samsung.syncservice, wrapping a native DM
 * engine that talks to the operator's DM server; none of it can be had here). An in-process
 * ISyncmlDMService holding a small device record and a server side read from its settings file,
 * standin.properties. Each started session is answered through the app's callback: progress
 * states, then the end state computed from that data. A test may set the next session's outcome,
 * have the server send a UI alert in the next session, or have the service ask the app for a
 * client-initiated session.
 */
package com.samsung.syncservice;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_ses_opt;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_start_parm_st;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_ui_alert_res;
import com.samsung.syncservice.dm.ISyncmlDMService;
import com.samsung.syncservice.dm.ISyncmlServiceCpCallback;
import com.samsung.syncservice.dm.ISyncmlServiceDMCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class StandInDMService extends ISyncmlDMService.Stub {

    /** Session states of tsldm_ses_prog_fp: 2..4 progress, 5 done, 6 done with nothing to do, 7 error. */
    public static final int STATE_DONE = 5;
    public static final int STATE_EMPTY = 6;
    public static final int STATE_ERROR = 7;
    /** Errors: major code in the top byte. */
    public static final int ERR_CONNECTION = 6 << 24;
    public static final int ERR_ABORT = 7 << 24;
    /** As a next outcome: the engine goes silent and never ends the session. */
    public static final int STATE_SILENT = -1;

    /** "device.*" is the phone's record, "server.*" the DM server's side. */
    public final Properties settings;
    /** Every call the app made, by method name, in order. */
    public final List<String> calls = new ArrayList<String>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ISyncmlServiceDMCallback mCallback;
    private ISyncmlServiceCpCallback mProvCallback;
    private int mNextInstanceId = 1;
    private int mActiveSession;
    private int[] mNextOutcome;
    private String mPendingPrl;
    private boolean mPrlChanged;
    private int mNetworkType = -1;
    /** The UI alert the next session sends (type, max_dt; null title for none). */
    private int mAlertType;
    private String mAlertTitle;
    private int mAlertMaxDt;
    /** The end of a session that waits for the app's answer to its UI alert. */
    private int[] mHeldOutcome;

    public StandInDMService() {
        this(load());
    }

    public StandInDMService(Properties settings) {
        this.settings = settings;
    }

    /** The settings file standin.properties beside this class. */
    public static Properties load() {
        Properties p = new Properties();
        try (InputStream in = StandInDMService.class.getResourceAsStream("standin.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    /** A test's own call: the next session ends with this state and error instead of its computed result. */
    public synchronized void setNextOutcome(int state, int error) {
        mNextOutcome = new int[] { state, error };
    }

    /**
     * A test's own call: the server sends this UI alert in the next session, after its progress
     * states, and ends the session once the app answers it.
     */
    public synchronized void alertInNextSession(int type, String title, int maxDt) {
        mAlertType = type;
        mAlertTitle = title;
        mAlertMaxDt = maxDt;
    }

    /** A test's own call: the service asks the app for a client-initiated session. */
    public void startClientSession() throws RemoteException {
        mCallback.tsldm_start_client_sess();
    }

    public synchronized boolean isSessionActive() {
        return mActiveSession != 0;
    }

    private void log(String call) {
        calls.add(call);
    }

    private String get(String key) {
        return settings.getProperty(key, "");
    }

    @Override
    public synchronized int setupDMSession(Tsldm_ses_opt opt) throws RemoteException {
        log("setupDMSession");
        return mNextInstanceId++;
    }

    @Override
    public synchronized void registerDMCallback(ISyncmlServiceDMCallback cb) throws RemoteException {
        log("registerDMCallback");
        mCallback = cb;
    }

    @Override
    public synchronized void startDMSession(int instanceId, Tsldm_start_parm_st parm)
            throws RemoteException {
        String alert = parm.alert_code == 1200 ? "server" : parm.cli.galerts.alert[0].type;
        log("startDMSession " + parm.alert_code + " " + alert);
        mActiveSession = instanceId;
        int[] outcome = mNextOutcome != null ? mNextOutcome : runSession(alert);
        mNextOutcome = null;
        for (int state = 2; state <= 4; state++) {
            report(instanceId, state, 0);
        }
        if (mAlertTitle != null) {
            mHeldOutcome = outcome;
            final int type = mAlertType;
            final String title = mAlertTitle;
            final int maxDt = mAlertMaxDt;
            mAlertTitle = null;
            post(instanceId, new Callback() {
                public void call(ISyncmlServiceDMCallback cb) throws RemoteException {
                    cb.handleUIAlert(type, title, maxDt, 0, 0, 0, 0, "1", 0, null);
                }
            });
        } else if (outcome[0] != STATE_SILENT) {
            report(instanceId, outcome[0], outcome[1]);
        }
    }

    /** Applies what the server holds for this kind of session; returns its end state and error. */
    private int[] runSession(String alert) {
        boolean config = alert.contains("deviceconfiguration") || alert.equals("server");
        boolean prl = alert.contains("prlupdate") || alert.equals("server");
        boolean changed = false;
        if (config && get("server.min").length() > 0
                && !(get("server.min").equals(get("device.min"))
                        && get("server.mdn").equals(get("device.mdn")))) {
            settings.setProperty("device.min", get("server.min"));
            settings.setProperty("device.mdn", get("server.mdn"));
            changed = true;
        }
        if (prl && get("server.prl").length() > 0 && !get("server.prl").equals(get("device.prl"))) {
            mPendingPrl = get("server.prl");
            mPrlChanged = true;
            changed = true;
        }
        // A PRL session that finds nothing new still ends normally; the app then asks hasPrlChanged.
        return new int[] { changed || alert.contains("prlupdate") ? STATE_DONE : STATE_EMPTY, 0 };
    }

    private interface Callback {
        void call(ISyncmlServiceDMCallback cb) throws RemoteException;
    }

    private void report(final int instanceId, final int state, final int error) {
        post(instanceId, new Callback() {
            public void call(ISyncmlServiceDMCallback cb) throws RemoteException {
                cb.tsldm_ses_prog_fp(instanceId, state, error);
            }
        });
    }

    /** Calls the app back on its main thread while the session is still the active one. */
    private void post(final int instanceId, final Callback call) {
        final ISyncmlServiceDMCallback cb = mCallback;
        mHandler.post(new Runnable() {
            public void run() {
                synchronized (StandInDMService.this) {
                    if (mActiveSession != instanceId) {
                        return;
                    }
                }
                try {
                    call.call(cb);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    @Override
    public synchronized void stopDMSession(int instanceId, int param) throws RemoteException {
        log("stopDMSession");
        if (instanceId == mActiveSession) {
            mHandler.removeCallbacksAndMessages(null);
            mHeldOutcome = null;
            report(instanceId, STATE_ERROR, ERR_ABORT);
        }
    }

    @Override
    public synchronized void shutdownDMSession(int instanceId) throws RemoteException {
        log("shutdownDMSession");
        if (instanceId == mActiveSession) {
            mActiveSession = 0;
        }
    }

    @Override
    public synchronized boolean isOkToStart() throws RemoteException {
        return mActiveSession == 0;
    }

    @Override
    public synchronized String getDeviceId() throws RemoteException {
        return get("device.esn");
    }

    @Override
    public synchronized String getActiveAccountServerId() throws RemoteException {
        return get("server.id");
    }

    @Override
    public synchronized void sendUIAlertResp(int instanceId, int type, int status,
            Tsldm_ui_alert_res res) throws RemoteException {
        log("sendUIAlertResp " + status);
        if (mHeldOutcome != null && instanceId == mActiveSession) {
            int[] outcome = mHeldOutcome;
            mHeldOutcome = null;
            if (outcome[0] != STATE_SILENT) {
                report(instanceId, outcome[0], outcome[1]);
            }
        }
    }

    /** It has no engine to start and no session of its own to resume. */
    @Override
    public synchronized boolean SyncmlStartUp() throws RemoteException {
        log("SyncmlStartUp");
        return false;
    }

    @Override
    public synchronized boolean needCIDC() throws RemoteException {
        return Boolean.parseBoolean(get("server.cidc"));
    }

    @Override
    public synchronized int getKoreaMode() throws RemoteException {
        return Integer.parseInt(get("device.korea_mode"));
    }

    /** True from a session that brought a new PRL until the radio reset that loads it. */
    @Override
    public synchronized boolean hasPrlChanged() throws RemoteException {
        log("hasPrlChanged");
        return mPrlChanged;
    }

    @Override
    public synchronized int getCdmaMode() throws RemoteException {
        return Integer.parseInt(get("device.cdma_mode"));
    }

    @Override
    public synchronized int radioReset() throws RemoteException {
        log("radioReset");
        mPrlChanged = false;
        return 0;
    }

    /** Writes what the last session brought into the device record. */
    @Override
    public synchronized int applyChanges() throws RemoteException {
        log("applyChanges");
        if (mPendingPrl != null) {
            settings.setProperty("device.prl", mPendingPrl);
            mPendingPrl = null;
        }
        return 0;
    }

    @Override
    public synchronized String getMin() throws RemoteException {
        return get("device.min");
    }

    @Override
    public synchronized String getMdn() throws RemoteException {
        return get("device.mdn");
    }

    @Override
    public synchronized int getExtHandlerResult() throws RemoteException {
        return 0;
    }

    @Override
    public synchronized void setNetworkTypeUsed(int networkType) throws RemoteException {
        mNetworkType = networkType;
    }

    @Override
    public synchronized void provInit() throws RemoteException {
        log("provInit");
    }

    @Override
    public synchronized void registerProvCallback(ISyncmlServiceCpCallback cb) throws RemoteException {
        mProvCallback = cb;
    }

    /** Asks the app for the document's PIN, then reports the provisioning session done. */
    @Override
    public synchronized void prov_startsession(int type, int docLen, byte[] doc)
            throws RemoteException {
        log("prov_startsession");
        int session = mNextInstanceId++;
        mProvCallback.prov_get_auth_cb(session, type);
        mProvCallback.prov_sess_progress_cb(session, 0);
    }

    @Override
    public synchronized int tslfumoIsPending() throws RemoteException {
        return 0;
    }

    @Override
    public synchronized void tslfumoRun() throws RemoteException {
        log("tslfumoRun");
    }

    @Override
    public synchronized void tslfumoResumeTask(int fumoId) throws RemoteException {
        log("tslfumoResumeTask");
    }

    @Override
    public synchronized void tslfumoPauseTask(int fumoId) throws RemoteException {
        log("tslfumoPauseTask");
    }

    @Override
    public synchronized void tslfumoCleanup(int fumoId) throws RemoteException {
        log("tslfumoCleanup");
    }

    @Override
    public synchronized void tslfumoCancelTaskWithErrorCode(int fumoId, int code)
            throws RemoteException {
        log("tslfumoCancelTaskWithErrorCode");
    }

    @Override
    public synchronized void tslLawmoCheckState() throws RemoteException {
        log("tslLawmoCheckState");
    }
}
