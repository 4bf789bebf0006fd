/*
 * Posts the download-completed notice for a DownloadNotification when run, after progress reaches
 * 100 and a short delay. It uses the same content intent as the progress notices, request code 3
 * on the offline files action, so tapping it opens LoginActivity.
 */
package net.evvotec.sync.service.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.ui.LoginActivity;

class UpdateCompletedTask implements Runnable {
    final DownloadNotification notifier;

    UpdateCompletedTask(DownloadNotification notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        Context context = SyncAppManager.getAppContext();
        Intent notificationIntent = new Intent("net.intermedia.securisync.ui.OFFLINE_FILES", null, context, LoginActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 3, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Files");
        // Zero max and zero progress with indeterminate false shows no progress bar.
        builder.setProgress(0, 0, false);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.label_update_completed));
        builder.setSmallIcon(R.drawable.ic_notification);

        // Posted silently, so a later stopForeground cancels it rather than keeping it.
        notifier.updateSilently(builder.build());
    }
}
