/*
 * Runs the contextual action mode for multi-selection in a StructureViewFragment.
 * onCreateActionMode turns on selecting in the fragment's adapter and inflates the file menu, and
 * each selection toggle in a invalidates the mode. That invalidation reruns onPrepareActionMode,
 * which sets menu visibility from the selected items and stores the hasFolders, hasFiles and
 * selectAll flags on the fragment. onActionItemClicked reads those stored flags back to choose a
 * selection notification, so it relies on onPrepareActionMode having run for the current
 * selection. onDestroyActionMode clears the selection and turns selecting off again.
 */
package net.evvotec.sync.ui.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Iterator;
import java.util.List;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.item.SyncItem;

class FileActionModeCallback implements c.b.a.a.a.e_2 {
    /**
     * Shared with the fragment: its adapter, listener, callback and the three selection flags are
     * read and written here.
     */
    final StructureViewFragment fragment;

    FileActionModeCallback(StructureViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        String tag = StructureViewFragment.TAG;
        // The selection is read fresh on each click. With nothing selected, no branch runs and
        // false is returned, so the click is not consumed.
        List<SyncItem> listSelectedItems = this.fragment.adapter.getSelectedItems();
        if (!listSelectedItems.isEmpty()) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_item_delete) {
                if (this.fragment.listener != null) {
                    // The argument is true only when exactly one item is selected.
                    this.fragment.listener.onDelete(listSelectedItems.size() == 1);
                }
                return true;
            } else if (itemId == R.id.menu_item_offline_add || itemId == R.id.menu_item_offline_remove) {
                // Both offline items share this branch, and the notification comes from the flags
                // set in onPrepareActionMode. If no item is offline or paused, selectAll picks
                // notifySelectionFinished. If all are offline and paused, notifySelectionChanged
                // gets false. If all are offline only, it is notifySelectionFinished. If all are
                // paused only, notifySelectionChanged gets true. Any other mix sends nothing but
                // still consumes the click.
                if (this.fragment.selectAll) {
                    StructureViewFragment.notifySelectionFinished(this.fragment);
                } else if (this.fragment.hasFolders && this.fragment.hasFiles) {
                    StructureViewFragment.notifySelectionChanged(this.fragment, false, listSelectedItems.size() == 1);
                } else if (this.fragment.hasFolders) {
                    StructureViewFragment.notifySelectionFinished(this.fragment);
                } else if (this.fragment.hasFiles) {
                    StructureViewFragment.notifySelectionChanged(this.fragment, true, listSelectedItems.size() == 1);
                }
                return true;
            }
            if (itemId == R.id.menu_item_email_link) {
                if (this.fragment.callback != null) {
                    // onPrepareActionMode shows this item only for a single selection, so the
                    // first item is the selected one.
                    SyncItem syncItem = listSelectedItems.get(0);
                    this.fragment.callback.startFeedActivity(EmailLinkIntents.create(this.fragment.getActivity(), syncItem.getLinkPath(), syncItem.getName(), syncItem.isFile()));
                }
                // The mode is finished even without a callback, and finishing it runs
                // onDestroyActionMode, which clears the selection.
                mode.finish();
                return true;
            }
        }
        return false;
    }

    // Called when an item's checked state changes: toggles it and updates the selection count.
    @Override
    public void a(ActionMode mode, int position, long id, boolean checked) {
        String tag = StructureViewFragment.TAG;
        this.fragment.adapter.toggleSelection(this.fragment.adapter.getItem(position));
        mode.setTitle(this.fragment.getString(R.string.count_selected, String.valueOf(this.fragment.adapter.getSelectedCount())));
        // Invalidating reruns onPrepareActionMode, so menu visibility and the stored flags follow
        // the new selection.
        mode.invalidate();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        String tag = StructureViewFragment.TAG;
        // Without an attached activity, the mode is still created, but selecting stays off and no
        // menu is inflated.
        if (this.fragment.getActivity() == null) {
            return true;
        }
        // Selecting stays on for as long as the action mode is active. onDestroyActionMode turns
        // it off.
        this.fragment.adapter.setSelecting(true);
        // Clearing first keeps repeated creation on the same menu from duplicating items.
        menu.clear();
        this.fragment.getActivity().getMenuInflater().inflate(R.menu.actionmode_file_menu, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        String tag = StructureViewFragment.TAG;
        // The selection is cleared before selecting is switched off.
        this.fragment.adapter.clearSelection();
        this.fragment.adapter.setSelecting(false);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        String tag = StructureViewFragment.TAG;
        boolean showOfflineAdd;
        boolean showOfflineRemove;
        List<SyncItem> listSelectedItems = this.fragment.adapter.getSelectedItems();
        int size = listSelectedItems.size();
        boolean showDelete;
        // In the offline root, delete is always hidden.
        if (!this.fragment.isOfflineRoot()) {
            // Delete is shown only while every selected item qualifies.
            showDelete = true;
            Iterator<SyncItem> it = listSelectedItems.iterator();
            while (showDelete && it.hasNext()) {
                // The loop stops at the first false. With an empty selection, showDelete stays
                // true outside the offline root.
                showDelete = StructureViewFragment.canCheckForUpdates(this.fragment) && it.next().getFileName();
            }
        } else {
            showDelete = false;
        }
        menu.findItem(R.id.menu_item_delete).setVisible(showDelete);
        boolean showEmailLink = false;
        // Each flag starts true only for a non-empty selection and can only fall to false.
        // hasFolders ends true when every item isOffline, and hasFiles when every item isPaused.
        // selectAll ends true when no item is either. For example, items (offline, not paused) and
        // (offline, paused) give hasFolders true, hasFiles false and selectAll false, so only
        // offline remove is shown.
        boolean hasSelection = size != 0;
        this.fragment.hasFolders = hasSelection;
        this.fragment.hasFiles = hasSelection;
        this.fragment.selectAll = hasSelection;
        for (SyncItem syncItem : listSelectedItems) {
            OfflineStatus offlineStatus = syncItem.getTimestamp();
            if (this.fragment.hasFolders) {
                this.fragment.hasFolders = offlineStatus.isOffline();
            }
            if (this.fragment.hasFiles) {
                this.fragment.hasFiles = offlineStatus.isPaused();
            }
            if (this.fragment.selectAll) {
                this.fragment.selectAll = !offlineStatus.isOffline() && !offlineStatus.isPaused();
            }
        }
        if (this.fragment.selectAll) {
            showOfflineAdd = true;
            showOfflineRemove = false;
        } else if (!this.fragment.hasFolders && !this.fragment.hasFiles) {
            showOfflineAdd = false;
            showOfflineRemove = false;
        } else {
            showOfflineRemove = true;
            showOfflineAdd = false;
        }
        // Email link needs a single shareable item outside the offline root and canCheckForUpdates
        // to hold.
        if (!this.fragment.isOfflineRoot() && size == 1 && StructureViewFragment.canCheckForUpdates(this.fragment) && listSelectedItems.get(0).canShareOut()) {
            showEmailLink = true;
        }
        menu.findItem(R.id.menu_item_offline_add).setVisible(showOfflineAdd);
        menu.findItem(R.id.menu_item_offline_remove).setVisible(showOfflineRemove);
        menu.findItem(R.id.menu_item_email_link).setVisible(showEmailLink);
        return true;
    }
}
