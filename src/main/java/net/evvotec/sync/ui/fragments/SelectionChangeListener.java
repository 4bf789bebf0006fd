/*
 * Reacts to an action on a feed item. An open selection mode is ended first. Then the fragment's
 * callback receives the item as a SyncItem, together with whether the item counts as selectable.
 */
package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.model.activity.ActivityItem;
import net.evvotec.sync.ui.drawer.ItemActionListener;

class SelectionChangeListener implements ItemActionListener {

    final ActivityFeedFragment fragment;

    SelectionChangeListener(final ActivityFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemAction(final ActivityItem item) {
        if (fragment.adapter != null && fragment.adapter.isSelectionMode()) {
            // Relies on actionMode being set whenever the adapter is in selection mode.
            fragment.actionMode.finish();
        }
        if (fragment.fragmentCallback != null) {
            fragment.fragmentCallback.onFileUpdated(item.toItem(),
                    ActivityFeedFragment.isItemSelectable(fragment, item));
        }
    }
}
