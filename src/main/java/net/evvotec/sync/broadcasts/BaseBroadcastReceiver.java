/*
 * Receiver base that registers itself for the given actions and remembers that it did, so that
 * subclasses can pair register and unregister calls without double unregistering.
 */
package net.evvotec.sync.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    private boolean registered = false;

    protected void register(Context context, String... actions) {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }

            Intent intent = context.registerReceiver(this, filter);
            registered = true;
            // registerReceiver returns the last matching sticky broadcast or null, and onReceive
            // gets it at once, so every subclass must accept a null intent.
            onReceive(context, intent);
        }
    }

    protected void unregister(Context context) {
        // Skipping when not registered avoids the IllegalArgumentException that unregisterReceiver
        // throws for an unknown receiver.
        if (context != null && registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }
}
