/*
 * Hosts one dialog at a time for profile, PRL, NI and general error flows, chosen by an integer id
 * from the "DialogID" intent extra or from showScreen. mCurrentDialogId and mBackground record
 * which dialog is current and whether it is hidden, and showDialogByID decides whether to show,
 * replace, skip or close. Ids from DIALOG_NI_BACKGROUND_BASE up are not shown: their results
 * complete the flow at once, and background processing stays hidden until a touch or back key
 * brings it up. Progress dialogs disable the keyguard, and most result dialogs start a timer that
 * re-enables it. Buttons, the back key and leaving to home send a state message, then reset the
 * state and finish.
 */
package com.samsung.sdm.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.samsung.app.util.Logger;
import com.samsung.sdm.R;
import com.samsung.sdm.statemachine.StateMessage;

public class TransparentDialogs extends CustomActivity {

    private static final String SUB_TAG = "TransparentDialogs";
    private static final String LOG_TAG = "DMUI";
    /**
     * Runs 10000 ms with a tick every 2000 ms that only logs. onFinish re-enables the keyguard.
     * Started by the result dialogs in onCreateDialog and cancelled in onPause.
     */
    private CountDownTimer mEnableKeyguardtimer = new enableKeyguardTimer(10000, 2000);

    /**
     * Id of the shown or pending dialog; DIALOG_INVALID when there is none.
     */
    private int mCurrentDialogId = DIALOG_INVALID;
    /**
     * Starts true, so the first showDialogByID call takes the hidden branch unless the launch came
     * from the notification bar.
     */
    private boolean mBackground = true; // indicates if the dialog is hidden

    public static final int DIALOG_INVALID = 0;
    /**
     * Not a dialog but a request in showDialogByID to dismiss the current dialog and finish;
     * onCreateDialog has no case for it.
     */
    public static final int DIALOG_DISMISS = 10;
    
    // CIDC
    public static final int DIALOG_CIDC_PROCESSING = 1001;
    public static final int DIALOG_CIDC_SUCCESSFUL = 1002;
    public static final int DIALOG_CIDC_FAILED = 1003;
    public static final int DIALOG_CIDC_UPDATE_NA = 1004;

    // CIPRL
    public static final int DIALOG_CIPRL_PROCESSING = 2001;
    public static final int DIALOG_CIPRL_SUCCESSFUL = 2002;
    public static final int DIALOG_CIPRL_FAILED = 2003;
    public static final int DIALOG_CIPRL_UPDATE_NA = 2004;

    // NI
    public static final int DIALOG_NI_PROCESSING = 3001;
    public static final int DIALOG_NI_SUCCESSFUL = 3002;
    public static final int DIALOG_NI_FAILED = 3003;
    public static final int DIALOG_NI_UPDATE_NA = 3004;

    // NI BACKGROUND
    public static final int DIALOG_NI_BACKGROUND_BASE = 9000;
    public static final int DIALOG_NI_BACKGROUND_PROCESSING = 9001;
    public static final int DIALOG_NI_BACKGROUND_SUCCESSFUL = 9002;
    public static final int DIALOG_NI_BACKGROUND_FAILED = 9003;
    public static final int DIALOG_NI_BACKGROUND_UPDATE_NA = 9004;
    public static final int DIALOG_NI_BACKGROUND_MAX = 9999;

    // GENERAL DIALOGS
    public static final int DIALOG_HFA_RETRYDONE = 101;
    public static final int DIALOG_HFA_ERROR = 102;
    public static final int DIALOG_AIRPLANE_ERROR = 201;
    public static final int DIALOG_VOICECALL_ERROR = 202;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(LOG_TAG, SUB_TAG + " onCreate()");

        // this dialog can be created by the notification bar
        if (getIntent().getExtras().getBoolean("ntfctn dialog", false)) {
            Logger.i(LOG_TAG, SUB_TAG + " onCreate() it came from the notification bar");
            mBackground = false;
        }

