/*
 * Base for this UI's activities: it fetches the UIAppInterface in onCreate, reports foreground
 * changes to UIController, and gives empty or logging defaults for the progress, interruption and
 * screen callbacks that subclasses override. mUAI is static, so all subclass instances share the
 * value set by the latest onCreate. A screen is reported in the foreground on each onResume, and
 * out of it when finishActivity runs or when it pauses while finishing. Two helpers set or clear
 * window flags that show it over the lock screen and keep the display on.
 */
package com.samsung.sdm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.app.util.Logger;
import com.samsung.sdm.DMApp;

public abstract class CustomActivity extends Activity implements
        InterruptionHandlerInterface, UIProgressListener {

    private static final String LOG_TAG = "DMUI";
    private static final String SUB_TAG = "CustomActivity";

    /**
     * Shared by all screens and set in onCreate, so subclasses must read it only after
     * super.onCreate.
     */
    protected static UIAppInterface mUAI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG, SUB_TAG + " onCreate ");
        super.onCreate(savedInstanceState);
        mUAI = DMApp.getUIAppInterface(this);
    }

    @Override
    protected void onResume() {
        Logger.d(LOG_TAG, SUB_TAG + " onResume ");
        super.onResume();
        UIController.getInstance().activityForgroundChanged(this, true);
    }

    @Override
    protected void onPause() {
        Logger.v(LOG_TAG, SUB_TAG + " onPause");
        super.onPause();
        // A pause that is not a finish, such as another screen coming on top, leaves this screen
        // counted as in the foreground.
        if (isFinishing()) {
            UIController.getInstance().activityForgroundChanged(this, false);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.v(LOG_TAG, SUB_TAG + " onDestroy");
        super.onDestroy();
    }

    /**
     * Returns 0 here; package-private so subclasses in this package can override it.
     */
    int getCurrentDialogId() {
        return 0;
    }

    public void disableEndKey() {
        Logger.d("DMUI", SUB_TAG + " disableEndKey()");
        // Writes 0 to the system-wide setting end_button_behavior; the value stays after this
        // activity is gone.
        Settings.System.putInt(getContentResolver(),
                "end_button_behavior", 0);
    }

    public void resetCountDownTimer() {

    }

    public void onProgress(int complete, int total) {

    }

    public void onUserInterrupt(int why) {
        Logger.v(LOG_TAG, SUB_TAG + " onUSerInterrupted()");
    }

    public void onGenericInterrupt() {
        Logger.v(LOG_TAG, SUB_TAG + " onGenericInterrupt");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(LOG_TAG, SUB_TAG + " onKeyDown" + " keycode: " + keyCode);

        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            ret = super.onKeyDown(keyCode, event);
            break;

        case -1:
            // key already handled; forward with the event's own key code
            Logger.i(LOG_TAG, SUB_TAG + " onKeyDown():KEY_EVENT_HANDLED "
                    + event.getKeyCode());
            ret = super.onKeyDown(event.getKeyCode(), event);
            break;

        // Any other key code, like Back above, goes to Activity.onKeyDown unchanged.
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    @Override
    protected void onUserLeaveHint() {
        Logger.v(LOG_TAG, SUB_TAG + " onUserLeaveHint");
        super.onUserLeaveHint();
    }

    public void showToast(String str, int duration) {
        Toast t = Toast.makeText(this, str, duration);
        t.show();
    }

    public void showScreen(Screen screen) {
        Logger.v(LOG_TAG, SUB_TAG + " showScreen " + screen);
    }

    public void finishActivity() {
        Logger.v(LOG_TAG, SUB_TAG + " finishActivity " + this);
        // Reported before finish() so UIController hears of it at once, not only at the pause that
        // follows.
        UIController.getInstance().activityForgroundChanged(this, false);

        finish();
    }

    protected void disableKeyguard() {
        Logger.i(LOG_TAG, SUB_TAG + " disableKeyguard");
        // Lets the window turn the screen on and show over the keyguard; enableKeyguard clears the
        // same four flags.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void enableKeyguard() {
        Logger.i(LOG_TAG, SUB_TAG + " enableKeyguard");
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
