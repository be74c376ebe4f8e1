package com.samsung.sdm.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.logic.states.StateMessage;

/**
 * <p>
 * Broadcast receiver for ALARM related intents
 */

public class AlarmReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "SyncmlAlarmReceiver";

    private ReceiverAppInterface mApp = null;

    /**
     * Handles one broadcast per call; an action not listed below is logged and otherwise ignored.
     * mApp is fetched again on every call, so no state is carried between broadcasts.
     */
    public void onReceive(Context context, Intent intent) {
        mApp = DMApp.getReceiverAppInterface(this);

        String action = intent.getAction();

        AppLogger.LogV(LOG_TAG, "onReceive :Alarm:" + action);

        // Handle Deffer Alarm Intent
        if (Constants.Alarm.defer_alarm_intent.equals(action)) {
            AppLogger.LogV(LOG_TAG, "Deffer Alarm expired");
            // Defer expiry is delivered only when the service is bound and no session is running.
            // Otherwise it is retried alarm_offset (60,000 ms) later, for as many rounds as it
            // takes.
            if (mApp.isServiceBound() && (false == mApp.isSessionActive())) {
                // Acquire wakelock -> send message.
                mApp.acquireAppPartialWakeLock();
                // The wakelock is taken before the message is sent, so the CPU stays awake while
                // the message is handled.
                mApp.sendMessage(StateMessage.UI_DEFER_EXPIRED);
                // Cancel Defer Alarm Intent, we have handled the expired Defer
                // alarm.
                mApp.cancelDeferAlarm();
            }
            else {
                // Re-schedule the Deffer Alarm. (retry alarm)
                long alm_time = Constants.Alarm.alarm_offset;
                AppLogger.LogV(LOG_TAG, "Rescheduling SDM deffer " + " ALARM");
                // A new intent with the same action replaces any defer alarm still pending,
                // because setAlarmWithOffset always uses request code 0 with FLAG_UPDATE_CURRENT.
                Intent defer_alarm_intent = new Intent(Constants.Alarm.defer_alarm_intent);
                setAlarmWithOffset(alm_time, defer_alarm_intent, context);
            }
        }
        // Handle Session Alarm Intent
        else if (Constants.Alarm.session_alarm_intent.equals(action)) {
            // Unlike the defer alarm, this path does not check for an active session; being bound
            // is enough.
            if (mApp.isServiceBound()) {
                AppLogger.LogV(LOG_TAG, "Android Session ALARM:" + "ALARM_EXPIRED");

                // Acquire wakelock -> Send Message
                mApp.acquireAppPartialWakeLock();
                // The message is sent first, then interrupt_alarm is set to -1 to mark that no
                // session deadline is outstanding.
                mApp.sendMessage(StateMessage.INTERRUPT_ALARM_EXPIRED);
                // Update ALARM_INTERRUPT Prefs, we are handling the expired
                // alarm.
                mApp.getPrefsManager().setPrefs(Constants.Alarm.interrupt_alarm, -1L);
            }
            else {
                // Re-schedule the Session Alarm. (retry alarm)
                long alm_time = Constants.Alarm.alarm_offset;
                AppLogger.LogV(LOG_TAG,
                        "Rescheduling SDM Session " + " ALARM as service is not binded");
                setAlarmWithOffset(alm_time,
                        new Intent(Constants.Alarm.session_alarm_intent), context);
            }
        }
        // Handle Session EX Alarm Intent
        else if (Constants.Alarm.session_alarm_ex_intent.equals(action)) {
            AppLogger.LogV(LOG_TAG, "Android Session EX ALARM:" + "ALARM_EXPIRED");
            // interrupt_alarm_ex holds the milliseconds still left on a session timer that is
            // paused while offline. A missing value reads as 0, which fires the session alarm at
            // once.
            long def_value = 0;
            long time_remaining = mApp.getPrefsManager()
                    .getPrefs(Constants.Alarm.interrupt_alarm_ex, def_value);
            AppLogger.LogV(LOG_TAG,
                    "Android Session EX ALARM: time_remaining " + time_remaining);
            // If time_remaining is <=0, fire the session timer
            if (time_remaining <= 0) {
                // Acquire wakelock -> Send Message
                mApp.acquireAppPartialWakeLock();
                mApp.sendMessage(StateMessage.INTERRUPT_ALARM_EXPIRED);
                // Update ALARM_INTERRUPT Prefs, we are handling the expired
                // alarm.
                mApp.getPrefsManager().setPrefs(Constants.Alarm.interrupt_alarm, -1L);
            }
            else {
                AppLogger.LogV(LOG_TAG,
                        "Android Session EX ALARM: isSignalPresent "
                                + mApp.getSystemEventObserver().isSignalPresent());
                AppLogger.LogV(LOG_TAG,
                        "Android Session EX ALARM: isDataConnected "
                                + mApp.getSystemEventObserver().isDataConnected());
                // Check the connectivity status..If not connected, start the
                // session EX ALARM again
                if ((mApp.getSystemEventObserver().isSignalPresent() == false)
                        && (mApp.getSystemEventObserver().isDataConnected() == false)) {
                    AppLogger.LogV(LOG_TAG,
                            "Android Session EX ALARM: start  session_alarm_ex_intent ");
                    // find the remaining time and update it
                    mApp.getPrefsManager().setPrefs(Constants.Alarm.interrupt_alarm_ex,
                            time_remaining - Constants.Alarm.alarm_offset);
                    // schedule the session EX alarm again
                    Intent i_session_ex = new Intent(Constants.Alarm.session_alarm_ex_intent);
                    setAlarmWithOffset(Constants.Alarm.alarm_offset, i_session_ex, context);

                }
                else {
                    AppLogger.LogV(LOG_TAG,
                            "Android Session EX ALARM: start  session_alarm_intent ");
                    // connected to the network, start the session timer
                    mApp.getPrefsManager().setPrefs(Constants.Alarm.interrupt_alarm_ex, 0L);
                    // The remaining duration becomes an absolute wall-clock deadline, e.g. now +
                    // 120,000 ms. The EX value is cleared to 0 first, so any later EX broadcast
                    // fires at once.
                    mApp.getPrefsManager().setPrefs(Constants.Alarm.interrupt_alarm,
                            System.currentTimeMillis() + time_remaining);
                    // schedule the session alarm for finish of EX
                    Intent i_session = new Intent(Constants.Alarm.session_alarm_intent);
                    setAlarmWithOffset(time_remaining, i_session, context);
                }
            }
        }
        else if (Constants.Alarm.dmsession_retry_alarm_intent.equals(action)) {
            AppLogger.LogV(LOG_TAG, "Android Session ALARM: " + "RETRY_TIMER_EXPIRED");
            // Acquire wakelock -> Send Message
            mApp.acquireAppPartialWakeLock();
            // The retry timer fires unconditionally, with no check that the service is bound.
            mApp.sendMessage(StateMessage.INTERRUPT_RETRY_TIMER_EXPIRED);
            // Update ALARM_INTERRUPT Prefs, we are handling the expired alarm.
            mApp.getPrefsManager().setPrefs(Constants.Alarm.interrupt_alarm, -1L);
        }
        else if (Constants.Alarm.system_alarm_intent_start.equals(action)) {
            AppLogger.LogV(LOG_TAG, "ANDROID SYSTEM ALARM" + " INTERRUPT START");
            // System alarm start and end are passed straight on, with no wakelock and no prefs
            // update.
            mApp.sendMessage(StateMessage.INTERRUPT_SYSTEM_ALARM_START);
        }
        else if (Constants.Alarm.system_alarm_intent_end.equals(action)) {
            AppLogger.LogV(LOG_TAG, "ANDROID SYSTEM ALARM" + " INTERRUPT START");
            mApp.sendMessage(StateMessage.INTERRUPT_SYSTEM_ALARM_END);
        }
    }

    /**
     * Arms a one-shot alarm offset ms after the current wall-clock time. RTC does not wake a
     * sleeping device, so delivery can slip to the next wake-up. Changing the system clock moves
     * the trigger.
     */
    private void setAlarmWithOffset(long offset, Intent alarm_intent, Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarm_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerTime = System.currentTimeMillis() + offset;
        am.set(AlarmManager.RTC, triggerTime, pi);
    }

}
