/*
 * Bundles a FileInfo with a transfer slice: a name, a byte payload, its position within a total,
 * and a timestamp. Path, remote path and hash are read through the wrapped FileInfo, and
 * setExpected writes the expected hash and size back into it, so the entry and its FileInfo share
 * that state.
 */
package net.evvotec.sync.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public class FileEntry implements Serializable {
    private FileInfo info;

    public String name;
    public byte[] data;

    public long position;
    public long total;
    public long timestamp;

    public FileEntry(@NonNull FileInfo info, @Nullable String name, byte[] data, long position, long total, long timestamp) {
        this.info = info;
        this.name = name;
        this.data = data;
        this.position = position;
        this.total = total;
        this.timestamp = timestamp;
    }

    public FileInfo getInfo() {
        return info;
    }

    public String getPath() {
        // Returns null rather than throwing when no FileInfo is held; getRemotePath, getHash and
        // setExpected follow the same null check.
        return info != null ? info.getPath() : null;
    }

    public String getRemotePath() {
        return info != null ? info.getRemotePath() : null;
    }

    public String getHash() {
        return info != null ? info.getHash() : null;
    }

    public void setExpected(String hash, long size) {
        if (info != null) {
            info.setExpectedState(hash, size);
        }
    }

    /**
     * Starts an empty slice with no name or data and a zero position, total and timestamp.
     */
    public FileEntry(@NonNull FileInfo info) {
        this.info = info;
        this.name = null;
        this.data = null;
        this.position = 0;
        this.total = 0;
        this.timestamp = 0;
    }
}
