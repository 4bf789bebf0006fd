/*
 * Forwards a click to the share adapter's callback to open the edit-users dialog for the contact
 * fixed at construction. Without a callback nothing happens.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;

import net.evvotec.sync.model.User;

class RemoveClickListener implements View.OnClickListener {
    final ShareAdapter holder;
    final User contact;

    RemoveClickListener(ShareAdapter adapter, User c) {
        this.holder = adapter;
        this.contact = c;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.callback != null) {
            this.holder.callback.showEditUsersDialog(this.contact);
        }
    }
}
