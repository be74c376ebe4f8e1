/*
 * Stand-in for the SyncML DM service (another app, com.samsung.syncservice, wrapping a native DM
 * engine that talks to the operator's DM server; none of it can be had here). An in-process
 * ISyncmlDMService holding a small device record and a server side read from its settings file,
 * standin.properties. Each started session is answered through the app's callback: progress
 * states, then the end state computed from that data. A test may set the next session's outcome,
 * have the server send a UI alert in the next session, or have the service ask the app for a
 * client-initiated session. A firmware or server-initiated session finds the firmware package the
 * server offers; the service's FUMO engine then takes it through descriptor, download (going on
 * with a download a restart broke off), update and result report as the app asks it to, and a
 * test may have the download or the install fail.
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
import java.util.Arrays;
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
    /** Failure result codes a test has set for the next firmware download and install (0: none). */
    private int mDownloadError;
    private int mInstallError;
    /** Parts of the firmware package downloaded so far. */
    private int mDownloadedSteps;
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

    /** A test's own call: the next firmware download fails with this FUMO result code. */
    public synchronized void failDownload(int code) {
        mDownloadError = code;
    }

    /** A test's own call: the next firmware install fails with this FUMO result code. */
    public synchronized void failInstall(int code) {
        mInstallError = code;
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
        // The first app that registers after the phone restarted from an install gets its result.
        boolean restarted = mCallback == null && get("device.fumo.stage").equals("updating");
        mCallback = cb;
        if (restarted) {
            reportResult(Integer.parseInt(get("device.fumo.result")));
        }
    }

    @Override
    public synchronized void startDMSession(int instanceId, Tsldm_start_parm_st parm)
            throws RemoteException {
        String alert = parm.alert_code == 1200 ? "server" : parm.cli.galerts.alert[0].type;
        log("startDMSession " + parm.alert_code + " " + alert + (parm.srvr != null ? " " + parm.srvr.session_id : ""));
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
        if ((alert.contains("firmwareupdate") || alert.equals("server")) && offerFirmware()) {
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

    /** The id of the FUMO task the engine holds, 0 for none. */
    @Override
    public synchronized int tslfumoIsPending() throws RemoteException {
        return fumoId();
    }

    @Override
    public synchronized void tslfumoRun() throws RemoteException {
        log("tslfumoRun");
        goOn();
    }

    @Override
    public synchronized void tslfumoResumeTask(int fumoId) throws RemoteException {
        log("tslfumoResumeTask");
        goOn();
    }

    @Override
    public synchronized void tslfumoPauseTask(int fumoId) throws RemoteException {
        log("tslfumoPauseTask");
        if (stage().equals("downloading")) {
            mHandler.removeCallbacks(mDownloadStep);
            settings.setProperty("device.fumo.stage", "described");
        }
    }

    /** Drops the task without a report. */
    @Override
    public synchronized void tslfumoCleanup(int fumoId) throws RemoteException {
        log("tslfumoCleanup");
        if (fumoId == fumoId()) {
            mHandler.removeCallbacks(mDownloadStep);
            setTask("", "");
        }
    }

    /** Ends a task that has not reached the update with this result, which it then reports. */
    @Override
    public synchronized void tslfumoCancelTaskWithErrorCode(int fumoId, int code)
            throws RemoteException {
        log("tslfumoCancelTaskWithErrorCode " + code);
        if (fumoId == fumoId()
                && Arrays.asList("offered", "described", "downloading", "downloaded").contains(stage())) {
            mHandler.removeCallbacks(mDownloadStep);
            reportResult(code);
        }
    }

    @Override
    public synchronized void tslLawmoCheckState() throws RemoteException {
        log("tslLawmoCheckState");
    }

    // The FUMO engine. Its task (id, stage, result) is part of the device record, which a restart
    // keeps. Stages: offered (descriptor to fetch), described (package to download), downloading,
    // downloaded (update to install), updating (installed, the phone restarts), result (with the
    // app, to report to the server).

    private int fumoId() {
        return get("device.fumo.id").length() == 0 ? 0 : Integer.parseInt(get("device.fumo.id"));
    }

    private String stage() {
        return get("device.fumo.stage");
    }

    private void setTask(String id, String stage) {
        settings.setProperty("device.fumo.id", id);
        settings.setProperty("device.fumo.stage", stage);
    }

    /** The server offers its firmware package when the device has another version and no task. */
    private boolean offerFirmware() {
        String version = get("server.firmware.version");
        if (version.length() == 0 || version.equals(get("device.firmware")) || fumoId() != 0) {
            return false;
        }
        final int id = mNextInstanceId++;
        setTask("" + id, "offered");
        mDownloadedSteps = 0;
        mHandler.post(new FumoCallback() {
            public void call(ISyncmlServiceDMCallback cb) throws RemoteException {
                cb.tslfumo_severity(get("server.firmware.severity"));
                cb.tslfumo_req_dl_cb(id);
            }
        });
        return true;
    }

    /** Takes the task on from its stage. */
    private void goOn() {
        final int id = fumoId();
        String stage = stage();
        if (stage.equals("offered")) {
            settings.setProperty("device.fumo.stage", "described");
            mHandler.post(new FumoCallback() {
                public void call(ISyncmlServiceDMCallback cb) throws RemoteException {
                    cb.tslfumo_req_dd_cb(id, "application/octet-stream",
                            Integer.parseInt(get("server.firmware.size")),
                            get("server.firmware.name"), get("server.firmware.description"),
                            get("server.firmware.vendor"), get("server.firmware.install_param"));
                }
            });
        } else if (stage.equals("described") || stage.equals("downloading")) {
            // A task that was downloading (before a restart, say) goes on downloading.
            settings.setProperty("device.fumo.stage", "downloading");
            mHandler.removeCallbacks(mDownloadStep);
            mHandler.postDelayed(mDownloadStep, DOWNLOAD_STEP_MS);
        } else if (stage.equals("downloaded")) {
            // Installs; the phone then restarts, and the result is reported after the restart.
            int result = mInstallError != 0 ? mInstallError : 200;
            mInstallError = 0;
            if (result == 200) {
                settings.setProperty("device.firmware", get("server.firmware.version"));
            }
            settings.setProperty("device.fumo.result", "" + result);
            settings.setProperty("device.fumo.stage", "updating");
        } else if (stage.equals("result")) {
            // The report to the server ends the task.
            settings.setProperty("server.firmware.result", get("device.fumo.result"));
            setTask("", "");
            mHandler.post(new FumoCallback() {
                public void call(ISyncmlServiceDMCallback cb) throws RemoteException {
                    cb.tslfumo_notify_complete_cb(id);
                }
            });
        }
    }

    /** The download in DOWNLOAD_STEPS parts, one each DOWNLOAD_STEP_MS. */
    private static final int DOWNLOAD_STEPS = 5;
    private static final long DOWNLOAD_STEP_MS = 1000;

    private final Runnable mDownloadStep = new FumoCallback() {
        public void call(ISyncmlServiceDMCallback cb) throws RemoteException {
            int id = fumoId();
            int size = Integer.parseInt(get("server.firmware.size"));
            mDownloadedSteps++;
            if (mDownloadError != 0 && mDownloadedSteps > DOWNLOAD_STEPS / 2) {
                cb.tslfumo_notify_dl_complete_cb(id, mDownloadError, 0);
                reportResult(mDownloadError);
                mDownloadError = 0;
                return;
            }
            cb.tslfumo_notify_dl_prog_cb(id, (int) ((long) size * mDownloadedSteps / DOWNLOAD_STEPS),
                    size);
            if (mDownloadedSteps < DOWNLOAD_STEPS) {
                mHandler.postDelayed(this, DOWNLOAD_STEP_MS);
            } else {
                settings.setProperty("device.fumo.stage", "downloaded");
                cb.tslfumo_notify_dl_complete_cb(id, 200, 1);
                cb.tslfumo_req_update_cb(id);
            }
        }
    };

    /** The task's result goes to the app, which then asks for the report to the server. */
    private void reportResult(final int result) {
        final int id = fumoId();
        settings.setProperty("device.fumo.result", "" + result);
        settings.setProperty("device.fumo.stage", "result");
        mHandler.post(new FumoCallback() {
            public void call(ISyncmlServiceDMCallback cb) throws RemoteException {
                cb.tslfumo_req_result_cb(id, result);
            }
        });
    }

    /** A call of the app's callback by the FUMO engine, on the app's main thread. */
    private abstract class FumoCallback implements Runnable, Callback {

        public void run() {
            synchronized (StandInDMService.this) {
                try {
                    call(mCallback);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
