/*
 * Fades a view in or out while sliding it vertically, and sets the view's final visibility through
 * VisibilityAnimatorListener when the slide ends.
 */
package net.evvotec.sync.support.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimationHelper {

    /**
     * Showing runs alpha from 0 to 1 and translationY from translateY to 0. Hiding runs both in
     * reverse. Both animators last 250 ms, decelerate, and play together.
     */
    public static void animateVisibility(boolean visible, View view, int translateY) {
        ValueAnimator fade = ObjectAnimator.ofFloat(view, "alpha", new float[]{visible ? 0.0f : 1.0f, visible ? 1.0f : 0.0f});
        fade.setDuration(250).setInterpolator(new DecelerateInterpolator());
        ValueAnimator translation = ObjectAnimator.ofFloat(view, "translationY", new float[]{visible ? translateY : 0.0f, visible ? 0.0f : translateY});
        translation.setDuration(250).setInterpolator(new DecelerateInterpolator());
        translation.addListener(new VisibilityAnimatorListener(view, visible));
        AnimatorSet set = new AnimatorSet();
        set.play(fade).with(translation);
        set.start();
    }

}
