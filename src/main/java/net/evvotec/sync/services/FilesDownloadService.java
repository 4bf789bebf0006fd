/*
 * Runs file downloads as DownloadTasks on a shared executor and keeps a notification and cache
 * entries in step with them. handleIntent, called for the intents BackgroundService receives, adds
 * batches, cancels one download, a subtree or all of them, and raises priority. Finished or
 * cancelled tasks pass through onRequestFinished or updateStatus, which update SyncCache, fold the
 * task's bytes into ProgressState and recompute the aggregate notification via updateProgress. The
 * service stops itself once the map is empty, and the receivers registered in onCreate are
 * unregistered in onDestroy.
 */
package net.evvotec.sync.services;

import android.content.Intent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.model.ItemRef;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.requests.FileDownloadRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.service.notification.DownloadNotification;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.task.PriorityFutureTask;
import net.evvotec.sync.task.PriorityTask;
import net.evvotec.sync.task.PriorityThreadPool;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;
import net.evvotec.sync.util.broadcasts.FileRecordChangeReceiver;
import net.evvotec.sync.util.broadcasts.StructureCacheUpdatedBroadcastReceiver;
import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;

public class FilesDownloadService extends BackgroundService {

    static final String TAG = FilesDownloadService.class.getSimpleName();

    /**
     * Every queued DownloadTask runs here wrapped in a PriorityFutureTask; prioritize asks it to
     * reorder or cancel tasks.
     */
    final PriorityThreadPool executor =
            new PriorityThreadPool(3, 3, 0,
                    TimeUnit.MILLISECONDS);

    /**
     * Queued and running downloads keyed by lower-cased server path, so paths differing only in
     * case count as one download; the code here reads and changes it only under synchronized
     * (downloads).
     */
    final HashMap<String, DownloadTask> downloads = new HashMap<>(3);

    /** Set when all downloads are cancelled because the user logs out */
    private boolean cancelAfterLogout;
    private DownloadNotification notifier;
    private int lastCount = -1;
    private int lastPercent = -1;
    /**
     * Totals of finished downloads: lastPercent counts successful finishes and lastBytes their
     * total bytes; updateProgress adds both to the live sums, and cancel-all clears them with
     * reset.
     */
    private ProgressState progress = new ProgressState(this, null);
    /**
     * Once set by cancel-all it stays set, silencing the per-item broadcast on later status
     * changes other than progress.
     */
    private boolean cancelAll = false;
    /**
     * True while a subtree cancel runs, so removed tasks do not each broadcast.
     */
    private boolean suppressBroadcasts = false;

    public FilesDownloadService() {
        super(TAG);
    }

    private String getPath(Intent intent) {
        return intent.getStringExtra("extra_path");
    }

    /**
     * Counts a task toward progress only when its paused flag is set and SyncCache still has its
     * key; a null task never counts.
     */
    final boolean isActive(DownloadTask task) {
        return task != null && task.paused && SyncCache.getInstance().hasTask(task.key);

    }

    /**
     * Draws the notification, skipping repeats of the same count and percent.
     */
    private void updateNotification(int count, long total, int percent) {

        // Do not update status after logout
        if (cancelAfterLogout) {
            // After a logout cancel the notification is released instead of redrawn.
            notifier.release();
            return;
        }

        if (lastPercent == percent && lastCount == count) {
            return;
        }
        lastCount = count;
        lastPercent = percent;

        notifier.showDownloadProgress(count, total, percent);

        // Reaching 100 percent triggers one batch broadcast, unless a subtree cancel is in
        // progress.
        if (!suppressBroadcasts && percent == 100) {
            StructureCacheUpdatedBroadcastReceiver.broadcastBatch();
        }
    }

    /**
     * Recomputes the overall progress of active downloads and updates the notification.
     */
    final void updateProgress() {
        // Both sums start from the finished totals: length gathers downloaded bytes and current
        // gathers expected total bytes of active tasks, while count adds active tasks to the
        // finished count. E.g. 300 finished bytes plus an active task at 100 of 200 bytes gives
        // 400 * 100 / 500 = 80 percent.
        long length = progress.lastBytes;
        long current = progress.lastBytes;
        int count = progress.lastPercent;

        synchronized (downloads) {
            for (DownloadTask info : downloads.values()) {
                if (isActive(info)) {
                    long curBytes = info.downloadedBytes;
                    length += curBytes;
                    current += info.totalBytes;
                    count++;
                }
            }
        }
        if (current > 0) {
            int percent = (int) (length * 100 / current);
            updateNotification(count, current, percent);
        } else if (count == 0) {
            updateNotification(count, current, 100);
        }
    }

