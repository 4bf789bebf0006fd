/*
 * Per-frame listener for the animation started in PaneDrawerToggle.setDrawerFlags. Each frame
 * moves the indicator through applyIndicatorOffset, which skips the lock checks, and stores the
 * value in slideOffset so that later slide and flag calls compare against it.
 */
package net.evvotec.sync.ui.widgets.actionbar;

import android.animation.ValueAnimator;

class DrawerOffsetListener implements ValueAnimator.AnimatorUpdateListener {
    final PaneDrawerToggle owner;

    DrawerOffsetListener(PaneDrawerToggle toggle) {
        owner = toggle;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator is built with ofFloat, so the animated value is a Float.
        float offset = ((Float) animation.getAnimatedValue()).floatValue();
        owner.applyIndicatorOffset(offset);
        owner.slideOffset = offset;
    }
}
