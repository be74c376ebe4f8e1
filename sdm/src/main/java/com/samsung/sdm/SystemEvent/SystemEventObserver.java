/*
 * Tracks phone conditions as bits in one int, mSystemState, and forwards each change to a single
 * SystemEventDispatcherInterface listener. The conditions cover calls, signal, data connection,
 * roaming, battery, storage, screen, Wi-Fi and emergency calls. register() attaches a
 * PhoneStateListener and broadcast receivers; their callbacks call notifyEventStart to set a bit
 * or notifyEventEnd to clear one, and the is* queries test those bits. EmergencyModeTracker pairs
 * the dialed number with the call state to hold the emergency bit until a delay after the call
 * ends. The EVENT_DATA_CONNECTIVITY bit is inverted: set means no data connection.
 */
package com.samsung.sdm.SystemEvent;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.samsung.app.util.AppUtils;
import com.samsung.app.util.Logger;

public class SystemEventObserver {
		
		/**
		 * Each event owns one bit of mSystemState, so several conditions can hold at once; roaming
		 * plus charging, for example, is 0x00040 | 0x00100 = 0x00140.
		 */
		public static final int EVENT_VOICE_CALL = 			0x00001;
		public static final int EVENT_VOICE_CALL_RINGING = 	0x00002;
		public static final int EVENT_DATA_CONNECTIVITY = 	0x00004;
		public static final int EVENT_DATA_ACTIVITY = 		0x00008;
		public static final int EVENT_SIGNAL_EXISTS = 		0x00010;
		public static final int EVENT_LOW_SIGNAL_STRENGTH = 0x00020;
		public static final int EVENT_ROAMING = 			0x00040;
		public static final int EVENT_DEVICE_STORAGE_LOW = 	0x00080;
		public static final int EVENT_BATTERY_CHARGING = 	0x00100;
		public static final int EVENT_EMERGENCY_MODE = 		0x00200;
		public static final int EVENT_LOW_BATTERY =		0x00400;
		public static final int EVENT_SCREEN_OFF =		0x00800;	
		public static final int EVENT_WIFI_NETWORK =		0x01000;
		public static final int EVENT_AIRPLANE_ON =		0x02000;
	
	// Different event types
	public static final int EVENT_NONE = 0x00000;
	/**
	 * These event types share values with EVENT_VOICE_CALL and EVENT_VOICE_CALL_RINGING, but they
	 * are stored only in mLatestEventType, never in mSystemState.
	 */
	public static final int EVENT_START = 0x00001;
	public static final int EVENT_END   = 0x00002;
	
	private int mBatteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
	/**
	 * Starts with only EVENT_DATA_CONNECTIVITY set, which isDataConnected reads as disconnected
	 * until the first DATA_CONNECTED report clears it.
	 */
	private int mSystemState = EVENT_DATA_CONNECTIVITY;
	private int mLatestEventType = EVENT_NONE;
	private int mLatestEventCode = EVENT_NONE;

		
		private static final String LOG_TAG = "SystemEventObserver";
	 	private TelephonyManager mTelMgr;
	 		private SystemEventDispatcherInterface listener ;
	 		private BroadcastReceiver mReceiver;
	 		
	 	private Context ctx;	
	 	
	/**
	 * The context must be non-null; it is kept for register and unregister, which use it for
	 * system services and receivers.
	 */
	public SystemEventObserver(Context context)
	{
		if (context == null)
			throw new NullPointerException("context can't be null");
		ctx = context;
	}
	
