/*
 * Activity that only displays the restart message layout, with all other behaviour inherited from
 * CustomActivity.
 */
package com.samsung.sdm.ui;

import android.os.Bundle;

import com.samsung.sdm.R;

public class RestartMsg extends CustomActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restart_msg);        
    }
    
}
