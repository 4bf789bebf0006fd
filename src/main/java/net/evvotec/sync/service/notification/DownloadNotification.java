/*
 * Shows download progress for a service as notification 3, with no default notification.
 * showDownloadProgress picks a state from queueSize and percent: an empty queue shows a cancelled
 * notice, any percent other than 100 shows a progress bar with a cancel action, and 100 leaves the
 * foreground and posts a completed notice shortly after on a background thread. The
 * foregroundStarted flag lets the first progress update put the service in the foreground and
 * later ones replace the notification silently.
 */
package net.evvotec.sync.service.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.ui.LoginActivity;
import net.evvotec.sync.files.FileUtils;

public class DownloadNotification extends ServiceNotification {
    /**
     * Single thread used only to delay the completed notice; release replaces it after shutting it
     * down so this object can keep scheduling.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private boolean foregroundStarted = false;

    public DownloadNotification(Service service) {
        super(service, 3, null);
    }

    @Override
    public void release() {
        super.release();
        // shutdownNow drops a still-pending completed notice, so it is not posted after release.
        executor.shutdownNow();
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    void startForeground(Notification notification) {
        super.startForeground(notification);
        foregroundStarted = true;
    }

    @Override
    void stopForeground() {
        super.stopForeground();
        foregroundStarted = false;
    }

    public void showDownloadProgress(int queueSize, long bytesTotal, int percent) {
        if (queueSize == 0) {
            // An empty queue leaves the foreground first, then shows a cancelled notice with no
            // progress bar and no cancel action.
            stopForeground();
            Context context = SyncAppManager.getAppContext();
            Intent notificationIntent = new Intent("net.intermedia.securisync.ui.OFFLINE_FILES", null, context, LoginActivity.class);
            // Request code 3 matches the notification id; FLAG_UPDATE_CURRENT makes an existing
            // PendingIntent with that code take the new intent's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 3, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Files");
            builder.setProgress(0, 0, false);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(context.getString(R.string.label_update_cancelled));
            builder.setSmallIcon(R.drawable.ic_notification);

            showNotification(builder.build());
        } else if (percent != 100) {
            Context context = SyncAppManager.getAppContext();
            Intent notificationIntent = new Intent("net.intermedia.securisync.ui.OFFLINE_FILES", null, context, LoginActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 3, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent cancelIntent = RestHelper.createCancelAllDownloadsIntent(false);
            PendingIntent actionIntent = PendingIntent.getService(context, 3, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Files");
            builder.addAction(0, context.getString(R.string.alert_dialog_cancel), actionIntent);
            builder.setProgress(100, percent, false);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(context.getString(R.string.app_name));
            // queueSize picks the plural form and is also the first format argument, followed by
            // the formatted total size.
            builder.setContentText(context.getResources().getQuantityString(R.plurals.offline_download_notification_text, queueSize, queueSize, FileUtils.formatSize(bytesTotal)));
            builder.setSmallIcon(R.drawable.ic_notification);

            Notification notification = builder.build();
            if (!foregroundStarted) {
                // Calls the base method directly and sets the flag itself: a first update with
                // queueSize 3 and percent 40 enters the foreground, and a following update at 55
                // only replaces the notification.
                super.startForeground(notification);
                foregroundStarted = true;
            } else
                updateSilently(notification);
        } else {
            stopForeground();
            // The completed notice is posted 100 ms later on the executor, after stopForeground
            // has already run.
            executor.schedule(new UpdateCompletedTask(this), 100, TimeUnit.MILLISECONDS);
        }
    }
}
