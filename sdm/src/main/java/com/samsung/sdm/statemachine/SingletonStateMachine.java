/*
 * Holds the app's current and previous state objects, retry count, session type and low-battery
 * flag in static fields, and saves most of them through the app's preferences manager so they
 * survive a power loss. initialize must run first: it reads the "AppState", "AppPreviousState",
 * "Retries" and "AppSessionType" preferences back into memory, and until then mState and
 * mPrevState are null. handleMessage passes each incoming message to the current state's own
 * handler. changeState moves between states by running the old state's onExit and then the new
 * state's onEntry. storeAppState writes the state back, and a new state is saved only when it is
 * called.
 */
package com.samsung.sdm.statemachine;

import com.samsung.app.util.Logger;
import com.samsung.sdm.Constants;

/**
 *
 *  SingletonStateMachine class. It holds the current state of the app,
 *  which is to be persisted across power losses.
 */

public final class SingletonStateMachine {
    private static final String LOG_TAG = "DMStateMachine";
    private static final String SUB_TAG = "StateMachine: ";

    /**
     * Created on first use by getInstance or initialize; every field is static, so all holders of
     * the instance share one state.
     */
    private static SingletonStateMachine uniqueInstance = null;

    // ----------
    // State data. Used for class functionalities.
    // ----------
    private static Constants.SessionType mSessionType = Constants.SessionType.UNDEFINED;

    /**
     * Null until initialize runs; getCurrentStateId, handleMessage and storeAppState dereference
     * these without a check.
     */
    private static SingletonState mState = null;
    private static SingletonState mPrevState = null;

    /**
     * Saved under "Retries" by storeAppState and set to 0 by resetAppState.
     */
    private static int mRetries = 0;

    //Battery Power State
    private static boolean mIsLowBatteryMode = false;
    private SingletonStateMachine() {
    }

    /**
     * Logs the restored state with the app status, sets the session type to UNDEFINED and moves to
     * IDLE with exit and entry hooks run; it returns false in every case.
     */
    public boolean powerOnHandle(StateAppInterface app) {
        boolean ret = false;

        StateMessage status = app.getStatus();
        State cState = this.getCurrentStateId();
        convertStateToSingletonstate(cState);

        Logger.d(LOG_TAG, SUB_TAG + "powerOnHandle(): State - " + cState + ", status - " + status);

        // Unlike setSessionType, this assignment does not write "AppSessionType", so the stored
        // value stays as it was until something else saves it.
        mSessionType = Constants.SessionType.UNDEFINED;
        // Passing mState as the current state makes onExit run on whatever state initialize
        // restored, even when that state is already IDLE.
        this.changeState(State.IDLE, this.mState, app);
        return ret;
    }

    public void dumpState() {
        Logger.v("DMDebug", "SessionType  : " +
                this.getSessionType());
        Logger.v("DMDebug", "PreviousState: " +
                this.getPrevStateId());
        Logger.v("DMDebug", "CurrentState : " +
                this.getCurrentStateId());
    }

    /**
     * Saves the enum name through toString, which initialize turns back into a constant with
     * valueOf.
     */
    public void setSessionType(StateAppInterface app, Constants.SessionType type) {
        Logger.d(LOG_TAG, SUB_TAG + "setSessionType() " + mSessionType + "->" + type);
        mSessionType = type;
        app.getPrefsManager().setPrefs("AppSessionType", mSessionType.toString());
    }

    public Constants.SessionType getSessionType() {
        return mSessionType;
    }

    public State getCurrentStateId() {
        return this.mState.getState();
    }

    public State getPrevStateId() {
        return this.mPrevState.getState();
    }

    /**
     * Messages that arrive before the app reports it is initialized are logged and dropped, not
     * queued.
     */
    public void handleMessage(StateAppInterface app, MessageData msgData) {
        Logger.i(LOG_TAG, SUB_TAG + "handleMessage() msg: " + msgData.msg + " in " + this.mState.getState());

        if (app.isAppInitialized() == false) {
            Logger.w(LOG_TAG, SUB_TAG + "handleMessage() App is not powered on" + "yet, ignoring");
        } else {
            // call our state handling function
            this.mState.handleMessage(app, msgData);
        }
    }

