/*
 * Tracks one synced file's ids, local path, remote path and hash, together with the hash and size
 * the file is expected to have. The constructor sets the expected hash equal to the current hash,
 * setExpectedState later moves that expectation, and isStale checks both the hashes and the file
 * on disk against it.
 */
package net.evvotec.sync.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Serializable {
    private String remoteId;
    private String parentId;
    private String id;
    private String path;
    private String revision;

    private String hash;
    private String expectedHash;
    private long size;

    public FileInfo(String id, String remoteId, String parentId, String path, String remotePath, String hash, long size) {
        this.id = id;
        this.remoteId = remoteId;
        this.parentId = parentId;
        // Only the constructor passes the path through FileUtils.shortenFileName; setPath stores
        // its argument unchanged.
        this.path = net.evvotec.sync.files.FileUtils.shortenFileName(path);
        // The remote path is kept in the field named revision, which getRemotePath and
        // setRemotePath read and write.
        this.revision = remotePath;
        this.hash = hash;
        this.expectedHash = hash;
        this.size = size;
    }

    public FileInfo(String id, String path, String remotePath, String hash, long size) {
        this(id, null, null, path, remotePath, hash, size);
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getRemotePath() {
        return revision;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Stale when the hashes differ; when they match, the local file must also exist with a length
     * equal to size. Example: hash and expectedHash both "h1", size 100 and a file length of 90
     * give true.
     */
    public boolean isStale() {
        boolean stale = !TextUtils.equals(hash, expectedHash);

        if (!stale) {
            File file = new File(path);

            stale = !file.exists() || (file.length() != this.size);
        }

        return stale;
    }

    public void setRemoteId(@Nullable String remoteId) {
        this.remoteId = remoteId;
    }

    public void setParentId(@NonNull String parentId) {
        this.parentId = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRemotePath(String remotePath) {
        this.revision = remotePath;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setExpectedState(String hash, long size) {
        // Also overwrites size, so later isStale calls measure the file against this size.
        this.expectedHash = hash;
        this.size = size;
    }

}
