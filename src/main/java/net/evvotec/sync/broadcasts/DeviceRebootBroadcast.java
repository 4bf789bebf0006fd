/*
 * After boot completes, starts the JobExecutorService jobs unless the stored camera upload
 * preference equals 1. Any other broadcast, or a null intent, does nothing.
 */
package net.evvotec.sync.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.evvotec.sync.services.JobExecutorService;
import net.evvotec.sync.util.session.CredentialPrefs;

public class DeviceRebootBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent == null ? null : intent.getAction();

        if (TextUtils.equals(intentAction, Intent.ACTION_BOOT_COMPLETED)
                && CredentialPrefs.getCameraUploadPreference() != 1) {
            JobExecutorService.Companion.startJobs(context);
        }
    }
}