        UIController.getInstance().handleNotificationHit();

        // A missing extra gives DIALOG_INVALID, which showDialogByID only logs, leaving the
        // activity with no dialog.
        showDialogByID(getIntent().getExtras().getInt("DialogID", DIALOG_INVALID));
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(LOG_TAG, SUB_TAG + " onPause()");
        // Stops a pending keyguard re-enable so onFinish does not run while paused.
        mEnableKeyguardtimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(LOG_TAG, SUB_TAG + " onDestroy()");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.i(LOG_TAG, SUB_TAG + " onTouchEvent()");

        // A touch anywhere on the transparent activity brings up a recorded but hidden dialog,
        // such as background NI processing. The event is always consumed.
        if (mBackground && mCurrentDialogId != DIALOG_INVALID) {
            Logger.i(LOG_TAG, SUB_TAG + " onTouchEvent() pushing dialog");
            showDialog(mCurrentDialogId);
            mBackground = false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(LOG_TAG, SUB_TAG + " onKeyDown " );
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK: {
                Logger.i(LOG_TAG, SUB_TAG + " onKeyDown():KEYCODE_BACK");
                // Back behaves like a touch when a dialog is pending but hidden. Returning true
                // for back in every case keeps default back handling from finishing the activity;
                // other keys return false.
                if (mBackground && (mCurrentDialogId != DIALOG_INVALID)) {
                    Logger.i(LOG_TAG,
                            SUB_TAG + " onKeyDown() BACKKEY - pushing dialog");
                    showDialog(mCurrentDialogId);
                    mBackground = false;
                }
                else {
                    Logger.e(LOG_TAG, SUB_TAG + " onKeyDown() BACKKEY - invalid state for this call to be happening");
                }
                return true;
            }

            default: {
                return false;
            }
        }
    }

    // Handles action when returning to home screen
    @Override
    protected void onUserLeaveHint() {
        Logger.i(LOG_TAG, SUB_TAG + " onUserLeaveHint");
        Logger.d(LOG_TAG, SUB_TAG + " mCurrentDialogId : " + mCurrentDialogId);

        // Acts only while a dialog is recorded. super.onUserLeaveHint is called only inside this
        // check, and a hidden dialog gets nothing else.
        if (mCurrentDialogId != DIALOG_INVALID) {
            if (!mBackground) {
                Logger.v(LOG_TAG, SUB_TAG + " dismissing: " + mCurrentDialogId);
                // Progress dialogs hand the home press to UIController; every other dialog ends
                // its flow with UI_COMPLETE_DONE.
                switch (mCurrentDialogId) {
                    case DIALOG_CIDC_PROCESSING:
                    case DIALOG_CIPRL_PROCESSING:
                    case DIALOG_NI_PROCESSING:
                    case DIALOG_NI_BACKGROUND_PROCESSING:
                        Logger.v(LOG_TAG, SUB_TAG + " onUserLeaveHint: pushnin");
                        UIController.getInstance().handleHomeKey();
                    break;
                    default: {
                        Logger.i(LOG_TAG, SUB_TAG + " sending UI_COMPLETE_DONE");
                        mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
                    }
                    break;
                }

                // Dismissed while mCurrentDialogId still holds the id, since dismissDialog needs
                // it; the reset follows.
                dismissDialog(mCurrentDialogId);

                mCurrentDialogId = DIALOG_INVALID;
                mBackground = true;
                finishActivity();
            }
            super.onUserLeaveHint();
        }
    }

    class OnAlertDlgDismiss implements DialogInterface.OnDismissListener {
        /**
         * Only logs; the state reset is done by the button and key handlers, not on dismissal.
         */
        public void onDismiss(DialogInterface dlg) {
            Logger.v(LOG_TAG, SUB_TAG + " OnAlertDlgDismiss dlg : " + dlg);
        }
    }

    class OnProgressDlgDismiss implements DialogInterface.OnDismissListener {
        public void onDismiss(DialogInterface dlg) {
            Logger.v(LOG_TAG, SUB_TAG + " OnProgressDlgDismiss dlg : " + dlg);
        }
    }

    // Handles only creations of alert and/or progress dialogs, if needed,
    // another class must be made to house the creation method for different
    // dialog types (radio buttons, etc) especially if the handler is getting
    // MUCH too big
    @Override
    protected Dialog onCreateDialog(int id) {
        // Called by the managed-dialog framework the first time showDialog runs for an id in this
        // activity. dismissDialog keeps the dialog cached, so later showDialog calls with that id
        // reuse it, and the message text and side effects here are not rebuilt.
        Dialog dialog = null;
        OnProgressDlgDismiss progressDismissListener = new OnProgressDlgDismiss();
        OnAlertDlgDismiss alertDismissListener = new OnAlertDlgDismiss();
        // Progress Dialog Click Listener
        DialogInterface.OnClickListener progressButtonListener =
                new DialogInterface.OnClickListener() {
                    // Cancel on a progress dialog interrupts the running session, then resets
                    // state and finishes.
                    public void onClick(DialogInterface dialog, int which) {

                        Logger.i(LOG_TAG, SUB_TAG + " sending INTERRUPT_CLR_KEY_PRESSED");
                        mUAI.sendMessage(StateMessage.INTERRUPT_CLR_KEY_PRESSED);
                        mCurrentDialogId = DIALOG_INVALID;
                        mBackground = true;
                        finishActivity();
                    }
                };

        // Alert Dialog Click Listener
        DialogInterface.OnClickListener alertButtonListener =
                new DialogInterface.OnClickListener() {
                    // OK on any alert ends the flow, then resets state and finishes.
                    public void onClick(DialogInterface dialog, int which) {

                        Logger.i(LOG_TAG, SUB_TAG + " sending UI_COMPLETE_DONE");
                        mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);

                        mCurrentDialogId = DIALOG_INVALID;
                        mBackground = true;
                        finishActivity();
                    }
                };

        // Dialog Key Listener
        DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
            // Both key-down and key-up reach this listener. The first back event sends the
            // message, dismisses and sets mBackground to true, so a later back event for the same
            // press only logs the warning. Returning true consumes back, so the dialog's own
            // cancel on back does not run.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Logger.v(LOG_TAG, SUB_TAG + " onKey " );
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        Logger.i(LOG_TAG, SUB_TAG + " onKey():KEYCODE_BACK");
                        if (!mBackground) {

                            // Processing dialogs interrupt the session. All other dialogs complete
                            // the flow, unlike onUserLeaveHint, which hands processing dialogs to
                            // UIController.
                            switch (mCurrentDialogId) {
                                case DIALOG_CIDC_PROCESSING:
                                case DIALOG_CIPRL_PROCESSING:
                                case DIALOG_NI_PROCESSING:
                                case DIALOG_NI_BACKGROUND_PROCESSING:
                                    Logger.i(LOG_TAG, SUB_TAG + " sending INTERRUPT_CLR_KEY_PRESSED");
                                    mUAI.sendMessage(StateMessage.INTERRUPT_CLR_KEY_PRESSED);
                                break;
                                default: {
                                    Logger.i(LOG_TAG, SUB_TAG + " sending UI_COMPLETE_DONE");
                                    mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
                                }
                                break;
                            }

                            dismissDialog(mCurrentDialogId);

                            mCurrentDialogId = DIALOG_INVALID;
                            mBackground = true;
                            finishActivity();

                        }
                        else {
                            Logger.w(LOG_TAG, SUB_TAG + " onKey() BACKKEY - invalid state for this call to be happening");
                        }
                        return true;
                    }
                    default:
                        return false;
                }
            }
        };

        switch (id) {

            // PROGRESS DIALOGS
            case DIALOG_NI_BACKGROUND_PROCESSING:
            case DIALOG_CIDC_PROCESSING:
            case DIALOG_NI_PROCESSING:
                disableKeyguard();
                dialog = new ProgressDialog(TransparentDialogs.this);

                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(progressDismissListener);
                ((ProgressDialog) dialog).setMessage(getString(R.string.dc_check)
                        + getString(R.string.dc_check2));

                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setButton(getString(R.string.cancel),
                        progressButtonListener);

                break;

            // The PRL progress dialog differs only in its message text.
            case DIALOG_CIPRL_PROCESSING:
                disableKeyguard();
                dialog = new ProgressDialog(TransparentDialogs.this);

                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(progressDismissListener);
                ((ProgressDialog) dialog).setMessage(getString(R.string.prl_check)
                        + getString(R.string.prl_check2));

                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setButton(getString(R.string.cancel),
                        progressButtonListener);

                break;

            // ALERT DIALOGS
            case DIALOG_NI_BACKGROUND_SUCCESSFUL:
            case DIALOG_NI_SUCCESSFUL:
            case DIALOG_CIDC_SUCCESSFUL: {
                // Success, failure and not-available results start the timer that re-enables the
                // keyguard the progress dialog disabled.
                mEnableKeyguardtimer.start();
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(TransparentDialogs.this);
                dlgAlert.setMessage(getString(R.string.dc_updated));
                dlgAlert.setTitle(getString(R.string.attention));

                dlgAlert.setPositiveButton(getString(R.string.ok), alertButtonListener);

                dlgAlert.setIcon(android.R.drawable.ic_dialog_info);

                dialog = dlgAlert.create();
                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(alertDismissListener);
            }

                break;

            case DIALOG_CIDC_FAILED:
            case DIALOG_NI_BACKGROUND_FAILED:
            case DIALOG_NI_FAILED: {
               
                mEnableKeyguardtimer.start();
                // The retry suffix is added only when the count is positive. With 2 the message
                // ends "\n\nRetry: 2 of 5"; with 0 it is the error text alone. "###" in the
                // resource is replaced by the current error string.
                int retryCount = mUAI.getNIRetryCount();

                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(TransparentDialogs.this);

                dlgAlert.setTitle(getString(R.string.error));

                dlgAlert.setPositiveButton(getString(R.string.ok), alertButtonListener);
                if(retryCount > 0){
                    dlgAlert.setMessage(getString(R.string.dc_update_error).replace("###",
                            mUAI.getErrorString()) + "\n\nRetry: " + retryCount
                            + " of 5");
                }else{
                    dlgAlert.setMessage(getString(R.string.dc_update_error).replace("###",
                            mUAI.getErrorString()));
                }
                dlgAlert.setIcon(android.R.drawable.ic_dialog_info);
                dialog = dlgAlert.create();
                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(alertDismissListener);

            }
            break;

            case DIALOG_CIDC_UPDATE_NA:
            case DIALOG_NI_BACKGROUND_UPDATE_NA:
            case DIALOG_NI_UPDATE_NA: {
                mEnableKeyguardtimer.start();
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(TransparentDialogs.this);
                dlgAlert.setMessage(getString(R.string.dc_no_update));
                dlgAlert.setTitle(getString(R.string.attention));

                dlgAlert.setPositiveButton(getString(R.string.ok), alertButtonListener);
                dlgAlert.setIcon(android.R.drawable.ic_dialog_info);
                dialog = dlgAlert.create();

                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(alertDismissListener);
            }
                break;

            case DIALOG_CIPRL_SUCCESSFUL: {
                mEnableKeyguardtimer.start();
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(TransparentDialogs.this);
                dlgAlert.setMessage(getString(R.string.prl_updated));
                dlgAlert.setTitle(getString(R.string.attention));

                dlgAlert.setPositiveButton(getString(R.string.ok), alertButtonListener);

                dlgAlert.setIcon(android.R.drawable.ic_dialog_info);

                dialog = dlgAlert.create();
                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(alertDismissListener);
            }
                break;

            // The PRL failure message replaces "###" with the error string and adds no retry
            // suffix.
            case DIALOG_CIPRL_FAILED: {
                mEnableKeyguardtimer.start();
                int retryCount = mUAI.getNIRetryCount();
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(TransparentDialogs.this);
                dlgAlert.setTitle(getString(R.string.error));
                // TODO PRL number of tries??
                dlgAlert.setMessage(getString(R.string.prl_update_error).replace("###",
                        mUAI.getErrorString()));

                dlgAlert.setPositiveButton(getString(R.string.ok), alertButtonListener);
                dlgAlert.setIcon(android.R.drawable.ic_dialog_info);
                dialog = dlgAlert.create();

                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(alertDismissListener);
            }
                break;

            case DIALOG_CIPRL_UPDATE_NA: {
                mEnableKeyguardtimer.start();
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(TransparentDialogs.this);
                dlgAlert.setMessage(getString(R.string.prl_no_update));
                dlgAlert.setTitle(getString(R.string.attention));

                dlgAlert.setPositiveButton(getString(R.string.ok), alertButtonListener);
                dlgAlert.setIcon(android.R.drawable.ic_dialog_info);
                dialog = dlgAlert.create();

                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(alertDismissListener);
            }
                break;

            // The HFA, airplane and voice-call dialogs do not start the keyguard timer.
            case DIALOG_HFA_RETRYDONE: {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(TransparentDialogs.this);
                dlgAlert.setMessage(getString(R.string.retry_failed));
                dlgAlert.setTitle(getString(R.string.attention));

                dlgAlert.setPositiveButton(getString(R.string.ok), alertButtonListener);

                dlgAlert.setIcon(android.R.drawable.ic_dialog_info);

                dialog = dlgAlert.create();
                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(alertDismissListener);
            }
                break;
            // The HFA error also shows the HFA notification. This runs only when the dialog is
            // first created, not when a cached one is shown again.
            case DIALOG_HFA_ERROR: {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(TransparentDialogs.this);
                dlgAlert.setMessage(getString(R.string.hfa_error).replace("###",
                        mUAI.getErrorString()));
                dlgAlert.setTitle(getString(R.string.error));

                dlgAlert.setPositiveButton(getString(R.string.ok), alertButtonListener);

                dlgAlert.setIcon(android.R.drawable.ic_dialog_info);

                dialog = dlgAlert.create();
                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(alertDismissListener);

                // Show the HFA Notification.
                mUAI.showHfaNotification();

            }
                break;
            // Dialog shown when the device is in airplane mode.
            case DIALOG_AIRPLANE_ERROR: {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(TransparentDialogs.this);
                dlgAlert.setMessage(getString(R.string.dc_airplane_err));
                dlgAlert.setTitle(getString(R.string.attention));

                dlgAlert.setPositiveButton(getString(R.string.ok), alertButtonListener);

                dlgAlert.setIcon(android.R.drawable.ic_dialog_info);

                dialog = dlgAlert.create();
                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(alertDismissListener);
            }
                break;
            // Dialog shown during a voice call.
            case DIALOG_VOICECALL_ERROR: {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(TransparentDialogs.this);
                dlgAlert.setMessage(getString(R.string.base_call_err));
                dlgAlert.setTitle(getString(R.string.attention));

                dlgAlert.setPositiveButton(getString(R.string.ok), alertButtonListener);

                dlgAlert.setIcon(android.R.drawable.ic_dialog_info);

                dialog = dlgAlert.create();
                dialog.setOnKeyListener(dialogKeyListener);
                dialog.setOnDismissListener(alertDismissListener);
            }
                break;

            // Unknown ids, DIALOG_DISMISS included, produce a null dialog.
            default:
                Logger.e(LOG_TAG, SUB_TAG + " onCreateDialog default case hit, trying to create null dialog");
                break;
        }

        if (dialog != null) {
            // Cancelable, so back reaches dialogKeyListener, which consumes it. Touches outside do
            // not dismiss, so only a button or back can close the dialog.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }
        Logger.v(LOG_TAG, SUB_TAG + " onCreateDialog id is " + id + " dialog is " + dialog);
        return dialog;
    }

    // gets the new screen passed in and reacts accordingly
    @Override
    public void showScreen(Screen screen) {
        Logger.d(LOG_TAG, SUB_TAG + " showScreen " + screen);

        // all alert dialogs are here! (in Transparent activity)
        showDialogByID(screen.getDialogID());
        super.showScreen(screen);
    }

    public void showDialogByID(int id) {
        Logger.d(LOG_TAG, SUB_TAG + " showDialogByID mCurrentDialogId: " + mCurrentDialogId + ", id: " + id + " mBackground: " + mBackground);

        // Three paths: id 0 is only logged; a hidden state shows or completes the new id; a
        // visible dialog is skipped if it has the same id, otherwise replaced.
        if (id == DIALOG_INVALID) {
            Logger.e(LOG_TAG, SUB_TAG + " showDialogByID() invalid id 0");
        }
        else if (mBackground) {
            // Cleared first so that DIALOG_DISMISS leaves no id recorded before finishing.
            mCurrentDialogId = DIALOG_INVALID;

            // explicit DIALOG_DISMISS call
            if (id == DIALOG_DISMISS) {
                finishActivity();
            }
            else {
                mCurrentDialogId = id;
                // 1002 is below 9000 and is shown, and mBackground becomes false. 9002 sends
                // UI_COMPLETE_DONE and finishes without a dialog. 9001 stays recorded with
                // mBackground true, so it appears only on a touch or back key.
                if (mCurrentDialogId < DIALOG_NI_BACKGROUND_BASE) {
                    Logger.v(LOG_TAG, SUB_TAG + " showDialogByID show " + mCurrentDialogId);
                    showDialog(mCurrentDialogId);
                    mBackground = false;
                }
                else if (mCurrentDialogId != DIALOG_NI_BACKGROUND_PROCESSING) {
                    // background NI results are not shown, the flow is completed directly
                    Logger.i(LOG_TAG, SUB_TAG + " sending UI_COMPLETE_DONE");
                    mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
                    mCurrentDialogId = DIALOG_INVALID;
                    finishActivity();
                }
            }
        }
        else {
            // a dialog is already showing
            if (mCurrentDialogId == id) {
                Logger.d(LOG_TAG, SUB_TAG + " showDialogByID skip showing dialog : " + id);
            }
            else {
                if (mCurrentDialogId != DIALOG_INVALID) {

                    Logger.v(LOG_TAG, SUB_TAG + " showDialogByID dismissing mCurrentDialogId : " + mCurrentDialogId);
                    // The previous dialog is dismissed before the next is shown. mBackground stays
                    // false because a dialog remains on screen.
                    dismissDialog(mCurrentDialogId);
                }

                // DIALOG_DISMISS closes the visible dialog and finishes without sending any state
                // message.
                if (id == DIALOG_DISMISS) {
                    mCurrentDialogId = DIALOG_INVALID;
                    finishActivity();
                }
                else {
                    Logger.v(LOG_TAG, SUB_TAG + " showDialogByID show " + id);
                    mCurrentDialogId = id;
                    showDialog(id);

                }
            }
        }

    }

    /**
     * Re-enables the keyguard 10 seconds after a result dialog appears, unless onPause cancels the
     * countdown first.
     */
    private class enableKeyguardTimer extends CountDownTimer {
        public enableKeyguardTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            Logger.i(LOG_TAG, SUB_TAG + " mEnableKeyguardTimer onTick seconds remaining: " + millisUntilFinished / 1000);
        }

        public void onFinish() {
            Logger.i(LOG_TAG, SUB_TAG + " mEnableKeyguardTimer onFinish");
            enableKeyguard();
        }
    }
}
