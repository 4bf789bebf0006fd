/*
 * Runs the media action chosen from MainActivity's menu once the needed permission is granted. The
 * menu item arrives as its string resource id in itemId, and onPermissionGranted maps it to one of
 * four actions: the in-app media picker, image capture or video capture through the activity's
 * lifecycle helper, or the system content chooser. Denial handling comes unchanged from
 * PermissionDeniedHandler.
 */
package net.evvotec.sync.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.ui.mediapicker.MediaPickerActivity;
import net.evvotec.sync.util.PermissionDeniedHandler;

class MediaOptionTask extends PermissionDeniedHandler {
    final MainActivity activity;
    final int itemId;

    MediaOptionTask(MainActivity mainActivity, Context context, int i) {
        super(context);
        this.activity = mainActivity;
        this.itemId = i;
    }

    @Override
    public void onPermissionGranted() {
        // An id that matches none of the four items does nothing.
        if (this.itemId == R.string.import_media_item) {
            MainActivity mainActivity = this.activity;
            Intent intent = new Intent(mainActivity, MediaPickerActivity.class);
            try {
                // Request code 990 lets MainActivity tell media-picker results apart from other
                // results; a missing target activity is silently ignored.
                mainActivity.startActivityForResult(intent, 990);
            } catch (ActivityNotFoundException ignored) {
            }
        } else if (this.itemId == R.string.take_picture_item) {
            this.activity.lifecycleHelper.captureImage(this.activity);
        } else if (this.itemId == R.string.take_video_item) {
            this.activity.lifecycleHelper.captureVideo(this.activity);
        } else if (this.itemId == R.string.upload_other_files_item) {
            MainActivity mainActivity = this.activity;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("*/*");
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            try {
                mainActivity.startActivityForResult(intent, 994);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
