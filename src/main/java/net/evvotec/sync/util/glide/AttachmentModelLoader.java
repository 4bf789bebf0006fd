package net.evvotec.sync.util.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader.LoadData;
import com.bumptech.glide.load.model.ModelLoader;

import net.evvotec.sync.data.attachments.AttachmentModel;

public class AttachmentModelLoader implements ModelLoader {

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        AttachmentModel key = (AttachmentModel)model;
        return new LoadData(key,
                new RemoteStreamFetcher(key.getAttachment().getItemId(), key.getAttachment().getAccessToken())
        );
    }

    @Override
    public boolean handles(Object model) {
        AttachmentModel key = (AttachmentModel) model;
        // True only for downloadable attachments whose file name carries a known image extension,
        // e.g. "scan.JPG"; all others are rejected here.
        return key.getAttachment().isDownloadable() && RemoteStreamFetcher.c(key.getAttachment().getFileName());
    }
}
