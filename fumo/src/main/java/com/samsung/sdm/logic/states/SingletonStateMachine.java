/*
 * Holds one current and one previous state for a download-and-update flow in static fields. It
 * passes messages to the current state object and saves state names, retries and initiator through
 * the app's preference manager. initilialize must run before anything that reads mState, because
 * getInstance only creates the holder and leaves the states null. Transitions go through
 * changeState, which records the previous state and saves at once. A separate set of Backup keys
 * lets the whole state be set aside and restored later, and powerOnHandle moves a saved state into
 * its interrupted form after power on.
 */
package com.samsung.sdm.logic.states;

import android.content.Intent;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.logic.Constants;

public final class SingletonStateMachine {
	private static final String LOG_TAG = "SingletonStateMachine";

	/**
	 * Values held in mNotiActionPending and saved under the ServiceNotiAction preference.
	 */
	public static final int NOTIFY_SERVICE_NONE = 0;
	public static int NOTIFY_SERVICE_REJECT_PENDING = 1;
	public static int NOTIFY_SERVICE_RESUME_PENDING = 2;
	public static final int NOTIFY_SERVICE_PAUSE_PENDING = 3;
	public static final int NOTIFY_SERVICE_REJECT_PENDING_WITH_CODE = 4;

	/**
	 * Pending notification action, one of the NOTIFY_SERVICE_* values; initilialize loads it from
	 * ServiceNotiAction and setServiceNotiAction writes it back.
	 */
	private static int mNotiActionPending = 0;
	public static boolean mIsErrorUiShown = false;	

	/**
	 * Null until initilialize or restoreBackupAppState sets it, so getState, onEnter,
	 * handleMessage and storeAppState need one of those to run first.
	 */
	private static SingletonState mState = null;
	private static SingletonState mPrevState = null;
	/**
	 * Kept in memory only; unlike mRetries it is never written to preferences.
	 */
	private static int mAction = 0;
	private static int mRetries = 0;
	/**
	 * Within this class it is set to true only by powerOnHandle when power on finds
	 * DOWNLOAD_AVAILABLE, and nothing here clears it.
	 */
	public boolean isBatteryPullCondition = false;
	private static SingletonStateMachine uniqueInstance = null;
	/**
	 * Kept in memory only, so it starts as false in each new process.
	 */
	private static boolean mIsLowBatteryMode = false;
	
	private SingletonStateMachine() {
	}
	
	public void onEnter(StateAppInterface app) {
		mState.onEntry(app);
	}
	
	public State getState() {
		AppLogger.LogI(LOG_TAG,"getState() : mState = " + mState + "mState.getState()" + mState.getState());
		return mState.getState();
	}
	
	/**
	 * INTERRUPT_USER releases the partial wake lock first, so the lock is already gone when the
	 * current state handles the message.
	 */
	public void handleMessage(StateAppInterface app, MessageData msgData) {		
		if (msgData.msg == StateMessage.INTERRUPT_USER) {
			app.releaseAppPartialWakeLock();
		}

		mState.handleMessage(app, msgData);
	}
	
	/**
	 * Creates the holder without loading any state; mState is filled only by initilialize or
	 * restoreBackupAppState.
	 */
	static SingletonStateMachine getInstance() {
		if(uniqueInstance == null)
			uniqueInstance = new SingletonStateMachine();
		return uniqueInstance;
	}
	
	/**
	 * Used when loading saved names. A constant with no state object here, such as UI_ALERT, falls
	 * back to IdleState instead of null.
	 */
	private static SingletonState convertStateToSingletonstate(State state) {		
		SingletonState singletonState = null;
		switch( state){
		case IDLE:
			singletonState = IdleState.getInstance();
			break;
		case SESSION_PROGRESS:
			singletonState = SessionProgressState.getInstance();
			break;		
		case SESSION_INTERRUPT:
			singletonState = SessionInterruptState.getInstance();
			break;
		case DOWNLOAD_START:
			singletonState = DownloadStartState.getInstance();
			break;		
		case DOWNLOAD_AVAILABLE:
			singletonState = DownloadAvailableState.getInstance();
			break;
		case DOWNLOADING:
			singletonState = DownloadingState.getInstance();
			break;
		case DOWNLOAD_INTERRUPT:
			singletonState = DownloadInterruptedState.getInstance();
			break;
		case UPDATE_AVAILABLE:
			singletonState = UpdateAvailableState.getInstance();
			break;
			
		case UPDATING:
			singletonState = UpdatingState.getInstance();
			break;
			
		case UPDATE_INTERRUPT:
			singletonState = UpdateInterruptedState.getInstance();
			break;

		case SEND_STATUS:
			singletonState = SendStatusState.getInstance();
			break;
			
		case SEND_STATUS_COMPLETED:
			singletonState = SendStatusCompletedState.getInstance();
			break;
			
		case SEND_STATUS_INTERRUPT:
			singletonState = SendStatusInterruptedState.getInstance();
			break;												
		default:
			singletonState = IdleState.getInstance();
			break;			
		}
		return singletonState;
	}
	
