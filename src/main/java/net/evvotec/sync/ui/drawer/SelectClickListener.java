/*
 * Toggles a member's selection in the SelectableListAdapter, checked through its static
 * isItemSelected, then forwards the tap to the row's holder, which flips its own flag and starts
 * the icon animation. The adapter is updated first, so any rebind the holder triggers reads the
 * new state.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;

import net.evvotec.sync.model.User;

class SelectClickListener implements View.OnClickListener {
    final SelectableListAdapter adapter;
    final User member;
    final SelectableUserHolder delegate;

    SelectClickListener(SelectableListAdapter adapter, User member, SelectableUserHolder delegate) {
        this.adapter = adapter;
        this.member = member;
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        if (SelectableListAdapter.isItemSelected(adapter, member)) {
            adapter.deselectItem(member);
        } else {
            adapter.selectItem(member);
        }
        delegate.onClick(v);
    }
}
