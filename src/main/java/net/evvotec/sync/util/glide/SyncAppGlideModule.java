package net.evvotec.sync.util.glide;

import android.content.Context;

import com.bumptech.glide.n;

import java.io.InputStream;

import net.evvotec.sync.data.attachments.AttachmentModel;
import net.evvotec.sync.data.media.MediaModel;

public class SyncAppGlideModule extends com.bumptech.glide.x.a {

    @Override
    public void a(Context context, com.bumptech.glide.d_2 glide, n registry) {
        // Each model class gets its own factory that yields InputStream loaders, and both loaders
        // fetch through RemoteStreamFetcher.
        registry.d(MediaModel.class, InputStream.class, new MediaLoaderFactory(this));
        registry.d(AttachmentModel.class, InputStream.class, new AttachmentLoaderFactory(this));
    }

    @Override
    public void b(Context context, com.bumptech.glide.f_2 gb) {

    }
}