	/**
	 * Loads state, previous state, retries and the pending notification action from preferences. A
	 * missing key gives IDLE or 0. Saved names must be valid State constants, because valueOf
	 * throws IllegalArgumentException on anything else.
	 */
	public static final SingletonStateMachine initilialize(StateAppInterface app) {
		AppLogger.LogI(LOG_TAG, "initilialize()");
		if(uniqueInstance == null) {	
			uniqueInstance = new SingletonStateMachine();
		}		
		
		AppLogger.LogI(LOG_TAG, "initilialize()");		
		
		mRetries = app.getPrefsManager().getPrefs( "Retries",
				0);
		AppLogger.LogI(LOG_TAG, "initilialize() : mRetries = " + mRetries);

		String state = app.getPrefsManager().getPrefs(
				"AppState", State.IDLE.toString());

		AppLogger.LogI(LOG_TAG, "initilialize() : state = " + state);
		String prevState = app.getPrefsManager().getPrefs(
				"AppPreviousState",
				State.IDLE.toString());
		AppLogger.LogI(LOG_TAG, "initilialize() : previousState = " + prevState);
		
		State enumState = State.valueOf(state);
		AppLogger.LogI(LOG_TAG, "initilialize() : enumState = " + enumState);
		mState  = convertStateToSingletonstate(enumState);
		
		State prevenumState = State.valueOf(prevState);
		AppLogger.LogI(LOG_TAG, "initilialize() : prevenumState = " + prevenumState);
		mPrevState  = convertStateToSingletonstate(prevenumState);
		
		mNotiActionPending = app.getPrefsManager().getPrefs(
				"ServiceNotiAction",
				0);
		AppLogger.LogI(LOG_TAG, "initilialize() : mState = " + mState + "mPrevState:" + mPrevState);
		return uniqueInstance;
	}
	

	
	/**
	 * Returns null for a name that is not a State constant instead of throwing; only
	 * IllegalArgumentException is caught.
	 */
	public SingletonState getState(StateAppInterface app, String strState) {
		SingletonState state = null;
		State enumState = null;
		
		try {
			enumState = State.valueOf(strState);
		} catch (IllegalArgumentException e) {
			return state;
		}
		state = getState(app, enumState);
		return state;
		
	}
	
	/**
	 * Unlike convertStateToSingletonstate, a constant with no state object (UI_ALERT) gives null
	 * here, so callers must handle a null result.
	 */
	public SingletonState getState(StateAppInterface app, State state) {
		SingletonState stateInstance = null;
		switch( state){
		case IDLE:
			stateInstance = IdleState.getInstance();
			break;
		case SESSION_PROGRESS:
			stateInstance = SessionProgressState.getInstance();
			break;		
		case SESSION_INTERRUPT:
			stateInstance = SessionInterruptState.getInstance();
			break;
		case DOWNLOAD_START:
			stateInstance = DownloadStartState.getInstance();
			break;		
		case DOWNLOAD_AVAILABLE:
			stateInstance = DownloadAvailableState.getInstance();
			break;
		case DOWNLOADING:
			stateInstance = DownloadingState.getInstance();
			break;
		case DOWNLOAD_INTERRUPT:
			stateInstance = DownloadInterruptedState.getInstance();
			break;
		case UPDATE_AVAILABLE:
			stateInstance = UpdateAvailableState.getInstance();
			break;
			
		case UPDATING:
			stateInstance = UpdatingState.getInstance();
			break;
			
		case UPDATE_INTERRUPT:
			stateInstance = UpdateInterruptedState.getInstance();
			break;

		case SEND_STATUS:
			stateInstance = SendStatusState.getInstance();
			break;
			
		case SEND_STATUS_COMPLETED:
			stateInstance = SendStatusCompletedState.getInstance();
			break;
			
		case SEND_STATUS_INTERRUPT:
			stateInstance = SendStatusInterruptedState.getInstance();
			break;												
		default:
			break;			
		}
		AppLogger.LogI(LOG_TAG, "getState() : state = " + state + ": stateInstance" + stateInstance);
		return stateInstance;
	}
	
