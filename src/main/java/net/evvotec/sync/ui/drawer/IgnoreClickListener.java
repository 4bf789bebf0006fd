/*
 * Forwards a tap on an invitation's ignore button to the feed adapter's InvitationListener,
 * looking the item up by its bound position in the adapter's current list at click time.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;

import net.evvotec.sync.model.activity.IncomingShareItem;

class IgnoreClickListener implements View.OnClickListener {
    final FeedListAdapter adapter;
    final int position;

    IgnoreClickListener(FeedListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onIgnore((IncomingShareItem) adapter.items.get(position));
    }
}
