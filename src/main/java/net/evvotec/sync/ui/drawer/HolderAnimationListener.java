/*
 * Chains the two halves of a SelectableUserHolder icon flip. When the expand animation ends, the
 * new selection is applied and the collapse animation starts; when the collapse ends, the adapter
 * rebinds the holder's row.
 */
package net.evvotec.sync.ui.drawer;

import android.view.animation.Animation;

class HolderAnimationListener implements Animation.AnimationListener {

    final SelectableUserHolder holder;

    HolderAnimationListener(SelectableUserHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The two animations are told apart by identity, because one listener instance serves
        // both.
        if (animation == this.holder.expandAnimation) {
            this.holder.updateSelection();
            this.holder.icon.startAnimation(this.holder.collapseAnimation);
        } else {
            this.holder.adapter.notifyItemChanged(this.holder.position);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
