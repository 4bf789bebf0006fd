/*
 * Glide cache key and model for an activity item, identified only by the item's path. The disk
 * cache key is the path's bytes in Glide's key charset, and equality, equivalence and hash all
 * compare that path, so two items with the same path share one cache entry while the wrapped item
 * stays available through getItem.
 */
package net.evvotec.sync.model.activity;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.model.Model;

import java.security.MessageDigest;

public class ActivityItemKey implements Key, Model {
    private final ActivityItem item;
    private final String key;

    public ActivityItemKey(ActivityItem item) {
        this.item = item;
        this.key = item.getPath();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest mm) {
        mm.update(key.getBytes(Key.CHARSET));
    }

    @Override
    public boolean isEquivalentTo(Object other) {
        if (other instanceof ActivityItemKey) {
            ActivityItemKey otherActivity = (ActivityItemKey)other;
            return key.equals(otherActivity.key);
        }

        return false;
    }

    public ActivityItem getItem() {
        return item;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ActivityItemKey) {
            ActivityItemKey otherActivity = (ActivityItemKey)other;
            return key.equals(otherActivity.key);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
