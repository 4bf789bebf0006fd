package net.evvotec.sync.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Takes the faded-out bar's view out of its container, so the next action mode adds a fresh one.
 */
class FinishListener extends AnimatorListenerAdapter {
    final ToolbarActionMode actionMode;

    FinishListener(ToolbarActionMode actionMode) {
        this.actionMode = actionMode;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        actionMode.container.removeView(actionMode.contentView);
    }
}
