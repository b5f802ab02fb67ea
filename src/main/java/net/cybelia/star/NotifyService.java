package net.cybelia.star;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;

import net.cybelia.star.config.Configuration;
import net.cybelia.star.notification.AlarmNotification;

/**
 * Schedules the daily horoscope reminder at the saved hour and minute, and posts it when the
 * alarm starts this service with ACTION_ALARM. Each start reschedules, or cancels the alarm when
 * the reminder is off, and then stops the service.
 */
public class NotifyService extends Service {

    public static final String ACTION_ALARM = "net.cybelia.star.action.ACTION_ALARM";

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
        Configuration config = Configuration.getInstance(getApplicationContext());
        boolean enabled = config.getAlarmConstellation();
        if (enabled && intent != null && ACTION_ALARM.equals(intent.getAction())) {
            String title = getString(R.string.app_name);
            String message = getString(R.string.alarm_message_format, config.getConstellationOfSetting());
            new AlarmNotification(this, title, message, 0).show(NOTIFICATION_ID);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarm = new Intent(this, NotifyService.class).setAction(ACTION_ALARM);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getService(this, REQUEST_CODE, alarm, pendingFlags);
        if (enabled) {
            long time = getNextAlarmTime(System.currentTimeMillis(), config.getAlarmHour(),
                    config.getAlarmMinute(), config.getAlarmSecond());
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
