/*
 * Applies each animated colour frame as the background of a single view.
 */
package net.evvotec.sync.ui.mediapicker;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Listener performing thumbnail animation.
 */
class ThumbnailAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    final View view;

    ThumbnailAnimationListener(MediaGridAdapter adapter, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // ArgbEvaluator produces Integer values, so this unboxing cast holds.
        view.setBackgroundColor((int) valueAnimator.getAnimatedValue());
    }
}
