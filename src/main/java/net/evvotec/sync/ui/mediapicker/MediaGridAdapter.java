/*
 * Backs the picker grid with the device's videos and images and tracks which ones the user has
 * selected. loadMedia fills the item list from MediaStore by joining each media table with its
 * thumbnail table. getView binds items to recycled cells, whose views are cached in a
 * GalleryItemViewHolder, and attaches a new ThumbnailClickListener on each bind. That listener
 * toggles selection, adjusts selectedCount and calls updateActionBarTitle, which opens or closes
 * the activity's action mode. Ending the action mode calls clearSelection, and getSelectedPaths
 * supplies the file paths for the result.
 */
package net.evvotec.sync.ui.mediapicker;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.util.glide.GlideRequestBuilder;
import net.evvotec.sync.util.glide.GlideRequestManager;
import net.evvotec.sync.data.media.MediaItem;

/**
 * Adapter for binding media thumbnails.
 * Also initializes background animation listener.
 * Uses default library of list of media images/videos.
 */
public class MediaGridAdapter extends BaseAdapter {

    private final MediaPickerActivity activity;
    private final LayoutInflater inflater;
    /**
     * Raw list holding only MediaItem objects, so callers cast on read. Videos come first, then
     * images, in the order loadMedia adds them.
     */
    private final ArrayList items = new ArrayList();
    /**
     * Number of selected items; changed by ThumbnailClickListener and reset to zero by
     * clearSelection.
     */
    int selectedCount;
    /**
     * Background of a cell's video flag while it is unselected; selected cells use 0, which is
     * fully transparent.
     */
    int shadowColor;

    public MediaGridAdapter(MediaPickerActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        shadowColor = activity.getResources().getColor(R.color.galley_shadow);
    }

