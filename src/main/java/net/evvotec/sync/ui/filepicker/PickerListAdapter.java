/*
 * List adapter that renders the picker's SyncItem entries as rows with an icon, a name, type text
 * and a checkbox. getView reuses recycled rows through a PickerViewHolder stored as the view's
 * tag, then rebinds every field from the item at that position, so checkbox state comes from the
 * fragment's checkedEntries map rather than from the recycled view.
 */
package net.evvotec.sync.ui.filepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.files.FileUtils;

class PickerListAdapter extends ArrayAdapter {
    private final Context context;
    final PickerListFragment fragment;
    /**
     * The fragment passes its own entries list, so this is the list loadDirectory fills.
     */
    private final List entries;

    public PickerListAdapter(PickerListFragment pickerListFragment, Context context, List entries) {
        super(context, R.layout.structure_element_list_item, entries);
        this.fragment = pickerListFragment;
        this.context = context;
        this.entries = entries;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PickerViewHolder holder;
        SyncItem syncItem = (SyncItem) this.entries.get(i);
        // A null view means there is nothing to recycle: file_picker_list_item is inflated and its
        // child views are cached in a new holder; otherwise the holder from the earlier inflation
        // is reused.
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.file_picker_list_item, viewGroup, false);
            holder = new PickerViewHolder((ViewHolderTag) null);
            holder.icon = (ImageView) view.findViewById(R.id.structure_element_icon);
            holder.name = (TextView) view.findViewById(R.id.structure_element_name);
            holder.info = (TextView) view.findViewById(R.id.structure_element_info);
            holder.checkBox = (CheckBox) view.findViewById(R.id.picker_checkbox);
            view.setTag(holder);
        } else {
            holder = (PickerViewHolder) view.getTag();
        }
        // Checked state and click listener are reset on every bind, because a recycled row may
        // have shown a different item; a fresh EntryCheckListener ties the box to this item.
        holder.checkBox.setChecked(this.fragment.checkedEntries.get(syncItem.getRelativePath()) != null);
        holder.checkBox.setOnClickListener(new EntryCheckListener(this, holder, syncItem));
        // Folder rows below hide info and checkbox, so folders cannot
        // be checked from the row.
        holder.icon.setVisibility(View.VISIBLE);
        // All four views are made visible first, so a row recycled from a folder shows its info
        // and checkbox again.
        holder.name.setVisibility(View.VISIBLE);
        holder.info.setVisibility(View.VISIBLE);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.name.setText(syncItem.getName());
        if (syncItem.isFolder()) {
            holder.info.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            // Folders get a fixed folder drawable; files get an icon that FileUtils picks from the
            // name, and their type as the info text.
            holder.icon.setImageDrawable(this.fragment.getResources().getDrawable(R.drawable.global_ic_folder));
        } else {
            FileUtils.setFileIcon(holder.icon, syncItem.getName(), false);
            holder.info.setText(syncItem.getType());
        }
        return view;
    }
}
