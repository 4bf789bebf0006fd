/*
 * Sends its bound activity item to the feed adapter's item action listener when tapped.
 * FeedListAdapter attaches it to the options button of non-invitation rows, and a null listener
 * makes the tap do nothing.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;

import net.evvotec.sync.model.activity.ActivityItem;

class ItemInfoClickListener implements View.OnClickListener {
    final FeedListAdapter adapter;
    final ActivityItem item;

    ItemInfoClickListener(FeedListAdapter adapter, ActivityItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemAction(item);
        }
    }
}
