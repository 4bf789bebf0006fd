package net.evvotec.sync.data.media;

/**
 * An image or video for the media picker: a media store entry with its file, its thumbnail and
 * whether the user picked it.
 */
public class MediaItem {
    private final boolean video;
    private int id;
    private String path;
    private String thumbnailPath;
    private boolean selected;

    public MediaItem(boolean isVideo) {
        this.video = isVideo;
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
}
