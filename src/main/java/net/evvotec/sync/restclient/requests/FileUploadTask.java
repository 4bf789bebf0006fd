package net.evvotec.sync.restclient.requests;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.model.FilePath;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.restclient.response.AccountResponse;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.TimestampResponse;
import net.evvotec.sync.restclient.stream.CipherRangeInputStream;
import net.evvotec.sync.restclient.stream.ProgressListener;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

public class FileUploadTask
extends SyncTarget
implements ProgressListener {
    private static final String logTag = FileUploadTask.class.getSimpleName();
    /**
     * volatile so a reader on another thread sees the latest value written by reportProgress.
     */
    private volatile long progressBytes;
    /**
     * Holds the chunk request in flight so cancel2 can reach it; each uploadChunk call replaces
     * it.
     */
    UploadChunkTask currentRequest2;
    private boolean cameraUpload;
    private FileItem localFile;
    private String sessionId;

    public FileUploadTask(String name, String parentPath, String remotePath, String localPath, String sessionId) {
        super(name, remotePath, localPath, parentPath);
        this.sessionId = sessionId;
        String path = this.getLocalPath();
        FileItem fileItem = null;
        // Content URIs have no file on disk, so size and modification time come from the
        // resolver's _size and last_modified columns; a missing _size column gives 0 and a missing
        // last_modified gives the current time.
        if (path.startsWith("content://")) {
            Uri uri = Uri.parse(path);
            String displayName = FileUtils.resolveDisplayName(SyncAppManager.getAppContext(), uri);
            // If the display name is empty, the cursor has no row, or a plain path does not exist,
            // localFile stays null and execute2 returns code 15 without uploading.
            if (!TextUtils.isEmpty(displayName)) {
                Cursor cursor = SyncAppManager.getAppContext().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int sizeIndex = cursor.getColumnIndex("_size");
                    int modifiedIndex = cursor.getColumnIndex("last_modified");
                    long size = sizeIndex < 0 ? 0L : cursor.getLong(sizeIndex);
                    long modified = modifiedIndex < 0 ? System.currentTimeMillis() : cursor.getLong(modifiedIndex);
                    fileItem = new FileItem(this.buildRemoteId(displayName), this.buildRemotePath(displayName), displayName, size, modified);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            File file = FileUtils.toFile(path);
            if (file != null && file.exists()) {
                fileItem = new FileItem(this.buildRemoteId(file.getName()), this.buildRemotePath(file.getName()), file.getName(), file.length(), file.lastModified());
            }
        }
        this.localFile = fileItem;
        // Registering here makes the file appear under its parent before any bytes are sent;
        // execute2 later takes it out through removeItem or removeFromList depending on the
        // outcome.
        if (this.localFile != null) {
            this.localFile.setLink(this.getLocalPath());
            SyncAppManager.getInstance().addItem(this.getParentPath(), this.localFile);
        }
    }

    /**
     * When the folder lookup answers 15, a CreateFolderRequest is sent and its response is
     * returned in place of the lookup's.
     */
    private BaseResponse ensureUploadFolder() {
        BaseResponse baseResponse = RequestExecutorService.executeRequest2(new GetFolderRequest(this.getName(), this.getRemotePath()));
        if (baseResponse.getCode() == 15) {
            baseResponse = RequestExecutorService.executeRequest2(new CreateFolderRequest(this.getName(), this.getRemotePath()));
            // getReady runs only after a creation attempt, not when the folder already existed.
            SyncAppManager.getInstance().getReady();
        }
        return baseResponse;
    }

    private void copyContentToTempFile() throws IOException {
        if (this.getLocalPath() != null) {
            if (!this.getLocalPath().startsWith("content://")) {
                return;
            }
            File file = new File(FileUtils.uploadCachePath(this.localFile.getName()));
            InputStream inputStream = FileUtils.openInputStreamFor(this.getLocalPath());
            FileUtils.writeStreamToFile(file.getAbsolutePath(), inputStream);
            this.setLocalPath(file.getAbsolutePath());
        }
    }

    /**
     * Joins the name onto parentPath, whereas buildRemoteId joins it onto getRemotePath;
     * finishUpload keys database and cache records with the former and queries the server with the
     * latter.
     */
    private String buildRemotePath(String name) {
        return PathUtils.join(null, new String[]{this.getParentPath(), name});
    }

    private String getRemoteId() {
        FileItem fileItem = this.localFile;
        // When the constructor found no file the id is built from the remote folder path and an
        // empty name, so equals and hashCode still work.
        String name = fileItem == null ? "" : fileItem.getName();
        return this.buildRemoteId(name);
    }

    private String buildRemoteId(String name) {
        return PathUtils.join(null, new String[]{this.getRemotePath(), name});
    }

    private void finishUpload(long size) {
        String remoteId = this.getRemoteId();
        String remotePath = this.buildRemotePath(this.localFile.getName());
        FileInfo fileInfo = SyncCache.getInstance().getDownload(remoteId);
        // The server is asked for the file's hash by lowercased id; any non-zero code leaves hash
        // null, and then no file record is saved although sync flags are still refreshed.
        BaseResponse response = RequestExecutorService.executeRequest2(new FileDownloadInfoRequest(CredentialPrefs.getToken(), remoteId.toLowerCase()));
        String hash = response.getCode() != 0 ? null : ((AccountResponse) response).getName();
        if (fileInfo == null) {
            // With nothing cached, a fresh FileInfo for the current account and a temp storage
            // path is created so the hash can still be saved.
            fileInfo = new FileInfo(SyncCache.getInstance().getCurrentAccount(), FileUtils.tempStoragePath(PathUtils.getFileName(remoteId)), remoteId, "", -1L);
        }
        if (hash != null) {
            fileInfo.setHash(hash);
            fileInfo.setExpectedState(hash, size);
            SyncDao.saveFileRecord(fileInfo, remotePath);
        }
        SyncItem entry = SyncCache.getInstance().findEntry(remotePath);
        if (entry != null) {
            // The entry's paused flag follows whether syncing is active for its parent folder, and
            // the resulting offline, paused and state values are written back to the cache.
            boolean active = SyncCache.getInstance().getSyncFlagsFor(PathUtils.getParentPath(remotePath)).isActive();
            OfflineStatus status = entry.getTimestamp();
            status.updatePaused(active);
            SyncCache.getInstance().updateSyncFlags(remotePath, status.isOffline(), status.isPaused(), status.getState());
        }
    }

    private BaseResponse uploadChunk(CipherRangeInputStream uploadStream, String sha256, long start, long end) {
        // this is passed as the ProgressListener, so the chunk's streaming calls back into
        // reportProgress.
        this.currentRequest2 = new UploadChunkTask(uploadStream, this.getName(), this.getRemotePath(), this.localFile.getName(), start, end, this.localFile.getModifiedTime(), uploadStream.getPaddedSize(), uploadStream.getSize(), sha256, SyncCache.getInstance().getSyncStatus(), this);
        return RequestExecutorService.executeRequest2(this.currentRequest2);
    }

    public long getProgressBytes() {
        return this.progressBytes;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public FileItem getLocalFile() {
        return this.localFile;
    }

    public void reportProgress(long bytes) {
        // Throttles updates to steps of more than 262144 bytes: from 0, a call with 200000 sends
        // nothing, and a later call with 300000 sends a result and stores 300000.
        if (bytes - this.progressBytes > 262144.0f) {
            this.progressBytes = bytes;
            this.sendResult(Bundle.EMPTY);
        }
    }

    public void setCameraUpload(boolean cameraUpload) {
        this.cameraUpload = cameraUpload;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void cancel2() {
        super.cancel2();
        // Only an upload with a chunk request already created gets a CancelRunnable, started on
        // its own thread so cancel2 returns without waiting for it.
        if (this.currentRequest2 != null) {
            CancelRunnable ownerCallback = new CancelRunnable(this);
            new Thread(ownerCallback).start();
        }
    }

    @Override
    public BaseResponse execute2() throws IOException {
        CipherRangeInputStream uploadStream = null;
        try {
            SyncAppManager.getInstance().setSyncConfig(this);
            // Returned unchanged as code 15 when the constructor found no file.
            BaseResponse response = new BaseResponse(15);
            if (this.localFile != null) {
                int digestRetries = 0;
                int keyRetries = 0;
                int networkRetries = 0;
                // Retries after a wrong digest, an obsolete key or a lost connection, each a limited number of times
                while (true) {
                    // Each pass starts over, so a retry after a key change or reconnection
                    // rechecks connectivity, folder, key, hash and resume offset.
                    this.copyContentToTempFile();
                    // Camera uploads require the network type chosen for them, other uploads only
                    // any connection; failing throws RestException 6, which the catch turns into a
                    // stored upload record for non-camera uploads.
                    if (this.cameraUpload ? !NetworkUtils.isConnectedOnNetworkType(CredentialPrefs.getCameraUploadNetworkType()) : !NetworkUtils.isOnline()) {
                        throw new RestException(6, "No internet");
                    }
                    if (this.cameraUpload) {
                        BaseResponse folderResponse = this.ensureUploadFolder();
                        if (folderResponse.getCode() != 0) {
                            throw new RestException(folderResponse.getCode(), "Failed to create camera upload folder");
                        }
                    }
                    String key = KeyFetchRequest.fetchKey(SyncCache.getInstance().getSyncStatus());
                    if (key == null) {
                        // Without a key nothing is sent and code 24 is returned.
                        return new BaseResponse(24);
                    }
                    String sha256 = ResponseUtils.sha256Hex(FileUtils.openInputStreamFor(this.getLocalPath()));
                    long offset;
                    // A known session resumes from the server's spooled offset, but only before
                    // any digest mismatch; after a code 34 the upload restarts at 0, as it does
                    // when the spool query fails.
                    if (this.sessionId != null && digestRetries <= 0) {
                        String remotePath = this.getRemotePath();
                        String fileName = this.localFile.getName();
                        BaseResponse spoolResponse = RequestExecutorService.executeRequest2(new UploadSpooledFileRequest(CredentialPrefs.getToken(), remotePath, fileName, sha256));
                        offset = spoolResponse.getCode() != 0 ? 0L : ((TimestampResponse) spoolResponse).getTimestamp();
                    } else {
                        offset = 0L;
                    }
                    // The previous pass's stream is closed before being replaced; the finally
                    // block closes the last one.
                    if (uploadStream != null) {
                        try {
                            uploadStream.close();
                        }
                        catch (IOException iOException) {}
                    }
                    InputStream inputStream = FileUtils.openInputStreamFor(this.getLocalPath());
                    uploadStream = new CipherRangeInputStream(inputStream, key, offset, this.localFile.getFileSize(), this.sessionId);
                    // The stream's key becomes the session id, so later passes and toTransferTask
                    // carry it forward.
                    this.sessionId = uploadStream.getKey();
                    // A fresh upload sends bytes 0 to 15 first and continues from the stream
                    // position to paddedSize - 1 only if that request answered code 1 and nothing
                    // was cancelled; a resumed upload sends its remaining range in one request.
                    if (uploadStream.getStart() == 0L) {
                        response = this.uploadChunk(uploadStream, sha256, 0L, 15L);
                        if (!this.cancelled && response.getCode() == 1) {
                            response = this.uploadChunk(uploadStream, sha256, uploadStream.getPosition(), uploadStream.getPaddedSize() - 1L);
                        }
                    } else {
                        response = this.uploadChunk(uploadStream, sha256, uploadStream.getStart(), uploadStream.getPaddedSize() - 1L);
                    }
                    int code = response.getCode();
                    done: {
                        // After finishUpload the flow drops to the removal of the pending item
                        // below.
                        if (!this.cancelled && code == 0) {
                            this.finishUpload(uploadStream.getSize());
                            break done;
                        }
                        // Codes 34, 1 and 28 retry; only 34, 28 and a code 6 with the connection
                        // back raise a counter, so code 1 restarts the pass without counting
                        // toward any limit.
                        if (code == 34) {
                            digestRetries++;
                            this.sendResult(Bundle.EMPTY);
                            inputStream.close();
                        } else if (!this.cancelled && code == 1) {
                            this.sendResult(Bundle.EMPTY);
                            inputStream.close();
                        } else if (!this.cancelled && code == 28) {
                            keyRetries++;
                            GetCurrentUserRequest.storeOrganizationId(this.getName());
                        } else {
                            // Cancellation is reported as 18 whatever the server answered.
                            if (this.cancelled || code == 18) {
                                response = new BaseResponse(18);
                            }
                            // Only code 6 while a connection is again available leads to a retry;
                            // any other failure, or 6 while still offline, removes the entry from
                            // the cached list and leaves the loop.
                            if (response.getCode() != 6 || (this.cameraUpload ? !NetworkUtils.isConnectedOnNetworkType(CredentialPrefs.getCameraUploadNetworkType()) : !NetworkUtils.isOnline())) {
                                if (this.localFile != null) {
                                    SyncCache.getInstance().removeFromList(this.getParentPath(), SyncAppManager.getInstance().findItem(this.getParentPath(), this.localFile.getName()));
                                }
                                break done;
                            }
                            networkRetries++;
                        }
                        // Allows at most one retry after code 28, two after a lost connection and
                        // one after code 34; for example a second code 34 raises digestRetries to
                        // 2 and ends the loop with that response.
                        if (keyRetries <= 1 && networkRetries <= 2 && digestRetries <= 1) {
                            continue;
                        }
                    }
                    if (!this.cancelled) {
                        // A lost connection that outlasts the retries is stored as a FilePath
                        // record for non-camera uploads and keeps the pending item in place.
                        if (response.getCode() == 6) {
                            if (!this.cameraUpload) {
                                SyncDao.insertUploadRecord(this.toTransferTask());
                            }
                            break;
                        }
                        if (this.localFile != null) {
                            SyncAppManager.getInstance().removeItem(this.getParentPath(), this.localFile.getName());
                        }
                    }
                    break;
                }
            }
            return response;
        } catch (RestException restException) {
            // Every RestException becomes a response with its code and message; code 6 is first
            // recorded for a later attempt, as in the loop.
            if (restException.getCode() == 6 && !this.cameraUpload) {
                SyncDao.insertUploadRecord(this.toTransferTask());
            }
            return new BaseResponse(restException.getCode(), restException.getMessage());
        } finally {
            if (uploadStream != null) {
                try {
                    uploadStream.close();
                }
                catch (IOException iOException) {}
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        // Tasks are equal when their remote ids match ignoring case, and hashCode lowercases the
        // id to stay consistent with that.
        if (!(object instanceof FileUploadTask)) {
            return false;
        }
        FileUploadTask other = (FileUploadTask) object;
        return PathUtils.equalsIgnoreCasePath(this.getRemoteId(), other.getRemoteId());
    }

    @Override
    public int getType() {
        return 22;
    }

    @Override
    public int hashCode() {
        String remoteId = this.getRemoteId();
        return remoteId.toLowerCase().hashCode();
    }

    @Override
    public FilePath toTransferTask() {
        String remotePath = this.getRemotePath();
        String parentPath = this.getParentPath();
        String localPath = this.getLocalPath();
        // The session id travels with the record so a later retry can resume from the spooled
        // offset.
        String session = this.sessionId;
        return new FilePath(remotePath, parentPath, localPath, session);
    }

    @Override
    public boolean matchesPath(String path) {
        // A case-insensitive match of the parent path on whole path segments.
        return PathUtils.isSameOrBelow(this.getParentPath(), path);
    }

    @Override
    public boolean matchesPathPair(String parentPath, String name) {
        FileItem fileItem = this.localFile;
        // The name must match exactly, while the parent path is compared ignoring case.
        return fileItem != null && fileItem.getName().equals(name) && PathUtils.equalsIgnoreCasePath(this.getParentPath(), parentPath);
    }
}
