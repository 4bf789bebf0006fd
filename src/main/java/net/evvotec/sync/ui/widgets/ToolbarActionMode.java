/*
 * Implements an ActionMode on a custom toolbar view owned by a ToolbarContainer, with a title text
 * view, a close button and a done button. The constructor wires close to finish() through the
 * container's current bar, and done to the callback's onActionItemClicked. finish() detaches the
 * mode from the container, fades the view out and notifies the callback. The menu, custom view and
 * subtitle methods return null or do nothing, so only the title is backed by a view.
 */
package net.evvotec.sync.ui.widgets;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import net.intermedia.securisync.ui.R;

class ToolbarActionMode extends ActionMode {
    /**
     * This field can be replaced or cleared through setCallback; both click listeners and finish()
     * check it for null.
     */
    Callback callback;
    final ToolbarContainer container;
    final View contentView;
    private final TextView titleView;

    public ToolbarActionMode(ToolbarContainer container, View contentView, Callback callback) {
        this.container = container;
        this.contentView = contentView;
        // The content view must contain views with ids title, close and button_done, or the casts
        // and listener setup below fail.
        this.titleView = (TextView) contentView.findViewById(R.id.title);
        this.callback = callback;
        contentView.findViewById(R.id.close).setOnClickListener(new CloseClickListener(this, container));
        contentView.findViewById(R.id.button_done).setOnClickListener(new DoneClickListener(this, container));
    }

    /**
     * Starts the view fully transparent, then animates it to full opacity.
     */
    static void fadeIn(ToolbarActionMode actionBar) {
        actionBar.contentView.setAlpha(0);
        actionBar.contentView.animate().alpha(1).start();
    }

    /**
     * The container's reference is cleared before the fade-out starts. The callback's
     * onDestroyActionMode is called right away, without waiting for the animation, and receives
     * null instead of this mode.
     */
    public void finish() {
        ToolbarContainer.setActionModeBar(this.container, null);
        this.contentView.animate().alpha(0).setListener(new FinishListener(this)).start();
        Callback callback = this.callback;
        if (callback != null) {
            callback.onDestroyActionMode(null);
        }
    }

    public View getCustomView() {
        return null;
    }

    public Menu getMenu() {
        return null;
    }

    public MenuInflater getMenuInflater() {
        return null;
    }

    public CharSequence getSubtitle() {
        return null;
    }

    public CharSequence getTitle() {
        return this.titleView.getText();
    }

    public void invalidate() {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCustomView(View view) {
    }

    public void setSubtitle(int n) {
    }

    public void setSubtitle(CharSequence charSequence) {
    }

    public void setTitle(int n) {
        this.titleView.setText(n);
    }

    public void setTitle(CharSequence charSequence) {
        this.titleView.setText(charSequence);
    }
}
