/*
 * Lets the user pick Defer or Reject and confirm with Ok, which sends the matching StateMessage
 * through mUAI. A choice counts if its button was clicked or holds focus when Ok is pressed, and
 * mSelection carries that choice between the listeners. Back sends UI_UPDATE_DEFER_CANCELED and
 * closes the screen.
 */
package com.samsung.sdm.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.states.StateMessage;

public class UpdateOptions extends CustomActivity
{
	private static final String	LOG_TAG		= "UpdateOptions";
	private static final int DEFER_INDEX			= 0;
	private static final int REJECT_INDEX			= 1;
	
	private Button mOkButton = null;
	private Button mDefer;
	private Button mReject;
	
	private ListView optionsList;
	/**
	 * -1 means nothing has been chosen yet; Ok then sends no message.
	 */
	private int mSelection = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppLogger.LogI(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update_options);

		/* Ok button section */
		
		mOkButton = (Button) findViewById(R.id.ok_btn);
		// mDefer and mReject are assigned further down, which works because clicks arrive only
		// after onCreate returns.
		mOkButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				// Focus wins over an earlier click: if Reject was clicked but focus then moved to
				// Defer, Defer is sent. If neither button has focus, the last clicked choice
				// stands.
				if (mDefer.isFocused())
				{
					mSelection = DEFER_INDEX;
				}
				else if (mReject.isFocused())
				{
					mSelection = REJECT_INDEX;
				}
				AppLogger.LogI(LOG_TAG, "onClick : " + mSelection);
				switch (mSelection)
				{
					case DEFER_INDEX:
						mUAI.sendMessage(StateMessage.UI_UPDATE_DEFER);
					break;
					case REJECT_INDEX:
						mUAI.sendMessage(StateMessage.UI_UPDATE_REJECT);
					break;

					default:
					break;
				}
			}
		});
		
		mDefer = (Button) findViewById(R.id.defer);
		mDefer.setOnClickListener(new View.OnClickListener()
		{
		
			public void onClick(View v)
			{
				AppLogger.LogI(LOG_TAG, "onClick : " + v);
				// Taking focus keeps the focus check in the Ok listener in step with mSelection.
				v.requestFocus();
				mSelection = DEFER_INDEX;
			}
		});
		
		mReject = (Button) findViewById(R.id.reject);
		mReject.setOnClickListener(new View.OnClickListener()
        {
		
			public void onClick(View v)
			{
				AppLogger.LogI(LOG_TAG, "onClick : " + v);
				v.requestFocus();
				mSelection = REJECT_INDEX;
			}
		});
	
	}

	@Override
	protected void onResume()
	{
		AppLogger.LogI(LOG_TAG, "onResume");
		super.onResume();

		// Releases the partial wake lock on every resume.
		mUAI.releaseAppPartialWakeLock();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AppLogger.LogI(LOG_TAG, "onKeyDown " + keyCode);
		boolean ret;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				mLeave = InterruptionHandlerInterface.USER_LEAVE;
				// Back counts as cancelling the deferral, and this screen finishes itself.
				mUAI.sendMessage(StateMessage.UI_UPDATE_DEFER_CANCELED);
				finish();
				ret = true;
			break;
			default:
				ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
