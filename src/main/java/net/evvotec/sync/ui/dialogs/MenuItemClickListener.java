/*
 * Reports a tap on a structure-options row to the dialog's listener. It passes the SyncItem stored
 * under arg_element in the dialog's arguments, together with the row's resource id, and does
 * nothing while no listener is set.
 */
package net.evvotec.sync.ui.dialogs;

import android.view.View;

import net.evvotec.sync.item.SyncItem;

class MenuItemClickListener implements View.OnClickListener {
    final OptionsAdapter adapter;
    final StructureOption option;

    MenuItemClickListener(final OptionsAdapter adapter, final StructureOption option) {
        this.adapter = adapter;
        this.option = option;
    }

    @Override
    public void onClick(View v) {
        if (adapter.fragment.listener != null) {
            adapter.fragment.listener.onStructureOptionSelected(
                    (SyncItem) adapter.fragment.getArguments().getSerializable("arg_element"), option.id);
        }
    }
}
