/*
 * Runs upload targets one at a time as a started service, driven by the intent actions handled in
 * onStartCommand. Actions build SyncTarget objects from paths or from stored upload records and
 * pass them to enqueueUpload, which starts the chain through startNextUpload. Each request reports
 * back through UploadResultReceiver, which adjusts the counters and calls startNextUpload again
 * until the queue is empty and finishService shows the final toast, clears state and stops the
 * service. The queue, currentUpload and the counters are shared with that receiver, and
 * countPending and broadcastProgress turn them into progress broadcasts, notifications and toasts.
 * Cancel, no-network and low-battery actions drop or store queued work, and the last two schedule
 * a delayed restart through JobExecutorService.
 */
package net.evvotec.sync.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.widget.Toast;

import net.evvotec.sync.model.IntEnums;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.broadcasts.BatteryBroadcast;
import net.evvotec.sync.broadcasts.ConnectionBroadcastReceiver;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.db.UploadingFilesContract;
import net.evvotec.sync.model.FilePath;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.requests.GalleryUploadRequest;
import net.evvotec.sync.restclient.requests.SyncTarget;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.service.notification.UploadNotification;
import net.evvotec.sync.util.broadcasts.FileUploadReceiver;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.notification.NotificationHelper;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.evvotec.sync.util.ui.UiUtils;

public class FilesUploadService extends Service {

    /**
     * Process-wide flag read through isRunning; it is set by every onStartCommand and cleared by
     * resetState.
     */
    private static boolean running;
    public static final int NO_ERROR_CODE = 0;
    private static final String TAG = FilesUploadService.class.getSimpleName();

    /**
     * Handler() with no argument binds to the looper of the thread that builds the service, so
     * request results are delivered on that thread, where the rest of this class also changes the
     * counters and the queue.
     */
    private final ResultReceiver resultReceiver = new UploadResultReceiver(this, new Handler());

    private BatteryBroadcast batteryReceiver = new BatteryBroadcast();
    private ConnectionBroadcastReceiver connectionReceiver = new ConnectionBroadcastReceiver();

    /**
     * FIFO of targets waiting to run; startNextUpload takes from the head, and the cancel,
     * no-network and battery actions remove entries from it.
     */
    private volatile Queue<SyncTarget> pendingUploads = new LinkedList<>();
    /**
     * Target whose request is in flight; it is null between requests and while idle, and
     * countPending counts it only when it is not a type 48 target.
     */
    SyncTarget currentUpload;
    boolean lowPowerMode;
    /**
     * Value reported by gallery status results in UploadResultReceiver; countPending adds it as
     * is.
     */
    int galleryFileCount;
    int failedCount;
    int completedCount;
    /**
     * Above zero after a no-network result or action; it switches broadcastProgress to the network
     * error notification and suppresses the success toast. Only action_restart_delayed sets it
     * back to zero.
     */
    int retryCount;
    int blockedCount;

    /**
     * True once the chain of requests has started; it keeps a later enqueue from calling
     * startNextUpload while a request is still in flight. resetState clears it.
     */
    private boolean started;
    /**
     * taskRemoved and cancelledAll silence toasts in showFinishedMessage; resetState does not
     * clear either of them.
     */
    private boolean taskRemoved;
    private boolean cancelledAll;

    /**
     * Temporary file that holds shared text for a link_to_upload intent; resetState deletes it.
     */
    private File pendingTextFile;
    private UploadNotification notifier;

    /**
     * Static so that UploadResultReceiver can end the service for result codes 12 and 13.
     * startNextUpload is not called, so resetState empties whatever is still queued.
     */
    static void finishWithError(FilesUploadService service, BaseResponse br) {
        FileUploadReceiver.broadcastUploadFinished(br);
        service.showFinishedMessage();
        service.resetState();
        service.stopSelf();
    }

