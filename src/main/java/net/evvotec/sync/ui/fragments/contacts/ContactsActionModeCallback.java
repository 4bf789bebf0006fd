/*
 * Runs the selection action mode of ContactsSelectorPagerFragment. The done item passes the
 * selected items of both tabs to the activity callback, ends the mode and navigates back. Whenever
 * the mode ends, for any reason, the fragment's reference is cleared and every tab's selection is
 * reset.
 */
package net.evvotec.sync.ui.fragments.contacts;

import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.ComponentActivity;

import net.intermedia.securisync.ui.R;

class ContactsActionModeCallback implements android.view.ActionMode.Callback {

    final ContactsSelectorPagerFragment fragment;

    ContactsActionModeCallback(ContactsSelectorPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem menuItem) {
        // Done is consumed even when the callback or pager adapter is missing; in that case
        // nothing is delivered and the mode stays open.
        if (menuItem.getItemId() == R.id.button_done) {
            if (fragment.callback != null && fragment.pagerAdapter != null) {
                fragment.callback.onContactsSelected(fragment.pagerAdapter.getAllSelectedItems());
                if (mode != null) {
                    mode.finish();
                    ComponentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public void onDestroyActionMode(android.view.ActionMode mode) {
        // Clearing the reference lets updateActionMode start a new mode on the next selection.
        fragment.actionMode = null;
        // Clear the selection in every tab when the action mode ends.
        if (fragment.pagerAdapter != null) {
            fragment.pagerAdapter.refreshAll();
        }
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }
}
