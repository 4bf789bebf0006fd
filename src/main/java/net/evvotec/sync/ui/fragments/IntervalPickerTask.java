/*
 * Opens the camera upload popup once PermissionDeniedHandler reports the permission granted. The
 * popup is anchored on the fragment's cameraUploadValue with its cameraUploadAdapter, and the
 * returned window is stored in fragment.popupWindow.
 */
package net.evvotec.sync.ui.fragments;

import android.content.Context;

import net.evvotec.sync.ui.widgets.WidgetHelper;
import net.evvotec.sync.util.PermissionDeniedHandler;

class IntervalPickerTask extends PermissionDeniedHandler {

    final SettingsFragment fragment;

    IntervalPickerTask(final SettingsFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onPermissionGranted() {
        fragment.popupWindow = WidgetHelper.showPopupMenu(fragment.cameraUploadValue,
                fragment.cameraUploadAdapter, new CameraUploadClickListener(this));
    }
}
