/*
 * A base AlertDialog that builds an optional layout with an icon, title, message and one positive
 * button from resource ids, then sizes its window as a share of the screen. The setters,
 * useDefaultLayout, setContentViewPostponed, setWide, setHeightRatio and dismissOnTimeout only
 * store values; onCreate reads them, so they must be called before the dialog is first shown.
 * mLeave records why the dialog is going away: dismiss marks an app leave and Back marks a user
 * leave. onStop uses that to call onUserInterrupt, onGenericInterrupt, or nothing while a voice
 * call is active. Dialogs marked for timeout close after five seconds, go to the home screen and
 * report UI_COMPLETE_DONE.
 */
package com.samsung.sdm.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.app.util.AppLogger;
import com.samsung.app.util.AppUtils;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.DMApp;
import com.samsung.sdm.logic.states.StateMessage;

public class CustomDialog extends AlertDialog implements
        InterruptionHandlerInterface, UIProgressListener {
    private static final String LOG_TAG = "CustomDialog";

    private static DMApp mApp = null;
    // NONE: staying in UI, APP_LEAVE: leaving on remove activity, USER_LEAVE: leaving on interrupt
    private int mLeave = NONE;
    /**
     * Passed to onUserInterrupt from onStop; the Back key sets it to BACK_KEY.
     */
    private int mUserInterruptCode = HOME_KEY;
    /**
     * Fetched in onCreate; onStop and dismiss call through it, so they rely on onCreate having run
     * first.
     */
    protected UIAppInterface mUAI = null;
    /**
     * When set, it is told through nullifyCurrentDialog after each dismissal; when null, no host
     * is notified.
     */
    protected CustomActivity mHostActivity = null;
    /**
     * True gives a width of WIDTH_RATIO of the screen, false gives WRAP_CONTENT; setup forces it
     * true.
     */
    private boolean mIsWide = false;
    /**
     * Any value of zero or less leaves the window height untouched; a positive ratio scales the
     * screen height, e.g. 0.5 on a 1280 px screen gives 640 px.
     */
    private float mHeightRatio = -1f;
    /**
     * Held here until onCreate installs it with setContentView.
     */
    private View mContentView = null;

    /**
     * For the id fields below, -1 means nothing was set, and setup hides the matching view.
     */
    private boolean mUseDefaultLayout = false;
    private int mIconId = -1;
    private int mTitleId = -1;
    private int mMessageId = -1;

    /**
     * A caption of -1 hides the positive button entirely.
     */
    private int mPositiveButtonCaptionId = -1;
    private View.OnClickListener mPositiveButtonlistener = null;
    /**
     * Read only in onAttachedToWindow, so dismissOnTimeout has an effect only if it is called
     * before the window is attached.
     */
    private boolean mIsTimeoutDialog = false;
    private CountDownTimer mAutoDismissTimer = null;

    // default timeout for dialog
    private static final int DISMISS_TIMEOUT = 5;

    // Adjusts the modal dialog's width size.
    protected static final float WIDTH_RATIO = 0.99f;

    public CustomDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    protected CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void useDefaultLayout() {
        mUseDefaultLayout = true;
    }

    public void setIcon(int id) {
        mIconId = id;
    }

    public void setTitle(int id) {
        mTitleId = id;
    }

    public void setMessage(int id) {
        mMessageId = id;
    }

    public void setPositiveButton(int captionId, View.OnClickListener listener) {
        mPositiveButtonCaptionId = captionId;
        mPositiveButtonlistener = listener;
    }

    /**
     * Each optional part is hidden when its id is still -1, and the separator is hidden only when
     * both icon and title are absent. The inflated layout is stored rather than installed, so
     * onCreate sets it as the content view.
     */
    public void setup() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_dialog,
                (ViewGroup)findViewById(R.id.layout_root));

        ImageView imageView = (ImageView)layout.findViewById(R.id.icon);
        if (mIconId != -1)
            imageView.setImageResource(mIconId);
        else
            imageView.setVisibility(View.GONE);

        TextView textView = (TextView)layout.findViewById(R.id.title);
        if (mTitleId != -1)
            textView.setText(mTitleId);
        else
            textView.setVisibility(View.GONE);

        // Hiding the separator as well avoids a divider above the message with nothing over it.
        if ((mIconId == -1) && (mTitleId == -1)) {
            ImageView separator = (ImageView)layout.findViewById(R.id.separator);
            separator.setVisibility(View.GONE);
        }

        textView = (TextView)layout.findViewById(R.id.message);
        if (mMessageId != -1)
            textView.setText(mMessageId);
        else
            textView.setVisibility(View.GONE);

        Button pButton = (Button)layout.findViewById(R.id.positive_button);
        if (mPositiveButtonCaptionId != -1) {
            pButton.setText(mPositiveButtonCaptionId);
            pButton.setOnClickListener(mPositiveButtonlistener);
        } else {
            pButton.setVisibility(View.GONE);
        }

        setContentViewPostponed(layout);
        setWide(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.LogI(CustomDialog.LOG_TAG, "onCreate " + this.getClass().getName());

        // setup must run before the check below, because it is what fills mContentView.
        if (mUseDefaultLayout)
            setup();

        if (mContentView != null)
            this.setContentView(mContentView);

        mUAI = DMApp.getUIAppInterface(this);
        // Each creation starts with no leave reason, so a reused dialog does not inherit the last
        // one.
        mLeave = NONE;
        // Runs after the content view is set, using the mIsWide and mHeightRatio values in force
        // at creation.
        setWindowSize();
    }

    @Override
    protected void onStart() {
        AppLogger.LogI(CustomDialog.LOG_TAG, "onStart " + this.getClass().getName());

        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLogger.LogI(CustomDialog.LOG_TAG, "onStop : " + this.getClass().getName());

        AppLogger.LogI(CustomDialog.LOG_TAG, "onStop(): " + mLeave);
        // The first matching branch wins: an app leave or user leave takes priority over the voice
        // call check.
        if (mLeave == APP_LEAVE) {
            AppLogger.LogI(CustomDialog.LOG_TAG, "onStop(): APP removed activity");
            // App called removeCurrentActivity()
        } else if (mLeave == USER_LEAVE) {
            AppLogger.LogI(CustomDialog.LOG_TAG, "onStop(): User interrupted");
            onUserInterrupt(mUserInterruptCode); // user pressed Back
        } else if (mUAI.getSystemEventObserver().isVoiceCallActive()) {
            AppLogger.LogI(CustomDialog.LOG_TAG, "onStop(): Voice Call Do  Nothing");
        } else {
            AppLogger.LogI(CustomDialog.LOG_TAG, "onStop(): Generic Interrupt");
            onGenericInterrupt();
        }

        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starting at true means that keys reaching the default case are consumed without being
        // passed to the superclass.
        boolean ret = true;

        AppLogger.LogI(CustomDialog.LOG_TAG, "onKeyDown " + this.getClass().getName());

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppLogger.LogI(CustomDialog.LOG_TAG, "onKeyDown():KEYCODE_BACK");
                // interrupted ... on Back key press
                if (mLeave == NONE) {
                    mLeave = USER_LEAVE;
                    mUserInterruptCode = BACK_KEY;
                }
                ret = super.onKeyDown(keyCode, event);
                break;

            case KEY_EVENT_HANDLED:
                AppLogger.LogI(CustomDialog.LOG_TAG, "onKeyDown():KEY_EVENT_HANDLED "
                        + event.getKeyCode());
                // Forwards the event's own key code to the superclass, not the KEY_EVENT_HANDLED
                // code itself.
                ret = super.onKeyDown(event.getKeyCode(), event);
                break;

            case KeyEvent.KEYCODE_MENU:
                // Returning false leaves the Menu key unconsumed.
                ret = false;
                break;

            default:
                break;
        }

        return ret;
    }

    @Override
    public void dismiss() {
        AppLogger.LogI(CustomDialog.LOG_TAG, "dismiss " + this.getClass().getName());
        // A Back press (mLeave USER_LEAVE) is not overwritten, so onStop still reports the user
        // interrupt.
        if (mLeave == NONE)
            mLeave = APP_LEAVE;

        super.dismiss();

        // Lets the host drop its reference to this dialog once it is closed.
        if (mHostActivity != null)
            mHostActivity.nullifyCurrentDialog();

        // A live timer here means the dialog closed before the countdown ended, so the timer is
        // stopped and the completion message is sent from here instead.
        if (mAutoDismissTimer != null) {
            mAutoDismissTimer.cancel();
            mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (mIsTimeoutDialog) {
            // Counts down five seconds in one-second ticks; the ticks do nothing, and only
            // onFinish acts.
            mAutoDismissTimer = new CountDownTimer(DISMISS_TIMEOUT * 1000L, 1000L) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // Nulled first, so dismiss() leaves the completion message to this method.
                    mAutoDismissTimer = null;
                    CustomDialog.this.dismiss();
                    // After the dismissal the user is sent to the home screen before the
                    // completion message goes out.
                    AppUtils.gotoHomeScreen();
                    mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
                }
            };

            mAutoDismissTimer.start();
        }
        super.onAttachedToWindow();
    }

    // interruption handling
    public void onUserInterrupt(int code) {
        AppLogger.LogI(CustomDialog.LOG_TAG, "onUSerInterrupted()");
    }

    public void onGenericInterrupt() {
        AppLogger.LogI(CustomDialog.LOG_TAG, "onGenericInterrupt");
    }

    // progress reporting handling
    public void onProgress(int value, int total) {
        AppLogger.LogI(CustomDialog.LOG_TAG, "onProgress()");
    }

    public void setHostActivity(CustomActivity host) {
        mHostActivity = host;
    }

    public void setWide(boolean flag) {
        mIsWide = flag;
    }

    public void setHeightRatio(float ratio) {
        mHeightRatio = ratio;
    }

    public void setContentViewPostponed(View view) {
        mContentView = view;
    }

    public void dismissOnTimeout() {
        mIsTimeoutDialog = true;
    }

    /**
     * Recomputes the window size so the width and height ratios apply to the new screen dimensions
     * after, for example, a rotation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        AppLogger.LogI(CustomDialog.LOG_TAG, "onConfigurationChanged()");
        setWindowSize();
    }

    /**
     * Reads the display size on every call. On a 720 by 1280 screen with mIsWide set and
     * mHeightRatio 0.5, the width becomes 712 and the height 640. With mIsWide false, the width is
     * WRAP_CONTENT and the height is left as it was.
     */
    private void setWindowSize() {
        Window win = getWindow();

        int screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = win.getWindowManager().getDefaultDisplay().getHeight();
        AppLogger.LogI(CustomDialog.LOG_TAG, "setWindowSize(): " + "screenWidth = " + screenWidth
                + ", " + "screenHeight = " + screenHeight);

        android.view.WindowManager.LayoutParams params = win.getAttributes();
        if (mIsWide)
            params.width = (int)(screenWidth * WIDTH_RATIO);
        else
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;

        if (mHeightRatio > 0.0f)
            params.height = (int)(screenHeight * mHeightRatio);

        win.setAttributes(params);
    }
}
