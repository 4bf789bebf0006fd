/*
 * Uploads camera media found in MediaStore to the camera uploads path one file at a time, starting
 * from a last-sync date kept in CredentialPrefs. execute2 repeatedly queries media modified after
 * the current start time and sorts the results. It runs a FileUploadTask for each entry through
 * RequestExecutorService, then advances the start time and the excluded-id list. Progress reaches
 * resultReceiver through sendStatus and sendResult. commitSyncTime never moves the stored date
 * backwards. The loop checks the inherited cancelled flag between files, while requestCancel's
 * flag is read only when execute2 starts.
 */
package net.evvotec.sync.restclient.requests;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import net.evvotec.sync.model.IntEnums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.model.FilePath;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

public class GalleryUploadRequest extends SyncTarget {
    private static final String TAG = GalleryUploadRequest.class.getSimpleName();

    public static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri VIDEOS_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Most recent task created by execute2; cancelWithState acts only while it is non-null.
     */
    FileUploadTask uploadRequest;
    /**
     * Files left in the current batch. It is set to the batch size, decremented after each upload
     * and sent with every status bundle.
     */
    private int filesCount = 0;
    /**
     * Upload session id to resume. Only the next FileUploadTask gets it, after which it is
     * cleared; it is refilled from the task when an upload returns code 6.
     */
    private String resumeKey;
    /**
     * Set by requestCancel and read only at the start of execute2, where it resets the stored
     * camera upload date before the scan begins.
     */
    private boolean cancelled2 = false;

    public GalleryUploadRequest( String local, String resumeKey) {
        // Remote path and parent path are both the camera uploads path; the last argument is the
        // external images content URI as a string.
        super(local, PathUtils.getCameraUploadsPath(), PathUtils.getCameraUploadsPath(), "content://media/external/images/media");
        this.resumeKey = resumeKey;
    }

