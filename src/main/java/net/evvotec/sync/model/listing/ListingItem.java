/*
 * One entry in a file listing, holding a name, path, link path, size and shared and locked flags,
 * with a size string kept in step with the size. Hashing lowercases the path and equality goes
 * through PathUtils.equalsIgnoreCasePath, so only the path identifies an entry.
 */
package net.evvotec.sync.model.listing;

import androidx.annotation.NonNull;

import java.io.Serializable;

import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.ui.fragments.preview.ImagePreviewFragment;
import net.evvotec.sync.ui.fragments.preview.TextPreviewFragment;

public class ListingItem implements Serializable {
    private String name;
    private String path;
    private String parentPath;
    private long size;
    private boolean shared;
    private boolean locked = false;
    private String sizeText = "";

    public ListingItem(@NonNull String name, @NonNull String path, @NonNull String linkPath, long size, boolean shared) {
        // Null arguments become empty strings despite the annotations.
        this.name = name != null ? name : "";
        this.path = path != null ? path : "";
        this.parentPath = linkPath != null ? linkPath : "";
        this.shared = shared;

        // The size field is still 0 here, so a size of 0 leaves sizeText empty while any other
        // size is formatted.
        if (this.size != size) {
            this.sizeText = FileUtils.formatSize(size);
        }

        this.size = size;
    }

    public String getLinkPath() {
        return parentPath;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSizeText() {
        return sizeText;
    }

    public boolean isPreviewable() {
        // A locked item is never previewable, whatever its name.
        return !locked && (ImagePreviewFragment.isImageFile(name) || TextPreviewFragment.isTextFile(name));
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ListingItem)) {
            return false;
        }

        ListingItem otherChild = (ListingItem)other;

        return PathUtils.equalsIgnoreCasePath(path, otherChild.path);
    }

    @Override
    public int hashCode() {
        return path.toLowerCase().hashCode();
    }

    public boolean isShared() {
        return shared;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSize(long s) {
        // Formats only when the size changes, so setting the same value keeps the current text.
        if (this.size != s) {
            this.sizeText = FileUtils.formatSize(s);
        }

        this.size = s;
    }
}
