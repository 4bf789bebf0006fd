/*
 * When tapped, reports the member at a captured position to the adapter's name/email listener,
 * passing the parent of the item's link path and the item's name.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;

import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.item.SyncItem;

class MemberClickListener implements View.OnClickListener {
    final StructureElementAdapter adapter;
    final int position;

    MemberClickListener(StructureElementAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemListener != null) {
            // A position past the end of items yields null and the tap is ignored, which covers
            // rows removed after binding.
            SyncItem item = adapter.items.size() > position ?
                    (SyncItem) adapter.items.get(position) : null;
            if (item != null) {
                // Passes the parent path of getLinkPath() as the name and the item's path as the
                // email.
                adapter.itemListener.onNameEmailChanged(PathUtils.getParentPath(
                        item.getLinkPath()), item.getName());
            }
        }
    }
}
