/*
 * Handles Firebase data messages and token refreshes. A message is dropped unless push is enabled,
 * Play services are available, a session token exists and the payload is non-empty. When it
 * passes, the service may send a permission request, shows a share notification and broadcasts a
 * drawer update. A refreshed Firebase token is sent by registering this device again under the
 * current session token.
 */
package net.evvotec.sync.gcm;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.requests.RegisterClientRequest;
import net.evvotec.sync.restclient.requests.SetPermissionRequest;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.notification.NotificationHelper;
import net.evvotec.sync.util.session.CredentialPrefs;

public class GcmIntentService extends FirebaseMessagingService {
    private static final String TAG = GcmIntentService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // All three checks must pass; without a session token there is nothing to send the
        // permission request with.
        if (!CredentialPrefs.arePushNotificationsEnabled()
                || !CredentialPrefs.isGooglePlayServiceAvailable()
                || CredentialPrefs.getToken() == null)
            return;

        Map<String, String> extras = message.getData();
        if (extras == null || extras.isEmpty())
            return;

        extras.toString();

        // The permission request is queued only when RestHelper reports it is configured; the
        // notification and broadcast happen either way.
        if (RestHelper.isConfigured())
            RequestExecutorService.executeRequest(new SetPermissionRequest(CredentialPrefs.getToken(), true));
        NotificationHelper.showShareNotification(extras);

        Intent intentBroadcast = new Intent("net.intermedia.securisync.ui.BROADCAST_ACTION_UPDATE_ACTIVITY_DRAWER_ITEM");
        // FLAG_RECEIVER_REGISTERED_ONLY delivers the broadcast only to receivers registered at
        // runtime, so no manifest receiver is started for it.
        intentBroadcast.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        sendBroadcast(intentBroadcast);
    }

    @Override
    public void onNewToken(String newToken) {
        String token = CredentialPrefs.getToken();
        // Without a session token the refreshed push token is not registered.
        if (token == null)
            return;

        // The session is resumed before SyncCache is asked for the device id; registration stops
        // if that id is empty.
        SyncAppManager.getInstance().resumeSession();
        String deviceId = SyncCache.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId))
            return;
        // The stored push id is cleared before the registration carrying newToken is started.
        CredentialPrefs.setDevicePushId(null);
        String authHost = RestHelper.authHost;
        // Sends the device name, model, OS release and SDK level together with newToken, with a
        // null third argument.
        RestHelper.startRequest(27,
                new RegisterClientRequest(
                        token, deviceId, "Sync-AndroidApp", RestHelper.getAppVersion(),
                        RestHelper.getBluetoothName(), Build.MODEL, "android", Build.VERSION.RELEASE,
                        Build.VERSION.SDK_INT, newToken),
                null);
    }
}