    /**
     * Duplicates are found with SyncTarget.equals. With restart set, a target already in the queue
     * moves to the tail; otherwise it is ignored. The sync flag only decides whether a start toast
     * may appear.
     */
    private void enqueueUpload(SyncTarget task, boolean sync, boolean restart) {
        if (pendingUploads.contains(task)) {
            if (restart) {
                pendingUploads.remove(task);
                pendingUploads.add(task);
            }
            return;
        }
        // Restarting the target in flight queues it again and cancels its running request.
        // completedCount goes back to zero, so the progress count starts over.
        if (restart && task.equals(currentUpload)) {
            pendingUploads.add(task);
            RestHelper.cancelRequest(currentUpload.getStatus(), null);
            FileUploadReceiver.broadcastUploadError();
            this.completedCount = 0;
        } else {
            // A target that is not type 48 is always queued, and if it equals the one in flight,
            // that request is cancelled so the queued copy runs again. A type 48 target is queued
            // only when no type 48 target is in flight.
            if (task.getType() != 48) {
                pendingUploads.add(task);

                if (task.equals(currentUpload)) {
                    RestHelper.cancelRequest(currentUpload.getStatus(), null);
                    FileUploadReceiver.broadcastUploadError();
                }
            } else if (currentUpload == null || currentUpload.getType() != 48) {
                pendingUploads.add(task);
            }
        }
        // The first enqueue starts processing. Later calls only add to the queue, which the
        // running chain drains.
        if (!started) {
            if (sync) showStartedMessage();
            started = true;
            startNextUpload();
        } else if (sync) {
            showStartedMessage();
        }
    }

    /**
     * Builds one target per path and passes sync only for the first, so a batch shows at most one
     * start toast. Null paths add nothing. For example, three paths give the calls (true),
     * (false), (false) and then one progress broadcast.
     */
    private void enqueuePaths(final String[] paths, final String remotePath,
                              final String linkTo, boolean restart, boolean needResetTime) {
        if (paths != null) {
            boolean first = true;
            for (String path : paths) {
                final SyncTarget request = SyncTarget.create(CredentialPrefs.getToken(), path, remotePath, linkTo, null);

                if (needResetTime && request instanceof GalleryUploadRequest) {
                    ((GalleryUploadRequest) request).requestCancel();
                }

                enqueueUpload(request, first, restart);
                first = false;
            }
            if (paths.length > 1)
                broadcastProgress();
        }
    }

    /**
     * Called from finishService, finishWithError, onDestroy and onTaskRemoved, so it can run more
     * than once while a service stops. It zeroes started, failedCount, completedCount and
     * galleryFileCount and empties the queue; it leaves retryCount, blockedCount and lowPowerMode
     * unchanged.
     */
    private void resetState() {
        if (lowPowerMode) {
            notifier.notifyBatteryLow();
        }
        started = false;
        failedCount = 0;
        completedCount = 0;
        galleryFileCount = 0;
        pendingUploads.clear();

        if (pendingTextFile != null && pendingTextFile.exists()) {
            pendingTextFile.delete();
        }

        // Files in the Upload_Cache folder that are not among the paths listed in SyncDao are
        // deleted, but only when SyncAppManager holds no items and is not in offline mode.
        if (!SyncAppManager.getInstance().hasItems() && !SyncAppManager.getInstance().getOfflineMode()) {
            List<String> allPaths = SyncDao.listFilePaths();
            String logfPath = FileUtils.tempStorageRoot() + File.separator + "Upload_Cache";
            FileUtils.deleteFilesExcept(logfPath, allPaths);
        }

        SyncAppManager.getInstance().saveAndClearItems();
        pendingTextFile = null;
        running = false;
    }

    /**
     * Builds the intent that JobExecutorService sends for gallery jobs. The single path is the
     * external images collection URI, and the camera uploads path serves as both upload_path and
     * link path.
     */
    public static Intent buildUploadIntent(Context context, String action, boolean resetTime) {
        final Intent intent = new Intent(context, FilesUploadService.class);
        intent.setAction(action);
        final String path = "content://media/external/images/media";
        intent.putExtra("paths", new String[]{path});
        intent.putExtra("upload_path", PathUtils.getCameraUploadsPath());
        intent.putExtra("upload_link_path", PathUtils.getCameraUploadsPath());
        intent.putExtra("reset_gallery_upload_date", resetTime);
        return intent;
    }

