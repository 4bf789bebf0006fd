/*
 * Supplies the rows of the structure-options list for one SyncItem. The constructor first collects
 * the ids of menu entries that do not apply to the item. It then walks the structure_options
 * resource array in triples and keeps each option whose id is not excluded, so the list follows
 * resource order minus those entries. Binding fills each row and attaches a listener that reports
 * the option id.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.IntEnums;
import net.evvotec.sync.model.permission.PermissionLevel;

class OptionsAdapter extends RecyclerView.Adapter {
    /**
     * Holds StructureOption objects in resource order; it is not changed after the constructor.
     */
    private final List options = new ArrayList();
    final StructureOptionsDialog fragment;

    public OptionsAdapter(final StructureOptionsDialog fragment, Context context, SyncItem element) {
        this.fragment = fragment;

        final ArrayList<Integer> exceptionList = new ArrayList<Integer>();
        if (element.isFolder()) {
            // True when the item grants full control or owner permission. Without either, both
            // share entries are hidden.
            boolean isSharedToMe = SyncItem.hasPermissionFor(element,
                    PermissionLevel.PERMISSION_FULL_CONTROL, PermissionLevel.PERMISSION_OWNER);

            if (!isSharedToMe) {
                exceptionList.add(R.id.file_menu_item_share);
                exceptionList.add(R.id.file_menu_item_share_2);
            }

            final FolderItem folderItem = (FolderItem)element;
            // The status value decides which sharing entries remain. 0 hides share and
            // leave_share; 1 hides share and unshare; 2 hides share_2, leave_share and unshare;
            // any other value hides nothing more. An id may be added twice, which does not affect
            // the contains check below.
            final int structureStatus = IntEnums.ordinal(folderItem.getFileCount());
            switch (structureStatus) {
                case 0:
                    exceptionList.add(R.id.file_menu_item_share);
                    exceptionList.add(R.id.file_menu_item_leave_share);
                    break;
                case 1:
                    exceptionList.add(R.id.file_menu_item_share);
                    exceptionList.add(R.id.file_menu_item_unshare);
                    break;
                case 2:
                    exceptionList.add(R.id.file_menu_item_share_2);
                    exceptionList.add(R.id.file_menu_item_leave_share);
                    exceptionList.add(R.id.file_menu_item_unshare);
                    break;
            }
        } else {
            // A non-folder element hides all four sharing entries.
            exceptionList.add(R.id.file_menu_item_share);
            exceptionList.add(R.id.file_menu_item_share_2);
            exceptionList.add(R.id.file_menu_item_leave_share);
            exceptionList.add(R.id.file_menu_item_unshare);
        }

        // Each action needs both the can-modify argument and its own item check: delete needs
        // getFileName(), get link needs canShareOut(), move needs canShare() and rename needs
        // canEditRemote(). With arg_can_modify false, all four are hidden.
        if (!canModify() || !element.getFileName()) {
            exceptionList.add(R.id.file_menu_item_delete);
        }

        if (!canModify() || !element.canShareOut()) {
            exceptionList.add(R.id.file_menu_item_get_link);
        }

        if (!canModify() || !element.canShare()) {
            exceptionList.add(R.id.file_menu_item_move);
        }

        if (!canModify() || !element.canEditRemote()) {
            exceptionList.add(R.id.file_menu_item_rename);
        }

        // Init options:
        final TypedArray resources = context.getResources().obtainTypedArray(R.array.structure_options);
        // Each option takes three array entries, so a 12-entry array yields 4 options; a trailing
        // incomplete triple is skipped.
        for (int i = 0; i < resources.length() / 3; ++i) {
            final StructureOption option = new StructureOption(this, resources, i);
            if (!exceptionList.contains(option.id)) {
                options.add(option);
            }
        }
        // Frees the typed array once every option has been copied out of it.
        resources.recycle();
    }

    private boolean canModify() {
        // Reads the fragment's arguments, which must be set before the adapter is built; a missing
        // key reads as false.
        return fragment.getArguments().getBoolean("arg_can_modify");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StructureOption option = (StructureOption) options.get(position);
        OptionViewHolder optionViewHolder = (OptionViewHolder)holder;
        optionViewHolder.titleView.setText(option.title);
        optionViewHolder.iconView.setImageResource(option.iconResId);
        // A divider shows only under the get-link row, and not when that row is the last one.
        optionViewHolder.dividerView
                .setVisibility(position < getItemCount() - 1
                        && option.id == R.id.file_menu_item_get_link
                        ? View.VISIBLE
                        : View.GONE);
        optionViewHolder.itemView.setOnClickListener(new MenuItemClickListener(this, option));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
        final Context context = root.getContext();
        final View view =
                LayoutInflater.from(context).inflate(R.layout.dialog_structure_options_item, root, false);
        OptionViewHolder optionViewHolder = new OptionViewHolder(view);
        return optionViewHolder;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
