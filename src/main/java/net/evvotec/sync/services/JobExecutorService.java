/*
 * Turns tagged WorkManager jobs into FilesUploadService start commands. doWork reads the "tag"
 * input: the restart-delayed tag starts action_restart_delayed at once. The two gallery tags build
 * a gallery upload intent unless the camera upload preference is 1, and start it at once, or
 * through an exact alarm 5 seconds later if the previous gallery start was less than 5 seconds
 * ago. onStopped sends action_no_suitable_network for the same three tags, and the observer tag
 * enqueues its observer again after every run.
 */
package net.evvotec.sync.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import net.evvotec.sync.util.session.CredentialPrefs;

public final class JobExecutorService extends Worker {
    /**
     * Shared scheduler that the upload service and its result receiver call to schedule delayed
     * restarts.
     */
    public static final GalleryJobScheduler Companion = new GalleryJobScheduler();
    /**
     * Static, so it carries over between worker instances in one process; it starts at 0, so the
     * first gallery start is never delayed.
     */
    private static long lastUploadTime;

    public JobExecutorService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * A positive delay sets an exact wake-up alarm that may fire while the device is idle. A delay
     * of zero starts the service as a foreground service at once.
     */
    private final void scheduleIntent(Intent intent, long delayMs) {
        PendingIntent pi;
        if (delayMs > 0) {
            if (Build.VERSION.SDK_INT >= 26) {
                // The request code is the action's hash, or 0 without an action, so intents with
                // the same action share one PendingIntent. FLAG_UPDATE_CURRENT replaces its
                // extras, and the cancel before setting leaves a single pending alarm per action.
                pi = PendingIntent.getForegroundService(getApplicationContext(), intent.getAction() == null ? 0 : intent.getAction().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getService(getApplicationContext(), intent.getAction() == null ? 0 : intent.getAction().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            AlarmManager alarmManager = getApplicationContext().getSystemService(AlarmManager.class);
            alarmManager.cancel(pi);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pi);
        } else {
            ContextCompat.startForegroundService(getApplicationContext(), intent);
        }
    }

    @Override
    public void onStopped() {
        String tag = getInputData().getString("tag");
        if (tag != null) {
            switch (tag) {
                case "net.evvotec.sync.job_gallery_observer":
                case "net.evvotec.sync.job_restart_delayed":
                case "net.evvotec.sync.job_gallery_uploads":
                    Intent service = new Intent("action_no_suitable_network", null, getApplicationContext(), FilesUploadService.class);
                    ContextCompat.startForegroundService(getApplicationContext(), service);
                    break;
            }
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        String tag = getInputData().getString("tag");
        if (tag != null) {
            switch (tag) {
                case "net.evvotec.sync.job_restart_delayed":
                    Intent service = new Intent("action_restart_delayed", null, getApplicationContext(), FilesUploadService.class);
                    scheduleIntent(service, 0);
                    break;
                case "net.evvotec.sync.job_gallery_uploads":
                case "net.evvotec.sync.job_gallery_observer":
                    if (CredentialPrefs.getCameraUploadPreference() != 1) {
                        boolean restart = getInputData().getBoolean("extra_restart", false);
                        boolean resetTime = getInputData().getBoolean("extra_reset_time", false);
                        service = FilesUploadService.buildUploadIntent(getApplicationContext(), restart ?
                                "action_restart_upload" : "action_upload_file", resetTime);
                        long delay = 0;
                        // If the last start was at 10000 ms and it is now 13000 ms, then 8000 <
                        // 10000 and the start waits 5000 ms. The timestamp is updated even when
                        // the start is delayed.
                        if (System.currentTimeMillis() - 5000 < lastUploadTime) {
                            delay = 5000;
                        }
                        scheduleIntent(service, delay);
                        lastUploadTime = System.currentTimeMillis();
                    }
                    break;
            }
        }
        // This runs after the switch, whatever the camera upload preference, so the observer job
        // keeps enqueuing itself.
        if ("net.evvotec.sync.job_gallery_observer".equals(tag)) {
            GalleryJobScheduler jobExecutorCompanion = Companion;
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(getApplicationContext());
            GalleryJobScheduler.enqueueObserver(jobExecutorCompanion, workManager);
        }
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }
}
