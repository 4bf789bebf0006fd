/*
 * Forwards a click on the image to onTapToggle, which flips the controls and stops auto hide.
 */
package net.evvotec.sync.ui.fragments.preview;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

    final ImagePreviewFragment fragment;

    ToggleClickListener(ImagePreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.onTapToggle();
    }
}
