/*
 * Supplies Glide with a new MediaModelLoader on each build call. SyncAppGlideModule registers it
 * for ItemCacheKey models that load as an InputStream.
 */
package net.evvotec.sync.util.glide;

import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

class MediaLoaderFactory implements ModelLoaderFactory {
    MediaLoaderFactory(SyncAppGlideModule module) {

    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory multiFactory) {
        return new MediaModelLoader();
    }

    @Override
    public void teardown() {
        // The loaders hold nothing to release.
    }
}