    /**
     * Returns entries with date_modified strictly greater than dateModified and a positive _size,
     * leaving out any _ID in excluded, ordered by date_modified ascending. Columns map by
     * position: _ID into size, DATA into name and DATE_MODIFIED into modifiedTime. Rows with an
     * empty DATA path are dropped, a null cursor gives an empty list, and the cursor is closed in
     * finally.
     */
    private static List queryMedia(Uri contentUri, long dateModified, List excluded) {
        List results = new ArrayList();
        Cursor rows = null;
        try {
            StringBuilder where = new StringBuilder("date_modified > ? AND _size > 0");
            // Excluded ids are joined into the SQL text, so [12, 15] gives "_id NOT IN (12, 15)";
            // only the date is passed as a bound argument.
            if (excluded.size() > 0) {
                where.append(" AND ").append(MediaStore.MediaColumns._ID).append(" NOT IN (")
                        .append(TextUtils.join(", ", excluded)).append(")");
            }

            rows = SyncAppManager.getAppContext().getContentResolver().query(contentUri, new String[] {
                            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED },
                    where.toString(), new String[] { String.valueOf(dateModified) }, MediaStore.MediaColumns.DATE_MODIFIED + " ASC");

            int count = rows != null ? rows.getCount() : 0;

            if (rows != null && rows.moveToFirst()) {
                do {
                    RemoteEntry f = new RemoteEntry(null);

                    f.size = rows.getLong(0);
                    f.name = rows.getString(1);
                    f.modifiedTime = rows.getLong(2);

                    if (!TextUtils.isEmpty(f.name)) {
                        results.add(f);
                    }

                } while (rows.moveToNext());
            }
            return results;
        } finally {
            if (rows != null) {
                try {
                    rows.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Keeps the stored date from going backwards. With 1000 stored, newValue 999 leaves 1000 and
     * newValue 1200 replaces it, so the syncStartTime - 1 commits below never lower a later stored
     * date.
     */
    private void commitSyncTime(long newValue) {
        CredentialPrefs.setCameraUploadLastDate(Math.max(newValue, CredentialPrefs.getCameraUploadLastDate()));
    }

    public void requestCancel() {
        cancelled2 = true;
    }

    /**
     * Sends result code 3 with the given status and the current remaining count. Nothing is sent
     * when no receiver is attached.
     */
    protected void sendStatus(int status) {
        Bundle state = new Bundle();
        state.putInt("EXTRA_GALLERY_STATUS", status);
        state.putInt("EXTRA_GALLERY_FILES_COUNT", filesCount);
        if (this.resultReceiver != null) {
            this.resultReceiver.send(3, state);
        }
    }

    @Override
    public void cancelWithState(Bundle state) {
        String cancelMessage = "cancel(" + state + ")";

        // With no state, the whole request is cancelled through cancel2 and a TaskRunnable thread
        // is started if a task exists. With a state, the thread starts only when the current task
        // matches the camera uploads path and the bundle's EXTRA_GALLERY_FILE_NAME.
        if (null == state) {
            cancel2();
            if (uploadRequest != null) {
                new Thread(new TaskRunnable(this)).start();
            }
        } else if (uploadRequest != null) {
            if (uploadRequest.matchesPathPair(PathUtils.getCameraUploadsPath(), state.getString(
                "EXTRA_GALLERY_FILE_NAME", ""))) {
                if (uploadRequest != null) {
                    new Thread(new TaskRunnable(this)).start();
                }
            }
        }
    }

    @Override
    public BaseResponse execute2() {
        if (cancelled2) {
            CredentialPrefs.resetCameraUploadLastDate();
        }

        // Exclusive lower bound for date_modified in every query. It moves to each handled file's
        // modification time but is stored only through commitSyncTime.
        long syncStartTime = CredentialPrefs.getCameraUploadLastDate();

        ArrayList<RemoteEntry> media = new ArrayList<RemoteEntry>();
        // Ids of every file handled in this run. Each new query leaves them out, so a handled file
        // is not returned again even while its date is above syncStartTime.
        ArrayList<Long> excluded = new ArrayList<Long>();

        // Each pass queries MediaStore again, so files added during a batch are picked up. The
        // loop exits only on an empty query, on cancellation or on code 6.
        for (;;) {
            String whereNin = TextUtils.join(",", excluded);

            int type = CredentialPrefs.getCameraUploadFileType();

            media.clear();
            // File type ordinal 0 queries images and videos, and 1 queries images only. Any other
            // ordinal leaves media empty, which commits and returns success straight away.
            switch(IntEnums.ordinal(type)) {
                case 0:
                    media.addAll(queryMedia(IMAGES_URI, syncStartTime, excluded));
                    media.addAll(queryMedia(VIDEOS_URI, syncStartTime, excluded));
                    break;
                case 1:
                    media.addAll(queryMedia(IMAGES_URI, syncStartTime, excluded));
                    break;
            }

            Collections.sort(media);

            // An empty result commits the current start time and ends with code 0; otherwise the
            // remaining count is reset to the batch size.
            if (media.size() > 0) {
                filesCount = media.size();
            } else {
                commitSyncTime(syncStartTime);
                return new BaseResponse(0);
            }

            for (RemoteEntry next : media) {
                // Committing one less than the start time keeps files stamped with that time in
                // the next run. For example, after a file modified at 1200 is handled, 1199 is
                // stored and the next query (> 1199) returns files at 1200 again.
                if (cancelled) {
                    commitSyncTime(syncStartTime - 1);
                    return new BaseResponse(18);
                }

                // A new task is built for each file, with this target's name, remote path and
                // parent path and the file's DATA path, and marked as a camera upload.
                uploadRequest = new FileUploadTask(getName(), next.name, getRemotePath(), getParentPath(), null);
                uploadRequest.setCameraUpload(true);

                if (resumeKey != null) {
                    uploadRequest.setSessionId(resumeKey);
                    resumeKey = null;
                }

                sendStatus(1);

                uploadRequest.resultReceiver = resultReceiver;
                uploadRequest.setRequestId(RestHelper.nextRequestId());
                // The upload runs inside this loop with a fresh request id and the same result
                // receiver, so its progress reaches the same listener.
                BaseResponse response = RequestExecutorService.executeRequest2(uploadRequest);

                filesCount--;

                // An empty result bundle is sent after every file, whatever the upload's outcome.
                sendResult(Bundle.EMPTY);

                // Code 0 and every code except 6 add the file to excluded and advance the start
                // time, so failed files are skipped rather than retried in this run. Code 0 also
                // sends status 2 and code 18 sends status 3, unless cancelled. Code 6 keeps the
                // task's session id for resuming, commits syncStartTime - 1 and returns the
                // response.
                switch (response.getCode()) {
                    case 0:
                        if (!cancelled) {
                            sendStatus(2);
                        }
                        excluded.add(next.size);
                        syncStartTime = next.modifiedTime;
                        break;
                    case 6:
                        resumeKey = uploadRequest.getSessionId();
                        commitSyncTime(syncStartTime - 1);
                        String endMessage = "execute() [END " + response + "]";
                        return response;
                    case 18:
                        if (!cancelled) {
                            sendStatus(3);
                        }
                        // falls through
                    default:
                        excluded.add(next.size);
                        syncStartTime = next.modifiedTime;
                        break;
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Any two gallery upload requests compare equal, whatever their fields hold.
        return (o instanceof GalleryUploadRequest);
    }

    @Override
    public FilePath toTransferTask() {
        FilePath request = super.toTransferTask();
        // The transfer task's mime type field carries resumeKey, which is null unless a resume id
        // is pending.
        request.setMimeType(resumeKey);

        return request;
    }

    @Override
    public boolean matchesPath(String path) {
        // Match of the parent path on whole path segments, ignoring case.
        return PathUtils.isSameOrBelow(getParentPath(), path);
    }

    @Override
    public boolean matchesPathPair(String remotePart, String localPart) {
        // The remote part must equal the parent path ignoring case, and the local part must equal
        // the local path exactly.
        return PathUtils.equalsIgnoreCasePath(getParentPath(), remotePart) && TextUtils.equals(localPart, getLocalPath());
    }

    @Override
    public int getType() {
        return 48;
    }
}
