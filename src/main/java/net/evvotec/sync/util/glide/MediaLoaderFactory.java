package net.evvotec.sync.util.glide;

import com.bumptech.glide.load.z.a1;
import com.bumptech.glide.load.z.q0;
import com.bumptech.glide.load.z.r0;

class MediaLoaderFactory implements r0 {
    MediaLoaderFactory(SyncAppGlideModule module) {

    }

    @Override
    public q0 b(a1 multiFactory) {
        // Creates a new loader on each call. MediaModelLoader has no fields, so instances are
        // interchangeable.
        return new MediaModelLoader();
    }
}
