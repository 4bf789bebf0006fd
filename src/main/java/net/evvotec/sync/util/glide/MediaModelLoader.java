/*
 * Maps an ItemCacheKey to a Glide load backed by a RemoteStreamFetcher. It accepts only file or
 * link items whose name carries an image extension.
 */
package net.evvotec.sync.util.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader.LoadData;
import com.bumptech.glide.load.model.ModelLoader;

import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.ItemCacheKey;
import net.evvotec.sync.item.LinkItem;
import net.evvotec.sync.item.SyncItem;

public class MediaModelLoader implements ModelLoader {
    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        ItemCacheKey key = (ItemCacheKey)model;
        // The key is both the model and Glide's cache key; the fetcher gets the relative path as
        // its first argument and the link path as its second.
        return new LoadData(key,
                new RemoteStreamFetcher(key.getItem().getRelativePath(), key.getItem().getLinkPath())
        );
    }

    @Override
    public boolean handles(Object model) {
        SyncItem item = ((ItemCacheKey) model).getItem();

        // Other SyncItem kinds are refused even when their name looks like an image.
        return (item instanceof FileItem || item instanceof LinkItem)
                && RemoteStreamFetcher.isImageFile(item.getName());
    }
}
