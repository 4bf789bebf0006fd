/*
 * Handles an entry's action button: leaves multi-select mode if the fragment's adapter is
 * selecting, then passes the item to the fragment's listener, along with whether updates can be
 * checked.
 */
package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.ui.drawer.EntryActionListener;

class FileStateCallback implements EntryActionListener {

    final StructureViewFragment fragment;

    FileStateCallback(StructureViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEntryAction(SyncItem item) {
        if (fragment.adapter != null && fragment.adapter.isSelecting()) {
            fragment.exitSelectionMode();
        }
        if (fragment.listener != null) {
            fragment.listener.onItemSelected(
                    item,
                    StructureViewFragment.canCheckForUpdates(fragment)
            );
        }
    }
}
