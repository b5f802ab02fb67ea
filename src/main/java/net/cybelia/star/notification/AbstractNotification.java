package net.cybelia.star.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Base of the app's notifications: the texts and large icon, and show(id) to post what
 * getNotification builds.
 */
public abstract class AbstractNotification {

    protected Context context;
    protected NotificationManager notificationManager;

    private String title;
    private String message;
    private int largeIcon;

    public AbstractNotification(Context context, String title, String message, int largeIcon) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.largeIcon = largeIcon;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public abstract Notification getNotification();

    /**
     * Posts the notification; a later show with the same id replaces it.
     */
    public void show(int id) {
        notificationManager.notify(id, getNotification());
    }
}