	/**
	 * Writes the state names, retries and initiator under the primary keys, then lets the current
	 * state save its own data. mPrevState must be set, because its name is written too.
	 */
	public final void storeAppState(StateAppInterface app) {
		app.getPrefsManager().setPrefs(
				"AppState", "" + mState.getState().toString() 
						);
		app.getPrefsManager().setPrefs(
				"AppPreviousState", "" + mPrevState.getState().toString() 
						);
		app.getPrefsManager().setPrefs(
				"Retries", mRetries 
						);
		app.getPrefsManager().setPrefs(
				"Initiator", "" + app.getInitiator().toString()
						);
		mState.store();
	}

	/**
	 * Copies the current state into the Backup keys and sets IsAppStateBackedup to 1. The defer
	 * flags are folded into BackupDeferState: 1 for isDeferred, 2 for DOWNLOAD_DEFERRED
	 * (isDeferred wins if both are set), 0 for neither. Both flags are then cleared, so they read
	 * false until restoreBackupAppState sets them again.
	 */
	public final void storeBackupAppState(StateAppInterface app) {
		AppLogger.LogI(LOG_TAG, "storeBackupAppState()"); 
		int bkUpSt = 0;
		app.getPrefsManager().setPrefs(
				"BackupAppState", "" + mState.getState().toString()
						);
		AppLogger.LogI(LOG_TAG, " BackupAppState = BackupAppState"); 
		app.getPrefsManager().setPrefs(
				"BackupAppPreviousState", "" + mPrevState.getState().toString() 
						);
		AppLogger.LogI(LOG_TAG, " BackupAppPrevState = BackupAppPreviousState");
		app.getPrefsManager().setPrefs(
				"BackupRetries", mRetries 
						);
		AppLogger.LogI(LOG_TAG, " BackupRetries = BackupRetries");
		app.getPrefsManager().setPrefs(
				"BackupDownloadStatus", "" + app.getStatus()
						);
		AppLogger.LogI(LOG_TAG, " BackupDownloadStatus = BackupDownloadStatus");

		app.getPrefsManager().setPrefs(
				"BackupInitiator", "" + app.getInitiator().toString()
						);
		AppLogger.LogI(LOG_TAG, " BackupInitiator = BackupInitiator");
		
		app.getPrefsManager().setPrefs(
				"IsAppStateBackedup", 1
						);

		if(app.getPrefsManager().getPrefs( "isDeferred", false)){
			bkUpSt = 1;
		} else if( app.getPrefsManager().getPrefs( "DOWNLOAD_DEFERRED", false)){
			bkUpSt = 2;
		}
		
		app.getPrefsManager().setPrefs(
				"BackupDeferState", bkUpSt
						);
		AppLogger.LogI(LOG_TAG, " BackupDeferState = BackupDeferState");

		app.getPrefsManager().setPrefs(
				"isDeferred", false);
		app.getPrefsManager().setPrefs(
				"DOWNLOAD_DEFERRED", false);					
	}
	

