package net.evvotec.sync.data.media;

import java.io.File;

/**
 * An image or video: for the media picker a media store entry with its file, its thumbnail and
 * whether the user picked it; for the Glide loaders (Thumbnail, PreviewItem) a server item with
 * the token its download takes.
 */
public class MediaItem {
    private final boolean video;
    private int id;
    private String path;
    private String thumbnailPath;
    private boolean selected;
    private String itemId;
    private String accessToken;

    public MediaItem(boolean isVideo) {
        this.video = isVideo;
    }

    protected MediaItem(String itemId, String accessToken, String path) {
        this(false);
        this.itemId = itemId;
        this.accessToken = accessToken;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVideo() {
        return video;
    }

    public String getItemId() {
        return itemId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFileName() {
        return new File(path).getName();
    }
}
