/*
 * Stops running jobs through JobExecutorService when a connectivity broadcast arrives and the
 * device is not connected on the network type chosen from CredentialPrefs. Regaining a connection
 * starts nothing here.
 */
package net.evvotec.sync.broadcasts;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import net.evvotec.sync.services.JobExecutorService;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

public class ConnectionBroadcastReceiver extends BaseBroadcastReceiver {

    private static final String TAG = ConnectionBroadcastReceiver.class.getSimpleName();

    public void registerConnectivityListener(Context context) {
        register(context, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public void unregisterConnectivityListener(Context context) {
        unregister(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent == null ? null : intent.getAction();
        String extraIntentAction = intent == null ? null : intent.getAction();

        // Also returns at once for the null intent that register may pass.
        if (!TextUtils.equals(intentAction, ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }

        // When the camera upload preference equals 1, the type is fixed at 2; any other value uses
        // the stored network type.
        int networkType = CredentialPrefs.getCameraUploadPreference() != 1
                ? CredentialPrefs.getCameraUploadNetworkType() : 2;
        boolean connected = NetworkUtils.isConnectedOnNetworkType(networkType);
        if (!connected) {
            // false is passed here, where the low-battery receiver passes true.
            JobExecutorService.Companion.stopJobs(context, false);
        }
    }
}