	/**
	 * Reverses storeBackupAppState. It reloads state, previous state, retries, status and
	 * initiator from the Backup keys and saves them under the primary keys. It then sets again
	 * whichever defer flag BackupDeferState records and empties every backup key. The IDLE,
	 * STATUS_NONE and NONE defaults apply only when a key is absent, and each stored name must
	 * parse with valueOf.
	 */
	public final void restoreBackupAppState(StateAppInterface app) {
		AppLogger.LogI(LOG_TAG, "restoreBackupAppState()"); 
		mRetries = app.getPrefsManager().getPrefs( "BackupRetries",
				0);
		AppLogger.LogI(LOG_TAG, " mRetries = " +mRetries); 

		String state = app.getPrefsManager().getPrefs(
				"BackupAppState", State.IDLE.toString());

		AppLogger.LogI(LOG_TAG, " state = " +state); 

		String prevState = app.getPrefsManager().getPrefs(
				"BackupAppPreviousState",
				State.IDLE.toString());
		AppLogger.LogI(LOG_TAG, " previousState = " +prevState); 

		
		State enumState = State.valueOf(state);
		AppLogger.LogI(LOG_TAG, "enumState = " +enumState); 
		mState  = convertStateToSingletonstate(enumState);				
		
		State prevenumState = State.valueOf(prevState);
		AppLogger.LogI(LOG_TAG, "prevenumState = " +prevenumState); 
		
		mPrevState  = convertStateToSingletonstate(prevenumState);				

		String status= app.getPrefsManager().getPrefs(
				"BackupDownloadStatus", "" + StateMessage.STATUS_NONE.toString());
		StateMessage stat = StateMessage.valueOf(status);
		app.setStatus(stat);
		
		String initiator= app.getPrefsManager().getPrefs(
				"BackupInitiator", "" + StateAppInterface.Initiator.NONE.toString());
		StateAppInterface.Initiator  init = StateAppInterface.Initiator.valueOf(initiator);
		app.setInitiator(init);
		
		// Must come after setInitiator, because storeAppState writes the initiator that was just
		// restored.
		storeAppState(app);
		int st = app.getPrefsManager().getPrefs(
				"BackupDeferState", 0);
		
		// Any value other than 1 or 2 leaves both defer flags unchanged.
		if(st == 1){
			app.getPrefsManager().setPrefs(
					"isDeferred", true);
		}else if(st == 2){
			app.getPrefsManager().setPrefs(
					"DOWNLOAD_DEFERRED", true);
		}
		app.getPrefsManager().setPrefs(
				"BackupDeferState", 0);
		app.getPrefsManager().setPrefs(
				"IsAppStateBackedup", 0);				
		
		app.getPrefsManager().setPrefs(
				"BackupAppState", "");
		app.getPrefsManager().setPrefs(
				"BackupAppPreviousState", ""
				);
		app.getPrefsManager().setPrefs(
				"BackupRetries", 0 
				);		
		app.getPrefsManager().setPrefs(
				"BackupDownloadStatus", ""
				); 
		app.getPrefsManager().setPrefs(
				"BackupInitiator", ""
				); 
	}
	/**
	 * Drops the backup without applying it, and also cancels the defer alarm and turns deferred UI
	 * mode off.
	 */
	final public void resetBackupAppState(StateAppInterface app){
		AppLogger.LogI(LOG_TAG, "resetBackupAppState()"); 
		app.getPrefsManager().setPrefs(
				"IsAppStateBackedup", 0);				
		
		app.getPrefsManager().setPrefs(
				"BackupAppState", "");
		app.getPrefsManager().setPrefs(
				"BackupAppPreviousState", ""
				);
		app.getPrefsManager().setPrefs(
				"BackupRetries", 0 
				);		
		app.getPrefsManager().setPrefs(
				"BackupDownloadStatus", ""
				);
		app.getPrefsManager().setPrefs(
				"BackupInitiator", ""
				); 
		app.getPrefsManager().setPrefs(
				"BackupDeferState", 0
				);
		app.cancelDeferAlarm();
		app.setDeferredUiMode(false);		
	}
	
	/**
	 * Only a stored 1 counts as backed up; a missing key reads as 0.
	 */
	public boolean isAppStateBackedup(StateAppInterface app){
		boolean ret = false;
		if(app.getPrefsManager().getPrefs( "IsAppStateBackedup", 0) == 1)
			ret = true;
		AppLogger.LogI(LOG_TAG,"isAppStateBackedup: ret :" + ret);
		return ret;
	}
	/**
	 * Returns to IDLE with zero retries, no initiator and no pending notification action, saves
	 * that, then drops any backup. mPrevState is not touched, so the saved previous state stays as
	 * it was.
	 */
	final public void resetAppState(StateAppInterface app) {

		AppLogger.LogI(LOG_TAG,"resetAppState: ");
		mRetries = 0;
		mState = IdleState.getInstance();
		app.setInitiator(StateAppInterface.Initiator.NONE);
		setServiceNotiAction(NOTIFY_SERVICE_NONE, app);
		storeAppState(app);

		resetBackupAppState(app);
	}
	
	/**
	 * Always runs the exit and entry hooks; the four-argument form can skip them.
	 */
	final void changeState(SingletonState nextState, SingletonState currentState, StateAppInterface app) {
		AppLogger.LogI(LOG_TAG,"CHANGE STATE :  from " + currentState.getState() + " to " + nextState.getState());
		changeState(nextState, currentState, app, true);
	}

