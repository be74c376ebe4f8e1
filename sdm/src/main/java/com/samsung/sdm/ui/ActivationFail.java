/*
 * Shows the screen after a failed hands-free activation and retries on its own when a countdown of
 * mUAI.getHFARetryTimeout() seconds runs out. onCreate wires two buttons, fills the progress bar,
 * timer text and retry line, then starts the countdown. Every way out goes through one of two
 * helpers: doActivate adds one to the stored retry count and starts activation again, while
 * doCancel shows the activation notification and reports the UI step done to the state machine.
 * Both stop the countdown.
 */
package com.samsung.sdm.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.app.util.Logger;
import com.samsung.sdm.R;
import com.samsung.sdm.statemachine.StateMessage;

public class ActivationFail extends CustomActivity {

    private final static String LOG_TAG = "DMUI";
    private final static String SUB_TAG = "ActivationFail";

    private ProgressBar mProgressBar = null;
    private TextView mTimerTextView = null;
    private TextView mRetryTextView = null;
    private CountDownTimer mRetryTimer = null;

    private AlertDialog.Builder noUpdateAlert;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        disableKeyguard();

        setContentView(R.layout.act_fail);

        Button cancel = (Button) findViewById(R.id.act_fail_cancel);
        cancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                doCancel();

                finishActivity();
            }
        });

        Button activate = (Button) findViewById(R.id.act_fail_manual);
        activate.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                doActivate();
                finishActivity();
            }
        });

        mProgressBar = (ProgressBar) findViewById(R.id.act_fail_progressBar);
        // The bar counts elapsed seconds, rising from 0 to the timeout while the text counts down.
        mProgressBar.setMax(mUAI.getHFARetryTimeout());
        mProgressBar.setProgress(0);

        mTimerTextView = (TextView) findViewById(R.id.act_fail_text3);
        mTimerTextView.setText(mUAI.getHFARetryTimeout() + " : seconds");

        mRetryTextView = (TextView) findViewById(R.id.act_fail_retry_number);

        // Counts down the retry timeout and retries activation when it runs out
        mRetryTimer = new CountDownTimer(mUAI.getHFARetryTimeout() * 1000,
                1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example with a 30 second timeout: 27000 ms left gives secs 27, text "27:
                // seconds" and progress 30 - 27 = 3.
                int secs = (int) millisUntilFinished / 1000;
                mTimerTextView.setText(secs + ": seconds");
                mProgressBar.setProgress(mUAI.getHFARetryTimeout() - secs);
            }

            @Override
            public void onFinish() {
                Logger.v(LOG_TAG, "ActivationFail onFinish");
                mTimerTextView.setText(" 0 : seconds");
                mProgressBar.setProgress(mUAI.getHFARetryTimeout());

                // Reaching zero acts like the manual button: the retry count rises and activation
                // starts again.
                doActivate();
            }
        };
        mRetryTimer.start();

        // The placeholders replace_str_1 and replace_str_2 inside retry_number are swapped for the
        // current and the maximum retry count, e.g. 2 and 3.
        CharSequence t = getString(R.string.retry_number);
        t = t.toString().replace(getString(R.string.replace_str_1),
                mUAI.getHFARetryCount() + "");
        t = t.toString().replace(getString(R.string.replace_str_2),
                mUAI.getHFARetryMaxCount() + "");
        mRetryTextView.setText(t);

    }

    @Override
    protected void onDestroy() {
        // A screen destroyed without a button, Back or Home (a rotation, the system) leaves no
        // countdown behind to start an activation of its own.
        mRetryTimer.cancel();
        super.onDestroy();
    }

    /**
     * Back cancels the retry, then the key is still handed on to CustomActivity.onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.i(LOG_TAG, "ActivationFail" + "KEYCODE : " + keyCode);

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            doCancel();
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving with Home counts as a cancel and closes the screen.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.i(LOG_TAG, "ActivationFail onUserLeaveHint()");
        doCancel();
        finishActivity();
    }

    private void doCancel() {
        Logger.i(LOG_TAG, "ActivationFail doCancel()");
        mRetryTimer.cancel();
        mUAI.showHfaNotification();
        mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
    }

    private void doActivate() {
        Logger.i(LOG_TAG, "ActivationFail doActivate()");

        // The count is raised on each call, whether from the button or from the countdown's end,
        // before startHfa runs.
        mUAI.setHfaRetryCount(mUAI.getHFARetryCount() + 1);
        // Stopping the countdown here keeps a manual press from being followed by a second
        // activation when the time runs out.
        mRetryTimer.cancel();

        finishActivity();

        mUAI.startHfa();
    }
}
