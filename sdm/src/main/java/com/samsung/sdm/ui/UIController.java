/*
 * Keeps one shared instance that decides where each requested Screen appears: while mIsForeground
 * is true it reuses or starts an activity for the screen, otherwise it posts a status-bar
 * notification for the screen's dialog id. activityForgroundChanged tracks the top activity in
 * mTopActivity, handleHomeKey switches to notification mode, and clearNotification or
 * handleNotificationHit switch back. The last requested screen is kept so it can be redisplayed
 * when the mode changes.
 */
package com.samsung.sdm.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.samsung.app.util.Logger;
import com.samsung.sdm.Constants;
import com.samsung.sdm.R;

/**
 * 
 * The UIController controls which dialog / notification is shown to the user as the state machine progresses.
 */

public class UIController {

    private static final String LOG_TAG = "DMUI";
    private static final String SUB_TAG = "UIController";

    private static UIController uniqueInstance = null;
    /**
     * Static and shared by every getInstance call; it stays null until getInstance(UIAppInterface)
     * runs, and the display and notification paths need it set.
     */
    private static UIAppInterface mUAI = null;
    private static CustomActivity mTopActivity = null;
    /**
     * Last screen passed to showScreen, stored even when null or NONE, so handleHomeKey and the
     * SprintUpdateSetting return path can redisplay it.
     */
    private Screen mCurrentScreen = null;
    /**
     * True sends screens to activities, false to the notification bar; starts true.
     */
    private boolean mIsForeground = true;
    
    public final static UIController getInstance() {
        if (null == uniqueInstance) {
            uniqueInstance = new UIController();
        }
        return uniqueInstance;
    }

    /**
     * Replaces mUAI on every call, even when the instance already exists, so the most recent
     * caller's interface is the one used.
     */
    public final static UIController getInstance(UIAppInterface uai) {
        if (null == uniqueInstance) {
        	uniqueInstance = new UIController();
        }
        mUAI = uai;
        return uniqueInstance;
    }

    public void dumpState() {
       	Logger.v("DMDebug", "mCurrentScreen: " + mCurrentScreen);
       	Logger.v("DMDebug", "mTopActivity: " + mTopActivity);
       	if(mTopActivity != null){
           	Logger.v("DMDebug", "currentDailog:" + mTopActivity.getCurrentDialogId());
       	}    	 
    }
    
    void activityForgroundChanged(CustomActivity endActivity, boolean isForeground) {
        if (isForeground)
        {
            boolean displayCurrentScreen = false;
            
            // Redisplay happens only when no activity is tracked, notification mode is on and the
            // arriving activity is SprintUpdateSetting.
            if (null == mTopActivity && !mIsForeground && endActivity instanceof SprintUpdateSetting)
                displayCurrentScreen = true;
            
            
            // Set before showScreen so displayInForeground sees this activity; clearNotification
            // must run first because it sets mIsForeground back to true, otherwise showScreen
            // would just repost the notification.
            mTopActivity = endActivity;
            if (displayCurrentScreen)
            {
                Logger.d(LOG_TAG, "UIController need to display current screen in foreground");
                clearNotification();                        /**< cancel notification */
                showScreen(mCurrentScreen);                /**< display current screen */
            } 
        }
        else if (mTopActivity == endActivity)
        {
            mTopActivity = null;
        }               
        Logger.d(LOG_TAG, "UIController mTopActivity is now " + mTopActivity);
    }
    
    /**
     * Returns true in every case; nothing is displayed for null or Screen.NONE, yet mCurrentScreen
     * still takes that value.
     */
    public boolean showScreen(Screen screen) {
        boolean result = true;
        Logger.d(LOG_TAG, "UIController showScreen() from screen: " + (mCurrentScreen));
        mCurrentScreen = screen;
        if (null == screen || Screen.NONE == screen)
        {
            /** log warning and bail */
            Logger.w(LOG_TAG, "UIController showScreen() to   screen: " + (screen));
        }
        else
        {
            Logger.d(LOG_TAG, "UIController showScreen() to   screen: " + (screen) + "(" + screen.getIntParam() + "," + screen.getStrParam() + ")");
            
            if (Screen.HOME == screen)
            {
            }

            // The mode flag, not whether an activity is attached, picks the path, so background
            // mode posts a notification even with an activity on top.
            if (!mIsForeground)
            {
                displayInNotificationBar(screen);
            }
            else
            {
                displayInForeground(screen);
            }
        }
        return result;
    }
    
