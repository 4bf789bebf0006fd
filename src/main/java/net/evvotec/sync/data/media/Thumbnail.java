package net.evvotec.sync.data.media;

/**
 * The small server-side image of an item, loaded through MediaModel.
 */
public class Thumbnail extends MediaItem {
    public Thumbnail(String itemId, String accessToken, String path) {
        super(itemId, accessToken, path);
    }
}
