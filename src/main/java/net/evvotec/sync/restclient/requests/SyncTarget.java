/*
 * Holds the paths for one upload: a name, a remote path, a parent path and a local path, plus a
 * status that can be set later. create picks the concrete subclass from the remote path, and
 * toTransferTask packs the three paths into a FilePath. Subclasses decide how paths match.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import net.evvotec.sync.model.FilePath;

public abstract class SyncTarget extends BaseRequest {
    private final String  name;
    private final String  remotePath;
    private final String  parentPath;
    private       String  localPath;
    private       int status;

    public SyncTarget(String name, String remotePath, String parentPath, String localPath) {
        this.name = name;
        this.remotePath = remotePath;
        this.parentPath = parentPath;
        if(localPath != null) {
            if (localPath.startsWith("file:") && !localPath.startsWith("file://")) {
                localPath = localPath.replace("file:", "");
            }
        }
        this.localPath = localPath;
    }

    public static SyncTarget create(String name, String remotePath, String parentPath, String targetPath, String localPath) {
        // Only this exact media-store URI selects GalleryUploadRequest, and that class receives
        // just the name and the local path. targetPath reaches FileUploadTask only.
        if (TextUtils.equals(remotePath, "content://media/external/images/media")) {
            return new GalleryUploadRequest(name, localPath);
        } else {
            return new FileUploadTask(name, remotePath, parentPath, targetPath, localPath);
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public abstract boolean matchesPath(String targetPath);

    public abstract boolean matchesPathPair(String targetPath, String localPath);

    public FilePath toTransferTask() {
        return new FilePath(remotePath, parentPath, localPath, null);
    }

    public String getRemotePath() {
        return remotePath;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The value is stored as given, without the "file:" stripping the constructor applies.
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
