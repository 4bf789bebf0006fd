/*
 * Reports its bound SyncItem as selected to the structure adapter's data listener when tapped, and
 * does nothing if no listener is set at click time.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;

import net.evvotec.sync.item.SyncItem;

class ActionClickListener implements View.OnClickListener {
    final StructureElementAdapter adapter;
    final SyncItem item;

    ActionClickListener(StructureElementAdapter adapter, SyncItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.dataListener != null) {
            adapter.dataListener.onEntrySelected(item);
        }
    }
}
