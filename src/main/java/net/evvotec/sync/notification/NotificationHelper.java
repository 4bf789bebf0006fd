/*
 * Builds and posts the app's notifications on two channels, "Files" and "Share".
 * createNotificationChannels registers these on Android O and later, and the builders refer to
 * them by ID. Gallery-sync and share notifications are posted and cancelled under the fixed IDs 4
 * and 1, so each show and cancel pair must keep the same number. Share notifications take their
 * text from a payload map, optionally formatted from JSON argument arrays. Files notifications are
 * returned to the caller for posting.
 */
package net.evvotec.sync.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.services.FilesUploadService;
import net.evvotec.sync.ui.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationHelper {
    public static void cancelGallerySyncNotification() {
        NotificationManager notificationManager = (NotificationManager) SyncAppManager.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Must match the ID posted by showGallerySyncCancelledNotification.
        notificationManager.cancel(4);
    }

    public static void cancelShareNotification() {
        NotificationManager notificationManager = (NotificationManager) SyncAppManager.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Must match the ID posted by showShareNotification.
        notificationManager.cancel(1);
    }

    private static String resolveField(String field, Map payload, String key) {
        // A value computed earlier wins; only an empty one is replaced by the payload entry, which
        // must be a String or the cast throws.
        return TextUtils.isEmpty(field) ? (String) payload.get(key) : field;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createChannel(Context context, String channelId, int titleResId,
                                             int importance, boolean isSilent) {
        String name = context.getString(titleResId);
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
        notificationChannel.enableLights(true);
        // Vibration needs at least default importance and a non-silent channel: the Files channel,
        // which is low and silent, never vibrates, while the Share channel does.
        notificationChannel.enableVibration(importance >= NotificationManager.IMPORTANCE_DEFAULT && !isSilent);
        notificationChannel.setShowBadge(!isSilent);
        if (isSilent) {
            // A null sound turns the channel's sound off entirely.
            notificationChannel.setSound(null, null);
        }
        return notificationChannel;
    }

    private static PendingIntent createLoginPendingIntent(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent, so all
        // notifications using it open the login screen the same way.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return (pendingIntent);
    }

    /**
     * Builds the notification but does not post it, so the caller chooses the ID. The cancel-all
     * action fires a service PendingIntent with request code 2.
     */
    public static Notification buildFilesNotification(int labelResourceId) {
        Context context = SyncAppManager.getAppContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Files");
        PendingIntent cancelAllIntent = PendingIntent.getService(context, 2,
                RestHelper.createCancelAllUploadsIntent(false), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setAutoCancel(true);
        builder.setContentIntent(createLoginPendingIntent(context));
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(labelResourceId));
        builder.setSmallIcon(R.drawable.ic_notification);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(context.getString(labelResourceId));
        builder.setStyle(style);
        builder.addAction(0, context.getString(R.string.notification_button_cancel_all),
                cancelAllIntent);
        return builder.build();
    }

    private static String formatArgs(Context context, String argsJson, int formatString, int countRequired) {
        if (!TextUtils.isEmpty(argsJson)) {
            try {
                JSONArray array = new JSONArray(argsJson);
                // Only the first countRequired entries are used: ["A","Doc.txt","x"] with 2 gives
                // the format arguments "A" and "Doc.txt". Fewer entries, empty input or bad JSON
                // return null.
                if (array.length() >= countRequired) {
                    String[] args = new String[countRequired];
                    for (int r = 0; r < countRequired; r++) {
                        args[r] = array.getString(r);
                    }
                    // The array is passed as varargs, so the resource's placeholders are filled in
                    // order.
                    final String fixed = context.getString(formatString, args);
                    return fixed;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static Notification buildUploadStartingNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Files");
        builder.setContentIntent(createLoginPendingIntent(context));
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.notification_label_upload_starting));
        builder.setSmallIcon(R.drawable.ic_notification);
        return builder.build();
    }

    public static void showGallerySyncCancelledNotification() {
        Context context = SyncAppManager.getAppContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Files");
        builder.setAutoCancel(true);
        // The retry action sends the upload service the action string shown. It uses a service
        // PendingIntent, so it does not collide with the login activity intent that also has
        // request code 0.
        Intent retryIntent = FilesUploadService.buildUploadIntent(context, "action_restore_upload_pref_and_restart", false);
        PendingIntent retryReceiver = PendingIntent.getService(context, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(0, context.getString(R.string.notification_button_enable_gallery_sync), retryReceiver);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.notification_label_gallery_sync_cancelled));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(createLoginPendingIntent(context));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting is skipped if the system service is unavailable.
        if (notificationManager != null) {
            notificationManager.notify(4, builder.build());
        }
    }

    /**
     * Shows a share notification built from the given payload.
     *
     * @param payload the notification payload
     */
    public static void showShareNotification(Map payload) {
        Context context = SyncAppManager.getAppContext();
        String title = null;
        String message = null;
        String description = null;
        String action = (String) payload.get("action");
        String type = (String) payload.get("type");

        // Only a created permission event gets locally formatted text; the message and the
        // description both use the same format string with two arguments.
        boolean isAutoShared = TextUtils.equals(action, "created") && TextUtils.equals(type, "permission");
        if (isAutoShared) {
            title = context.getString(R.string.app_name);
            message = formatArgs(context, (String) payload.get("message_args"), R.string.new_share_notification_text, 2);
            description = formatArgs(context, (String) payload.get("description_args"), R.string.new_share_notification_text, 2);
        }
        // Any field that is still empty, including a null result from formatArgs, falls back to
        // the payload's own key.
        title = resolveField(title, payload, "title");
        message = resolveField(message, payload, "message");
        description = resolveField(description, payload, "description");

        // All three texts are required; if any one is missing, the notification is dropped without
        // notice.
        if (TextUtils.isEmpty(title) || (TextUtils.isEmpty(message) || TextUtils.isEmpty(description))) {
            return;
        }
        Intent resultIntent = new Intent(context, LoginActivity.class);
        resultIntent.setAction("net.intermedia.securisync.ui.ACTION_ACTIVITY_FEED");
        // Request code 1 keeps this activity-feed intent apart from the login intent, which uses
        // 0.
        PendingIntent activityFeedIntent = PendingIntent.getActivity(context, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Share");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(title);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(description);
        builder.setStyle(style);
        builder.setContentText(message);
        // -1 is Notification.DEFAULT_ALL, which asks for the default sound, vibration and lights;
        // on Android O and later the Share channel's settings govern these instead.
        builder.setDefaults(-1);
        builder.setAutoCancel(true);
        builder.setContentIntent(activityFeedIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(1, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannels(Context ctx) {
        // Below Android O there are no channels, and the channel IDs given to the builders are
        // ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        List<NotificationChannel> channelList = new ArrayList<>();
        channelList.add(createChannel(ctx, "Files",
                R.string.notification_channel_files_title, NotificationManager.IMPORTANCE_LOW, true));
        channelList.add(createChannel(ctx, "Share",
                R.string.notification_channel_share_title, NotificationManager.IMPORTANCE_DEFAULT, false));
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Registering an existing channel ID again keeps any settings the user changed, so
            // repeated calls leave those channels as they are.
            notificationManager.createNotificationChannels(channelList);
        }
    }
}
