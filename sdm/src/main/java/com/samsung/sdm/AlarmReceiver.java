/*
 * Turns alarm broadcasts into state-machine messages: onReceive compares the intent action with
 * the Constants.Alarm strings and sends the matching StateMessage through the ReceiverAppInterface
 * obtained from DMApp. A session alarm that fires before the service is bound is not dropped;
 * setAlarmWithOffset re-arms it alarm_offset (one minute) later. After a session or retry alarm
 * message is sent, the interrupt_alarm preference is reset to -1L.
 */
package com.samsung.sdm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.app.util.Logger;
import com.samsung.sdm.statemachine.StateMessage;

/**
 * AlarmReceiver class receives ALARM intents
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String LOG_TAG ="SyncmlAlarmReceiver";
    /**
     * This is fetched again at the start of every onReceive, because a manifest-declared receiver
     * may be a fresh instance for each broadcast.
     */
    private ReceiverAppInterface mApp = null;

    public void onReceive(Context context,Intent intent) {   
        mApp = DMApp.getReceiverAppInterface(this);
        String action = intent.getAction();
        Logger.v(LOG_TAG, "onReceive :Alarm:" + action);
        if (Constants.Alarm.session_alarm_intent.equals(action)) {
            if (mApp.isServiceBound()) {
                Logger.v(LOG_TAG, "Android Session ALARM:ALARM_EXPIRED");                
                // add case to handle the alarm expired
                mApp.sendMessage(StateMessage.INTERRUPT_ALARM_EXPIRED);
                // The preference is cleared only after the message is sent. The reschedule branch
                // below leaves it as it was.
                mApp.getPrefsManager().setPrefs(Constants.Alarm.interrupt_alarm, -1L);
            } else {
                Logger.v(LOG_TAG, "Rescheduling SDM Session  ALARM as service is not binded");
                // A new Intent carrying only the action is armed, using request code 0 and
                // FLAG_UPDATE_CURRENT.
                setAlarmWithOffset(Constants.Alarm.alarm_offset, new Intent(Constants.Alarm.session_alarm_intent), context);
            }
        } else if (Constants.Alarm.dmsession_retry_alarm_intent.equals(action)){
            // retry alarm expired
            Logger.v(LOG_TAG, "Android Session ALARM: RETRY_TIMER_EXPIRED");                
            mApp.sendMessage(StateMessage.INTERRUPT_RETRY_TIMER_EXPIRED);
            mApp.getPrefsManager().setPrefs(Constants.Alarm.interrupt_alarm, -1L);
        } else if (Constants.Alarm.system_alarm_intent_start.equals(action)) {
            Logger.v(LOG_TAG, "ANDROID SYSTEM ALARM INTERRUPT START");
            // Actions that match none of the four strings fall through and are ignored.
            mApp.sendMessage(StateMessage.INTERRUPT_SYSTEM_ALARM_START);
        } else if (Constants.Alarm.system_alarm_intent_end.equals(action)) {
            Logger.v(LOG_TAG, "ANDROID SYSTEM ALARM INTERRUPT END");
            mApp.sendMessage(StateMessage.INTERRUPT_SYSTEM_ALARM_END);
        }
    }

    /**
     * Sets the alarm with an offset
     * @param offset
     * @param intent
     * @param context
     */
    private void setAlarmWithOffset (long offset,Intent intent,Context context){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);        
        // RTC_WAKEUP counts in wall-clock time and wakes the device. The trigger time is the
        // current time plus offset, for example 60,000 ms later for alarm_offset.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + offset, pi);
    }
}
