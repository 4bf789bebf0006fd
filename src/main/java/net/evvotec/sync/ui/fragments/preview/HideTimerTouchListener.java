/*
 * Restarts the hide countdown on every touch of the image and returns false, so the touch is not
 * consumed by this listener.
 */
package net.evvotec.sync.ui.fragments.preview;

import android.view.MotionEvent;
import android.view.View;

class HideTimerTouchListener implements View.OnTouchListener {

    final ImagePreviewFragment fragment;

    HideTimerTouchListener(ImagePreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.fragment.startHideTimer();
        return false;
    }
}
