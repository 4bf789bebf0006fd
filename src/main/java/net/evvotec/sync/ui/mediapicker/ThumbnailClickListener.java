/*
 * Toggles one item's selection when its grid cell is tapped. It animates the checkbox and flag
 * background and keeps the adapter's count and action mode in step.
 */
package net.evvotec.sync.ui.mediapicker;

import android.view.View;
import android.widget.ImageView;

import net.evvotec.sync.data.media.MediaItem;

/**
 * Listener performing click action handling.
 */
class ThumbnailClickListener implements View.OnClickListener {

    final MediaGridAdapter adapter;
    final GalleryItemViewHolder holder;
    final MediaItem item;

    ThumbnailClickListener(MediaGridAdapter adapter, GalleryItemViewHolder holder, MediaItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // On deselect, the checkbox fades out and the flag goes from transparent to shadow; on
        // select, the reverse happens. Alpha is set first so that each fade starts from a known
        // value.
        ImageView view = holder.checkbox;
        if (item.isSelected()) {
            item.setSelected(false);
            view.setAlpha(1f);
            view.animate().alpha(0f).start();
            MediaGridAdapter.animateBackgroundColor(adapter, holder.videoFlag,
                    0, adapter.shadowColor);
            adapter.selectedCount--;
        } else {
            item.setSelected(true);
            view.setAlpha(0f);
            view.animate().alpha(1f).start();
            MediaGridAdapter.animateBackgroundColor(adapter, holder.videoFlag,
                    adapter.shadowColor, 0);
            adapter.selectedCount++;
        }
        MediaGridAdapter.updateActionBarTitle(adapter);
    }
}
