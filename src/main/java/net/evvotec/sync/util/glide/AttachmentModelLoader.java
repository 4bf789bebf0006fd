/*
 * Turns an ActivityItemKey into a Glide load whose data comes from a RemoteStreamFetcher. It
 * accepts only flagged items whose relative path ends in an image extension.
 */
package net.evvotec.sync.util.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader.LoadData;
import com.bumptech.glide.load.model.ModelLoader;

import net.evvotec.sync.model.activity.ActivityItemKey;

public class AttachmentModelLoader implements ModelLoader {

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        ActivityItemKey key = (ActivityItemKey)model;
        // The key doubles as Glide's cache key, while the fetcher gets the item id and the item
        // path.
        return new LoadData(key,
                new RemoteStreamFetcher(key.getItem().getItemId(), key.getItem().getPath())
        );
    }

    @Override
    public boolean handles(Object model) {
        ActivityItemKey key = (ActivityItemKey) model;
        return key.getItem().isFlagged() && RemoteStreamFetcher.isImageFile(key.getItem().getRelativePath());
    }
}
