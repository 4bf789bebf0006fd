/*
 * Shadows the platform JobScheduler implementation. enqueue records each job with its work intent
 * in WORK; schedule, for a job with trigger URIs, registers one content observer that collects
 * changed URIs in TRIGGERED, and cancel or a reschedule drops both. nextDue scans the pending jobs
 * and takes the first whose service class is a JobService, whose network need is met, that does
 * not need charging and whose content trigger, if it has one, has fired; it cancels that job and
 * builds its JobParameters with the URIs that fired.
 */
package net.evvotec.sync;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ClipData;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * JobScheduler as the host sees it: Robolectric's keeps the job but drops the work item, so the
 * work that JobIntentService.enqueueWork hands over is kept here for {@link Host} to run. Jobs of a
 * JobService (WorkManager's) become due as Android makes them: once their network is there and,
 * for content-triggered jobs, once a watched URI changed; the device is never charging.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Entries are {JobInfo, Intent}, one per enqueue call, repeats of a job id included; nothing
     * in this class removes them. Copy-on-write, so an iteration works on a snapshot while entries
     * are added.
     */
    static final List<Object[]> WORK = new CopyOnWriteArrayList<>();
    /**
     * Static, keyed by job id; a job's list holds each changed URI in arrival order, duplicates
     * included. No entry means no change since the job was last scheduled.
     */
    private static final Map<Integer, List<Uri>> TRIGGERED = new ConcurrentHashMap<>();
    private final Map<Integer, ContentObserver> observers = new ConcurrentHashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        WORK.add(new Object[]{job, work.getIntent()});
        return super.enqueue(job, work);
    }

    @Implementation
    @Override
    public int schedule(JobInfo job) {
        // Rescheduling an id first discards its old observer and collected URIs, so the new job
        // waits for a fresh change.
        stopWatching(job.getId());
        if (job.getTriggerContentUris() != null) {
            // With a null handler onChange runs at once on the thread that calls notifyChange, so
            // the URI is recorded before that call returns.
            ContentObserver observer = new ContentObserver(null) {
                @Override
                public void onChange(boolean self, Uri uri) {
                    TRIGGERED.computeIfAbsent(job.getId(), id -> new CopyOnWriteArrayList<>()).add(uri);
                }
            };
            observers.put(job.getId(), observer);
            for (JobInfo.TriggerContentUri trigger : job.getTriggerContentUris()) {
                Host.context().getContentResolver().registerContentObserver(trigger.getUri(),
                        (trigger.getFlags() & JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS) != 0, observer);
            }
        }
        return super.schedule(job);
    }

    @Implementation
    @Override
    public void cancel(int id) {
        stopWatching(id);
        super.cancel(id);
    }

    private void stopWatching(int id) {
        TRIGGERED.remove(id);
        ContentObserver observer = observers.remove(id);
        if (observer != null) {
            Host.context().getContentResolver().unregisterContentObserver(observer);
        }
    }

    /** The next JobService job whose constraints hold, taken off the schedule: {job, parameters}. */
    static Object[] nextDue(android.app.job.JobScheduler scheduler) {
        // Copied because cancel below changes the pending set; the loop returns on the first
        // match, in getAllPendingJobs order.
        for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
            List<Uri> uris = TRIGGERED.get(job.getId());
            boolean service;
            try {
                // A service class that cannot be loaded, or that does not extend JobService, is
                // never returned here.
                service = JobService.class.isAssignableFrom(Class.forName(job.getService().getClassName()));
            } catch (ClassNotFoundException e) {
                service = false;
            }
            // Charging is the only other constraint checked; idle, battery, delays and deadlines
            // are not, and a job needing charging is never due.
            if (service && network(job.getNetworkType()) && !job.isRequireCharging()
                    && (job.getTriggerContentUris() == null || uris != null)) {
                // uris was read before this cancel, since cancel also clears the job's TRIGGERED
                // entry through stopWatching.
                scheduler.cancel(job.getId());
                Uri[] triggered = uris == null ? null : uris.toArray(new Uri[0]);
                // JobParameters' constructor is hidden, so it is reached by reflection; this
                // argument list must match that constructor in the SDK the tests run on, or the
                // call fails. Only the job id, extras, transient extras and triggered URIs carry
                // values.
                JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                        ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                        ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                        ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null),
                        ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                        ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                        ClassParameter.from(Uri[].class, triggered), ClassParameter.from(String[].class, null),
                        ClassParameter.from(Network.class, null));
                return new Object[]{job, params};
            }
        }
        return null;
    }

    /** Whether the device's active network meets a job's network type. */
    private static boolean network(int type) {
        // A job that needs no network is always met.
        if (type == JobInfo.NETWORK_TYPE_NONE) {
            return true;
        }
        NetworkInfo active = Host.context().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Any connected network meets the other types except UNMETERED, which needs Wi-Fi: on a
        // connected mobile network, NETWORK_TYPE_ANY gives true and NETWORK_TYPE_UNMETERED false.
        return active != null && active.isConnected()
                && (type != JobInfo.NETWORK_TYPE_UNMETERED || active.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
