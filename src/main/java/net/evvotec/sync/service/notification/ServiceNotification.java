/*
 * Base for a service's notification under a fixed id, posting through NotificationManager and
 * moving the service in and out of the foreground. Subclasses post with showNotification or
 * updateSilently and call startForeground or stopForeground around the work; release stops the
 * foreground state and drops the service. The foreground field records which of the two post
 * methods was used last, and stopForeground uses it to keep or cancel the last notification.
 */
package net.evvotec.sync.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

public class ServiceNotification {
    private final Notification defaultNotification;
    private final NotificationManager notificationManager;
    private final int notificationId;
    /**
     * Held weakly; once the service is gone or release has cleared it, posting and the foreground
     * calls do nothing.
     */
    private final WeakReference serviceRef;
    private boolean foreground;
    private Notification currentNotification;

    ServiceNotification(Service service, int notificationId, Notification defaultNotification) {
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        this.serviceRef = new WeakReference(service);
        this.notificationId = notificationId;
        this.defaultNotification = defaultNotification;
    }

    /**
     * The value passed in is stored as is, so a null falls back to the default both here and in
     * getNotification; with no default either, the id is cancelled.
     */
    private void updateNotification(boolean foreground, Notification notification) {
        if (this.serviceRef.get() == null) {
            return;
        }
        this.currentNotification = notification;
        this.foreground = foreground;
        if (notification == null) {
            notification = this.defaultNotification;
        }
        if (notification != null) {
            this.notificationManager.notify(this.notificationId, notification);
        } else {
            this.notificationManager.cancel(this.notificationId);
        }
    }

    public void release() {
        stopForeground();
        this.serviceRef.clear();
    }

    Notification getNotification() {
        Notification notification = this.currentNotification;
        return notification != null ? notification : this.defaultNotification;
    }

    void startForeground(Notification notification) {
        Service service = (Service) this.serviceRef.get();
        if (service == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Below API 26 the service does not enter the foreground here.
            service.startForeground(this.notificationId, notification);
        }
    }

    void stopForeground() {
        Service service = (Service) this.serviceRef.get();
        if (service == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Passes true, removing the notification, unless the last post came through
            // showNotification.
            service.stopForeground(!this.foreground);
        }
        // A notification shown in the foreground state is left visible after the service leaves it
        Notification notification;
        if (this.foreground && (notification = this.currentNotification) != null) {
            this.notificationManager.notify(this.notificationId, notification);
        } else {
            this.notificationManager.cancel(this.notificationId);
        }
    }

    void showNotification(Notification notification) {
        // Marking this post as foreground makes stopForeground keep it visible.
        updateNotification(true, notification);
    }

    void updateSilently(Notification notification) {
        // Marking this post as not foreground makes stopForeground cancel it.
        updateNotification(false, notification);
    }
}
