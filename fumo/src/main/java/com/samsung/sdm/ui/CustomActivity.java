/*
 * Screens that extend this class report interrupts through the activity lifecycle. onResume clears
 * mLeave, startActivity marks APP_LEAVE, onUserLeaveHint marks USER_LEAVE and sends a Home-key
 * interrupt, and onStop sends a generic interrupt only when none of these happened. Dialogs go
 * through Activity's managed showDialog path. onCreateDialog builds a ConnectingDialog, a
 * DownloadingDialog or a table-driven CustomDialog. onPrepareDialog records the dialog as
 * mCurrentDialog and passes its id to DMApp.
 */
package com.samsung.sdm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.samsung.app.util.AppLogger;
import com.samsung.app.util.AppUtils;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.DMApp;
import com.samsung.sdm.logic.states.StateMessage;

/**
 * Base for the FUMO app's screens. It hands them the app (mUAI), builds the dialogs the app shows
 * on the current screen by id, keeps track of the dialog shown, and tells the state machine when
 * the user leaves a screen.
 */
public abstract class CustomActivity extends Activity implements
        InterruptionHandlerInterface, UIProgressListener {
    private static final String LOG_TAG = "CustomActivity";

    /** What the button of a shared dialog does: nothing (no button), close it, or exit. */
    private static final int BUTTON_NONE = 0;
    /**
     * These kinds are matched against column 3 of DIALOGS in onCreateDialog; any other value there
     * adds no button.
     */
    private static final int BUTTON_CLOSE = 1;
    private static final int BUTTON_EXIT = 2;

    /** The shared dialogs: id, title, message (-1 for none) and button. */
    private static final int[][] DIALOGS = {
        { 1003, R.string.download_cancel_text_01, R.string.download_cancel_text_02, BUTTON_EXIT },
        { 1004, R.string.download_server_unavailable_text_01,
                R.string.download_server_unavailable_text_02, BUTTON_EXIT },
        { 1006, R.string.download_service_unavailable_text_01,
                R.string.download_service_unavailable_text_02, BUTTON_EXIT },
        { 1007, R.string.dm_session_done_ok, R.string.ui_dsu_no_update, BUTTON_CLOSE },
        { 1008, -1, R.string.processing_text_01, BUTTON_NONE },
        { 1009, R.string.successful, -1, BUTTON_EXIT },
        { 1010, R.string.failed, -1, BUTTON_EXIT },
        { 1011, R.string.rejected, -1, BUTTON_EXIT },
        { 1012, R.string.update_reject_text_01, R.string.update_reject_text_02, BUTTON_EXIT },
        { 1014, R.string.batt_check, R.string.batt_check2, BUTTON_CLOSE },
        { 1015, R.string.error_wifi_title, R.string.error_wifi_description, BUTTON_CLOSE },
        { 1016, R.string.error_roaming_title, R.string.error_roaming_description, BUTTON_EXIT },
        { 1017, -1, R.string.download_defer_confirm, BUTTON_EXIT },
    };

    /**
     * Static, so every screen shares the one app. Each onCreate also makes its screen the app's
     * current activity.
     */
    protected static UIAppInterface mUAI = null;
    /** The dialog last prepared on this screen; null once it is dismissed. */
    protected Dialog mCurrentDialog = null;
    /** NONE while the screen is shown; APP_LEAVE when the app moves on, USER_LEAVE on Home. */
    protected int mLeave = NONE;
    /**
     * One instance is both the click and the cancel listener for every BUTTON_EXIT dialog, so OK
     * and cancel end the flow the same way.
     */
    protected DefaultExitAction mDefaultExitAction = new DefaultExitAction();
    /** The dialog named by the intent's "dialog_id" extra is shown on the first resume only. */
    private boolean mIntentDialogShown = false;

    /** Leaves the flow: goes home, closes the screen and tells the state machine the UI is done. */
    protected class DefaultExitAction implements DialogInterface.OnCancelListener,
            View.OnClickListener {
        public void onCancel(DialogInterface dialog) {
            exit();
        }

        public void onClick(View view) {
            exit();
        }

        /**
         * Sends UI_COMPLETE_DONE only after going home and dropping the current activity from the
         * app.
         */
        private void exit() {
            AppUtils.gotoHomeScreen();
            mUAI.removeCurrentActivity();
            mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
        }
    }

    /**
     * Dismisses whatever dialog was prepared last, not necessarily the one whose button was
     * pressed, and does nothing once mCurrentDialog is null.
     */
    private View.OnClickListener mCloseAction = new View.OnClickListener() {
        public void onClick(View view) {
            if (mCurrentDialog != null) {
                mCurrentDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.LogV(LOG_TAG, "onCreate(): " + this);
        super.onCreate(savedInstanceState);
        // Reassigned on every screen's creation, so mUAI stays null until the first onCreate and
        // then follows the most recently created screen.
        mUAI = DMApp.getUIAppInterface(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that, after coming back from a screen opened with startActivity, a later Home
        // press or stop is reported again.
        mLeave = NONE;
        // The app opens a screen with the dialog to show on it (1001 connecting, 1002 downloading).
        int dialogId = getIntent().getIntExtra("dialog_id", -1);
        // A value of -1 means the extra is absent. The flag stops a later resume, for example
        // after Home and return, from reopening the intent's dialog.
        if ((dialogId != -1) && !mIntentDialogShown) {
            mIntentDialogShown = true;
            showDialog(dialogId);
        }
    }

    /** Another screen of the app opened from this one is no interrupt. */
    @Override
    public void startActivity(Intent intent) {
        // Set before the call, so the onUserLeaveHint and onStop that follow see APP_LEAVE and
        // send no interrupt.
        mLeave = APP_LEAVE;
        super.startActivity(intent);
    }

    /** The user leaves with Home. */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Skips leaves already caused by startActivity or by finishing. Setting USER_LEAVE also
        // keeps the onStop that follows from sending a second, generic interrupt.
        if ((mLeave == NONE) && !isFinishing()) {
            mLeave = USER_LEAVE;
            onUserInterrupt(HOME_KEY);
        }
    }

    /** The screen went to the background for another reason than the app, the user or a call. */
    @Override
    protected void onStop() {
        super.onStop();
        // A stop during an active voice call is not reported, and neither is one after either
        // leave kind or while finishing.
        if ((mLeave == NONE) && !isFinishing()
                && !mUAI.getSystemEventObserver().isVoiceCallActive()) {
            onGenericInterrupt();
        }
    }

    public void onUserInterrupt(int key) {
        AppLogger.LogI(LOG_TAG, "onUserInterrupt(): " + key);
        // The key is only logged; every user interrupt sends the Home-key message.
        mUAI.sendMessage(StateMessage.INTERRUPT_HOME_KEY_PRESSED);
    }

    public void onGenericInterrupt() {
        AppLogger.LogI(LOG_TAG, "onGenericInterrupt()");
        mUAI.sendMessage(StateMessage.INTERRUPT_GENERIC);
    }

    /** Download progress while no progress dialog is registered; screens override onProgress. */
    public void updateDownloadProgress(int current, int total) {
        // Forwards to onProgress, which does nothing unless a screen overrides it.
        onProgress(current, total);
    }

    public void onProgress(int current, int total) {
    }

    public void resetCountDownTimer() {
    }

    protected void onRecentApplicationDialogCreated() {
    }

    protected void onRecentApplicationDialogDismissed() {
    }

    public void disableEndKey() {
        // Writing Settings.System values needs the WRITE_SETTINGS permission.
        Settings.System.putInt(getContentResolver(), "end_button_behavior", 0);
    }

    public void nullifyCurrentDialog() {
        mCurrentDialog = null;
        // Resets both values that onPrepareDialog sets, the field and the DMApp id, so the two
        // stay in step.
        DMApp.setCustomDialogId(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        CustomDialog dialog = null;
        // For example, 1001 gives a ConnectingDialog with the default theme and 1002 a
        // DownloadingDialog in DialogTheme; any other id is looked up in DIALOGS.
        if (id == 1001) {
            dialog = new ConnectingDialog(this);
        } else if (id == 1002) {
            dialog = new DownloadingDialog(this, R.style.DialogTheme);
        } else {
            // Linear search over the table. For 1014 it builds a dialog titled batt_check, with
            // message batt_check2 and an OK button that only dismisses. The table's ids are
            // distinct, so at most one row matches.
            for (int[] shared : DIALOGS) {
                if (shared[0] == id) {
                    dialog = new CustomDialog(this);
                    dialog.setTitle(shared[1]);
                    dialog.setMessage(shared[2]);
                    if (shared[3] == BUTTON_CLOSE) {
                        dialog.setPositiveButton(R.string.ok, mCloseAction);
                    } else if (shared[3] == BUTTON_EXIT) {
                        dialog.setPositiveButton(R.string.ok, mDefaultExitAction);
                        dialog.setOnCancelListener(mDefaultExitAction);
                    }
                    dialog.useDefaultLayout();
                }
            }
        }
        if (dialog == null) {
            // Ids that match nothing fall back to Activity, whose default returns null.
            return super.onCreateDialog(id);
        }
        // The host is set before the dialog's onCreate, which may use it (ConnectingDialog).
        dialog.setHostActivity(this);
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs on every showDialog, including reuse of a dialog created earlier, so the host is
        // renewed each time the dialog is shown.
        if (dialog instanceof CustomDialog) {
            ((CustomDialog)dialog).setHostActivity(this);
        }
        mCurrentDialog = dialog;
        // DMApp gets the id each time a dialog is shown; nullifyCurrentDialog sets it back to 0.
        DMApp.setCustomDialogId(id);
    }
}
