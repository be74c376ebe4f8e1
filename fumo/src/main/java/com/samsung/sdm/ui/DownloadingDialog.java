/*
 * Dialog that shows download progress as a bar and a rounded percentage, with Defer and Reject
 * buttons only when mUAI reports low severity. onCreate draws the progress already reached from
 * mUAI and then registers for progress callbacks; dismiss zeroes the bar and unregisters.
 * onProgress never touches views itself: it posts MSG_PROGRESS to mHandler, which runs
 * updateProgress on the handler's looper thread.
 */
package com.samsung.sdm.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.states.StateMessage;

public class DownloadingDialog extends CustomDialog {

    private static final String LOG_TAG = "DownloadingDialog";
    public  ProgressBar mDownloadProgressBar = null;
    public  TextView    mPercentView = null;

    private  static final int MSG_PROGRESS = 1;
    

    protected DownloadingDialog(Context ctx) {
        super(ctx);
    }

    public DownloadingDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloading);

        setupButtons();
       

        mDownloadProgressBar = (ProgressBar) findViewById(R.id.dm_update_download_progressBar);
        setupDDdescription();
        mPercentView = (TextView)findViewById(R.id.downloading_text_03);
        // Placeholder until the first update; while total is 0 the text stays at 0 %.
        mPercentView.setText("0 %");

        // Draws the progress reached before this dialog existed, then registers, so later
        // callbacks keep the display current.
        updateProgress(mUAI.getCurrentDownload(), mUAI.getTotalDownload());
        
        mUAI.registerDownloadProgressUI(this);
    }

    public void dismiss() {
        // The bar is zeroed and the progress callbacks removed before the base dismiss runs.
        mDownloadProgressBar.setProgress(0);
        mUAI.unregisterDownloadProgressUI(this);
        super.dismiss();
    }       
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.LogI(LOG_TAG, "onKeyDown " + keyCode);
        
        boolean handled = false;
        
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed and forwarded to the state machine; this method does not dismiss
            // the dialog.
            mUAI.sendMessage(StateMessage.INTERRUPT_CLR_KEY_PRESSED);
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }

        return handled;
    }
    
    @Override
    public void onProgress(int current, int total) {
        // current and total travel in the message's arg1 and arg2 fields.
        mHandler.obtainMessage(MSG_PROGRESS, current, total).sendToTarget();
    }

    private void setupButtons() {

        Button buttonDefer = (Button) findViewById(R.id.defer_btn);
        Button buttonReject = (Button) findViewById(R.id.reject_btn);
        
        // Unless severity is low, both buttons are removed from the layout; otherwise they send
        // priority messages, and reject also clears the stored countdown.
        if (mUAI.isSeverityLow() == false) {
            buttonDefer.setVisibility(View.GONE);
            buttonReject.setVisibility(View.GONE);
        } else {
            buttonDefer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mUAI.sendPriorityMessage(StateMessage.UI_DOWNLOAD_DEFER);
                }
            });
            
            buttonReject.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mUAI.sendPriorityMessage(StateMessage.UI_DOWNLOAD_CANCEL);
                    mUAI.getPrefsManager().setPrefs("DownloadTimer", -1);
                }
            });
        }
    }

    private void setupDDdescription() {
        TextView tv = (TextView)findViewById(R.id.downloading_text_02);
        // Concatenating with "" turns a null desc into the text "null" instead of passing null to
        // setText.
        String str = "" + mUAI.getDDdata().desc;
        tv.setText(str);
    }
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            case MSG_PROGRESS:                
                updateProgress(msg.arg1, msg.arg2);
                break;
                
            }
        }
    };

    public void updateProgress(int current, int total) {

        // A zero total skips the whole update and leaves the previous display.
        if (total != 0) {                

            // calculate percent and show by rounding to multiples of 10
            int percent = (int) (current * 100L / total / 10L) * 10;
            AppLogger.LogI(LOG_TAG, "updateProgress(): percent " + percent);
            // The percent uses long arithmetic and rounds down to tens, so 57 of 100 gives 57 / 10
            // = 5, times 10, which is 50. Full completion shows "99 %" as text, while the bar
            // still receives 100.
            if((current*100L/total)>=100L)
            {
            	mPercentView.setText("99 %");
            }else
            {
            	mPercentView.setText(percent + " %");
            }
            // The bar's range is fixed at 0 to 100, so the rounded percent maps directly onto it.
            mDownloadProgressBar.setMax(100);
            mDownloadProgressBar.setProgress(percent);
            mDownloadProgressBar.invalidate();
        }
    }
}
