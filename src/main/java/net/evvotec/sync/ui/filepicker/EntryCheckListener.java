/*
 * Checkbox click handler for one picker row: it mirrors the checkbox's new state into the
 * fragment's checkedEntries map, keyed by the item's relative path, then lets the fragment update
 * the action mode.
 */
package net.evvotec.sync.ui.filepicker;

import android.view.View;

import net.evvotec.sync.item.SyncItem;

class EntryCheckListener implements View.OnClickListener {
    final PickerListAdapter adapter;
    final SyncItem entry;
    final PickerViewHolder holder;

    EntryCheckListener(PickerListAdapter pickerListAdapter, PickerViewHolder pickerViewHolder, SyncItem syncItem) {
        this.adapter = pickerListAdapter;
        this.holder = pickerViewHolder;
        this.entry = syncItem;
    }

    @Override
    public void onClick(View view) {
        // The checkbox has already toggled by the time onClick runs, so isChecked reports the new
        // state.
        if (this.holder.checkBox.isChecked()) {
            this.adapter.fragment.checkedEntries.put(this.entry.getRelativePath(), this.entry);
        } else {
            this.adapter.fragment.checkedEntries.remove(this.entry.getRelativePath());
        }
        this.adapter.fragment.updateSelection();
    }
}