    /**
     * Total used for progress: every counted outcome, plus each target that is not type 48,
     * whether in flight or queued. For example, completed 2 and failed 1, with one non-gallery
     * target in flight and two queued, one of them type 48, gives 3 + 1 + 1 = 5.
     */
    private int countPending() {
        int count = blockedCount + retryCount + failedCount + completedCount + galleryFileCount;
        // gallery uploads (type 48) are counted through galleryFileCount
        count += currentUpload == null || currentUpload.getType() == 48 ? 0 : 1;
        for (SyncTarget task : pendingUploads) {
            count += task.getType() == 48 ? 0 : 1;
        }
        return count;
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Failed uploads count as completed here, so the bar moves past failures. Notifications follow
     * a priority order: battery low first, then network error while retryCount is positive, then
     * the normal progress notification.
     */
    final void broadcastProgress() {
        final int total = countPending();
        final int completed = completedCount + failedCount;
        final SyncTarget task = currentUpload;
        FileUploadReceiver.broadcastUploadProgress(total, completed, task == null ? null : task.getRemotePath());
        if (lowPowerMode) {
            notifier.notifyBatteryLow();
        } else if (retryCount > 0) {
            notifier.notifyNetworkError();
        } else {
            notifier.showUploadProgress(completed, total, currentUpload);
        }
    }

    /**
     * The toast appears only when countPending is positive and SyncAppManager reports an active
     * count of zero or less.
     */
    private void showStartedMessage() {
        if (countPending() > 0 && SyncAppManager.getInstance().getActiveCount() <= 0) {
            UiUtils.showToast(FilesUploadService.this, getResources().getString(R.string.upload_started_message), Toast.LENGTH_SHORT);
        }
    }

    /**
     * With total 5 and completed 3, the toast reports 2 files with errors. The success toast needs
     * a positive total, no retries, no cancel-all and either no active count or a backgrounded
     * app. It reads the counters, so it must run before resetState clears them.
     */
    private void showFinishedMessage() {
        if (taskRemoved) return;
        final int total = countPending();
        final int completed = completedCount + failedCount;
        if (completed < total) {
            UiUtils.showToast(FilesUploadService.this, String.format(getString(R.string.upload_finished_with_errors_text), total - completed), Toast.LENGTH_SHORT);
        } else if (total > 0 && retryCount <= 0 && !cancelledAll) {
            if (SyncAppManager.getInstance().getActiveCount() <= 0 || SyncAppManager.getInstance().getBackgrounded()) {
                UiUtils.showToast(FilesUploadService.this,
                        getResources().getString(R.string.upload_finished_message), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * currentUpload is cleared first, so the finished target is no longer counted in the progress
     * sent on an empty queue.
     */
    final void startNextUpload() {
        this.currentUpload = null;
        if (pendingUploads.isEmpty()) {
            broadcastProgress();
            finishService(false);
        } else {
            currentUpload = pendingUploads.poll();
            // Each request gets a new id, stored on the target as its status. Every cancelRequest
            // call in this class uses that id, so a target has to run through here before its
            // request can be cancelled.
            int status = RestHelper.nextRequestId();
            currentUpload.setStatus(status);
            RestHelper.startRequest(status, currentUpload, resultReceiver);
            broadcastProgress();
        }
    }

    /**
     * A cancelled run broadcasts paused instead of finished. The toast comes before resetState
     * because the toast reads counters that resetState zeroes, and stopSelf comes last.
     */
    private void finishService(boolean cancelled) {
        if (cancelled) {
            FileUploadReceiver.broadcastUploadPaused();
        } else {
            FileUploadReceiver.broadcastUploadFinished(null);
        }
        showFinishedMessage();
        resetState();

        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SyncAppManager.getInstance().resumeSession();
        // broadcastProgress and resetState use the notifier, so it is created here before any
        // start command arrives; the two listeners registered below are removed again in
        // onDestroy.
        notifier = new UploadNotification(this);
        batteryReceiver.registerLowBatteryListener(this);
        connectionReceiver.registerConnectivityListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notifier.release();
        batteryReceiver.unregisterLowBatteryListener(this);
        connectionReceiver.unregisterConnectivityListener(this);
        resetState();
    }

    /**
     * running is set for any intent, including a null or unknown one. START_NOT_STICKY keeps the
     * system from restarting the service with a null intent after it is killed.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        running = true;
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                final Bundle bundle = intent.getExtras();
                switch (action) {
                    case "action_upload_file":
                    case "action_restart_upload":
                        if (bundle != null) {
                            final String remotePath = bundle.getString("upload_path");
                            final String linkTo = bundle.getString("upload_link_path");
                            final String[] paths = bundle.getStringArray("paths");

                            // The text extra is written to a file in temporary storage, and that
                            // file is queued as one target; the break skips the paths extra.
                            // Because of the string concatenation, a missing EXTRA_TEXT becomes
                            // the text "null".
                            if (bundle.getBoolean("link_to_upload")) {
                                boolean restart = "action_restart_upload".equals(action);
                                final File cacheDir = new File(FileUtils.tempStorageRoot());
                                cacheDir.mkdirs();
                                String text = "" + bundle.getString(Intent.EXTRA_TEXT);
                                pendingTextFile = new File(cacheDir, FileUtils.buildLogFileName(text));

                                // A write failure is only printed; the target is still queued with
                                // the file's path.
                                try {
                                    FileOutputStream fos = new FileOutputStream(pendingTextFile);
                                    fos.write(text.getBytes());
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                SyncTarget uploadRequest = SyncTarget.create(CredentialPrefs.getToken(), pendingTextFile.getAbsolutePath(),
                                        remotePath, linkTo, null);
                                enqueueUpload(uploadRequest, true, restart);
                                break;
                            }

                            // action_restart_upload passes restart as true, which moves duplicate
                            // targets to the tail and reruns a target that is in flight.
                            boolean resetTime = bundle.getBoolean("reset_gallery_upload_date");
                            enqueuePaths(paths, remotePath, linkTo, "action_restart_upload".equals(action), resetTime);
                        }
                        break;
                    // Clears lowPowerMode and retryCount, reloads every stored upload record and
                    // queues them with sync false, so no start toast appears. If the service is
                    // idle it starts the chain, and then it sends progress.
                    case "action_restart_delayed":
                        lowPowerMode = false;
                        retryCount = 0;

                        final List<FilePath> pendingPaths = new ArrayList<>();
                        Cursor cursor = null;
                        try {
                            cursor = SyncAppManager.getAppContext().getContentResolver()
                                    .query(UploadingFilesContract.UPLOADING_FILES_URI, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    pendingPaths.add(SyncDao.readUploadRecord(cursor));
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // Stored records are deleted before they are queued again; the no-network
                        // and battery actions write records back if the uploads are interrupted
                        // again.
                        SyncDao.deleteUploadingFiles(null);
                        for (FilePath info : pendingPaths) {
                            SyncAppManager.getInstance().removeItem(info.getTitle(), info.getFileName());
                            final String type = info.getMimeType();
                            final SyncTarget request = SyncTarget.create(CredentialPrefs.getToken(), info.getPath(),
                                    info.getId(), info.getTitle(), type);
                            enqueueUpload(request, false, false);
                        }
                        if (!started) {
                            started = true;
                            startNextUpload();
                        }
                        broadcastProgress();
                        break;
                    // Path and name come from the intent extras. The first matching queued target
                    // is removed; if none matches, a matching request in flight is cancelled. If a
                    // type 48 target is in flight and the path equals the camera uploads path
                    // (ignoring case), its cancel carries the file name in the data bundle.
                    case "action_cancel_file":
                        if (bundle != null) {
                            final String path = intent.getStringExtra("path");
                            final String title = intent.getStringExtra("name");

                            boolean successful = false;
                            for (SyncTarget task : pendingUploads) {
                                if (task.matchesPathPair(path, title)) {
                                    // The loop breaks right after the removal, so the queue's
                                    // iterator is never advanced after it has been changed.
                                    successful = pendingUploads.remove(task);
                                    break;
                                }
                            }
                            if (successful) {
                                broadcastProgress();
                            } else if (currentUpload != null && currentUpload.matchesPathPair(path, title)) {
                                RestHelper.cancelRequest(currentUpload.getStatus(), null);
                            } else if (currentUpload != null && currentUpload.getType() == 48 &&
                                    PathUtils.equalsIgnoreCasePath(PathUtils.getCameraUploadsPath(), path)) {
                                Bundle data = new Bundle();
                                data.putString("EXTRA_GALLERY_FILE_NAME", title);
                                RestHelper.cancelRequest(currentUpload.getStatus(), data);
                            }
                            FileUploadReceiver.broadcastUploadError();
                        }
                        break;
                    // cancelledAll suppresses the success toast. When the camera upload preference
                    // is not 1, a type 48 target in flight, in the queue or in a stored record
                    // counts as a gallery upload in progress.
                    case "action_cancel_all":
                        cancelledAll = true;
                        if (CredentialPrefs.getCameraUploadPreference() != 1) {
                            boolean hasGalleryInProgress = currentUpload != null && currentUpload.getType() == 48;
                            if (!hasGalleryInProgress) {
                                for (SyncTarget task : pendingUploads) {
                                    if (task.getType() == 48) {
                                        hasGalleryInProgress = true;
                                        break;
                                    }
                                }
                            }
                            if (!hasGalleryInProgress) {
                                // look for a stored gallery upload record
                                final String cameraPath = PathUtils.getCameraUploadsPath();
                                final String cameraLinkPath = PathUtils.getCameraUploadsPath();
                                FilePath existing = null;
                                Cursor recordCursor = null;
                                try {
                                    recordCursor = SyncAppManager.getAppContext().getContentResolver()
                                            .query(UploadingFilesContract.UPLOADING_FILES_URI, null,
                                                    "server_path == ? AND server_link_path == ? AND file_path == ?",
                                                    new String[]{cameraPath, cameraLinkPath,
                                                            "content://media/external/images/media"}, null);
                                    if (recordCursor != null && recordCursor.moveToFirst()) {
                                        existing = SyncDao.readUploadRecord(recordCursor);
                                    }
                                } finally {
                                    if (recordCursor != null) {
                                        recordCursor.close();
                                    }
                                }
                                hasGalleryInProgress = existing != null;
                            }
                            // The current preference ordinal and the last camera upload date minus
                            // one are saved under the "_old" keys, where
                            // action_restore_upload_pref_and_restart reads them back. The
                            // preference is then set to 1.
                            if (hasGalleryInProgress) {
                                final SharedPreferences prefs = CredentialPrefs.getCredentials2Preferences();
                                final SharedPreferences.Editor editor = prefs.edit();
                                //save current camera upload options
                                editor.putInt("camera_upload_preference_old", IntEnums.ordinal(CredentialPrefs.getCameraUploadPreference()));
                                editor.apply();
                                final long utcLastDate = CredentialPrefs.getCameraUploadLastDate();
                                final SharedPreferences.Editor store2Editor = CredentialPrefs.getCredentials2Preferences().edit();
                                store2Editor.putLong("CAMERA_UPLOAD_LAST_DATE_OLD", utcLastDate - 1);
                                store2Editor.apply();
                                CredentialPrefs.setCameraUploadPreference(1);

                                NotificationHelper.showGallerySyncCancelledNotification();
                            }
                        }
                        SyncDao.resetContacts(null);
                        SyncAppManager.getInstance().saveAndClearItems();
                        // The request in flight is cancelled and the gallery count is dropped
                        // before finishService, so the paused broadcast and the toast see no
                        // gallery files.
                        if (currentUpload != null) {
                            RestHelper.cancelRequest(currentUpload.getStatus(), null);
                        }
                        galleryFileCount = 0;
                        finishService(true);
                        break;
                    // Unlike action_cancel_file, every queued target under the parent path is
                    // removed, through the iterator. The request in flight is cancelled only when
                    // no queued target matched.
                    case "action_cancel_child_uploads":
                        if (bundle != null) {
                            final String parent = intent.getStringExtra("path");
                            boolean successful = false;
                            for (Iterator<SyncTarget> iterator = pendingUploads.iterator(); iterator.hasNext(); ) {
                                if (iterator.next().matchesPath(parent)) {
                                    iterator.remove();
                                    successful = true;
                                }
                            }
                            if (successful) {
                                broadcastProgress();
                            } else if (currentUpload != null && currentUpload.matchesPath(parent)) {
                                currentUpload.getParentPath();
                                RestHelper.cancelRequest(currentUpload.getStatus(), null);
                            }
                            FileUploadReceiver.broadcastUploadError();
                        }
                        break;
                    case "action_request_upload_status":
                        broadcastProgress();
                        break;
                    // Only type 48 work is stored for a later run: the gallery target in flight is
                    // saved and cancelled, or failing that, each queued gallery target is saved
                    // and removed. Other queued targets stay. The higher retryCount switches the
                    // notification to the network error.
                    case "action_no_suitable_network":
                        retryCount++;
                        if (currentUpload != null && currentUpload.getType() == 48) {
                            SyncDao.saveUploadRecord(currentUpload.toTransferTask());
                            RestHelper.cancelRequest(currentUpload.getStatus(), null);
                        } else {
                            for (Iterator<SyncTarget> iterator = pendingUploads.iterator(); iterator.hasNext(); ) {
                                SyncTarget pending = iterator.next();
                                if (pending.getType() == 48) {
                                    SyncDao.saveUploadRecord(pending.toTransferTask());
                                    iterator.remove();
                                }
                            }
                        }
                        JobExecutorService.Companion.scheduleRestartDelayedUploads(this, lowPowerMode);
                        // The service finishes here only when nothing is in flight or queued;
                        // otherwise the chain continues with the remaining targets.
                        if (currentUpload == null && pendingUploads.size() == 0) {
                            finishService(false);
                        }
                        break;
                    // Reads back the preference ordinal and date saved by action_cancel_all (0
                    // when nothing was saved), writes them to the active keys and queues the
                    // bundle's paths again with restart set.
                    case "action_restore_upload_pref_and_restart":
                        NotificationHelper.cancelGallerySyncNotification();
                        //restore the saved camera upload options
                        int oldPreference = IntEnums.cameraUploadValues()[
                                CredentialPrefs.getCredentials2Preferences().getInt("camera_upload_preference_old", 0)];
                        long oldDate = CredentialPrefs.getCredentials2Preferences().getLong("CAMERA_UPLOAD_LAST_DATE_OLD", 0);

                        SharedPreferences prefs2 = CredentialPrefs.getCredentials2Preferences();
                        SharedPreferences.Editor editor2 = prefs2.edit();
                        editor2.putInt("camera_upload_preference", IntEnums.ordinal(oldPreference));
                        editor2.putLong("CAMERA_UPLOAD_LAST_DATE", oldDate);
                        editor2.apply();

                        enqueuePaths(bundle.getStringArray("paths"), bundle.getString("upload_path"), bundle.getString("upload_link_path"), true, false);

                        break;

                    // When anything is pending, every queued target and the one in flight are
                    // stored as records, the request in flight is cancelled and a restart is
                    // scheduled with lowPowerMode set. Otherwise the service only stops.
                    case "action_out_of_battery":
                        if (countPending() > 0) {
                            lowPowerMode = true;
                            while (!pendingUploads.isEmpty()) {
                                final SyncTarget task = pendingUploads.poll();
                                if (task != null)
                                    SyncDao.saveUploadRecord(task.toTransferTask());
                            }
                            if (currentUpload != null) {
                                SyncDao.saveUploadRecord(currentUpload.toTransferTask());
                                RestHelper.cancelRequest(currentUpload.getStatus(), null);
                            }
                            JobExecutorService.Companion.scheduleRestartDelayedUploads(this, lowPowerMode);
                            finishService(true);
                        } else {
                            stopSelf();
                        }
                        break;
                }

            }
        }
        // Every action ends here, so a command that leaves nothing in flight or queued stops the
        // service.
        if (currentUpload == null && pendingUploads.isEmpty()) {
            stopSelf();
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * taskRemoved silences any later finish toast; this resetState runs before onDestroy calls it
     * again.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        taskRemoved = true;
        resetState();
        stopSelf();
    }

}
