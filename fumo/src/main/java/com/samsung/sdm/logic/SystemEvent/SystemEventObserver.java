/*
 * Tracks device conditions in one bit mask, mSystemState, with one EVENT_ bit per condition, and
 * reports each change to a single registered listener. register hooks a PhoneStateListener for
 * call, service, data-connection, data-activity and signal callbacks. It also hooks a broadcast
 * receiver for battery, storage, screen, Wi-Fi and outgoing-call intents. Both feed
 * notifyEventStart and notifyEventEnd, which set or clear a bit and then dispatch, and the is...
 * queries read the same mask. An inner tracker turns calls to listed emergency numbers into an
 * emergency-mode bit that stays set for a while after the call. A permission-guarded test receiver
 * lets states be toggled by hand.
 */
package com.samsung.sdm.logic.SystemEvent;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.samsung.app.util.AppLogger;
import com.samsung.app.util.AppUtils;

public class SystemEventObserver{
	private static final String LOG_TAG		= "SystemEventObserver";
	
	/**
	 * Each condition is a distinct power-of-two bit, so several can be held at once; for example a
	 * ringing call with the screen off gives 0x0002 | 0x0800 = 0x0802.
	 */
	public static final int EVENT_NONE							= 0x0000;
	public static final int EVENT_VOICE_CALL					= 0x0001;
	public static final int EVENT_VOICE_CALL_RINGING		    = 0x0002;
	public static final int EVENT_DATA_CONNECTIVITY			    = 0x0004;
	public static final int EVENT_DATA_ACTIVITY				    = 0x0008;
	public static final int EVENT_SIGNAL_EXISTS				    = 0x0010;
	public static final int EVENT_LOW_SIGNAL_STRENGTH			= 0x0020;
	public static final int EVENT_ROAMING						= 0x0040;
	public static final int EVENT_DEVICE_STORAGE_LOW			= 0x0080;
	public static final int EVENT_BATTERY_CHARGING			    = 0x0100;
	public static final int EVENT_EMERGENCY_MODE				= 0x0200;
	public static final int EVENT_LOW_BATTERY					= 0x0400;
	public static final int EVENT_SCREEN_OFF	 				= 0x0800;
	public static final int EVENT_WIFI_NETWORK 				    = 0x1000;
	
	/**
	 * Values stored in mLatestEventType, recording whether the last change started or ended a
	 * condition.
	 */
	public static final int EVENT_START						    = 1;
	public static final int EVENT_END						    = 2;
	
	private int mLatestEventType;
	private int mLatestEventCode;
	private int mBatteryStatus	= BatteryManager.BATTERY_STATUS_UNKNOWN;	

	/**
	 * Starts with EVENT_DATA_CONNECTIVITY set, so isDataConnected reports false until the first
	 * DATA_CONNECTED callback clears the bit.
	 */
	private int mSystemState = EVENT_DATA_CONNECTIVITY;
	
	private SystemEventDispatcherInterface listener;
	
	private TelephonyManager mTelMgr;
	
	public SystemEventObserver(Context context)
	{
		// Rejects null up front, because register and unregister use the stored context for every
		// system-service and receiver call.
		if(context == null) throw new NullPointerException("context can't be null");
		this.ctx = context;
		mLatestEventCode = EVENT_NONE;	
	}
	