    /**
     * Returns the shared instance but, unlike initialize, loads nothing from preferences.
     */
    static SingletonStateMachine getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new SingletonStateMachine();
        }
        return uniqueInstance;
    }

    public static final SingletonStateMachine initialize(StateAppInterface app) {
        if (uniqueInstance == null) {
            uniqueInstance = new SingletonStateMachine();
        }

        mRetries = app.getPrefsManager().getPrefs("Retries", 0);
        Logger.i(LOG_TAG, SUB_TAG + "initialize() : mRetries = " + mRetries);

        // A missing preference falls back to IDLE here and for the previous state, and to 0 for
        // retries and UNDEFINED for the session type.
        String state = app.getPrefsManager().getPrefs("AppState", State.IDLE.toString());
        Logger.i(LOG_TAG, SUB_TAG + "initialize() : state = " + state);

        String previousState = app.getPrefsManager().getPrefs("AppPreviousState", State.IDLE.toString());
        Logger.i(LOG_TAG, SUB_TAG + "initialize() : previousState = " + previousState);

        String sessionType = app.getPrefsManager().getPrefs("AppSessionType", Constants.SessionType.UNDEFINED.toString());
        Logger.i(LOG_TAG, SUB_TAG + "initilialize() : sessionType = " + sessionType);

        SingletonState lstate;
        SingletonState prevState;
        // valueOf throws IllegalArgumentException if the stored text is not an exact constant
        // name; a stored "UI_ALERT" parses, but the conversion maps it to IdleState.
        State enumState = State.valueOf(state);
        lstate = convertStateToSingletonstate(enumState);
        mState = lstate;

        State prevenumState= State.valueOf(previousState);
        prevState = convertStateToSingletonstate(prevenumState);
        mPrevState = prevState;

        mSessionType = Constants.SessionType.valueOf(sessionType);
        Logger.i(LOG_TAG, SUB_TAG + "initilialize() : mState = " + mState
                + " mPrevState:" + mPrevState + " mSessionType: " + mSessionType);

        return uniqueInstance;
    }
    /**
     * Writes enum names so that initialize can parse them. The session type is saved separately by
     * setSessionType, and the low-battery flag is not saved at all.
     */
    final public void storeAppState(StateAppInterface app) {
        app.getPrefsManager().setPrefs("AppState", "" + this.mState.getState().toString());
        app.getPrefsManager().setPrefs("AppPreviousState", "" + this.mPrevState.getState().toString());
        app.getPrefsManager().setPrefs("Retries", this.mRetries);

        // save the state specific data, if any
        this.mState.store();
    }

    final public void storeBackupAppState(StateAppInterface app) {
        Logger.d(LOG_TAG, SUB_TAG + "storeBackupAppState()");
    }

    final public void restoreBackupAppState(StateAppInterface app) {
    }

    final public void resetBackupAppState(StateAppInterface app) {
        Logger.i(LOG_TAG, SUB_TAG + "resetBackupAppState()");
    }

    /**
     * True only when "IsAppStateBackedup" holds exactly 1; a missing key reads as 0, so the result
     * is false.
     */
    public boolean isAppStateBackedup(StateAppInterface app) {
        boolean ret = false;
        int isBackedup = app.getPrefsManager().getPrefs("IsAppStateBackedup", 0);

        if (isBackedup == 1) {
            ret = true;
        }
        Logger.d(LOG_TAG, SUB_TAG + "isAppStateBackedup: ret :" + ret);
        return ret;
    }

    /**
     * Sets the state to Idle directly, with no onExit or onEntry and no change to mPrevState, and
     * then saves it, so the stored retry count becomes 0.
     */
    final public void resetAppState(StateAppInterface app) {
        Logger.i(LOG_TAG, SUB_TAG + "resetAppState: ");
        mRetries = 0;
        this.mState = IdleState.getInstance();
        this.storeAppState(app);
        this.resetBackupAppState(app);
    }
    /**
     * These change only memory; the count reaches preferences at the next storeAppState.
     */
    final int getRetries() {
        Logger.d(LOG_TAG, SUB_TAG + "getRetries " + mRetries);
        return mRetries;
    }

    final void setRetries(int retries) {
        Logger.d(LOG_TAG, SUB_TAG + "setRetries " + retries);
        mRetries = retries;
    }
    /**
     * Kept in memory only, so it starts false each time the class loads.
     */
    boolean getLowBatteryMode() {
        Logger.d(LOG_TAG, SUB_TAG + "getBatteryMode : " + mIsLowBatteryMode);
        return mIsLowBatteryMode;
    }

    void setLowBatteryMode(boolean val) {
        Logger.d(LOG_TAG, SUB_TAG + "setBatteryMode()" + val);
        mIsLowBatteryMode = val;
    }
    /**
     * Both package-level overloads always run the exit and entry hooks; a null intent becomes an
     * empty one with NO_ACTION.
     */
    final void changeState(State nextStateId, SingletonState currentState, StateAppInterface app) {
        changeState(convertStateToSingletonstate(nextStateId), currentState, app, true, null);
    }

    final void changeState(State nextStateId, SingletonState currentState, StateAppInterface app, StateIntent intent) {
        changeState(convertStateToSingletonstate(nextStateId), currentState, app, true, intent);
    }

    /**
     * UI_ALERT and any constant without a case fall to IdleState; a null argument throws
     * NullPointerException from the switch.
     */
    private static SingletonState convertStateToSingletonstate(State state){
        SingletonState singletonState=null;

        switch (state) {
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
            case APPLYING:
                singletonState = ApplyingState.getInstance();
                break;
            default:
            singletonState = IdleState.getInstance();
            }
        return singletonState;
    }

    /**
     * onExit runs before mPrevState and mState change, and onEntry runs after, so the entry hook
     * already sees the new state as current and the old one as previous.
     */
    private final void changeState(SingletonState nextState, SingletonState currentState, StateAppInterface app, boolean executeEntryExit, StateIntent intent) {
        Logger.i(LOG_TAG, SUB_TAG + "changeState() from " + currentState.getState() + " to " +
                         nextState.getState() + " executeEntryExit:" + executeEntryExit);
        if (intent == null) {
            // This makes sure onEntry never receives null, so entry hooks can call getAction
            // without a null check.
            intent = new StateIntent();
        }

        Logger.i(LOG_TAG, SUB_TAG + "changeState() intent.getAction() is " + intent.getAction() );

        if (executeEntryExit) {
            currentState.onExit(app);
        }

        this.mPrevState = currentState;
        this.mState = nextState;

        if (executeEntryExit) {
            this.mState.onEntry(app, intent);
        }
    }
}
