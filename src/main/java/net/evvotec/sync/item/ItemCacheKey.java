/*
 * Gives Glide a cache key and model for an item's image. The constructor turns the item into one
 * string, and equality, hashing and the disk-cache digest all use only that string.
 */
package net.evvotec.sync.item;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.model.Model;

import java.security.MessageDigest;

/**
 * This key is used to take elements parameters to image's cache key.
 */
public class ItemCacheKey implements Key, Model {

    private final String cacheKey;

    private final SyncItem item;

    public ItemCacheKey(SyncItem item) {
        // Keeps a detached copy from toItem, while the key string is built from the passed item.
        this.item = item.toItem();
        final StringBuilder sb = new StringBuilder();
        if(item instanceof FileItem) {
            // Files add a slash and the modified time: link path /docs/a.pdf with time 1700 gives
            // /docs/a.pdf/1700, so a changed file gets a new key.
            sb.append(item.name).append("/").append(((FileItem) item).getModifiedTime());
        }
        else if(item instanceof LinkItem) {
            // Links append the item hashCode, taken from the lowercased itemKey, directly after
            // the name with no separator.
            sb.append(item.name).append(item.hashCode());
        }
        else {
            sb.append(item.name);
        }
        this.cacheKey = sb.toString();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Feeds the key text to the digest in Key.CHARSET, so the disk cache entry follows the
        // same string that equals compares.
        messageDigest.update(cacheKey.getBytes(CHARSET));
    }

    @Override
    public boolean isEquivalentTo(Object object) {
        return object instanceof ItemCacheKey && cacheKey.equals(((ItemCacheKey) object).cacheKey);
    }

    public SyncItem getItem() {
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ItemCacheKey) {
            ItemCacheKey other = (ItemCacheKey) o;
            return cacheKey.equals(other.cacheKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return cacheKey.hashCode();
    }

    @Override
    public String toString() {
        return "StructureElementKey{" + "key=" + cacheKey + '}';
    }
}
