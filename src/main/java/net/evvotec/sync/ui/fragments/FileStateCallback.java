package net.evvotec.sync.ui.fragments;

import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.ui.adapter.ItemClickListener;

/**
 * Routes item taps to the listener and reports whether online browsing is possible.
 */
class FileStateCallback implements ItemClickListener {

    final StructureViewFragment fragment;

    FileStateCallback(StructureViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(SyncItem item) {
        // An active selection is ended before the tap is handled, so a tap while selecting opens
        // the item instead of extending the selection.
        if (fragment.selectionHelper != null && fragment.selectionHelper.isSelectionActive()) {
            fragment.modeController.exitSelectionMode();
        }
        if (fragment.itemListener != null) {
            fragment.itemListener.onItemSelected(
                    item,
                    StructureViewFragment.isOnlineBrowsable(fragment)
            );
        }
    }
}
