/*
 * Static helpers that share one Context set through setContext: formatting of times, dates and
 * descriptions, launching the home screen, blocking the status bar, switching Wi-Fi and airplane
 * mode, reading network state, and a countdown timer wrapper. Each helper that uses mContext fails
 * with a NullPointerException if setContext has not run first. The pure formatting helpers
 * (getFormattedTimeString, getFormattedDateTimeString, getTwoLinesDescription, getTimeString,
 * extractUpdTime) need no context. The StatusBarManager is looked up once and cached. CustomTimer
 * forwards CountDownTimer events to a CustomTimerCallback and tracks its own running flag.
 */
package com.samsung.app.util;

import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.EventLog;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class AppUtils {

    private static final String LOG_TAG = "AppUtils";

    /**
     * Fallback in seconds for extractUpdTime when no estimate token is present; after rounding up
     * it becomes 1 minute.
     */
    public static final int DEFAULT_UPDATE_TIME = 9;
    
    /**
     * Null until setContext runs; every system-service lookup, broadcast and activity start below
     * goes through it.
     */
    static private Context mContext = null;
    /**
     * Filled on the first blockNotificationBar call and reused afterwards, even if setContext
     * later supplies another context.
     */
    static private StatusBarManager mStatusBar = null;
    
    /**
     * Must run before any context-dependent helper; a later call replaces the context for future
     * lookups.
     */
    static public final void setContext(Context ctx){
        mContext = ctx;
    }

    /*
     * Only looks up the PowerManager; no restart is triggered.
     */
    static public final void fotaRestart()
    {
        Logger.i(LOG_TAG, "fotaRestart()");
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }
    
    /**
     * Produces M:SS with the minute part unpadded and unbounded, e.g. 125 gives 2:05 and 45 gives
     * 0:45.
     */
    static public final String getFormattedTimeString(int secs) {
        Logger.i(LOG_TAG, "getFormattedTimeString()");
        String minFld = secs > 59 ? ((secs / 60) + ":") : "0:"; //MM:
        String secOfMin = "";
        // Pads single-digit seconds, so 61 becomes 1:01 rather than 1:1.
        if ((secs % 60) < 10) {
            secOfMin = "0" + (secs % 60);
        } else {
            secOfMin += (secs % 60);
        }
        return (minFld + secOfMin); 
    }
    /**
     * Zero means no timestamp and yields an empty string; any other value is read as epoch
     * milliseconds in the default time zone.
     */
    static public final String getFormattedDateTimeString(long millis) {
        String dateTimeString = "";
        if (millis == 0) {
            dateTimeString = "";
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            // The pattern gives an unpadded 12-hour hour, two-digit minutes, am/pm, abbreviated
            // month, unpadded day and four-digit year; Locale.US keeps month names and am/pm in
            // English whatever the device locale.
            dateTimeString = String.format(Locale.US, "%1$tl:%1$tM%1$tp, %1$tb %1$te %1$tY", calendar);
        }
        return dateTimeString;
    }

    /**
     * Launch the home screen.
     * */
    static public void gotoHomeScreen() {
        Logger.i(LOG_TAG, "gotoHomeScreen()");
        // ACTION_MAIN with CATEGORY_HOME resolves to the launcher; FLAG_ACTIVITY_NEW_TASK lets the
        // start succeed from a non-Activity context.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Takes the value after '=' in the last semicolon-separated token containing
     * estimatedInstallTimeInSecs and turns those seconds into whole minutes rounded up; for
     * "a=1;estimatedInstallTimeInSecs=125" it parses 125, gets 125/60 = 2 with remainder 5, and
     * returns 3. A matching token without '=' throws ArrayIndexOutOfBoundsException, and a
     * non-numeric value throws NumberFormatException.
     */
    static public int extractUpdTime(String install_param) {
        Logger.i(LOG_TAG, "extractUpdTime....");
        int min = DEFAULT_UPDATE_TIME;
        String[] sToken = install_param.split(";");
        for (String str : sToken) {
            if (str.contains("estimatedInstallTimeInSecs")) {
                min = Integer.parseInt(str.split("=")[1]);
            }
        }
        // seconds to minutes, rounded up
        int mod = min % 60;
        min = min / 60;
        // Exact multiples are not bumped: 120 seconds gives 2, while 121 gives 3.
        if (mod != 0)
            min++;
        return min;
    }

    /**
     * true passes DISABLE_EXPAND so the status bar cannot be pulled down; false passes
     * DISABLE_NONE to lift the block.
     */
    static public void blockNotificationBar(boolean mode) {
    	if (mStatusBar == null) {
    		mStatusBar = (StatusBarManager)mContext.getSystemService(Context.STATUS_BAR_SERVICE);
    	}
		if (mode) {
			mStatusBar.disable(StatusBarManager.DISABLE_EXPAND);
		} else {
			mStatusBar.disable(StatusBarManager.DISABLE_NONE);
		}
	}

    /**
     * Validates the description, make it a two-liner based on max chars of the
     * target
     * */
    static public String getTwoLinesDescription(String des, int maxChars) {
        String[] sTokens = des.split("\\.");
        Logger.i(LOG_TAG, "max chars = " + maxChars);
        // Descriptions shorter than maxChars return unchanged; longer ones are cut at the second
        // period or at maxChars and get "..." appended, so the result can exceed maxChars.
        if (des.length() >= maxChars) {
            // getting the 2nd line
            int line2index = des.indexOf('.');
            // Finds the second period; with one period the second search returns -1, and with none
            // both searches return -1 because the second starts at index 0.
            line2index = des.indexOf('.', line2index + 1);
            Logger.i(LOG_TAG, "line2index = " + line2index);
            // Example, maxChars 10 and "Hello world. Big news. More": the second period is at 21,
            // past 10, so the result is "Hello world. Big news..." with that period replaced by
            // the ellipsis. If the second period falls before maxChars or is missing (-1), the cut
            // is at maxChars instead.
            if (line2index > maxChars) {
                des = des.substring(0, line2index) + "...";
            } else {
                des = des.substring(0, maxChars) + "...";
            }

        }
        return des;
    }

    /**
     * Turns a 24-hour hour and a minute into h:mm AM/PM: 13 and 5 give "1:05 PM", 12 and 30 give
     * "12:30 PM" since 12 switches to PM without being reduced; minutes are taken modulo 60 and
     * zero-padded.
     */
    static public String getTimeString(int hr, int min) {
    	String hr_str = "" + hr;
    	String ampm_str = "AM";
    	if (hr >= 12) {
    		ampm_str = "PM";
    		if (hr > 12) {
    			hr_str = "" + (hr - 12);
    		}
    	}
        String min_str = "";
        if ((min % 60) < 10) {
        	min_str = "0" + (min % 60);
        } else {
        	min_str += (min % 60);
        }
        
    	return hr_str + ":" + min_str + " " + ampm_str;
    }
    
	/************************************************************************** 
     * WiFi Zone 
     **************************************************************************/
    static public void setWifiMode(boolean status) {
        // The toggle is skipped if no Wi-Fi service is returned; the boolean result of
        // setWifiEnabled is not checked.
        final WifiManager mgr = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        if (mgr != null){
            mgr.setWifiEnabled(status);
        }
    }
    
	/*******************************************************************************
	 * Airplane Mode Zone
	 *******************************************************************************/

    static public void setAirplaneMode(boolean status) {
        // Nothing happens when the requested state already holds; otherwise the change is recorded
        // in the event log and a file, then written to settings and broadcast.
        boolean isAirplaneModeOn = isAirplaneModeOn(); // current status

        // if not share same status with current, then process it
        if(!isAirplaneModeOn && status || isAirplaneModeOn && !status)
        {
            final String moduleName = "SDM";
            final String airplaneMode = status ? "on" : "off";

            EventLog.writeEvent(1000000 ,
                    airplaneMode , moduleName);                

            // Any failure while writing the record or running the command is caught and only
            // logged, so the mode switch below still runs.
            try {
                Date date = Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("yy/MM/dd, HH:mm:ss (zzzz)");
                String timeStr = formatter.format(date);
                // append is false, so the file keeps only the latest switch; try-with-resources
                // closes the writer even if write fails.
                try (FileWriter logFileWriter = new FileWriter("/data/log/dumpState_airplane.log", false)) {
                    String historyString = String.format("Time: %s\nModule: %s\nMode: %s", timeStr, moduleName, airplaneMode);
                    logFileWriter.write(historyString);
                    logFileWriter.flush();
                }
                
                Runtime.getRuntime().exec("chmod 777 /data/log/dumpState_airplane.log");
            } catch (Exception e) {
                Logger.d(moduleName, "Exception while logging airplane: " + e);
            }

            // set mode based.
    		if(isAirplaneModeOn && !status){
        		// Writing Settings.Global needs the WRITE_SECURE_SETTINGS permission; the
        		// broadcast follows the write so receivers read the new value.
        		Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    
        		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        		intent.putExtra("state", 0);
        		mContext.sendBroadcast(intent);
    		}else if(!isAirplaneModeOn && status){
        		Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
    
        		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        		intent.putExtra("state", 1);
        		mContext.sendBroadcast(intent);
    		}
        }
    }
    
    /**
     * Any nonzero stored value counts as on, and a missing setting reads as 0, meaning off.
     */
    static public boolean isAirplaneModeOn() {
		return Settings.System.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
    
	/*******************************************************************************
	 * Packet Data Zone
	 *******************************************************************************/

	static public boolean isDataConnected() {
		// True only if a connectivity service exists, an active network exists, and that network
		// reports connected, whatever its type.
		ConnectivityManager cm;
		cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNwInfo;
		if(cm == null) {
			Logger.d(LOG_TAG, "isDataConnected no cm false");
			return false;
		}
		activeNwInfo = cm.getActiveNetworkInfo();
		if(activeNwInfo == null){
			Logger.d(LOG_TAG, "isDataConnected no activeNwInfo false");
			return false;
		}
		boolean connected = activeNwInfo.isConnected();
		Logger.d(LOG_TAG, "isDataConnected activeNwInfo.isConnected()" + connected  );
		return connected;	
	}
	
	/**
	 * True only when the active network's subtype is one of the four CDMA-family types below and
	 * it is connected; any other subtype, LTE included, leaves connected false.
	 */
	static public boolean isCdmaDataConnected() {
		ConnectivityManager cm;
		boolean connected = false;
		cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNwInfo;
		if(cm == null) {
			Logger.d(LOG_TAG, "isCdmaDataConnected false");
		}else if((activeNwInfo = cm.getActiveNetworkInfo()) == null){
			Logger.d(LOG_TAG, "isCdmaDataConnected false");
		}else{
			int subtype = activeNwInfo.getSubtype();
			//CDMA includes 1xRTT, CDMA, EVDO-0, EVDO-A
			if(subtype == TelephonyManager.NETWORK_TYPE_1xRTT ||
			   subtype == TelephonyManager.NETWORK_TYPE_CDMA ||
			   subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
			   subtype == TelephonyManager.NETWORK_TYPE_EVDO_A){
				connected = activeNwInfo.isConnected();
			}
			// Runs only when an active network was found; availability is logged but does not
			// affect the result.
			Logger.d(LOG_TAG, "isCdmaDataConnected subtype " + activeNwInfo.getSubtypeName() + " connected: " + connected + " available: " + activeNwInfo.isAvailable());
		}
		return connected;
	}

	/**
	 * Returns the active network's ConnectivityManager type, or -1 when there is no service or no
	 * active network, so callers must read -1 as no connection.
	 */
	static public int getNetworkType() {
		ConnectivityManager cm;
		cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		int net_type = -1;
		NetworkInfo activeNwInfo;
		if(cm == null){
			Logger.d(LOG_TAG, "getConnectedNetworkType no cm -1");
		}else if((activeNwInfo = cm.getActiveNetworkInfo()) == null){
			Logger.d(LOG_TAG, "getConnectedNetworkType no activeNetInfo"  + net_type);
		}else{
			net_type = activeNwInfo.getType();
			Logger.v(LOG_TAG, "getConnectedNetworkType activeNwInfo is " + activeNwInfo);
			Logger.v(LOG_TAG, "getConnectedNetworkType activeNwInfo.State is " + activeNwInfo.getState());
			Logger.d(LOG_TAG, "getConnectedNetworkType " + ConnectivityManager.getNetworkTypeName(net_type));
		}
		return net_type;	
	}
	/**
	 * Returns the active network's subtype, a TelephonyManager network type for mobile links; 0,
	 * equal to NETWORK_TYPE_UNKNOWN, when there is no service or active network.
	 */
	static public int getMobileNetworkType() {
		ConnectivityManager cm;
		cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		int subtype = 0;
		NetworkInfo activeNwInfo;
		if(cm == null){
			Logger.d(LOG_TAG, "getMobileNetworkType 0");
		}else if((activeNwInfo = cm.getActiveNetworkInfo()) == null){
			Logger.d(LOG_TAG, "getMobileNetworkType 0");
		}else{
			subtype = activeNwInfo.getSubtype();
			Logger.v(LOG_TAG, "getMobileNetworkType activeNwInfo is " + activeNwInfo);
			Logger.v(LOG_TAG, "getMobileNetworkType activeNwInfo.State is " + activeNwInfo.getState());
			Logger.d(LOG_TAG, "getMobileNetworkType subtype is" + activeNwInfo.getSubtype());
		}
		return subtype;
	}
	
	/** Check if the current network is LTE or eHRPD */
    public static boolean isLteNetwork() {
        // Reads the radio's network type from TelephonyManager rather than ConnectivityManager's
        // active network, so the answer does not depend on which network is active.
        TelephonyManager telephonyManager =
                    (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
          Logger.w(LOG_TAG, "isLteNetwork TelephonyManager is null");
          return false;
        }
        Logger.v(LOG_TAG, "isLteNetwork getNetworkType(): " + telephonyManager.getNetworkType());
        if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE ||
            telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EHRPD) {
        	Logger.d(LOG_TAG, "isLteNetwork returns true");
            return true;
        } else {
        	Logger.d(LOG_TAG, "isLteNetwork returns false");
            return false;
        }
    }

	/**
	 * Queries the TYPE_MOBILE_FOTA network directly instead of the active one; false when the
	 * service or that network's info is missing.
	 */
	static public boolean isFotaApnConnected() {
		ConnectivityManager cm;
		boolean connected = false;
		cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo;
		if(cm == null){
			Logger.v(LOG_TAG, "isFotaConnected cm is null");
		}else if((nwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_FOTA)) == null){
			Logger.v(LOG_TAG, "isFotaApnConnected nwInfo is null");
		}else{
			Logger.d(LOG_TAG, "isFotaApnConnected TYPE_MOBILE_FOTA subtype:" + nwInfo.getSubtypeName());
			Logger.d(LOG_TAG, "isFotaApnConnected TYPE_MOBILE_FOTA nwInfo.isConnected:" + nwInfo.isConnected());
			Logger.d(LOG_TAG, "isFotaApnConnected TYPE_MOBILE_FOTA nwInfo.state:" + nwInfo.getState());
			connected = nwInfo.isConnected();	
		}
		return connected;
	}
	
	/*************************************
	 * TIMER ZONE
	 ************************************/	
    /** CUSTOM TIMER ZONE :START */
    public static class CustomTimer extends CountDownTimer
	{	
    	 /**
    	  * Receives tick and finish events; when null the events are only logged.
    	  */
    	 CustomTimerCallback mCallback = null;
    	 /**
    	  * Set by customStart and cleared by customCancel and onFinish; the inherited start and
    	  * cancel leave it untouched.
    	  */
    	 private boolean mRunning = false;
		public CustomTimer(long millisInFuture, long countDownInterval, CustomTimerCallback callback)
		{
		    super(millisInFuture, countDownInterval);
		    mCallback = callback;
		}
		
		@Override
		public void onTick(long millisUntilFinished)
		{
		    Logger.v(LOG_TAG, "CustomTimer:onTick = " + millisUntilFinished);                  
		    if(mCallback != null) mCallback.onTick(millisUntilFinished);
		}
		
		@Override
		public void onFinish()
		{
		    Logger.v(LOG_TAG, "CustomTimer:onFinish");
		    // The callback runs before the flag is cleared, so isRunning still returns true inside
		    // onCallback.
		    if(mCallback != null) mCallback.onCallback();
		    mRunning = false;
		}
		
		/**
		 * Returns this so creation and start chain in one expression.
		 */
		public CustomTimer customStart()
		{
		    Logger.v(LOG_TAG, "CustomTimer:customStart");
		    super.start();
		    mRunning = true;
		    return this;
		}
		
		public void customCancel()
		{
		    Logger.v(LOG_TAG, "CustomTimer:customCancel");
		    super.cancel();
		    mRunning = false;
		}
		
		public boolean isRunning()
		{
		    Logger.v(LOG_TAG, "CustomTimer:isRunning : " + mRunning);
		    return mRunning;
		}
	};
	
	/**
	 * Concrete class with empty bodies, so callers override only the events they need.
	 */
	public static class CustomTimerCallback
	{
	    /** called on when timer is finished */
	    public  void onCallback(){};
	    
	    /** called on when timer is ticked */
	    public  void onTick(long millisUntilFinished){};
	}
	/** CUSTOM TIMER ZONE :END */
}