	/**
	 * The old state's onExit runs before the switch, and the new state is saved before its onEntry
	 * runs, so a state is already persisted when it is entered. The previous state recorded is the
	 * currentState argument, which need not equal mState; powerOnHandle relies on this for
	 * UPDATING.
	 */
	final void changeState(SingletonState nextState, SingletonState currentState, StateAppInterface app, boolean executeEntryExit) {
		AppLogger.LogI(LOG_TAG,"CHANGE STATE :  from " + currentState.getState() + " to " + nextState.getState() + "executeEntryExit: " + executeEntryExit);
		if(executeEntryExit)
			currentState.onExit(app);
		
		mPrevState = currentState;
		mState = nextState;
		storeAppState(app);
		
		if(executeEntryExit)
			mState.onEntry(app);
	}
	
	public State getPrevStateId() {
		return mPrevState.getState();
	}
	
	final int getRetries() {
		AppLogger.LogD(LOG_TAG,"getRetries " + mRetries);		
		return mRetries;
	}
	
	final void setRetries(int r) {
		AppLogger.LogD(LOG_TAG,"setRetries " + r);		
		mRetries = r;		
	}
	
	final int getAction() {
		AppLogger.LogD(LOG_TAG,"getAction " + mAction);		
		return mAction;
	}

	final void setAction(int r) {
		AppLogger.LogD(LOG_TAG,"setAction " + r);		
		mAction = r;		
	}
	

	
	/**
	 * Returns the cached value; the app argument is not used.
	 */
	public final int getServiceNotiAction(StateAppInterface app) {
		AppLogger.LogD(LOG_TAG,"getServiceNotiAction " + mNotiActionPending);		
		return mNotiActionPending;
	}

	public final void setServiceNotiAction(int r, StateAppInterface app) {
		AppLogger.LogD(LOG_TAG,"setServiceNotiAction " + r);		
		mNotiActionPending = r;
		app.getPrefsManager().setPrefs(
				"ServiceNotiAction",
				mNotiActionPending);		
	}

	/**
	 * Only a stored 1 reads as true. Any other value, including the default 0 for a missing key,
	 * is false.
	 */
	public final boolean isUpdateStatusSent(StateAppInterface app) {
		boolean ret = false;
		if(app.getPrefsManager().getPrefs( "updateStatusSent",
				0) == 1)
			ret = true;
		AppLogger.LogI(LOG_TAG,"isUpdateStatusSent: ret :" + ret);
		return ret;	
	}	
	
	public final void setUpdateStatusSent(int r, StateAppInterface app) {
		AppLogger.LogD(LOG_TAG,"setUpdateStatusSent " + r);		
		app.getPrefsManager().setPrefs(
				"updateStatusSent",
				r);		
	}	

	/**
	 * Same rule as isUpdateStatusSent: only a stored 1 is true.
	 */
	public final boolean isUpdateStatusUiShown(StateAppInterface app) {
		boolean ret = false;
		if(app.getPrefsManager().getPrefs( "updateStatusUiShown",
				0) == 1)
			ret = true;
		AppLogger.LogI(LOG_TAG,"isUpdateStatusUiShown: ret :" + ret);
		return ret;	
	}
	
	public final void setUpdateStatusUiShown(int r, StateAppInterface app) {
		AppLogger.LogD(LOG_TAG,"setUpdateStatusUiShown " + r);		
		app.getPrefsManager().setPrefs(
				"updateStatusUiShown",
				r);
	}	
	
