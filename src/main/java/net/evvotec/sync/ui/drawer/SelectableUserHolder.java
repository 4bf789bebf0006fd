/*
 * Holds one selectable user row and animates its icon when tapped. onClick flips the local
 * selected flag, stops any running icon animation, asks the adapter to rebind the row and starts
 * the first half of the animation. HolderAnimationListener then applies the new state through
 * updateSelection when that half ends, starts the second half, and rebinds the row once more when
 * it ends. bind records the row's position and selection from the adapter and applies them at
 * once.
 */
package net.evvotec.sync.ui.drawer;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.intermedia.securisync.ui.R;

class SelectableUserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final ImageView icon;
    final TextView name;
    final TextView email;
    final TextView permission;
    final View deleteButton;
    final SelectableListAdapter adapter;
    final Animation expandAnimation;
    final Animation collapseAnimation;

    /**
     * Set by bind and used to tell the adapter which row to refresh; it stays 0 until the first
     * bind.
     */
    int position;

    /**
     * Field initializers run before the constructor body, so this shared listener exists by the
     * time both animations are wired to it.
     */
    private final Animation.AnimationListener animationListener = new HolderAnimationListener(this);
    private boolean selected;

    SelectableUserHolder(SelectableListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.icon = (ImageView) itemView.findViewById(R.id.icon);
        this.name = (TextView) itemView.findViewById(R.id.name);
        this.email = (TextView) itemView.findViewById(R.id.email);
        this.permission = (TextView) itemView.findViewById(R.id.permission);
        this.deleteButton = itemView.findViewById(R.id.delete);
        this.expandAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.to_middle);
        this.collapseAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.from_middle);
        this.expandAnimation.setAnimationListener(animationListener);
        this.collapseAnimation.setAnimationListener(animationListener);
    }

    final void updateSelection() {
        // Skips the update when the icon already shows this state. jumpToCurrentState makes a
        // stateful drawable switch instantly instead of running its own transition.
        if (this.icon.isSelected() != selected) {
            this.icon.setSelected(selected);
            Drawable drawable = this.icon.getDrawable();
            if (drawable != null) {
                drawable.jumpToCurrentState();
            }
        }
    }

    void bind(boolean selected, int position) {
        this.position = position;
        this.selected = selected;

        updateSelection();
    }

    @Override
    public void onClick(View view) {
        selected = !selected;
        // Cancels a flip that is still in progress before starting a new one.
        this.icon.clearAnimation();
        this.adapter.notifyItemChanged(this.position);
        this.icon.startAnimation(this.expandAnimation);
    }
}
