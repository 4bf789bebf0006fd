package net.evvotec.sync.util.glide;

import com.bumptech.glide.load.s;
import com.bumptech.glide.load.z.p0;
import com.bumptech.glide.load.z.q0;

import net.evvotec.sync.data.media.MediaItem;
import net.evvotec.sync.data.media.MediaModel;
import net.evvotec.sync.data.media.PreviewItem;
import net.evvotec.sync.data.media.Thumbnail;

public class MediaModelLoader implements q0 {
    @Override
    public p0 a(Object model, int width, int height, s options) {
        MediaModel key = (MediaModel)model;
        return new p0(key,
                new RemoteStreamFetcher(key.getItem().getItemId(), key.getItem().getAccessToken())
        );
    }

    @Override
    public boolean b(Object model) {
        MediaItem item = ((MediaModel) model).getItem();

        // Only thumbnails and previews with an image extension are accepted. Other media items are
        // rejected even if the file is an image.
        return (item instanceof Thumbnail || item instanceof PreviewItem)
                && RemoteStreamFetcher.c(item.getFileName());
    }
}
