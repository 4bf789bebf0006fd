/*
 * Registers the app's two model loaders with Glide, so that ItemCacheKey and ActivityItemKey
 * models decode from a remotely fetched InputStream. append places these loaders after any already
 * registered for the same model and data classes. applyOptions leaves the GlideBuilder defaults as
 * they are.
 */
package net.evvotec.sync.util.glide;

import android.content.Context;

import com.bumptech.glide.Registry;

import java.io.InputStream;

import net.evvotec.sync.item.ItemCacheKey;
import net.evvotec.sync.model.activity.ActivityItemKey;

public class SyncAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        registry.append(ItemCacheKey.class, InputStream.class, new MediaLoaderFactory(this));
        registry.append(ActivityItemKey.class, InputStream.class, new AttachmentLoaderFactory(this));
    }

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder gb) {

    }
}
