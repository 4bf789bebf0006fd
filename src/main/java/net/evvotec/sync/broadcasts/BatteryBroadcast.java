/*
 * Reacts to a low-battery broadcast by sending FilesUploadService the action
 * "action_out_of_battery" and stopping the JobExecutorService jobs with true. The listener methods
 * only wrap the base register and unregister.
 */
package net.evvotec.sync.broadcasts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import net.evvotec.sync.services.FilesUploadService;
import net.evvotec.sync.services.JobExecutorService;

public class BatteryBroadcast extends BaseBroadcastReceiver {

    private static final String TAG = BatteryBroadcast.class.getSimpleName();

    public void registerLowBatteryListener(Context context) {
        register(context, Intent.ACTION_BATTERY_LOW);
    }

    public void unregisterLowBatteryListener(Context context) {
        unregister(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent != null ? intent.getAction() : null;
        // This check also filters out the null intent that register may pass.
        if (TextUtils.equals(intentAction, Intent.ACTION_BATTERY_LOW)) {

            Intent service = new Intent("action_out_of_battery", null, context, FilesUploadService.class);
            // From Android O a background app may not start a plain service, so
            // startForegroundService is used; the service must then call startForeground soon
            // after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }

            JobExecutorService.Companion.stopJobs(context, true);
        }
    }
}
