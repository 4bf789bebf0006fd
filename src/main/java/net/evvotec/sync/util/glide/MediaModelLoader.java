package net.evvotec.sync.util.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader.LoadData;
import com.bumptech.glide.load.model.ModelLoader;

import net.evvotec.sync.data.media.MediaItem;
import net.evvotec.sync.data.media.MediaModel;
import net.evvotec.sync.data.media.PreviewItem;
import net.evvotec.sync.data.media.Thumbnail;

public class MediaModelLoader implements ModelLoader {
    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        MediaModel key = (MediaModel)model;
        return new LoadData(key,
                new RemoteStreamFetcher(key.getItem().getItemId(), key.getItem().getAccessToken())
        );
    }

    @Override
    public boolean handles(Object model) {
        MediaItem item = ((MediaModel) model).getItem();

        // Only thumbnails and previews with an image extension are accepted. Other media items are
        // rejected even if the file is an image.
        return (item instanceof Thumbnail || item instanceof PreviewItem)
                && RemoteStreamFetcher.c(item.getFileName());
    }
}
