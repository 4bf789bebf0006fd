package net.evvotec.sync.data.media;

/**
 * The full-size server-side preview of an item, loaded through MediaModel.
 */
public class PreviewItem extends MediaItem {
    public PreviewItem(String itemId, String accessToken, String path) {
        super(itemId, accessToken, path);
    }
}
