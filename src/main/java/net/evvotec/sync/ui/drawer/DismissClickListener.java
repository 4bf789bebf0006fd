/*
 * Sends its bound SyncItem to the structure adapter's options listener when tapped, and does
 * nothing if no listener is set at click time.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;

import net.evvotec.sync.item.SyncItem;

class DismissClickListener implements View.OnClickListener {
    final StructureElementAdapter adapter;
    final SyncItem item;

    DismissClickListener(StructureElementAdapter adapter, SyncItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.optionsListener != null) {
            adapter.optionsListener.onEntryAction(item);
        }
    }
}
