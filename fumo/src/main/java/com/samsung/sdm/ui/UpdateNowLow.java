/*
 * Shows the same update details as UpdateNow but without a countdown: Ok sends
 * StateMessage.UI_START_UPDATE through mUAI. The third button opens the options step, or rejects
 * the update when in deferred UI mode. Back is consumed and reported as an interruption, and the
 * two text views are refilled after configuration changes.
 */
package com.samsung.sdm.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.DD;
import com.samsung.sdm.logic.states.StateMessage;

public class UpdateNowLow extends CustomActivity
{
		private static final String	LOG_TAG				= "UpdateNowLow";

		public static final int	LANDSCAPE_MAX_CHARS	= 222;

		public static final int	PORTRAIT_MAX_CHARS	= 572;

		private Button			mInfoButton			= null;

		private Button			mOkButton			= null;

		private Button			mOptionsButton		= null;
		
		private static final int	MENU_INFO = 0;
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			  AppLogger.LogI(LOG_TAG, "onCreate");
			  super.onCreate(savedInstanceState);
			  
			  setContentView(R.layout.update_now_low);
			  
			  /* Info button section */
			  
			  mInfoButton = (Button) findViewById(R.id.info_btn);
			  // Opens UpdateInfo with this class as the "parentActivity" extra and finishes this
			  // screen.
			  mInfoButton.setOnClickListener(new View.OnClickListener()
        	  {
				  public void onClick(View v)
				  {
					  Intent i = new Intent(UpdateNowLow.this, UpdateInfo.class);
				      i.putExtra("parentActivity", UpdateNowLow.this.getClass());
				      startActivity(i);
				      finish();
				  }
			  });
			  
			  /* Ok button section */
			  
				mOkButton = (Button) findViewById(R.id.ok_btn);
				mOkButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Clears any countdown saved by UpdateNow before starting, so that screen
						// would begin again from its default length.
						mUAI.getPrefsManager().setPrefs("UpdateTimer", -1);
						startUpdate();
					}
				});
				
				/* Options button section */ 
				
				mOptionsButton = (Button) findViewById(R.id.options_btn);
				mOptionsButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						mUAI.sendMessage(StateMessage.UI_UPDATE_OPTIONS);
					}
				});
				
				// setOnClickListener replaces the listener set above, so in deferred mode this
				// button sends UI_UPDATE_REJECT and never UI_UPDATE_OPTIONS.
				if (true == mUAI.isDeferredUiMode())
				{
					mOptionsButton.setText(R.string.reject);
					mOptionsButton.setOnClickListener(new View.OnClickListener()
					{
						
						public void onClick(View v)
						{
							mUAI.sendMessage(StateMessage.UI_UPDATE_REJECT);
						}
					});
				}

				setupDDdata();
		}
		
		@Override
		protected void onStart()
		{
			  AppLogger.LogI(LOG_TAG, "onStart");
			  super.onStart();
			  
			  // Unlike UpdateNow, passes 10*1000 to the bright wake lock call.
			  mUAI.acquireScreenBrightWakeLock(10*1000);
		}
		
		
		@Override
		protected void onResume()
		{
			  AppLogger.LogI(LOG_TAG, "onResume");
			  super.onResume();
			  
			  // Releases the partial wake lock here, whereas UpdateNow acquires it on resume.
			  mUAI.releaseAppPartialWakeLock();
		}
		
		@Override
		protected void onPause()
		{
			  AppLogger.LogI(LOG_TAG, "onPause");
			  super.onPause();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			AppLogger.LogI(LOG_TAG, "onKeyDown " + keyCode);
			boolean ret;

			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					// Back is consumed: the leave is marked as a user leave and the key is
					// reported through mUAI instead of closing the activity.
					mLeave = InterruptionHandlerInterface.USER_LEAVE;

					mUAI.sendMessage(StateMessage.INTERRUPT_CLR_KEY_PRESSED);

					ret = true;
				break;
				default:
					ret = super.onKeyDown(keyCode, event);
				break;
			}
			return ret;
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig)
		{
			AppLogger.LogI(LOG_TAG, "onConfigurationChanged " + newConfig.orientation);
			super.onConfigurationChanged(newConfig);

			setupDDdata();
		}
		
		private void setupDDdata()
		{
			AppLogger.LogI(LOG_TAG, "setupDDdata");

			DD dd = mUAI.getDDdata();

			TextView tv = (TextView) findViewById(R.id.update_now_text_06);
			String text = getString(R.string.update_now_text_06);
			// Every "X" in the resource text becomes dd.upd_time, and the description view gets
			// desc.
			text = text.replace("X", "" + dd.upd_time);
			tv.setText(text);

			TextView descView = (TextView) findViewById(R.id.update_now_text_07);
			descView.setText(mUAI.getDDdata().desc);
		}

		private void startUpdate()
		{
			mUAI.sendMessage(StateMessage.UI_START_UPDATE);
		}
}