    /**
     * ArgbEvaluator interpolates alpha, red, green and blue separately, so a fade from 0 to
     * shadowColor fades every channel together. The listener paints each frame onto the view.
     */
    static void animateBackgroundColor(MediaGridAdapter adapter, View view, int startColor, int endColor) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        animator.addUpdateListener(new ThumbnailAnimationListener(adapter, view));
        animator.start();
    }

    /**
     * With nothing selected, the action mode is finished, and through its callback this also
     * clears the selection. Otherwise the mode is started if absent and titled with the count, so
     * 3 selected items put 3 into the title string.
     */
    static void updateActionBarTitle(MediaGridAdapter adapter) {
        if (adapter.selectedCount == 0) {
            adapter.activity.finishActionMode();
        } else {
            if (adapter.activity.getActionMode() == null) {
                adapter.activity.startActionMode();
            }
            adapter.activity.getActionMode().setTitle(adapter.activity.getString(R.string.actionbar_title_selected, adapter.selectedCount));
        }
    }

    /**
     * Deselects every item and redraws the grid; called when the action mode is destroyed.
     */
    public void clearSelection() {
        for (MediaItem item : (ArrayList<MediaItem>) items) {
            item.setSelected(false);
        }
        selectedCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Returns paths in list order, so videos come before images; the array is empty when nothing
     * is selected.
     */
    public String[] getSelectedPaths() {
        ArrayList<String> result = new ArrayList<>();
        for (MediaItem item : (ArrayList<MediaItem>) items) {
            if (item.isSelected()) {
                result.add(item.getPath());
            }
        }
        return result.toArray(new String[]{});
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((MediaItem) items.get(position)).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View result;
        GalleryItemViewHolder holder;
        final MediaItem item = (MediaItem) getItem(position);

        // Without a recycled view, a cell is inflated and its child views are cached in a holder
        // stored as the tag. A recycled view reuses the holder in its tag.
        if (view == null) {
            holder = new GalleryItemViewHolder(this, null);

            result = inflater.inflate(R.layout.gallery_item, viewGroup, false);
            holder.thumbnail = (ImageView) result.findViewById(R.id.thumb_image);
            holder.videoFlag = (ImageView) result.findViewById(R.id.video_flag);
            holder.checkbox = (ImageView) result.findViewById(R.id.item_checkbox);

            result.setTag(holder);
        } else {
            result = view;
            holder = (GalleryItemViewHolder) view.getTag();
        }

        // A new listener on each bind ties the cell to its current item. The checkbox alpha and
        // flag background are reset because a recycled cell may still show the previous item's
        // state.
        result.setOnClickListener(new ThumbnailClickListener(this, holder, item));
        holder.checkbox.setAlpha(item.isSelected() ? 1f : 0f);
        holder.videoFlag.setBackgroundColor(item.isSelected() ? 0 : shadowColor);

        if (item.isVideo()) {
            holder.videoFlag.setVisibility(View.VISIBLE);

            GlideRequestManager requestManager = EmailLinkIntents.with(holder.thumbnail);
            RequestBuilder request = requestManager.asDrawable();
            request.load("file://" + item.getThumbnailPath());
            // override makes Glide decode to this square pixel size instead of the source
            // dimensions.
            int size = activity.getResources().getDimensionPixelSize(R.dimen.media_video_item_size);
            ((GlideRequestBuilder) request)
                    .override(size, size)
                    .into(holder.thumbnail);

        } else {
            holder.videoFlag.setVisibility(View.GONE);

            GlideRequestManager requestManager = EmailLinkIntents.with(holder.thumbnail);
            RequestBuilder request = requestManager.asDrawable();
            request.load("file://" + item.getThumbnailPath());
            int size = activity.getResources().getDimensionPixelSize(R.dimen.media_photo_item_size);
            ((GlideRequestBuilder) request)
                    .override(size, size)
                    .into(holder.thumbnail);

        }

        return result;
    }

    /**
     * Loads media items from the media store into the collection
     */
    public void loadMedia() {
        // Rebuilds the list from scratch so that repeated calls do not duplicate items. The
        // queries run on the calling thread, which is the activity's onCreate.
        items.clear();

        final String[] videosProjection = new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA};
        // Both queries sort on their join column because CursorJoiner walks the two cursors
        // forward together by key.
        Cursor videoCursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videosProjection, null, null, MediaStore.Video.Media._ID);
        final String[] mediaThumbnailsProjection = new String[]{MediaStore.Video.Thumbnails.VIDEO_ID,
                MediaStore.Video.Thumbnails.DATA};
        Cursor videosThumbnailsCursor = activity.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                mediaThumbnailsProjection, null, null, MediaStore.Video.Thumbnails.VIDEO_ID);

        // The join needs both cursors; if either query returns null, the other is closed and
        // videos are skipped.
        if (videoCursor != null && videosThumbnailsCursor != null) {
            try {
                final int videoDataColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                final int thumbDataColumn = videosThumbnailsCursor.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID);
                final int thumbPathDataColumn = videosThumbnailsCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                final CursorJoiner videoJoiner = new CursorJoiner(videoCursor,
                        new String[]{MediaStore.Video.Media._ID},
                        videosThumbnailsCursor,
                        new String[]{MediaStore.Video.Thumbnails.VIDEO_ID});

                // Only BOTH is handled, so a video without a thumbnail row, or a thumbnail without
                // a video, is left out. For example, video ids 1, 2, 3 with thumbnails for 1 and 3
                // give BOTH, LEFT, BOTH, which produces two items.
                for (CursorJoiner.Result r : videoJoiner) {
                    switch (r) {
                        case BOTH: {
                            final MediaItem item = new MediaItem(true);
                            // On BOTH, each cursor sits on its matching row; the id is read from
                            // the thumbnail's VIDEO_ID, which equals the video's _ID.
                            item.setId(videosThumbnailsCursor.getInt(thumbDataColumn));
                            item.setPath(videoCursor.getString(videoDataColumn));
                            item.setThumbnailPath(videosThumbnailsCursor.getString(thumbPathDataColumn));
                            items.add(item);
                            break;
                        }
                    }
                }
            } finally {
                // Each close is wrapped separately so that a failure closing one cursor does not
                // stop the other from being closed.
                try {
                    videoCursor.close();
                } catch (Exception ignored) {

                }
                try {
                    videosThumbnailsCursor.close();
                } catch (Exception ignored) {

                }
            }
        } else {
            if (videoCursor != null) {
                videoCursor.close();
            }
            if (videosThumbnailsCursor != null) {
                videosThumbnailsCursor.close();
            }
        }

        final String[] imagesProjection = new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA};
        Cursor imageCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imagesProjection, null, null, MediaStore.Images.Media._ID);
        final String[] imageThumbnailsProjection = new String[]{MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Cursor imageThumbnailsCursor = activity.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                imageThumbnailsProjection, null, null, MediaStore.Images.Thumbnails.IMAGE_ID);

        // Same join for images, but here LEFT rows are kept as well.
        if (imageCursor != null && imageThumbnailsCursor != null) {
            try {
                final int imageDataColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                final int thumbDataColumn = imageThumbnailsCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                final int thumbPathDataColumn = imageThumbnailsCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                final CursorJoiner videoJoiner = new CursorJoiner(imageCursor,
                        new String[]{MediaStore.Images.Media._ID},
                        imageThumbnailsCursor,
                        new String[]{MediaStore.Images.Thumbnails.IMAGE_ID});

                for (CursorJoiner.Result r : videoJoiner) {
                    switch (r) {
                        case LEFT: {
                            // Image without a thumbnail: the image itself serves as thumbnail
                            final MediaItem item = new MediaItem(false);
                            item.setId(imageCursor.getInt(thumbDataColumn));
                            item.setPath(imageCursor.getString(imageDataColumn));
                            item.setThumbnailPath(imageCursor.getString(imageDataColumn));
                            items.add(item);
                            break;
                        }
                        case BOTH: {
                            final MediaItem item = new MediaItem(false);
                            // The id comes from the thumbnail's IMAGE_ID, which matches the
                            // image's _ID, and the thumbnail path comes from the thumbnail table.
                            item.setId(imageThumbnailsCursor.getInt(thumbDataColumn));
                            item.setPath(imageCursor.getString(imageDataColumn));
                            item.setThumbnailPath(imageThumbnailsCursor.getString(thumbPathDataColumn));
                            items.add(item);
                            break;
                        }
                    }
                }
            } finally {
                try {
                    imageCursor.close();
                } catch (Exception ignored) {

                }
                try {
                    imageThumbnailsCursor.close();
                } catch (Exception ignored) {

                }

            }
        } else {
            if (imageCursor != null) {
                imageCursor.close();
            }
            if (imageThumbnailsCursor != null) {
                imageThumbnailsCursor.close();
            }
        }

        // A single notification after both passes refreshes the grid.
        notifyDataSetChanged();
    }


}
