/*
 * Shows the update descriptor from mUAI, filling each text template's placeholder with one of its
 * fields. OK and Back both start the activity class passed as the "parentActivity" extra and then
 * finish this one.
 */
package com.samsung.sdm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.DD;

public class UpdateInfo extends CustomActivity {
	private static final String LOG_TAG = "UpdateInfo";
	
	// UI widgets
	private Button mOkButton = null;
		
	/**
	 * Activity class to return to, read from the "parentActivity" serializable extra.
	 */
	private Class	parentActivity = null;
		
	@Override
	public void onCreate(Bundle icicle) {
		AppLogger.LogI(LOG_TAG, "onCreate");
		super.onCreate(icicle);
		setContentView(R.layout.update_info);
		
		setupDDinfo();		 
		
		parentActivity = (Class)getIntent().getSerializableExtra("parentActivity");
		
		mOkButton = (Button) findViewById(R.id.ok_btn);
		mOkButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(UpdateInfo.this, parentActivity));
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		AppLogger.LogI(LOG_TAG, "onResume");
		super.onResume();
		// Releases mUAI's partial wake lock each time this screen is resumed.
		mUAI.releaseAppPartialWakeLock();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		// Back goes to parentActivity just like OK, and the key is consumed.
		case KeyEvent.KEYCODE_BACK:
			startActivity(new Intent(this, parentActivity));
	        finish();
	        break;
		default:
			handled = super.onKeyDown(event.getKeyCode(), event);
		}
		return handled;			
	}
	
	/**
	 * Set up DD information on the UI
	 */
	private void setupDDinfo() {
		// String.replace swaps every occurrence of the placeholder, and a null descriptor field
		// throws NullPointerException.
		DD dd = mUAI.getDDdata();
		String text = null;
		
		TextView tName = (TextView) findViewById(R.id.update_info_text_03);
		text = getString(R.string.update_info_text_03);
		text = text.replace("XXX", dd.name);
		tName.setText(text);

		TextView tUpdated = (TextView) findViewById(R.id.update_info_text_04);
		text = getString(R.string.update_info_text_04);
		// Here the placeholder is a single "X", so every X in this template is replaced by the
		// update time.
		text = text.replace("X", "" + dd.upd_time);
		tUpdated.setText(text);

		TextView tVendor = (TextView) findViewById(R.id.update_info_text_05);
		text = getString(R.string.update_info_text_05);
		text = text.replace("XXX", dd.vendor);
		tVendor.setText(text);

		TextView tSize = (TextView) findViewById(R.id.update_info_text_06);
		text = getString(R.string.update_info_text_06);
		text = text.replace("XXX", dd.size);
		tSize.setText(text);

		TextView tInfo = (TextView) findViewById(R.id.update_info_text_07);
		text = getString(R.string.update_info_text_07);
		text = text.replace("XXX", dd.desc);
		tInfo.setText(text);
	}		
}
