/*
 * Broadcast receiver bound to MainActivity that, on any broadcast, restores the navigation drawer
 * through the activity's toolbar delegate; the intent contents are ignored.
 */
package net.evvotec.sync.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.getToolbarDelegate().restoreDrawer();
    }
}
