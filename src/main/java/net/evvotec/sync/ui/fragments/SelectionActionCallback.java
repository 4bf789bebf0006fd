/*
 * Drives the contextual action bar for the activity feed's selection. It adds a delete item with
 * id 0 and an email link item, and shows both only when ActivityFeedFragment.isItemSelectable
 * accepts the adapter's first selected item; onPrepareActionMode rechecks this. Delete calls
 * refreshFromCallback. Email link builds an intent for the first selected item and hands it to the
 * host. Ending the mode restores the list's listeners and clears the adapter's selection.
 */
package net.evvotec.sync.ui.fragments;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.model.activity.ActivityItem;
import net.evvotec.sync.item.SyncItem;

class SelectionActionCallback implements ActionMode.Callback {

    final ActivityFeedFragment fragment;

    SelectionActionCallback(final ActivityFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // Returns true for both known ids so the click is consumed; any other id returns false.
        switch (itemId) {
            case 0:
                ActivityFeedFragment.refreshFromCallback(fragment);
                return true;

            case R.id.menu_item_email_link:
                // Without an activityCallback the click is still consumed, but nothing happens and
                // the mode stays open.
                if (fragment.activityCallback != null) {
                    // Only the first selected item is linked, even if more are selected.
                    final SyncItem selectedItem = ActivityFeedFragment.getFirstSelectedItem(fragment);
                    final Intent intent = EmailLinkIntents.createEmailLinkIntent(fragment.getActivity(),
                            selectedItem.getLinkPath(), selectedItem.getName(), selectedItem.isFile());
                    fragment.activityCallback.startFeedActivity(intent);
                    // Finishing the mode after the hand-off triggers onDestroyActionMode.
                    fragment.actionMode.finish();
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        final MenuItem emailMenuItem = menu.add(0,
                R.id.menu_item_email_link, 0,
                R.string.main_menu_email_link);
        emailMenuItem.setIcon(R.drawable.ic_action_file_emailfile);
        emailMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        emailMenuItem.setVisible(ActivityFeedFragment.isItemSelectable(fragment,
                (ActivityItem) fragment.adapter.getFirstSelected()));

        // Delete uses item id 0, the same id that onActionItemClicked switches on and
        // onPrepareActionMode looks up.
        final MenuItem deleteMenuItem = menu.add(0, 0, 0, R.string.main_menu_delete);
        deleteMenuItem.setIcon(R.drawable.ic_action_discard_dark);
        deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        deleteMenuItem.setVisible(ActivityFeedFragment.isItemSelectable(fragment,
                (ActivityItem) fragment.adapter.getFirstSelected()));

        // The title always shows a count of one.
        actionMode.setTitle(fragment.getString(R.string.count_selected, String.valueOf(1)));
        // Makes onPrepareActionMode run, which sets the visibility of both items again.
        actionMode.invalidate();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Puts the fragment itself back as click and long click listener on the list, then leaves
        // selection mode and redraws the list so the highlights vanish.
        ActivityFeedFragment.clearActionMode(fragment, null);
        fragment.listView.setOnItemClickListener(fragment);
        fragment.listView.setOnItemLongClickListener(fragment);
        fragment.adapter.clearSelection();
        fragment.adapter.setSelectionMode(false);
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        final MenuItem emailMenuItem = menu.findItem(R.id.menu_item_email_link);
        emailMenuItem.setVisible(ActivityFeedFragment.isItemSelectable(fragment,
                (ActivityItem) fragment.adapter.getFirstSelected()));

        final MenuItem deleteMenuItem = menu.findItem(0);
        deleteMenuItem.setVisible(ActivityFeedFragment.isItemSelectable(fragment,
                (ActivityItem) fragment.adapter.getFirstSelected()));

        return true;
    }
}