    private void displayInForeground(Screen screen) {
        if (null != mTopActivity)
        {
            Logger.d(LOG_TAG, "UIController mTopActivity " + mTopActivity.getClass());
            if (mTopActivity.getClass() == HandsFreeActivation.class)
            {
                /** if the HFA retry count is exceeded and 
                 *  we are being asked to show the dialog to try again, 
                 *  we should finish and show the next dialog */
                if ((Screen.HFA_DC_RETRY == screen || (Screen.HFA_DC_FAILURE == screen && Constants.tsldm_error_t.TSLDM_ERR_SRVR_AUTH == mUAI.getError()))
                        && mUAI.getHFARetryCount() > mUAI.getHFARetryMaxCount())
                {
                    // Example: with a retry count of 4 and a maximum of 3, a retry screen, or
                    // HFA_DC_FAILURE with TSLDM_ERR_SRVR_AUTH, becomes HFA_DC_RETRY_DONE after the
                    // notification is shown and the activity finished; a count of 3 still shows
                    // the retry screen.
                    mUAI.showHfaNotification();
                    mTopActivity.finishActivity();
                    screen = Screen.HFA_DC_RETRY_DONE;
                }
            }
        }

        // A screen whose activity class is already on top is passed to that activity instead of
        // starting a new one.
        if (null != mTopActivity && mTopActivity.getClass() == screen.getActivityClass())
        {
                mTopActivity.showScreen(screen);
        }
        else
        {
            if (null != mTopActivity) 
            {
                // SprintUpdateSetting is left running beneath the new activity, and an activity
                // already finishing is not finished again.
                if (mTopActivity.getClass() != SprintUpdateSetting.class && !mTopActivity.isFinishing()) 
                {
                /** 
                 * clear the previous activity if it is not SprintUpdateSetting 
                 */
                Logger.d(LOG_TAG, "UIController finishing the top activity");
                mTopActivity.finishActivity();
                }
            }
            Logger.d(LOG_TAG, "UIController showScreen() Start new activity " + screen.getActivityClass());
            Intent intent = new Intent(mUAI.getContext(), screen.getActivityClass());
            // NEW_TASK is needed when the context is not an Activity; REORDER_TO_FRONT brings an
            // existing instance of the class forward instead of stacking a copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);         
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("DialogID", screen.getDialogID());
            mUAI.getContext().startActivity(intent);
        }    }
    
