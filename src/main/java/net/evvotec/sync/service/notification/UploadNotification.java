/*
 * Shows upload state for a service as notification 2, with an upload-starting notice as its
 * default. The service enters the foreground as soon as this object is created. Battery-low and
 * network-error notices are posted so they stay after stopForeground, while progress updates are
 * posted silently. showUploadProgress adds a cancel-all action and, when the target has a path, a
 * tap action opening that path.
 */
package net.evvotec.sync.service.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.requests.SyncTarget;
import net.evvotec.sync.ui.LoginActivity;
import net.evvotec.sync.notification.NotificationHelper;

public class UploadNotification extends ServiceNotification {
    public UploadNotification(Service service) {
        super(service, 2, NotificationHelper.buildUploadStartingNotification(service));
        // Nothing has been posted yet, so getNotification returns the default notice.
        startForeground(getNotification());
    }

    public void notifyBatteryLow() {
        showNotification(NotificationHelper.buildFilesNotification(R.string.notification_label_files_uploading_battery_low));
    }

    public void notifyNetworkError() {
        showNotification(NotificationHelper.buildFilesNotification(R.string.notification_label_files_uploading_network_error));
    }

    public void showUploadProgress(int uploaded, int stageProgress, SyncTarget target) {
        String path = null;
        String linkPath = null;
        if (target != null) {
            path = target.getRemotePath();
            linkPath = target.getParentPath();
        }
        Notification notification = null;
        // Built only while stageProgress exceeds uploaded, as with 3 of 10; at 10 of 10 the
        // notification stays null and updateSilently falls back to the default, or cancels if
        // there is none.
        if (stageProgress - uploaded > 0) {
            Context context = SyncAppManager.getAppContext();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Files");
            Intent cancelIntent = RestHelper.createCancelAllUploadsIntent(false);
            PendingIntent actionIntent = PendingIntent.getService(context, 2, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent intent = new Intent(context, LoginActivity.class);

            // With both paths empty the intent just opens LoginActivity with no action.
            if (!TextUtils.isEmpty(path) || !TextUtils.isEmpty(linkPath)) {
                intent.setAction("net.intermedia.securisync.ui.ACTION_OPEN_PATH");
                intent.putExtra("extra_open_path", path);
                intent.putExtra("extra_open_link_path", linkPath);
            }

            PendingIntent contentIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setAutoCancel(true);
            builder.addAction(0, context.getString(R.string.notification_button_cancel_all), actionIntent);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(context.getString(R.string.app_name));
            // Format arguments are uploaded followed by stageProgress.
            builder.setContentText(context.getString(R.string.notification_label_files_uploading, uploaded, stageProgress));
            builder.setSmallIcon(R.drawable.ic_notification);
            notification = builder.build();
        }
        updateSilently(notification);
    }
}
