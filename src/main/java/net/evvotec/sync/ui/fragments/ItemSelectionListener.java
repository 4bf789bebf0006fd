/*
 * Relays invitation decisions from the activity feed to ActivityFeedFragment's static helpers.
 * Ignore and accept pass only the share item's id, and the fragment is held for the listener's
 * whole lifetime.
 */
package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.model.activity.IncomingShareItem;
import net.evvotec.sync.ui.drawer.InvitationListener;

class ItemSelectionListener implements InvitationListener {

    final ActivityFeedFragment fragment;

    ItemSelectionListener(final ActivityFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIgnore(IncomingShareItem shareItem) {
        ActivityFeedFragment.ignoreItem(fragment, shareItem.getItemId());
    }

    @Override
    public void onAccept(IncomingShareItem shareItem) {
        ActivityFeedFragment.acceptItem(fragment, shareItem.getItemId());
    }
}
