/*
 * Forwards a click to the share adapter's callback to open the edit-collaborator dialog for the
 * contact captured at construction. With no callback set, the click is ignored.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;

import net.evvotec.sync.model.User;

class ItemClickListener implements View.OnClickListener {
    final ShareAdapter holder;
    final User contact;

    ItemClickListener(ShareAdapter adapter, User c) {
        this.holder = adapter;
        this.contact = c;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.callback != null) {
            this.holder.callback.showEditCollaboratorDialog(this.contact);
        }
    }
}
