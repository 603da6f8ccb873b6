/*
 * Schedules a repeating broadcast to itself and, on each one, records a periodic fix through
 * getgpsClass. SetAlarm and CancelAlarm agree on the same PendingIntent.
 */
package rus.ti.gde.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import rus.ti.gde.task.getgpsClass;

/**
 * Периодическое определение координат: повторяющийся сигнал самому себе каждые minutes минут.
 */
public class Alarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Empty request data selects the periodic path with its distance gate.
        new getgpsClass(context, "", "0", "");
    }

    public void SetAlarm(Context context, int minutes) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long interval = DateUtils.MINUTE_IN_MILLIS * minutes;
        // The first trigger comes one interval from now; for example, 15 minutes gives 900000 ms
        // as both delay and period. RTC_WAKEUP wakes the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, alarmIntent(context));
    }

    public void CancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent(context));
    }

    private PendingIntent alarmIntent(Context context) {
        // The same request code and explicit intent each time, so a later SetAlarm replaces the
        // alarm and CancelAlarm finds it.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class), 0);
    }
}
