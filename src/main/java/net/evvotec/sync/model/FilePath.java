/*
 * Holds a file's id, title, path and MIME type, where the MIME type is the only field that can
 * change after construction.
 */
package net.evvotec.sync.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.Serializable;

public class FilePath implements Serializable {
    private String id;
    private String title;
    private String path;
    private String mimeType;

    public FilePath(String id, String title, String path, String mimeType) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.mimeType = mimeType;
    }

    @NonNull
    public String getFileName() {
        // Takes the text after the last separator, so "docs/a.txt" gives "a.txt"; an empty path,
        // or one without any separator such as "a.txt", gives an empty string.
        return !TextUtils.isEmpty(path) && path.contains(File.separator)
                ? path.substring(path.lastIndexOf(File.separator) + 1)
                : "";
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
