/*
 * Sets the view to VISIBLE if it was being shown, or GONE otherwise, when the animation ends, so a
 * hidden view leaves the layout only after its fade.
 */
package net.evvotec.sync.support.animation;

import android.animation.Animator;
import android.view.View;

class VisibilityAnimatorListener extends SimpleAnimatorListener {

    final View view;
    final boolean visible;

    VisibilityAnimatorListener(View view, boolean visible) {
        this.view = view;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
