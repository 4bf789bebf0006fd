/*
 * Decides how a single remote path should be served from local storage. execute first reads the
 * cached download, the database entry and the sync flags for the path. When online it calls
 * fetchRemoteMetadata, which fills remoteEtag, remoteModified and remoteVersion; checkRemoteItem
 * and syncLocalItem compare against those fields, so the fetch must come first. Depending on the
 * fetch code and the local state, execute answers with an error code, a PromptResponse for a
 * usable local file, or an AttachmentResponse carrying the remote metadata, saving updated records
 * through SyncDao on the way; offline it uses only what is stored locally.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.model.FileEntry;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.restclient.response.AccountResponse;
import net.evvotec.sync.restclient.response.AttachmentResponse;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.PromptResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

public class FileSyncRequest extends BaseRequest {
    private static final String TAG = FileSyncRequest.class.getSimpleName();
    /**
     * Set only by checkRemoteItem when the local hash differs from remoteEtag; execute reads it to
     * choose between the two PromptResponse forms.
     */
    private boolean fileChanged;
    private final String path;
    private String remoteEtag;
    private long remoteModified;
    private int remoteVersion;
    private final boolean useCache;
    /**
     * This is always false, so every forceUpload || syncFlags.isActive() expression below reduces
     * to syncFlags.isActive().
     */
    private final boolean forceUpload = false;

    public FileSyncRequest(String path) {
        this.path = path;
        this.useCache = false;
    }

    public FileSyncRequest(String path, boolean useCache) {
        this.path = path;
        this.useCache = useCache;
    }

    /**
     * Returns true when the local file exists and either its hash differs from the remote etag
     * (this also sets fileChanged) or the size check against remoteModified passes. When the size
     * check fails and cacheOnly is false, the cached data for the remote path is deleted.
     */
    private boolean checkRemoteItem(FileInfo fileInfo, boolean cacheOnly) {
        boolean fileExists = isPathValid(fileInfo.getPath());
        if (fileExists) {
            boolean fileChanged = !this.remoteEtag.equals(fileInfo.getHash());
            if (fileChanged) {
                this.fileChanged = true;
                return true;
            }
            if (!FileUtils.fileExistsWithSize(fileInfo.getPath(), this.remoteModified)) {
                if (!cacheOnly) {
                    FileUtils.deleteAllCachedFor(fileInfo.getRemotePath());
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false only for a null entry. When the entry does not match the remote etag, size and
     * position, the cached file for its remote path is deleted unless cacheOnly is set.
     */
    private boolean syncLocalItem(FileEntry entry, boolean cacheOnly) {
        if (entry == null) {
            return false;
        }
        FileUtils.fileExistsWithSize(entry.getPath(), entry.total);
        boolean isUpToDate = FileUtils.fileExistsWithSize(entry.getPath(), entry.total)
                && this.remoteEtag.equals(entry.getHash())
                && entry.position == this.remoteModified;
        if (!isUpToDate && !cacheOnly) {
            FileUtils.deleteCachedFile(entry.getRemotePath());
        }
        return true;
    }

    private int fetchRemoteMetadata() {
        // Authenticates with CredentialPrefs.getToken() rather than an account id passed in, and
        // runs synchronously through RequestExecutorService.
        FileDownloadInfoRequest request = new FileDownloadInfoRequest(CredentialPrefs.getToken(), this.path);
        BaseResponse response = RequestExecutorService.executeRequest(request);
        // The fields are written only on code 0, so on a new instance any other code leaves
        // remoteEtag null. The cast assumes that a code-0 reply is an AccountResponse.
        if (response.getCode() == 0) {
            this.remoteEtag = ((AccountResponse) response).getName();
            this.remoteModified = ((AccountResponse) response).getUserId();
            this.remoteVersion = ((AccountResponse) response).getLevel();
            KeyFetchRequest.fetchKey(this.remoteVersion);
        }
        return response.getCode();
    }

    private BaseResponse buildFallbackResponse(FileInfo downloadingItem, FileEntry localItem) {
        // A PromptResponse pointing at the cached download is returned only when there is no
        // database entry and the cached file exists; every other case yields code 6.
        if (localItem == null && downloadingItem != null && isPathValid(downloadingItem.getPath())) {
            return new PromptResponse(downloadingItem.getPath(), false);
        }
        return new BaseResponse(6);
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    @SneakyThrows
    public BaseResponse execute() {
        BaseResponse localResponse;
        BaseResponse localResponse2;
        FileInfo downloadingItem = SyncCache.getInstance().getDownload(this.path);
        FileEntry localItem = SyncDao.getDownloadingFile(this.path);
        OfflineStatus syncFlags = SyncCache.getInstance().getSyncFlagsFor(this.path);
        if (NetworkUtils.isOnline()) {
            int responseCode = fetchRemoteMetadata();
            // Checked after the metadata round trip and before any record is saved.
            throwIfCancelled();
            if (responseCode == 13) {
                localResponse2 = new BaseResponse(13);
                localResponse = localResponse2;
            } else if (responseCode == 6) {
                localResponse2 = buildFallbackResponse(downloadingItem, localItem);
                localResponse = localResponse2;
            } else if (responseCode != 15 && !TextUtils.isEmpty(this.remoteEtag)) {
                boolean shouldDownload = this.forceUpload || syncFlags.isActive();
                // syncLocalItem returns true for any non-null entry, so a database entry always
                // wins: its expected etag and value are updated, saved and returned inside the
                // AttachmentResponse.
                if (syncLocalItem(localItem, shouldDownload)) {
                    localItem.setExpected(this.remoteEtag, this.remoteModified);
                    SyncDao.saveFileRecord(localItem.getInfo(), null);
                    localResponse2 = new AttachmentResponse(this.remoteEtag, this.remoteModified, this.remoteVersion, localItem);
                    localResponse = localResponse2;
                } else {
                    if (downloadingItem == null) {
                        // Without a cached download, a new record is created in temporary storage
                        // under the last segment of the remote path, with an empty hash.
                        String localPath = FileUtils.tempStoragePath(PathUtils.getFileName(this.path));
                        downloadingItem = new FileInfo(SyncCache.getInstance().getCurrentAccount(), localPath, this.path, "", -1L);
                    }
                    downloadingItem.setExpectedState(this.remoteEtag, this.remoteModified);
                    SyncDao.saveFileRecord(downloadingItem, null);
                    // With useCache set, the && short-circuits and checkRemoteItem is not called
                    // here. Otherwise a passing check means an existing local file can be offered,
                    // flagged true when its hash differs from remoteEtag.
                    if (!this.useCache && checkRemoteItem(downloadingItem, this.forceUpload || syncFlags.isActive())) {
                        if (this.fileChanged) {
                            localResponse2 = new PromptResponse(downloadingItem.getPath(), true);
                            localResponse = localResponse2;
                        } else {
                            localResponse2 = new PromptResponse(downloadingItem.getPath(), false);
                            localResponse = localResponse2;
                        }
                    } else {
                        if (this.useCache) {
                            boolean shouldKeepCache = this.forceUpload || syncFlags.isActive();
                            // In cache mode a passing check moves the local path into remoteId and
                            // the hash into parentId, then clears both and saves the record.
                            // Either way, the reply carries no local entry.
                            if (checkRemoteItem(downloadingItem, shouldKeepCache)) {
                                downloadingItem.setRemoteId(downloadingItem.getPath());
                                downloadingItem.setParentId(downloadingItem.getHash());
                                downloadingItem.setPath(null);
                                downloadingItem.setHash(null);
                                SyncDao.saveFileRecord(downloadingItem, null);
                            }
                        }
                        localResponse2 = new AttachmentResponse(this.remoteEtag, this.remoteModified, this.remoteVersion, null);
                        localResponse = localResponse2;
                    }
                }
            } else {
                localResponse2 = new BaseResponse(15);
                localResponse = localResponse2;
            }
        } else {
            localResponse2 = buildFallbackResponse(downloadingItem, localItem);
            localResponse = localResponse2;
        }
        return localResponse;
    }

    public boolean isPathValid(String fullPath) {
        boolean exists = FileUtils.fileExistsWithSize(fullPath, -1L);
        return exists;
    }

    @Override // net.evvotec.sync.restclient.requests.BaseRequest
    public int getType() {
        return 21;
    }
}
