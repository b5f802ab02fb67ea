/*
 * Builds a notification that shows a title, a message and a large icon, and opens LoadingActivity
 * when tapped. It reads its values through the inherited getters. It also uses the inherited
 * context and notificationManager fields, the latter to register a notification channel on API 26
 * and above.
 */
package net.cybelia.star.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import net.cybelia.star.R;
import net.cybelia.star.activity.LoadingActivity;

public class AlarmNotification extends AbstractNotification {

    public AlarmNotification(Context context, String title, String message, int largeIcon) {
        super(context, title, message, largeIcon);
    }

    @Override
    public Notification getNotification() {
        String title = getTitle();
        String message = getMessage();
        int largeIcon = getLargeIcon();
        // A large icon id of 0 means none was supplied, so the launcher icon is decoded in its
        // place.
        if (largeIcon == 0) {
            largeIcon = R.mipmap.ic_launcher;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                largeIcon);
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed request code 2000 with FLAG_UPDATE_CURRENT makes every alarm notification
        // share one PendingIntent, which is updated in place rather than created anew each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2000, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(getContext())
                .setContentTitle(title)
                .setContentText(message).setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bitmap)
                .setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);
        // From API 26 a notification without a channel is not shown. So the channel id is set on
        // the builder and the channel is registered before build; registering the same id again
        // does not create a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelName = context.getString(R.string.remind_message);
            String channelId = "remind_message";
            builder.setChannelId(channelId);
            NotificationChannel weatherChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            weatherChannel.enableLights(true);
            weatherChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(weatherChannel);
        }
        Notification notification = builder.build();
        // Assigning flags replaces any flags the builder set, leaving only auto-cancel, so tapping
        // the notification also dismisses it; DEFAULT_ALL adds the default sound, vibration and
        // lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        return notification;
    }
}