	public void register(){
		mTelMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Telephony callbacks feed phoneStateListner; register must run before isEvdo is used,
		// since isEvdo reads mTelMgr.
		mTelMgr.listen(phoneStateListner, PhoneStateListener.LISTEN_SERVICE_STATE |
											PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
											PhoneStateListener.LISTEN_DATA_ACTIVITY |
											PhoneStateListener.LISTEN_CALL_STATE |
											PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
		
	mReceiver = new BroadcastReceiver(){
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  Logger.d(LOG_TAG, "action = " +intent.getAction());
			  if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")){
				  // Battery percent is the raw level times 100 divided by the scale; if an extra
				  // is missing or the scale is zero, it stays -1 and neither low-battery branch
				  // runs.
				  int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				  int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				  int level = -1;
				  if (rawlevel >= 0 && scale > 0)
				  {
					  level = (rawlevel * 100) / scale;
				  }					  				  
				  // For example, level 45 on a scale of 500 gives 9, which starts low battery, and
				  // 11 or more ends it; exactly 10 matches neither test, so the bit keeps its
				  // previous value.
				  if ((level !=-1) && (level < 10)){
					  notifyEventStart(EVENT_LOW_BATTERY);
					  Logger.d(LOG_TAG, "Battery level below 10% ");
				  }
				  if ((level !=-1) && (level > 10)){
					  notifyEventEnd(EVENT_LOW_BATTERY);
				  }
				  // Charging events fire only on a change of status: entering CHARGING starts
				  // EVENT_BATTERY_CHARGING, entering DISCHARGING or NOT_CHARGING ends it, and any
				  // other status, such as FULL, leaves it unchanged.
				  int prevBatteryStatus = mBatteryStatus;
				 
				  mBatteryStatus = intent.getIntExtra (BatteryManager.EXTRA_STATUS, 
						  											BatteryManager.BATTERY_STATUS_UNKNOWN);
				  if (mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING && 
						  prevBatteryStatus != BatteryManager.BATTERY_STATUS_CHARGING){
					  Logger.d(LOG_TAG, "BATTERY CHARGING");
					  
					  notifyEventStart(EVENT_BATTERY_CHARGING);
				  }
				  else
					  if (mBatteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING && 
							  prevBatteryStatus != BatteryManager.BATTERY_STATUS_DISCHARGING){
					  Logger.d(LOG_TAG, "BATTERY DISCHARGING");
					  notifyEventEnd(EVENT_BATTERY_CHARGING);
					  
				  }
				  else
					  if (mBatteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING && 
							  prevBatteryStatus != BatteryManager.BATTERY_STATUS_NOT_CHARGING){
						  Logger.d(LOG_TAG, "BATTERY DISCHARGING");
						  notifyEventEnd(EVENT_BATTERY_CHARGING);
						  
					  }
			  }
			  else
			  if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW)){
				  Logger.d(LOG_TAG, "ACTION_DEVICE_STORAGE_LOW ");
				  notifyEventStart(EVENT_DEVICE_STORAGE_LOW);
			  }
			  else
			  if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_OK)){
				  Logger.d(LOG_TAG, "ACTION_DEVICE_STORAGE_OK ");
				  notifyEventEnd(EVENT_DEVICE_STORAGE_LOW);
			  }
			  else 
			  if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			  {
				  Logger.d(LOG_TAG, "SCREEN_OFF");
				  notifyEventStart(EVENT_SCREEN_OFF);
			  }
			  else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			  {
				  Logger.d(LOG_TAG, "SCREEN_ON");
				  notifyEventEnd(EVENT_SCREEN_OFF);
			  }
			  else
			  if (intent.getAction().equals("android.net.wifi.STATE_CHANGE"))
			  {
				  // The Wi-Fi bit follows only the CONNECTED state; every other state, including
				  // connecting, ends it.
				  NetworkInfo info = intent.getParcelableExtra("networkInfo");
				  Logger.d(LOG_TAG, "WiFi network change: " + info);
				  if (info.getState() == NetworkInfo.State.CONNECTED)
					  notifyEventStart(EVENT_WIFI_NETWORK);
				  else
					  notifyEventEnd(EVENT_WIFI_NETWORK);
			  }
			  else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
				{
					String outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
					Logger.d(LOG_TAG, "Outgoing number = "+outgoingNumber);
					// The dialed number is kept for EmergencyModeTracker, which checks it when the
					// call goes off hook and again when it returns to idle.
					mEmergencyModeTracker.mNumber = outgoingNumber;
				}
			  else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED))
			  {
				  boolean enabled = intent.getBooleanExtra("state", false);
				  if (enabled)
				  {
					  notifyEventStart(EVENT_AIRPLANE_ON);
					  Logger.d(LOG_TAG, "Airplane Mode on");
				  }
				  else
				  {
					  notifyEventEnd(EVENT_AIRPLANE_ON);
					  Logger.d(LOG_TAG, "Airplane Mode off");
				  }
					  
			  }
			  else if (intent.getAction().equals("wtl.intent.action.WIFI_MODE"))
				{
				  boolean flag = intent.getBooleanExtra("state", false);
					AppUtils.setWifiMode(flag);					
				}
		      }
		    
		};
		IntentFilter receiverFilter = new IntentFilter();
		receiverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		receiverFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		receiverFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
		// Actions with no branch in onReceive, such as connectivity changes and power connected or
		// disconnected, are only logged.
		receiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		receiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
		receiverFilter.addAction(Intent.ACTION_SCREEN_ON);
		receiverFilter.addAction("android.net.wifi.STATE_CHANGE");
		receiverFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		receiverFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		receiverFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		receiverFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		ctx.registerReceiver(mReceiver, receiverFilter);
		// The wifi request and the test toggles change settings or the reported state, so only a
		// sender that may write secure settings (the system, the debug shell) reaches them.
		ctx.registerReceiver(mReceiver, new IntentFilter("wtl.intent.action.WIFI_MODE"),
				Manifest.permission.WRITE_SECURE_SETTINGS, null);
		IntentFilter testReceiverFilter = new IntentFilter("TOGGLE_CONNECTION");
		testReceiverFilter.addAction("TOGGLE_BATTERY_CHARGING");
		testReceiverFilter.addAction("TOGGLE_BATTERY_LEVEL");
			ctx.registerReceiver(mTestReceiver, testReceiverFilter, Manifest.permission.WRITE_SECURE_SETTINGS, null);
		
	}
	
	public void unregister(){
		if (mTelMgr != null){
			// Listening with 0 stops all telephony callbacks to phoneStateListner.
			mTelMgr.listen(phoneStateListner, 0);
			mTelMgr = null;
		}
		
		if (mReceiver != null){
			// One unregisterReceiver call removes both registrations of mReceiver; mTestReceiver
			// is unregistered alongside it because register always adds both.
			ctx.unregisterReceiver(mReceiver);
			ctx.unregisterReceiver(mTestReceiver);
			mReceiver = null;
		}
		// After this the instance has no context, so register cannot be called on it again.
		ctx = null;
	}
	
	
	/**
	 * Only one listener is kept: a second call replaces the first, and null is ignored.
	 */
	public void registerEventListener(SystemEventDispatcherInterface listener){
		
		if ( listener != null)
			this.listener = listener;
		
	}
	/**
	 * Clears the listener whatever is passed, even an object that was never registered.
	 */
	public void unregisterEventListener(SystemEventDispatcherInterface listener){
		
		
			this.listener = null;
		
	}
	/**
	 * Debug toggles that fake state changes. Each action flips its own flag and reports the
	 * matching start or end. The flags start as connected, charging and not low, so the first
	 * TOGGLE_CONNECTION reports a disconnect.
	 */
	BroadcastReceiver mTestReceiver = new BroadcastReceiver(){
		boolean connected = true, batterylow=false, batterycharging=true;

		  @Override
		  public void onReceive(Context context, Intent intent) {
			  Logger.d(LOG_TAG, intent.getAction());
			  if (intent.getAction().equals("TOGGLE_CONNECTION")){
				  if (connected){
				  connected = false;
				  // Goes through phoneStateListner, so a toggle takes the same roaming and
				  // data-bit path as a real report, using the last real ServiceState.
				  phoneStateListner.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED,TelephonyManager.NETWORK_TYPE_UNKNOWN);
				  Logger.d(LOG_TAG, "SystemState : Disconnected");
				  }
				  else{
					  connected = true;
					  phoneStateListner.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED,TelephonyManager.NETWORK_TYPE_UNKNOWN);  
					  Logger.d(LOG_TAG, "SystemState : Connected");
				  }
			  }
			  else if (intent.getAction().equals("TOGGLE_BATTERY_CHARGING")){
				  if (batterycharging){
				  batterycharging = false;
				  notifyEventEnd(EVENT_BATTERY_CHARGING);
				  Logger.d(LOG_TAG, "SystemState : Battery Discharging");
				  }
				  else{
					  batterycharging = true;
					  notifyEventStart(EVENT_BATTERY_CHARGING);
					  Logger.d(LOG_TAG, "SystemState : Battery Charging");
				  }
			  }
			  else if (intent.getAction().equals("TOGGLE_BATTERY_LEVEL")){
				  if (batterylow){
					  batterylow = false;
					notifyEventEnd(EVENT_LOW_BATTERY);  
					Logger.d(LOG_TAG, "SystemState : Battery level High");
				  }
				  else{
					  batterylow = true;
					  notifyEventStart(EVENT_LOW_BATTERY);
					  Logger.d(LOG_TAG, "SystemState : Battery level Low");					  			  
				  }
			  }
		  }
		};
	/**
	 * Keeps the last ServiceState and call state for the data and signal callbacks that come
	 * later; the m*Mode flags make start and end events fire once per change.
	 */
	private final PhoneStateListener phoneStateListner = new PhoneStateListener(){
		private ServiceState mServiceState = new ServiceState();
		private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
		private boolean mEmergencyMode = false;
		private boolean mServiceMode = false;
		private boolean mRoamingMode = false;
		private boolean mDataConnectivityMode = false;
		private boolean mInCall = false;
		
		
		@Override
		public void onServiceStateChanged (ServiceState serviceState){
			Logger.d(LOG_TAG, "onServiceStateChanged "+serviceState.getState());
			mServiceState = serviceState;
			switch (serviceState.getState())
			{
			// Emergency-only service changes no flags, so the signal bit keeps its previous value.
			case ServiceState.STATE_EMERGENCY_ONLY:
				break;
				
			case ServiceState.STATE_IN_SERVICE:
				// Being in service sets the signal bit and notifies on every report, while losing
				// service notifies only once, guarded by mServiceMode.
				mServiceMode = true;
				notifyEventStart(EVENT_SIGNAL_EXISTS);				
			break;
				
			case ServiceState.STATE_OUT_OF_SERVICE:
				
					sendServiceModeEndedIdempotent();
				break;
				
			case ServiceState.STATE_POWER_OFF:
			sendServiceModeEndedIdempotent();
			break;
				
			}
		}
		
		private void sendServiceModeEndedIdempotent() {
			if (mServiceMode){
				mServiceMode = false;
				
				notifyEventEnd(EVENT_SIGNAL_EXISTS);
				
			}
			
		}
		private boolean sendRoamingModestartIdempotent() {
			boolean ret = false;
			if (!mRoamingMode)
			{
				mRoamingMode = true;
				notifyEventStart(EVENT_ROAMING);				
				ret=true;
				Logger.d(LOG_TAG, "post EVENT_ROAMING  start");
			}
			
			return ret;
			
		}
		private boolean sendRoamingModeEndedIdempotent() {
			boolean ret = false;
			if (mRoamingMode){
				mRoamingMode = false;
				
				notifyEventEnd(EVENT_ROAMING);
				ret=true;
				Logger.d(LOG_TAG, "post EVENT_ROAMING end ");
			}
			
			return ret;
			
		}
		// Here mDataConnectivityMode true means connected. This method clears the inverted data
		// bit on the first connect, and the start method below sets it again on the first loss.
		// For example, starting from false, DATA_CONNECTED clears bit 0x4, so isDataConnected
		// turns true; a following DATA_DISCONNECTED sets the bit back.
		private boolean sendDataConnectivityendIdempotent() {
			boolean ret = false;
			if (!mDataConnectivityMode)
			{
				mDataConnectivityMode = true;
				
				notifyEventEnd(EVENT_DATA_CONNECTIVITY);
				ret=true;
				Logger.d(LOG_TAG, "post EVENT_DATA_CONNECTIVITY  end");
			}
			
			return ret;
			
		}
		private boolean sendDataConnectivitystartIdempotent() {
			boolean ret = false;
			if (mDataConnectivityMode)
			{
				mDataConnectivityMode = false;				
				notifyEventStart(EVENT_DATA_CONNECTIVITY);				
				ret=true;
				Logger.d(LOG_TAG, "post EVENT_DATA_CONNECTIVITY start ");
			}
			
			return ret;
			
		}
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber){
			Logger.d(LOG_TAG, "onCallStateChanged "+state);
			Logger.d(LOG_TAG, "onCallStateChanged "+incomingNumber);
			mPhoneState = state;
			
			switch (state)
			{
			case  TelephonyManager.CALL_STATE_IDLE:
				// Going idle ends EVENT_VOICE_CALL if the call had gone off hook; otherwise it
				// ends the ringing event of an unanswered call.
				if (mInCall)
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
				// Clears bit 0x2, EVENT_VOICE_CALL_RINGING, directly, so a call answered after
				// ringing leaves only the voice-call bit set, with no end event sent to the
				// listener.
				mSystemState &= ~( 1 << 1); // unset ringing state
			break;
			
			}
			// The tracker runs after this class's own bits are updated, and it checks the stored
			// outgoing number, not incomingNumber.
			mEmergencyModeTracker.onCallStateChanged(state,incomingNumber);
			
			
		}				
		@Override
		public void onDataConnectionStateChanged(int state, int networkType){
			Logger.d(LOG_TAG, "onDataConnectionStateChanged: networkType:" + networkType + "state:" + state);
			switch (state){
			
				case TelephonyManager.DATA_CONNECTED:
					
					// Roaming is evaluated only when the data connection state changes, from the
					// last ServiceState received; before any report arrives, the
					// default-constructed ServiceState is used.
					if (mServiceState.getRoaming())	{	
						sendRoamingModestartIdempotent();	
						}
					else{
						sendRoamingModeEndedIdempotent();
					}
					Logger.d(LOG_TAG, "DATA CONNECTED");
					
					sendDataConnectivityendIdempotent();					
				break;
				
				case TelephonyManager.DATA_CONNECTING:
				case TelephonyManager.DATA_DISCONNECTED:				
				case TelephonyManager.DATA_SUSPENDED:
									
					if (mServiceState.getRoaming())	{	
						sendRoamingModestartIdempotent();	
						}
					else{
						sendRoamingModeEndedIdempotent();
					}
					Logger.d(LOG_TAG, "DATA CONNECTION LOST ");
					
					sendDataConnectivitystartIdempotent();
					
				break;
			
			}
		}
		
	
		@Override
	    public void onDataActivity (int direction){				
			// Any traffic direction sets the data activity bit; only NONE clears it, and other
			// values, such as dormant, change nothing.
			switch (direction){				
				case TelephonyManager.DATA_ACTIVITY_IN:
				case TelephonyManager.DATA_ACTIVITY_INOUT:
				case TelephonyManager.DATA_ACTIVITY_OUT:
					notifyEventStart(EVENT_DATA_ACTIVITY);					
				break;
				case TelephonyManager.DATA_ACTIVITY_NONE:
					notifyEventEnd(EVENT_DATA_ACTIVITY);
				break;
			}
		}
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength ss) {
			// GSM uses the ASU level; CDMA uses the EVDO level only when idle on an EVDO network,
			// and the CDMA level otherwise. In each case only level 0 counts as low signal.
			if (ss != null && ss.isGsm())
			{
				if (getGsmLevel(ss)==0)
					notifyEventStart(EVENT_LOW_SIGNAL_STRENGTH);
				else
					notifyEventEnd(EVENT_LOW_SIGNAL_STRENGTH);
			}
			else if (mPhoneState == TelephonyManager.CALL_STATE_IDLE && isEvdo())
			{
				//CDMA not in call
				if (getEvdoLevel(ss)==0) //no service
					notifyEventStart(EVENT_LOW_SIGNAL_STRENGTH);
				else //service present
					notifyEventEnd(EVENT_LOW_SIGNAL_STRENGTH);
			}
			else 
			{
				if (getCdmaLevel(ss)==0) //no service
					notifyEventStart(EVENT_LOW_SIGNAL_STRENGTH);
				else //service present
					notifyEventEnd(EVENT_LOW_SIGNAL_STRENGTH);
			}
		}

		private boolean isEvdo(){
			// Reads mTelMgr, which register sets and unregister clears.
			int evdo = mTelMgr.getNetworkType();
			switch (evdo) {
			case TelephonyManager.NETWORK_TYPE_EVDO_0: 
			case TelephonyManager.NETWORK_TYPE_EVDO_A: 
				return true;					
			default: 
				return false;
				
			}
		}

	    private int getGsmLevel(SignalStrength ss) {
			// For example, asu 5 is at least 4 but under 8, giving level 2; asu 99, unknown, maps
			// to 0 and so counts as low signal.
			int asu = ss.getGsmSignalStrength();
			int level;
			// ASU ranges from 0 to 31 - TS 27.007 Sec 8.5
			// asu = 0 (-113dB or less) is very weak
			// signal, its better to show 0 bars to the user in such cases.
			// asu = 99 is a special case, where the signal strength is unknown.
			if (asu <= 0 || asu == 99) level = 0;
			else if (asu >= 16) level = 4;
			else if (asu >= 8)  level = 3;
			else if (asu >= 4)  level = 2;
			else                level = 1;

			return level;
		    }

		/**
		 * Get cdma as level 0..4
		 */
		private int getCdmaLevel(SignalStrength ss) {
		    // The weaker of the two readings wins: dBm -90 gives 2 and Ec/Io -80 gives 4, so the
		    // level is 2.
		    final int cdmaDbm = ss.getCdmaDbm();
		    final int cdmaEcio = ss.getCdmaEcio();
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

		    return (levelDbm < levelEcio) ? levelDbm : levelEcio;
		  }

		/**
		 * Get Evdo as level 0..4
		 */
		  private int getEvdoLevel(SignalStrength ss) {
			    // Same scheme as CDMA: dBm -70 gives 3 and SNR 2 gives 1, so the result is the
			    // lower value, 1.
			    int evdoDbm = ss.getEvdoDbm();
			    int evdoSnr = ss.getEvdoSnr();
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

			    return (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
			  }
		  
			 };		
	

	/**
	 * Holds the emergency bit during an emergency call and for a fixed time after it. Going off
	 * hook with a stored emergency number starts the event and cancels any pending exit timer.
	 * Going idle with such a number starts the timer and forgets the number, and the timer's
	 * finish ends the event.
	 */
	private class EmergencyModeTracker
	{				
		String mNumber; 
		/**
		 * 360 * 1000 ms, six minutes, that emergency mode lasts after the call ends.
		 */
		private static final int mEmergencyTimeOut = 360 * 1000;
		private CountDownTimer mEmergencyModeTimer;
		
		public void onCallStateChanged(int state, String incomingNumber)
		{
			switch(state)
			{
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if ((mNumber != null) && isEmergencyNumber(mNumber))
				{
					enterEmergencyMode();					
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if ((mNumber != null) && isEmergencyNumber(mNumber))
				{
					emergencyCallEnded();
					mNumber = null;
				}
				break;
			}
		}
		
		private void enterEmergencyMode()
		{
			// Cancelling a running countdown keeps a new emergency call placed during the delay
			// from being cut short by the earlier timer.
			if (mEmergencyModeTimer != null)
			{
				mEmergencyModeTimer.cancel();
				mEmergencyModeTimer = null;
			}
			notifyEventStart(EVENT_EMERGENCY_MODE);
		}
		
		private void exitEmergencyMode()
		{					
			notifyEventEnd(EVENT_EMERGENCY_MODE);
		}
		
		private void emergencyCallEnded()
		{
			// Ticks every 100 ms with nothing to do; only onFinish matters.
			mEmergencyModeTimer = new CountDownTimer(mEmergencyTimeOut, 100)
			{
				public void onTick(long millisUntilFinished)
				{
					
				}
				
				public void onFinish()
				{
					exitEmergencyMode();
				}
			}.start();			
		}
					
		
		private boolean isEmergencyNumber(String number)
		{
			// Compares the exact string against a fixed list, with no trimming or reformatting of
			// the dialed number.
			if (number.equals("911") || number.equals("*911") || 
					number.equals("") || number.equals("#911")
					|| 	number.equals("922") || number.equals("933"))
				return true;
			else
				return false;
		}
	} 
	
	/**
	 * Initialized after the listeners declared above it, which reach it only from callbacks that
	 * arrive after construction.
	 */
	private EmergencyModeTracker mEmergencyModeTracker = new EmergencyModeTracker();
	
	
	
	private void notifyEventStart(int event){
		// Setting a bit is idempotent, but the listener is told on every call, even when the bit
		// was already set.
		mSystemState |= event;
		mLatestEventType = EVENT_START;
		mLatestEventCode = event;	
		if(listener!=null)
			listener.dispatchEventStart(event);
	}
	
	private void notifyEventEnd(int event){
		
		// The XOR runs only when the bit is set, so it always clears the bit; the end is still
		// dispatched to the listener when the bit was already clear.
		if ((mSystemState & event) != 0){
			mSystemState ^= event;
			mLatestEventType = EVENT_END;
			mLatestEventCode = event;
			
		}
		if(listener!=null)
			listener.dispatchEventEnd(event);
	}
	
	private boolean isInSystemState(int system_state)
	{		
			// True only when every bit of the mask is set; callers pass single bits, so this is a
			// plain bit test.
			if ((mSystemState & system_state) == system_state)
				return true;
			else
				return false;		
	}
	
	public int getSystemState()
	{						
				// The raw mask; for example, 0x00044 means no data connection (0x4) while roaming
				// (0x40).
				return mSystemState;		
	}
	
	public boolean isVoiceCallActive()
	{
		Logger.i(LOG_TAG,"isVoiceCallActive : mSystemState = "+Integer.toHexString(mSystemState));
		// Ringing and an active call both count, since going off hook clears the ringing bit.
		return isInSystemState(EVENT_VOICE_CALL) || isInSystemState(EVENT_VOICE_CALL_RINGING);				
	}
	
	public boolean isSignalPresent()
	{
		Logger.i(LOG_TAG,"isSignalPresent : mSystemState = "+Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_SIGNAL_EXISTS);		
	}
	
	public boolean isDataConnected()
	{
		Logger.i(LOG_TAG,"isDataConnected : mSystemState = "+Integer.toHexString(mSystemState));
		// Negated because the data bit is set when there is no connection.
		return !isInSystemState(EVENT_DATA_CONNECTIVITY);		
	}
	
	public boolean isDataCallActive()
	{
		Logger.i(LOG_TAG,"isDataCallActive : mSystemState = "+Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_DATA_ACTIVITY);		
	}
	
	public boolean isWifiConnected()
	{
		Logger.i(LOG_TAG,"isWifiConnected : mSystemState = "+Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_WIFI_NETWORK);
	}
	
	public boolean isDeviceStorageLow()
	{
		Logger.i(LOG_TAG,"isDeviceStorageLow : mSystemState = "+Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_DEVICE_STORAGE_LOW);		
	}

	public boolean isBatteryLevelLow()
	{
		Logger.i(LOG_TAG,"isBatteryLevelLow : mSystemState = "+Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_LOW_BATTERY);		
	}
	
	public boolean isBatteryCharging()
	{
		Logger.i(LOG_TAG,"isBatteryCharging : mSystemState = "+Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_BATTERY_CHARGING);		
	}
	
	public boolean isRoaming()
	{
		Logger.i(LOG_TAG,"isRoaming : mSystemState = "+Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_ROAMING);		
	}

	public boolean isLowSignalStrength()
	{
		Logger.i(LOG_TAG,"isLowSignalStrength : mSystemState = "+Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_LOW_SIGNAL_STRENGTH);		
	}
	
	public boolean isInEmergencyMode()
	{
		Logger.i(LOG_TAG,"isInEmergencyMode : mSystemState = "+Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_EMERGENCY_MODE);		
	}
	
	public boolean isScreenOff()
	{
		Logger.i(LOG_TAG,"isScreenOff : mSystemState = "+Integer.toHexString(mSystemState));
		return isInSystemState(EVENT_SCREEN_OFF);		
	}
	
	
	
}
