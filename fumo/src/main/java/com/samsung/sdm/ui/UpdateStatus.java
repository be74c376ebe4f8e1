/*
 * Shows the outcome of an update, chosen by the int status extra: 200 gives the success layout
 * with OK, info and the update description, and any other value gives the failed layout with OK
 * only. OK and the back key both send UI_REMOVE_STATUS_NOTIFICATION; OK then closes the screen.
 * The window width is fitted to the display when created and on every configuration change.
 */
package com.samsung.sdm.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.states.StateMessage;

public class UpdateStatus extends CustomActivity
{
	private static final String	LOG_TAG		= "UpdateStatus";

	public static final String EXTRA_STATUS = "extra_status";
	
	private Button mInfoButton = null;

	private Button mOkButton = null;

	/**
	 * Read once in onCreate and used only there to pick the layout.
	 */
	private int mStatus;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppLogger.LogI(LOG_TAG, "onCreate");

		// A missing extra counts as 200. Only 200 shows the success layout and any other value
		// shows the failed one.
		mStatus = this.getIntent().getIntExtra(EXTRA_STATUS, 200);
		
		if (mStatus == 200)
		{
			setContentView(R.layout.update_status);
			/* Ok button section */
			
			mOkButton = (Button) findViewById(R.id.ok_btn);
			mOkButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Sent before finish so the notification is cleared whichever layout is shown.
					mUAI.sendMessage(StateMessage.UI_REMOVE_STATUS_NOTIFICATION);
					finish();
				}
			});
			
			/* Info button section */
			
			mInfoButton = (Button) findViewById(R.id.info_btn);
			mInfoButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent i = new Intent(UpdateStatus.this, UpdateInfo.class);
					i.putExtra("parentActivity", UpdateStatus.this.getClass());
					startActivity(i);
					// Finishing after the launch keeps this screen off the back stack beneath
					// UpdateInfo.
					finish();
				}
			});
			
			TextView tv = (TextView) findViewById(R.id.update_status_text_02);
			// Only the success layout has this view, so the failed branch sets no description.
			tv.setText(mUAI.getDDdata().desc);
		} else
		{
			setContentView(R.layout.update_failed);
			/* Ok button section */
			
			mOkButton = (Button) findViewById(R.id.ok_btn);
			mOkButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mUAI.sendMessage(StateMessage.UI_REMOVE_STATUS_NOTIFICATION);
					finish();
				}
			});
		}
		

		// Applied after either layout and again on every configuration change.
		setWindowSize();
	}
	
	@Override
	protected void onStart()
	{
		  AppLogger.LogI(LOG_TAG, "onStart");
		  super.onStart();
		  
		  // The timed variant, held for 10*1000 = 10000 ms.
		  mUAI.acquireScreenBrightWakeLock(10*1000);
	}

	@Override
	protected void onResume()
	{
		  AppLogger.LogI(LOG_TAG, "onResume");
		  super.onResume();
		  
		  // The partial lock is dropped once this screen is in front.
		  mUAI.releaseAppPartialWakeLock();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is not consumed: the message is sent, then super handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			mLeave = InterruptionHandlerInterface.USER_LEAVE;
			mUAI.sendMessage(StateMessage.UI_REMOVE_STATUS_NOTIFICATION);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		setWindowSize();
	}

	private void setWindowSize()
	{
		int screenWidth;
		int screenHeight;
		Window win = getWindow();
		screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = win.getWindowManager().getDefaultDisplay().getHeight();
		
		WindowManager.LayoutParams lp = win.getAttributes();
		// Width is 99% of the display, truncated, e.g. 480 px gives 475.
		lp.width = (int) (screenWidth * 0.99f);
		// Writing the params back makes the window apply the new width; the height is left
		// unchanged.
		win.setAttributes(lp);
	}
}