	public void register() 	 
	{	
		mTelMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		int mask = PhoneStateListener.LISTEN_CALL_STATE |
				PhoneStateListener.LISTEN_SERVICE_STATE |
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
				PhoneStateListener.LISTEN_DATA_ACTIVITY |
				PhoneStateListener.LISTEN_SIGNAL_STRENGTH;
		
		// From here the telephony framework calls phoneStateListner, whose callbacks change
		// mSystemState.
		mTelMgr.listen(phoneStateListner, mask);
  		
  		mReceiver = new BroadcastReceiver()
  		{
  			// Intent receiver to handle broadcasts
  			@Override
  			public void onReceive(Context context, Intent intent)
  			{	
  				AppLogger.LogD(LOG_TAG, intent.getAction());
  				if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))	//For Battery
  				{
  					// Level is scaled to a percentage only when both extras are present and the
  					// scale is positive; otherwise it stays -1 and the low-battery bit is left
  					// alone. For example level 45 on a scale of 500 gives 9, which starts
  					// EVENT_LOW_BATTERY.
  					int rawlevel = intent.getIntExtra("level", -1);
  					int scale = intent.getIntExtra("scale", -1);
  					int level = -1;
  					if (rawlevel >= 0 && scale > 0) {
  						level = (rawlevel * 100) / scale;	    	          
  					}
  					
  					if(level != -1 && level < 10)
  					{
  						notifyEventStart(EVENT_LOW_BATTERY);
  						AppLogger.LogD(LOG_TAG, "Battery level below 10% ");
  					}
  					
  					// Exactly 10 percent neither starts nor ends the low-battery condition, so the
  					// bit keeps its previous value.
  					if(level != -1 && level > 10)
  					{
  						notifyEventEnd(EVENT_LOW_BATTERY);  						
  					}
  					
  					// The previous status is kept so that charging start or end is reported only
  					// when the status changes. FULL or UNKNOWN statuses leave the charging bit
  					// untouched.
  					int prevBatteryStatus = mBatteryStatus;
  					mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
  					
  					if( mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING && 
  		  		    	 prevBatteryStatus != BatteryManager.BATTERY_STATUS_CHARGING )
  					{
  						AppLogger.LogD(LOG_TAG, "BATTERY CHARGING");
  						notifyEventStart(EVENT_BATTERY_CHARGING);
  					}	
  					else if( mBatteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING && 
  		  		    	 prevBatteryStatus != BatteryManager.BATTERY_STATUS_DISCHARGING )
  					{
  						AppLogger.LogD(LOG_TAG, "BATTERY DISCHARGING");
  						notifyEventEnd(EVENT_BATTERY_CHARGING);
  					}
  					else if( mBatteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING && 
  		  		    	 prevBatteryStatus != BatteryManager.BATTERY_STATUS_NOT_CHARGING )
  					{
  						AppLogger.LogD(LOG_TAG, "BATTERY DISCHARGING");
  						notifyEventEnd(EVENT_BATTERY_CHARGING);
  					}
  				}
  				else if(intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW))
  				{
  					AppLogger.LogD(LOG_TAG, "ACTION_DEVICE_STORAGE_LOW ");
  					notifyEventStart(EVENT_DEVICE_STORAGE_LOW);
  				}
  				else if(intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_OK))
  				{
  					AppLogger.LogD(LOG_TAG, "ACTION_DEVICE_STORAGE_OK ");
  					notifyEventEnd(EVENT_DEVICE_STORAGE_LOW);
  				}
  				else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
  				{
  					AppLogger.LogD(LOG_TAG, "SCREEN_OFF");
  					notifyEventStart(EVENT_SCREEN_OFF);
  				}
  				else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
  				{
  					AppLogger.LogD(LOG_TAG, "SCREEN_ON");
  					notifyEventEnd(EVENT_SCREEN_OFF);
  				}
  				else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
  				{
  					// Only the CONNECTED state counts as a Wi-Fi network; every other state,
  					// including connecting, clears the bit.
  					NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
  					AppLogger.LogD(LOG_TAG, "WiFi network change: " + info);
  					
  					if(info.getState() == NetworkInfo.State.CONNECTED){
  						notifyEventStart(EVENT_WIFI_NETWORK);
  					}else{
  						notifyEventEnd(EVENT_WIFI_NETWORK);
  					}
  				}else if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){	        
  					String outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);	        
  					AppLogger.LogD(LOG_TAG, "Outgoing number = " + outgoingNumber);
  					// The dialled number is only recorded here; the emergency tracker checks it at
  					// the next call-state change.
  					mEmergencyModeTracker.mNumber = outgoingNumber;
  				}
  				else if(intent.getAction().equals("wtl.intent.action.AIRPLANE_MODE"))
  				{
  					// These two actions reach onReceive only through the permission-restricted
  					// registration below. Each passes the boolean state extra to AppUtils,
  					// defaulting to false.
  					AppUtils.setAirplaneMode(intent.getBooleanExtra("state", false));
  				}
  				else if(intent.getAction().equals("wtl.intent.action.WIFI_MODE"))
  				{
  					AppUtils.setWifiMode(intent.getBooleanExtra("state", false));
  				}
  			}
  		};
  		// Create and register the BroadcastReceiver
  		IntentFilter receiverFilter = new IntentFilter();
  		receiverFilter.addAction("android.intent.action.BATTERY_CHANGED");
  		receiverFilter.addAction("android.intent.action.DEVICE_STORAGE_LOW");
  		receiverFilter.addAction("android.intent.action.DEVICE_STORAGE_OK");
  		
  		// Connectivity and power connected or disconnected broadcasts reach onReceive but match no
  		// branch, so they are only logged.
  		receiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
  		receiverFilter.addAction("android.intent.action.SCREEN_OFF");
  		receiverFilter.addAction("android.intent.action.SCREEN_ON");
  		
  		receiverFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		receiverFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
  		
		receiverFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		receiverFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
		
  		// The same receiver object is registered twice, here without a permission and below with
  		// one; a single unregisterReceiver call removes both registrations.
  		this.ctx.registerReceiver(mReceiver, receiverFilter);
  		
		// The airplane and wifi requests and the test toggles change settings or the reported
		// state, so only a sender that may write secure settings (the system, the debug shell)
		// reaches them.
		IntentFilter settingsFilter = new IntentFilter("wtl.intent.action.AIRPLANE_MODE");
		settingsFilter.addAction("wtl.intent.action.WIFI_MODE");
		this.ctx.registerReceiver(mReceiver, settingsFilter, Manifest.permission.WRITE_SECURE_SETTINGS, null);
  		
  		IntentFilter testReceiverFilter = new IntentFilter("TOGGLE_CONNECTION");
  		testReceiverFilter.addAction("TOGGLE_BATTERY_CHARGING");
  		testReceiverFilter.addAction("TOGGLE_BATTERY_LEVEL");
  		this.ctx.registerReceiver(mTestReceiver, testReceiverFilter, Manifest.permission.WRITE_SECURE_SETTINGS, null);
	}
	
	public void unregister()
	{
		if(mTelMgr!= null)
		{
			mTelMgr.listen(phoneStateListner, PhoneStateListener.LISTEN_NONE);
			mTelMgr = null;
		}
		
		if(mReceiver != null)
		{
			ctx.unregisterReceiver(mReceiver);
			ctx.unregisterReceiver(mTestReceiver);
			mReceiver = null;
		}
		
		// The context is cleared, so this observer cannot be registered again afterwards and a new
		// instance is needed.
		ctx = null;
	}
	
	/**
	 * Only one listener is kept: a new one replaces the old, and null leaves the current one in
	 * place.
	 */
	public void registerEventListener(SystemEventDispatcherInterface li)
	{
		if(li != null)
			listener = li; 
	}
	
	/**
	 * Clears the listener whatever argument is passed.
	 */
	public void unregisterEventListener(SystemEventDispatcherInterface li)
	{
		listener = null;
	}
	
	private void notifyEventStart(int eventCode)
	{		
		// OR leaves an already set bit set, but the listener is called on every start, so it can
		// receive repeated starts for the same condition.
		mSystemState = mSystemState | eventCode;
		mLatestEventType = EVENT_START;
		mLatestEventCode = eventCode;
		if(listener != null)
			listener.dispatchEventStart(eventCode);
	}
	
	private void notifyEventEnd(int eventCode)
	{	
		// XOR clears the bit here only because the guard shows it is set. The listener is still
		// told of the end when the bit was already clear, for example on every screen-on.
		if( (mSystemState & eventCode) !=0)
		{
			mSystemState = mSystemState ^ eventCode;
			mLatestEventType = EVENT_END;
			mLatestEventCode = eventCode;
		}
		
		if(listener != null)
			listener.dispatchEventEnd(eventCode);
	}
	
	private boolean isInSystemState(int state)
	{
		// All requested bits must be set, so a combined mask such as EVENT_ROAMING |
		// EVENT_SCREEN_OFF is true only when both conditions hold.
		return ((mSystemState & state) == state);
	}
	public int getSystemState()
	{
		return mSystemState;		
	}
	
	public boolean isVoiceCallActive()
	{
		AppLogger.LogI(LOG_TAG, "isVoiceCallActive : mSystemState = " + Integer.toHexString(mSystemState));
		// True for a call in progress and also for one that is only ringing.
		return isInSystemState(EVENT_VOICE_CALL) || isInSystemState(EVENT_VOICE_CALL_RINGING);
	}
	
	public boolean isSignalPresent()
	{
		AppLogger.LogI(LOG_TAG, "isSignalPresent : mSystemState = " + Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_SIGNAL_EXISTS);
	}
	
	public boolean isDataConnected()
	{
		AppLogger.LogI(LOG_TAG, "isDataConnected : mSystemState = " + Integer.toHexString(mSystemState));
		
		// EVENT_DATA_CONNECTIVITY is set while the data connection is lost
		if(isInSystemState(EVENT_DATA_CONNECTIVITY))
			return false;
		else
			return true;
	}
	
	public boolean isDataCallActive()
	{
		AppLogger.LogI(LOG_TAG, "isDataCallActive : mSystemState = " + Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_DATA_ACTIVITY);
	}
	
	public boolean isWifiConnected()
	{
		AppLogger.LogI(LOG_TAG, "isWifiConnected : mSystemState = " + Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_WIFI_NETWORK);
	}
	
	public boolean isDeviceStorageLow()
	{
		AppLogger.LogI(LOG_TAG, "isDeviceStorageLow : mSystemState = " + Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_DEVICE_STORAGE_LOW);
	}
	
	public boolean isBatteryLevelLow()
	{
		AppLogger.LogI(LOG_TAG, "isBatteryLevelLow : mSystemState = " + Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_LOW_BATTERY);
	}
	
	public boolean isBatteryCharging()
	{
		AppLogger.LogI(LOG_TAG, "isBatteryCharging : mSystemState = " + Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_BATTERY_CHARGING);
	}
	
	public boolean isRoaming()
	{
		AppLogger.LogI(LOG_TAG, "isRoaming : mSystemState = " + Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_ROAMING);
	}
	
	public boolean isLowSignalStrength()
	{
		AppLogger.LogI(LOG_TAG, "isLowSignalStrength : mSystemState = " + Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_LOW_SIGNAL_STRENGTH);
	}
	
	public boolean isInEmergencyMode()
	{
		AppLogger.LogI(LOG_TAG, "isInEmergencyMode : mSystemState = " + Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_EMERGENCY_MODE);
	}
	
	public boolean isScreenOff()
	{
		AppLogger.LogI(LOG_TAG, "isScreenOff : mSystemState = " + Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_SCREEN_OFF);
	}
	
	private final PhoneStateListener phoneStateListner = new PhoneStateListener(){
		
		// Starts as an empty ServiceState, so the roaming check in onDataConnectionStateChanged
		// has an object to read before the first service-state callback.
		private ServiceState mServiceState = new ServiceState();
		private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;	
		
		private boolean mEmergencyMode	= false;
		// These flags mirror bits in mSystemState, so the idempotent helpers below notify only on
		// a real transition.
		private boolean mServiceMode	= false;
		private boolean mRoamingMode	= false;
		private boolean mDataConnectivityMode	= false;
		private boolean mInCall = false;
		
		/*
		 * @see android.telephony.PhoneStateListener#onServiceStateChanged(android.telephony.ServiceState)
		 */
		public void onServiceStateChanged(ServiceState serviceState) 
		{	
			AppLogger.LogD(LOG_TAG,"onServiceStateChanged " + serviceState.getState() );
			mServiceState = serviceState;
			// IN_SERVICE starts EVENT_SIGNAL_EXISTS on every callback, while loss of service ends
			// it only once. Emergency-only and other states leave the bit unchanged.
			switch (serviceState.getState()) {
				case ServiceState.STATE_IN_SERVICE:
					mServiceMode = true;
					notifyEventStart(EVENT_SIGNAL_EXISTS);					
					break;
				case ServiceState.STATE_OUT_OF_SERVICE:
				case ServiceState.STATE_POWER_OFF:
					sendServiceModeEndedIdempotent();
					break;
				case ServiceState.STATE_EMERGENCY_ONLY:
				default:
					break;
			}
		}
		
		private void sendServiceModeEndedIdempotent()
		{			
			if(mServiceMode == true)
			{
				mServiceMode = false;
				notifyEventEnd(EVENT_SIGNAL_EXISTS);
			}
		}
		
        private boolean sendRoamingModestartIdempotent()
        {
        	boolean ret = false;
        	if(mRoamingMode == false)
			{
        		mRoamingMode = true;
        		notifyEventStart(EVENT_ROAMING);
        		ret = true;
        		AppLogger.LogD(LOG_TAG,"post EVENT_ROAMING  start");
			}
        	return ret;
        }
        
        private boolean sendRoamingModeEndedIdempotent()
        {
        	boolean ret = false;
        	if(mRoamingMode == true)
			{
        		mRoamingMode = false;
        		notifyEventEnd(EVENT_ROAMING);
        		ret = true;
        		AppLogger.LogD(LOG_TAG,"post EVENT_ROAMING end ");
			}
        	return ret;
        }
        
        // The data bit is inverted: end is posted when data becomes connected, which clears
        // EVENT_DATA_CONNECTIVITY. mDataConnectivityMode starts false, so the first DATA_CONNECTED
        // clears the initial bit. A disconnect before any connection does nothing, because the bit
        // is already set.
        private boolean sendDataConnectivityendIdempotent()
        {
        	boolean ret = false;
  			if(mDataConnectivityMode == false)
			{
  				mDataConnectivityMode = true;
  				notifyEventEnd(EVENT_DATA_CONNECTIVITY);
  				ret = true;
  				AppLogger.LogD(LOG_TAG,"post EVENT_DATA_CONNECTIVITY  end");
			}
        	return ret;
        }
        
        // Sets EVENT_DATA_CONNECTIVITY only after a connection has been seen, so a run of
        // lost-data callbacks notifies once.
        private boolean sendDataConnectivitystartIdempotent()
        {
        	boolean ret = false;
  			if(mDataConnectivityMode == true)
			{
  				mDataConnectivityMode = false;
  				notifyEventStart(EVENT_DATA_CONNECTIVITY);
  				ret = true;
  				AppLogger.LogD(LOG_TAG,"post EVENT_DATA_CONNECTIVITY start ");
			}
        	return ret;
        }
		
		public void onCallStateChanged(int state, String incomingNumber){	

			AppLogger.LogD(LOG_TAG, "onCallStateChanged " + state);
			AppLogger.LogD(LOG_TAG, "onCallStateChanged " + incomingNumber);
			
			mPhoneState = state;
			// For an answered incoming call, RINGING sets 0x0002, and OFFHOOK sets 0x0001 and
			// clears 0x0002 directly without notifying. IDLE then ends EVENT_VOICE_CALL because
			// mInCall is true. A rejected call goes RINGING then IDLE, and ends
			// EVENT_VOICE_CALL_RINGING instead.
			switch (state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
					if(mInCall)
						notifyEventEnd(EVENT_VOICE_CALL);
					else
						notifyEventEnd(EVENT_VOICE_CALL_RINGING);
					
					mInCall = false;
				break;
					
				case TelephonyManager.CALL_STATE_RINGING:
					notifyEventStart(EVENT_VOICE_CALL_RINGING);
				break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					mInCall = true;
					notifyEventStart(EVENT_VOICE_CALL);
					mSystemState &= ~EVENT_VOICE_CALL_RINGING;
				break;
				default:
				break;
			}
			// The emergency tracker runs after the call bits are updated. It uses the number
			// recorded from the outgoing-call broadcast, not incomingNumber.
			mEmergencyModeTracker.onCallStateChanged(state, incomingNumber);			
		}
		
		/**
		 * @param networkType
		 *            the network type. This is one of the following:
		 *            <ul>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_UNKNOWN}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_GPRS}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_EDGE}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_UMTS}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_CDMA}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_EVDO_0}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_EVDO_A}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_1xRTT}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_HSDPA}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_HSUPA}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_HSPA}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_EVDO_B}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_IDEN}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_EHRPD}</li>
		 *            <li>{@link android.telephony.TelephonyManager#NETWORK_TYPE_LTE}</li>
		 * 
		 *            </ul>
		 */
		public void onDataConnectionStateChanged(int state, int networkType)
		{		
			AppLogger.LogD(LOG_TAG,"onDataConnectionStateChanged: networkType:"+networkType + "state:"+state);			
			switch (state){	
				case TelephonyManager.DATA_CONNECTED:
					// Roaming is re-evaluated from the last stored service state on each
					// data-connection change, not on service-state callbacks.
					if (mServiceState.getRoaming()){
						sendRoamingModestartIdempotent();						
					}else{						
						sendRoamingModeEndedIdempotent();		            
		            }
					AppLogger.LogD(LOG_TAG,"DATA CONNECTED");
					sendDataConnectivityendIdempotent();
					break;
				// Disconnected, suspended and connecting all count as lost data.
				case TelephonyManager.DATA_DISCONNECTED:
				case TelephonyManager.DATA_SUSPENDED:		           	
				case TelephonyManager.DATA_CONNECTING:
					if (mServiceState.getRoaming()){
						sendRoamingModestartIdempotent();						
					}else{						
						sendRoamingModeEndedIdempotent();		            
		            }
					AppLogger.LogD(LOG_TAG,"DATA CONNECTION LOST ");
					sendDataConnectivitystartIdempotent();				
					break;
				default:
					break;
			}		
		}
		
        private boolean isEvdo(){
            // true if the current network is EVDO rev. 0 or rev. A
            boolean retVal = false;
            // Reads the network type through mTelMgr, so it needs register to have run.
            int netType = mTelMgr.getNetworkType();
            switch (netType) {
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                	retVal = true;
                default:
                    break;
            }
            return retVal;
        }
        
		/**
         * Get signal level as an int from 0..4
         */
        private int getGsmLevel(SignalStrength signalStrength) {
            // ASU ranges from 0 to 31 - TS 27.007 Sec 8.5
            // asu = 0 (-113dB or less) is very weak
            // signal, its better to show 0 bars to the user in such cases.
            // asu = 99 is a special case, where the signal strength is unknown.
            int asu = signalStrength.getGsmSignalStrength();
            int level;
            // Unknown strength (99) counts as no signal; for example asu 10 maps to level 3 and
            // asu 3 to level 1.
            if (asu <= 0 || asu == 99) level = 0;
            else if (asu >= 16) level = 4;
            else if (asu >= 8)  level = 3;
            else if (asu >= 4)  level = 2;
            else level = 1;
            return level;
        }
		/**
         * Get signal level as an int from 0..4
         */
        private int getCdmaLevel(SignalStrength signalStrength) {
            
            int cdmaDbm = signalStrength.getCdmaDbm();
            int cdmaEcio = signalStrength.getCdmaEcio();
            int levelDbm;
            int levelEcio;
            
            if (cdmaDbm >= -75) levelDbm = 4;
            else if (cdmaDbm >= -85) levelDbm = 3;
            else if (cdmaDbm >= -95) levelDbm = 2;
            else if (cdmaDbm >= -100) levelDbm = 1;
            else levelDbm = 0;
            
            // Ec/Io are in dB*10
            if (cdmaEcio >= -90) levelEcio = 4;
            else if (cdmaEcio >= -110) levelEcio = 3;
            else if (cdmaEcio >= -130) levelEcio = 2;
            else if (cdmaEcio >= -150) levelEcio = 1;
            else levelEcio = 0;
            
            // The weaker reading wins: -90 dBm gives 2 and an Ec/Io of -100 gives 3, so the level
            // is 2.
            return (levelDbm < levelEcio) ? levelDbm : levelEcio;
        }
		/**
         * Get signal level as an int from 0..4
         */
        private int getEvdoLevel(SignalStrength signalStrength) {
            int evdoDbm = signalStrength.getEvdoDbm();
            int evdoSnr = signalStrength.getEvdoSnr();
            int levelEvdoDbm;
            int levelEvdoSnr;
            
            if (evdoDbm >= -65) levelEvdoDbm = 4;
            else if (evdoDbm >= -75) levelEvdoDbm = 3;
            else if (evdoDbm >= -90) levelEvdoDbm = 2;
            else if (evdoDbm >= -105) levelEvdoDbm = 1;
            else levelEvdoDbm = 0;
            
            if (evdoSnr >= 7) levelEvdoSnr = 4;
            else if (evdoSnr >= 5) levelEvdoSnr = 3;
            else if (evdoSnr >= 3) levelEvdoSnr = 2;
            else if (evdoSnr >= 1) levelEvdoSnr = 1;
            else levelEvdoSnr = 0;
            
            // Same rule as CDMA: -70 dBm gives 3 and an SNR of 2 gives 1, so the level is 1.
            return (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
        }
		
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
            // GSM readings are judged by ASU. Otherwise EVDO figures are used only while no call
            // is active on an EVDO network, and CDMA figures in every other case. Level 0 starts
            // EVENT_LOW_SIGNAL_STRENGTH and any higher level ends it.
            if(signalStrength!= null && signalStrength.isGsm()){
            	if (getGsmLevel(signalStrength) == 0)
            		notifyEventStart(EVENT_LOW_SIGNAL_STRENGTH);
            	else 
            		notifyEventEnd(EVENT_LOW_SIGNAL_STRENGTH);
            }else if (mPhoneState == TelephonyManager.CALL_STATE_IDLE && isEvdo()) {
            	if (getEvdoLevel(signalStrength) == 0)
            		notifyEventStart(EVENT_LOW_SIGNAL_STRENGTH);
            	else 
            		notifyEventEnd(EVENT_LOW_SIGNAL_STRENGTH);
            }else{
            	if (getCdmaLevel(signalStrength) == 0)
            		notifyEventStart(EVENT_LOW_SIGNAL_STRENGTH);
            	else 
            		notifyEventEnd(EVENT_LOW_SIGNAL_STRENGTH);
            }
		}
		
		public void onDataActivity(int direction)
		{
			// Any traffic direction starts EVENT_DATA_ACTIVITY and NONE ends it; other values,
			// such as dormant, change nothing.
			switch(direction) {
		    	case TelephonyManager.DATA_ACTIVITY_NONE:
		    		notifyEventEnd(EVENT_DATA_ACTIVITY);
		    		break;
		
		    	case TelephonyManager.DATA_ACTIVITY_IN:
		    		notifyEventStart(EVENT_DATA_ACTIVITY);
		    		break;

		    	case TelephonyManager.DATA_ACTIVITY_OUT:
		    		notifyEventStart(EVENT_DATA_ACTIVITY);
		    		break;
		    	
		    	case TelephonyManager.DATA_ACTIVITY_INOUT:
		    		notifyEventStart(EVENT_DATA_ACTIVITY);
		    		break;
		    	
		    	default:
		    		break;
		    	}
		}
	};
	
	/**
	 * Flips a simulated state on each broadcast. From the initial values, the first toggles report
	 * a disconnection, an end of charging and a low battery.
	 */
	BroadcastReceiver mTestReceiver = new BroadcastReceiver()
	{
		boolean connected		= true;
		boolean batterylow		= false;
		boolean batterycharging	= true;
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			AppLogger.LogD(LOG_TAG,intent.getAction());
			if(intent.getAction().equals("TOGGLE_CONNECTION"))	//For Data Connection
			{
				if(connected)
				{
					connected = false;
					// Goes through the phone listener, so the same idempotent data and roaming
					// handling applies as for real callbacks.
					phoneStateListner.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, mTelMgr.getNetworkType());
					AppLogger.LogD(LOG_TAG,"SystemState : Disconnected");
				}
				else
				{
					connected = true;
					phoneStateListner.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, mTelMgr.getNetworkType());
					AppLogger.LogD(LOG_TAG,"SystemState : Connected");
				}
			}
			else if(intent.getAction().equals("TOGGLE_BATTERY_CHARGING"))
			{
				if(batterycharging)
				{
					batterycharging = false;
					notifyEventEnd(EVENT_BATTERY_CHARGING);
					AppLogger.LogD(LOG_TAG,"SystemState : Battery Discharging");
				}
				else
				{
					batterycharging = true;
					notifyEventStart(EVENT_BATTERY_CHARGING);
					AppLogger.LogD(LOG_TAG,"SystemState : Battery Charging");
				}
			}
			else if(intent.getAction().equals("TOGGLE_BATTERY_LEVEL"))
			{
				if(batterylow)
				{
					batterylow = false;
					notifyEventEnd(EVENT_LOW_BATTERY);
					AppLogger.LogD(LOG_TAG,"SystemState : Battery level High");
				}
				else
				{
					batterylow = true;
					notifyEventStart(EVENT_LOW_BATTERY);
					AppLogger.LogD(LOG_TAG,"SystemState : Battery level Low");
				}
			}
		}
	};
	
	
	/**
	 * Going off-hook on an emergency number starts EVENT_EMERGENCY_MODE and cancels any pending
	 * exit. Returning to idle starts a timer that ends the mode when it runs out.
	 */
	private class EmergencyModeTracker{
		private CountDownTimer mEmergencyModeTimer;
		private static final int mEmergencyTimeOut = 6000*60;// 6 minutes
		String mNumber;
		public void onCallStateChanged(int state, String incomingNumber){
			
			switch (state){
			
				case TelephonyManager.CALL_STATE_IDLE:
					// mNumber is cleared only after an emergency call ends; any other number stays
					// until the next outgoing call overwrites it.
					if ((mNumber != null) && isEmergencyNumber(mNumber)){
						emergencyCallEnded();
						mNumber = null;
					}
				break;
				
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if ((mNumber != null) && isEmergencyNumber(mNumber)){
						enterEmergencyMode();
					}
				break;
				default:
				break;
			}
		}
		
		private void enterEmergencyMode(){
			// Cancelling the pending timer stops a first call's countdown from ending the mode
			// during a second emergency call made within the timeout.
			if (mEmergencyModeTimer != null){
				//timer is running, stop it
				mEmergencyModeTimer.cancel();
				mEmergencyModeTimer = null;
			}
			notifyEventStart(EVENT_EMERGENCY_MODE);
		}
		
		private void exitEmergencyMode(){
			notifyEventEnd(EVENT_EMERGENCY_MODE);
		}
		
		private void emergencyCallEnded(){
			// The 100 ms ticks do nothing; onFinish ends the mode 360000 ms after the call went
			// idle.
			mEmergencyModeTimer = new CountDownTimer(mEmergencyTimeOut, 100) {
		    	public void onTick(long millisUntilFinished) {}
		     	public void onFinish() {
		     		exitEmergencyMode();		     		
		        }
		     };
		     mEmergencyModeTimer.start();
		}
		
		/**
		 * Returns whether it is Emergency number
		 * @param value phone number string
		 * @return true if it is an Emergency number
		 */
		private boolean isEmergencyNumber(String value){		
			// Compares whole strings exactly, so a number with extra digits or separators does not
			// match.
			return value.equals("911") || value.equals("*911") || value.equals("") || value.equals("#911") || value.equals("922") || value.equals("933");
		}
	}
	private Context ctx;
	private BroadcastReceiver mReceiver;
	/**
	 * Created along with the observer, so it exists before register starts delivering
	 * outgoing-call and call-state events.
	 */
	private EmergencyModeTracker mEmergencyModeTracker = new EmergencyModeTracker();
}
