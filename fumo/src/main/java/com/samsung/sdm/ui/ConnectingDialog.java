/*
 * A dialog that shows the connecting message over its host screen, turns the end key off while it
 * is up, and turns Back into a clear-key interrupt for the state machine instead of closing
 * itself.
 */
package com.samsung.sdm.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.states.StateMessage;

public class ConnectingDialog extends CustomDialog
{
	private static final String LOG_TAG = "ConnectingDialog";
	
	public ConnectingDialog(Context context)
	{
		super(context);
	}

	public ConnectingDialog(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_notice);
		
		((TextView) (findViewById(R.id.message_text))).setText(R.string.connecting_text_01);
		mHostActivity.disableEndKey();
	}
	
	@Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// Search, Camera and Menu return true, so the dialog swallows them; every other key goes
		// to the base handling and returns its result.
		boolean bRet = true;
		AppLogger.LogI(LOG_TAG, "onKeyDown " + keyCode);

		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK: {
				mUAI.sendMessage(StateMessage.INTERRUPT_CLR_KEY_PRESSED);
				break;
			}
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_MENU:
			{
				break;
			}
			default: {
				bRet = super.onKeyDown(keyCode, event);
				break;
			}
				
		}

		return bRet;
	}

}
