/*
 * Answers connectivity questions through the app context's ConnectivityManager. isOnline accepts a
 * connected active network, or a Wi-Fi network that is connected or still connecting.
 * isConnectedOnNetworkType narrows the check to connected Wi-Fi when IntEnums.ordinal of the type
 * is 0.
 */
package net.evvotec.sync.support.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import net.evvotec.sync.model.IntEnums;

import net.evvotec.sync.SyncAppManager;

public class NetworkUtils {

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager)
            SyncAppManager.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        if (isNetworkConnected(active)) {
            return true;
        }
        // Falls back to the Wi-Fi entry when the active network is absent or not yet connected.
        // This entry also counts while it is still connecting.
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public static boolean isConnectedOnNetworkType(int type) {
        // A non-zero ordinal accepts any network type, so the answer is simply isOnline.
        if (IntEnums.ordinal(type) != 0) {
            return isOnline();
        }
        ConnectivityManager manager = (ConnectivityManager)
            SyncAppManager.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = manager.getAllNetworks();
        if (networks != null) {
            // Scans every network, not only the active one, and returns true on the first
            // connected Wi-Fi network.
            for (Network network : networks) {
                NetworkInfo info = manager.getNetworkInfo(network);
                if (isNetworkConnected(info)) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isNetworkConnected(NetworkInfo info) {
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }

}