    final void onRequestFinished(String path, BaseResponse response) {
        synchronized (downloads) {
            // The entry is removed even when the response is null, so the service can still stop.
            DownloadTask info = downloads.remove(PathUtils.toLowerCasePath(path));

            if (response != null && isActive(info)) {
                // Only code 22 adds to the finished totals and maps to status 0; any other code
                // maps to status 2.
                if (response.getCode() == 22) {
                    progress.lastPercent++;
                    progress.lastBytes += info.totalBytes;
                }

                int status = response.getCode() == 22 ? 0 : 2;

                updateStatus(info.key, status, 100);

                updateProgress();
            }

            int size = downloads.size();
            if (size == 0) {
                stopSelf();
            }
        }
    }

    /**
     * Prioritizes the download of the given path in the executor; if it is not running yet,
     * the other running downloads are passed to the executor's cancelIfSaturated.
     *
     * @param path path of the download
     */
    private void prioritize(String path) {
        // Unknown paths are ignored. When the chosen task is not running yet, each other running
        // task is offered to cancelIfSaturated so the executor may make room for it.
        synchronized (downloads) {
            if (!downloads.containsKey(PathUtils.toLowerCasePath(path))) {
                return;
            }

            PriorityTask task = downloads.get(PathUtils.toLowerCasePath(path));

            executor.prioritizeMatching(task);

            if (!task.isRunning()) {
                for (PriorityTask t : downloads.values()) {
                    if (!t.equals(task) && t.isRunning()) {
                        executor.cancelIfSaturated(t);
                    }
                }
            }
        }
    }

    /**
     * Update status of a download.
     *
     * @param key key of the download task
     * @param status The new status
     */
    final void updateStatus(String key, int status, int progress) {
        // Tasks no longer in SyncCache are ignored. Status 1 is a progress report and is applied
        // only when it moves past the stored end value, so stale or repeated reports are dropped;
        // any other status ends the task by unregistering it.
        ItemRef info = SyncCache.getInstance().getTaskInfo(key);

        if (info != null) {
            String href = info.getLink();
            if (status == 1) {
                if (info.getEnd() < progress) {
                    SyncCache.getInstance().updateTaskProgress(key, status, progress);

                    updateChildStatus(href, status, progress);
                    if (!suppressBroadcasts) {
                        StructureCacheUpdatedBroadcastReceiver.broadcastUpdated(
                                info.getText(), info.getHref(), true);
                    }
                }
            } else {
                SyncCache.getInstance().unregisterTask(key);

                updateChildStatus(href, status, progress);
                if (!cancelAll && !suppressBroadcasts) {
                    StructureCacheUpdatedBroadcastReceiver.broadcastUpdated(
                            info.getText(), info.getHref(), false);
                }
            }
        }
    }

