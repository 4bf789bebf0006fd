/*
 * Tints the view's background each frame with the animator's current value, which must be an Int
 * color.
 */
package net.evvotec.sip.ui

import android.animation.ValueAnimator

class IndeterminateProgressUpdater(view: ProgressIndeterminateView) :
    ValueAnimator.AnimatorUpdateListener {

    private val view: ProgressIndeterminateView = view

    override fun onAnimationUpdate(animator: ValueAnimator) {
        view.background.setTint(animator.animatedValue as Int)
    }
}
