/*
 * Caches one grid cell's thumbnail, video flag and checkbox views; stored as the cell's tag.
 */
package net.evvotec.sync.ui.mediapicker;

import android.widget.ImageView;

class GalleryItemViewHolder {

    ImageView thumbnail;
    ImageView videoFlag;
    ImageView checkbox;

    GalleryItemViewHolder(MediaGridAdapter mediaGridAdapter, ThumbnailClickListener thumbnailClickListener) {
        // nothing
    }
}
