package net.evvotec.sync.util.glide;

import android.content.Context;

import com.bumptech.glide.Registry;

import java.io.InputStream;

import net.evvotec.sync.data.attachments.AttachmentModel;
import net.evvotec.sync.data.media.MediaModel;

public class SyncAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        // Each model class gets its own factory that yields InputStream loaders, and both loaders
        // fetch through RemoteStreamFetcher.
        registry.append(MediaModel.class, InputStream.class, new MediaLoaderFactory(this));
        registry.append(AttachmentModel.class, InputStream.class, new AttachmentLoaderFactory(this));
    }

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder gb) {

    }
}