    /**
     * Writes the status to the entry at path and, when that entry is marked offline, also to its
     * copy under the offline root named after the entry.
     */
    private void updateChildStatus(String path, int status, int progress) {
        SyncCache.getInstance().updateEntryProgress(path, status, progress);

        final SyncItem root = SyncCache.getInstance().findEntry(path);
        if (root != null && root.getTimestamp().isOffline()) {
            final String offline = PathUtils.join(null, PathUtils.getOfflinePath(), root.getName());
            SyncCache.getInstance().updateEntryProgress(offline, status, progress);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Cancel-all: each task is told to cancel and active ones are marked status 2. Then the
        // map and finished totals are cleared and the notification is redrawn before the service
        // stops.
        if ("action_cancel_all_downloads".equals(action)) {
            cancelAfterLogout = intent.getBooleanExtra("cancel_after_logout", false);
            cancelAll = true;
            synchronized (downloads) {

                if (downloads.size() > 0) {
                    Collection<DownloadTask> tasks = downloads.values();
                    for (DownloadTask task : tasks) {

                        if (task != null) {
                            task.onCancelRequested();

                            if (isActive(task)) {
                                // Notify about unavailability after user logs out or cancel download.
                                updateStatus(task.key, 2, 100);
                            }
                        }

                    }
                    downloads.clear();
                    StructureCacheUpdatedBroadcastReceiver.broadcastBatch();
                }

                progress.reset();
                updateProgress();
            }
            stopSelf();
            return;
        } else {
            // Download requests always need to set preference value
            cancelAfterLogout = false;
        }

        switch (action) {
            case "action_download":
                // The request extra is an array of FileDownloadRequest; null slots are skipped and
                // a missing array is rejected.
                Object[] req = (Object[])intent.getSerializableExtra("extra_request");
                boolean highPriority = intent.getBooleanExtra("extra_top_priority", false);
                boolean ignoreOperation = intent.getBooleanExtra("extra_force_load", false);
                if (req == null) {
                    throw new IllegalArgumentException("Missed request info");
                }

                boolean activeRemoteDownloads = false;
                for (Object object : req) {
                    if (object == null) continue;
                    FileDownloadRequest request = (FileDownloadRequest)object;
                    final String path = request.getServerFilename();
                    // The task is built before the duplicate check and dropped when the path is
                    // already queued; a high-priority request then only promotes the queued one.
                    DownloadTask info = new DownloadTask(this, request, ignoreOperation);
                    synchronized (downloads) {
                        if (downloads.containsKey(PathUtils.toLowerCasePath(path))) {
                            if (highPriority) {
                                // prioritize takes the same monitor again, which Java allows on
                                // the thread already holding it.
                                prioritize(path);
                            }
                            // An already queued path is skipped; the rest of the batch is still handled
                            continue;
                        } else {
                            // Registered before it is executed, so a repeat of the path later in
                            // the same batch is treated as a duplicate.
                            downloads.put(PathUtils.toLowerCasePath(path), info);
                        }
                    }
                    // The expected size and the paused flag come from the cached download record
                    // and the account's sync flags; without a record the task stays inactive and
                    // is left out of progress.
                    FileInfo fileInfo = SyncCache.getInstance().getDownload(path);
                    OfflineStatus syncFlags = SyncCache.getInstance().getSyncFlagsFor(request.getAccountId());
                    if(fileInfo != null) {
                        info.paused = syncFlags.isActive();
                        info.totalBytes = fileInfo.getSize();
                    }
                    if (isActive(info)) {
                        activeRemoteDownloads = true;
                    }
                    // Priority is raised after submission, so the executor already holds the task.
                    executor.execute(new PriorityFutureTask(executor, info, null, 5));
                    if (highPriority) {
                        prioritize(path);
                    }
                }

                // Progress is recomputed once per batch, and only if some task in it counts as
                // active.
                if (activeRemoteDownloads)
                    updateProgress();

                break;

            case "action_cancel_download_batch":
                String path = getPath(intent);
                synchronized (downloads) {
                    if (downloads.size() > 0) {
                        // Broadcasts are held back while the subtree is cancelled and progress is
                        // redrawn.
                        suppressBroadcasts = true;

                        // if parent deleted then we should cancel all tasks inside
                        String pathLetters = PathUtils.toLowerCasePath(path);
                        Iterator<Map.Entry<String, DownloadTask>> iterator = downloads.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, DownloadTask> entry = iterator.next();
                            // Match on lower-cased keys: "/a/b" matches itself and "/a/b/c" but
                            // not "/a/bc".
                            if (PathUtils.isSameOrBelow(entry.getKey(), pathLetters)) {
                                // Removing through the iterator keeps the loop valid while the map
                                // shrinks.
                                iterator.remove();
                                entry.getValue().onCancelRequested();
                                updateStatus(entry.getValue().key, 2, 100);
                            }
                        }

                        updateProgress();
                        suppressBroadcasts = false;
                    }
                    // Checked even when nothing was queued, so an idle service stops.
                    if (downloads.size() == 0) {
                        stopSelf();
                    }
                }
                break;

            case "action_cancel_download":
                path = getPath(intent);
                synchronized (downloads) {
                    DownloadTask downloadTask = downloads.get(PathUtils.toLowerCasePath(path));
                    if (downloadTask != null) {
                        // A single cancel goes through onRequestFinished with code 18, which is
                        // not 22, so the task is marked status 2 and the service stops if it was
                        // the last; the nested synchronized block is reentrant.
                        downloadTask.onCancelRequested();
                        // broadcast of cancelled file
                        onRequestFinished(path, new BaseResponse(18));
                    }
                }
                break;

            case "action_set_high_priority":
                prioritize(getPath(intent));
                break;

            default:
                break;
        }
    }

    /**
     * Receivers built with this service; they are registered in onCreate and unregistered in
     * onDestroy.
     */
    private final DownloadBroadcastReceiver downloadReceiver = new DownloadProgressReceiver(this);
    private final FileRecordChangeReceiver fileChangeReceiver = new FileRecordReceiver(this);
    private final StrucutreElementChangeReceiver structureReceiver = new StructureElementReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // The notifier must exist before any intent is handled, since updateNotification uses it
        // without a null check.
        notifier = new DownloadNotification(this);
        downloadReceiver.register(this);
        fileChangeReceiver.register(this);
        structureReceiver.register(this);
        cancelAfterLogout = false;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy quits the handler looper, so intents still queued are no longer handled.
        super.onDestroy();
        notifier.release();
        downloadReceiver.unregister(this);
        fileChangeReceiver.unregister(this);
        structureReceiver.unregister(this);
    }
}
