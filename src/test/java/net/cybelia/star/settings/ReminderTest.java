/*
 * Robolectric tests for the daily reminder: NotifyService.getNextAlarmTime picks the next trigger
 * moment, and the service schedules it with AlarmManager when the reminder is on. When the alarm
 * fires, the app posts notification 1000 on the remind_message channel, whose tap opens
 * LoadingActivity, and schedules the next alarm; a later MainActivity start removes that
 * notification. Turning the reminder off and starting the service again cancels the alarm, and a
 * late broadcast then posts nothing.
 */
package net.cybelia.star.settings;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.cybelia.star.NotifyService;
import net.cybelia.star.activity.LoadingActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * From a fixed 9:00 start, a 10:00 alarm lands later the same day, while an 8:00 alarm,
     * already past, moves to 8:00 on the next day.
     */
    @Test
    public void nextAlarmIsTodayWhileAheadElseTomorrow() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.JANUARY, 10, 9, 0, 0);
        // Calendar.set leaves the current milliseconds in place, so they are cleared to make the
        // expected times exact.
        c.set(Calendar.MILLISECOND, 0);
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 10);
        assertEquals(c.getTimeInMillis(), NotifyService.getNextAlarmTime(now, 10, 0, 0));
        c.set(Calendar.HOUR_OF_DAY, 8);
        // Calendar.add rolls over month and year ends, so the expected next-day time stays correct
        // on any start day.
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(c.getTimeInMillis(), NotifyService.getNextAlarmTime(now, 8, 0, 0));
        // the very minute now has passed: tomorrow
        assertEquals(now + 24 * 3600 * 1000L, NotifyService.getNextAlarmTime(now, 9, 0, 0));
    }

    @Test
    public void alarmPostsTheReminderThatOpensLoadingAndOffCancelsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Configuration config = Configuration.getInstance(app);
        config.setConstellationId(0);
        config.setAlarmConstellation(true);
        config.setAlarmHour(8);
        config.setAlarmMinute(30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the reminder enabled, MainActivity's setup records a start of NotifyService;
        // Robolectric does not run started services itself, so the test builds the service with
        // that intent and calls startCommand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The trigger lies within one day of now, so the scheduled alarm is the next 8:30 and not
        // a later one.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 24 * 3600 * 1000L);

        // the alarm fires
        alarm.operation.send();
        // Sending the PendingIntent delivers the alarm broadcast; idling the main looper lets the
        // resulting work finish before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(notifications).getNotification(1000);
        assertEquals("remind_message", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), tap.getComponent().getClassName());
        // Firing must also leave a following alarm scheduled.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);

        // MainActivity's start clears it
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(notifications).getNotification(1000));

        // turned off: the alarm is cancelled and a late one posts nothing
        config.setAlarmConstellation(false);
        // Starting the service again with the flag off must cancel the scheduled alarm.
        Robolectric.buildService(NotifyService.class).create().startCommand(0, 2);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // Calling the receiver directly acts as an alarm that was already on its way; with the
        // flag off nothing is posted, so the notification count stays zero.
        new NotifyService.AlarmReceiver().onReceive(app, new Intent());
        assertEquals(0, shadowOf(notifications).size());
    }
}
