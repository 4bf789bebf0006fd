package net.evvotec.sync.util.glide;

import com.bumptech.glide.load.s;
import com.bumptech.glide.load.z.p0;
import com.bumptech.glide.load.z.q0;

import net.evvotec.sync.data.attachments.AttachmentModel;

public class AttachmentModelLoader implements q0 {

    @Override
    public p0 a(Object model, int width, int height, s options) {
        AttachmentModel key = (AttachmentModel)model;
        return new p0(key,
                new RemoteStreamFetcher(key.getAttachment().getItemId(), key.getAttachment().getAccessToken())
        );
    }

    @Override
    public boolean b(Object model) {
        AttachmentModel key = (AttachmentModel) model;
        // True only for downloadable attachments whose file name carries a known image extension,
        // e.g. "scan.JPG"; all others are rejected here.
        return key.getAttachment().isDownloadable() && RemoteStreamFetcher.c(key.getAttachment().getFileName());
    }
}
