package net.evvotec.sync.data.media;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Glide model and cache key of a server media item. The key is the item id and the kind of item,
 * so an item's thumbnail and its preview are cached apart.
 */
public class MediaModel implements Key {
    private final MediaItem item;
    private final String key;

    public MediaModel(MediaItem item) {
        this.item = item;
        this.key = item.getClass().getSimpleName() + "/" + item.getItemId();
    }

    public MediaItem getItem() {
        return item;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaModel && key.equals(((MediaModel) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