    private void displayInNotificationBar(Screen screen) {
        Context ctx = mUAI.getContext();
        String message = "";
        String title = "";
        Logger.w(LOG_TAG, "UIController displayInNotificationBar:  " + screen.getDialogID());

        // Each dialog id maps to a title and an optional message; ids with no case post nothing.
        switch (screen.getDialogID())
        {         
            case TransparentDialogs.DIALOG_DISMISS:
                // clearNotification also sets mIsForeground to true, so this dismissal leaves
                // notification mode.
                clearNotification();
                return;
                
            case TransparentDialogs.DIALOG_HFA_RETRYDONE:
            case TransparentDialogs.DIALOG_HFA_ERROR:
                Logger.e(LOG_TAG, "UIController displayInNotificationBar HFA case should not have hit, investigate");
                /** These cases SHOULD NOT have hit. We shouldn't have entered 
                 *  background mode when doing any HFA */
                mUAI.showHfaNotification();
                return;
                
            case TransparentDialogs.DIALOG_AIRPLANE_ERROR:
                title = ctx.getString(R.string.dc_airplane_err);
                break;
                
            case TransparentDialogs.DIALOG_VOICECALL_ERROR:
                title = ctx.getString(R.string.base_call_err);
                break;

            case TransparentDialogs.DIALOG_CIDC_PROCESSING:
            case TransparentDialogs.DIALOG_NI_PROCESSING:
            case TransparentDialogs.DIALOG_NI_BACKGROUND_PROCESSING:
                title = ctx.getString(R.string.dc_check);
                message = ctx.getString(R.string.dc_check2);
                break;

            case TransparentDialogs.DIALOG_CIDC_SUCCESSFUL:
            case TransparentDialogs.DIALOG_NI_SUCCESSFUL:
            case TransparentDialogs.DIALOG_NI_BACKGROUND_SUCCESSFUL:
                title = ctx.getString(R.string.dc_updated);
                break;
                
            case TransparentDialogs.DIALOG_CIDC_FAILED:
            case TransparentDialogs.DIALOG_NI_FAILED:
            case TransparentDialogs.DIALOG_NI_BACKGROUND_FAILED:
                title = ctx.getString(R.string.dc_update_error).replace("###", mUAI.getErrorString());
                break;

            case TransparentDialogs.DIALOG_CIDC_UPDATE_NA:
            case TransparentDialogs.DIALOG_NI_UPDATE_NA:
            case TransparentDialogs.DIALOG_NI_BACKGROUND_UPDATE_NA:
                title = ctx.getString(R.string.dc_no_update);
                break;
                
            case TransparentDialogs.DIALOG_CIPRL_PROCESSING:
                title = ctx.getString(R.string.prl_check);
                message = ctx.getString(R.string.prl_check2);
                break;
            case TransparentDialogs.DIALOG_CIPRL_SUCCESSFUL:
                title = ctx.getString(R.string.prl_updated);
                break;
            case TransparentDialogs.DIALOG_CIPRL_FAILED:
                title = ctx.getString(R.string.prl_update_error).replace("###", mUAI.getErrorString());
                break;
            case TransparentDialogs.DIALOG_CIPRL_UPDATE_NA:
                title = ctx.getString(R.string.prl_no_update);
                break;

            default:
                Logger.e(LOG_TAG, "UIController displayInNotificationBar default case hit, trying to create null dialog");
                return;
        }
        
        Logger.i ( LOG_TAG, "UIController displayInNotificationBar:  " + ctx + " " + title);
        
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify = new Notification(R.drawable.nerva_popup_50x50_02, title, System.currentTimeMillis() );
        Intent notifyintent = new Intent(ctx, TransparentDialogs.class).addCategory(Intent.CATEGORY_DEFAULT);
        notifyintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        notifyintent.putExtra("ntfctn dialog", true);
        
        notifyintent.putExtra("DialogID", screen.getDialogID());   
        
        // Request code 0 and an intent differing only in extras resolve to the same PendingIntent
        // each time, so FLAG_UPDATE_CURRENT is what swaps in the new DialogID.
        PendingIntent pi = PendingIntent.getActivity( ctx, 0, notifyintent, PendingIntent.FLAG_UPDATE_CURRENT);
        notify.setLatestEventInfo( ctx, title, message, pi);
        // Auto-cancel removes the notification when tapped, while FLAG_NO_CLEAR keeps a clear-all
        // from removing it.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        notify.flags |= Notification.FLAG_NO_CLEAR;
        // Every screen shares OTHER_NOTIFICATION_ID, so each post replaces the previous one and
        // clearNotification cancels whichever is showing.
        nm.notify(Constants.OTHER_NOTIFICATION_ID, notify);
    }

     
    public void clearNotification() {
        NotificationManager nf = (NotificationManager)mUAI.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nf.cancel(Constants.OTHER_NOTIFICATION_ID);  
        mIsForeground = true;
    }

    public void handleHomeKey() {
        // Switching mode first means later showScreen calls also go to the notification bar until
        // clearNotification or handleNotificationHit restores foreground mode.
        mIsForeground = false;
        // As in showScreen, no screen yet (or a null one) posts nothing.
        if (null != mCurrentScreen)
        {
            displayInNotificationBar(mCurrentScreen);
        }
    }

    public void handleNotificationHit() {
        // Only the mode changes here; the tapped notification goes away through its auto-cancel
        // flag, and TransparentDialogs, started by the notification intent, shows the dialog.
        mIsForeground = true;
    }
    
    public void showToast(String message, int  duration) {
        // Toasts need an attached activity; without one the message is dropped after a warning.
        if (null == mTopActivity)
        {
            Logger.w(LOG_TAG, "UIController showToast: no activity attached!");
        }
        else
        {
            mTopActivity.showToast(message, duration);
        }
    }
}
