package net.cybelia.star;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;

import net.cybelia.star.config.Configuration;
import net.cybelia.star.notification.AlarmNotification;

/**
 * Schedules the daily horoscope reminder at the saved hour and minute; the alarm reaches
 * AlarmReceiver (Android 8+ lets no alarm start a service of an app in the background), which
 * posts it and schedules the next. Each start reschedules, or cancels the alarm when the reminder
 * is off, and then stops the service.
 */
public class NotifyService extends Service {

    /**
     * MainActivity cancels the notification under this id on start.
     */
    public static final int NOTIFICATION_ID = 1000;

    private static final int REQUEST_CODE = 1000;

    public static void open(Context context) {
        context.startService(new Intent(context, NotifyService.class));
    }

    /**
     * The first time at hour:minute:second after now: today if it is still ahead, else tomorrow.
     */
    public static long getNextAlarmTime(long now, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        schedule(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    static void schedule(Context context) {
        Configuration config = Configuration.getInstance(context.getApplicationContext());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = new Intent(context, AlarmReceiver.class);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, alarm, pendingFlags);
        if (config.getAlarmConstellation()) {
            long time = getNextAlarmTime(System.currentTimeMillis(), config.getAlarmHour(),
                    config.getAlarmMinute(), config.getAlarmSecond());
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * The alarm: posts the reminder while it is on, then schedules the next.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Configuration config = Configuration.getInstance(context.getApplicationContext());
            if (config.getAlarmConstellation()) {
                String title = context.getString(R.string.app_name);
                String message = context.getString(R.string.alarm_message_format, config.getConstellationOfSetting());
                new AlarmNotification(context, title, message, 0).show(NOTIFICATION_ID);
            }
            schedule(context);
        }
    }
}