	// Handle the power on/off condition
	public boolean powerOnHandle(StateAppInterface app) {
		// Starts as true, so any case below that does not clear it (for example
		// SEND_STATUS_INTERRUPT, or SESSION_INTERRUPT from a non-GA initiator) starts the resume
		// timer.
		boolean startTimer = true;
		boolean ret = false;

		StateMessage status = app.getStatus();
		State cState = getState();
		SingletonState curState = getState(app, cState);
		AppLogger.LogD(LOG_TAG, "powerOnHandle(): State - " + cState + ", curState - " + curState + ", status - " + status);
		// Every transition below passes executeEntryExit as false. Only the state fields and
		// preferences change, and no onExit or onEntry hook runs during power-on handling.
		switch (cState) {
		case IDLE:
			startTimer = false;
			break;

		case SESSION_PROGRESS:
			SingletonState newState;
			// A session started by LAWMO_GA or DCMO_GA goes back to IDLE with no initiator and no
			// timer. Any other initiator, USER included, moves to SESSION_INTERRUPT.
			if(app.getInitiator() == StateAppInterface.Initiator.USER) {
				newState = getState(app, State.SESSION_INTERRUPT);
			}
			else if(app.getInitiator() == StateAppInterface.Initiator.LAWMO_GA || app.getInitiator() == StateAppInterface.Initiator.DCMO_GA) {
				startTimer = false;
				newState = getState(app, State.IDLE);
				app.setInitiator(StateAppInterface.Initiator.NONE);
				changeState(newState, curState, app, false);
				break;
			} else {
				newState = getState(app, State.SESSION_INTERRUPT);
			}
			changeState(newState, curState, app, false);
			break;

		case SESSION_INTERRUPT:
			// Only GA-started sessions leave SESSION_INTERRUPT here; others stay in place and
			// start the timer.
			if(app.getInitiator() == StateAppInterface.Initiator.LAWMO_GA || app.getInitiator() == StateAppInterface.Initiator.DCMO_GA) {				
				startTimer = false;
				newState =  getState(app,State.IDLE);

				app.setInitiator(StateAppInterface.Initiator.NONE);
				changeState(newState, curState, app, false);
				}
			break;

		case DOWNLOAD_AVAILABLE:
			// Falls through: DOWNLOAD_AVAILABLE also moves to DOWNLOAD_INTERRUPT, and in addition
			// sets isBatteryPullCondition.
			isBatteryPullCondition = true;
		case DOWNLOAD_START:
		case DOWNLOADING:
			newState =  getState(app, State.DOWNLOAD_INTERRUPT);
			changeState(newState, curState, app, false);	
			break;
		case DOWNLOAD_INTERRUPT:
		case UPDATE_INTERRUPT:
			// -1 is the default when no defer time was saved. Either defer confirmation re-arms
			// the defer alarm with an alarm_offset (60,000 ms) argument and skips the resume timer.
			long next_time = app.getPrefsManager().getPrefs( "DeferTime", -1L);
			
			if(status == StateMessage.UI_DEFER_CONFIRMED){
				Intent i = new Intent("com.samsung.ANDROID_DEFER_ALARM");
				app.checkAndResetAlarm(next_time, i, Constants.Alarm.alarm_offset); 
				startTimer = false;
			} else if(status == StateMessage.UI_UPDATE_DEFER_CONFIRMED){
				Intent i = new Intent("com.samsung.ANDROID_DEFER_ALARM");
				app.checkAndResetAlarm(next_time, i, Constants.Alarm.alarm_offset); 
				startTimer = false;
			}
			break;
			
		case UPDATE_AVAILABLE:
			newState =  getState(app, State.UPDATE_INTERRUPT);
			changeState(newState, curState, app, false);	
			break;
			
		case UPDATING:
			// UPDATE_AVAILABLE is passed as the current state, so it, not UPDATING, is recorded as
			// the previous state of UPDATE_INTERRUPT.
			curState = getState(app, State.UPDATE_AVAILABLE);
			newState =  getState(app, State.UPDATE_INTERRUPT);
			changeState(newState, curState, app, false);	
			break;
			
		// Both send-status states move to SEND_STATUS_INTERRUPT.
		case SEND_STATUS:			
		case SEND_STATUS_COMPLETED:
			newState =  getState(app, State.SEND_STATUS_INTERRUPT);
			changeState(newState, curState, app, false);	
			break;
		default:
			break;
		}
		
		// For an abandoned download in an early state, the pending status is shown unless
		// FLAG_CHECK_HOME blocks it, and the timer is forced on even from IDLE. In any other state
		// the flag is just cleared.
		if(app.isDownloadAbandoned()) {
			if( (cState == State.IDLE)
				|| (cState == State.DOWNLOAD_START)
				|| (cState == State.DOWNLOAD_INTERRUPT)
				|| (cState == State.DOWNLOAD_AVAILABLE)) {
				if(!app.isOperationBlocked(StateAppInterface.FLAG_CHECK_HOME)) {
					app.showPendingUpdateStatus();
				}
				startTimer = true;
			} else {
				app.setDownloadAbandoned(false);
			}
		}
		
		// The return value tells whether the resume timer was started. For example, IDLE with no
		// abandoned download returns false, while IDLE with an abandoned download returns true.
		if( startTimer ){
			app.setPowerInterruptResumeTimer();
			ret = true;
		}			
		
		return ret;
	}
	
    public boolean getLowBatteryMode() {
    	AppLogger.LogD(LOG_TAG, "getBatteryMode : " + mIsLowBatteryMode);
        return mIsLowBatteryMode;
    }  

    public void setLowBatteryMode(boolean val) {
    	AppLogger.LogD(LOG_TAG, "setBatteryMode()" + val);
    	mIsLowBatteryMode = val;
    }	
}
