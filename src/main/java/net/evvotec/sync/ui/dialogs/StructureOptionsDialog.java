/*
 * Shows a bottom sheet for one SyncItem taken from the "arg_element" argument: a header with its
 * icon and name, and an option list filled by OptionsAdapter, which is given this fragment. The
 * host context must implement StructureOptionListener; onAttach casts it and onDetach clears it.
 * Folder icons depend on the folder's file count and, in one case, on whether its link path is
 * read-only; file icons come from FileUtils.
 */
package net.evvotec.sync.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.IntEnums;
import net.evvotec.sync.files.FileUtils;

public class StructureOptionsDialog extends BottomSheetDialogFragment {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Package-private; null while detached.
     */
    StructureOptionListener listener;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public StructureOptionsDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (StructureOptionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement StructureOptionsDialog.ResultListener interface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // The argument must hold a SyncItem; if it is absent, syncItem is null and getName below
        // throws.
        final SyncItem syncItem = (SyncItem) arguments.getSerializable("arg_element");

        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_structure_options, (ViewGroup)getView(), false);

        ImageView iconView = (ImageView)view.findViewById(R.id.icon);
        TextView nameView = (TextView)view.findViewById(R.id.name);
        RecyclerView listView = (RecyclerView)view.findViewById(R.id.list);

        // The name is both the header text and, for files, the path FileUtils picks an icon from.
        String path = syncItem.getName();
        nameView.setText(path);

        // Folder items are cast to FolderItem below, so a folder item of any other type throws a
        // ClassCastException.
        if (syncItem.isFolder()) {
            Context appContext = SyncAppManager.getAppContext();
            Resources resources = appContext.getResources();
            FolderItem folder = (FolderItem)syncItem;
            // Cases 0 and 2 use a fixed icon, case 1 picks read-only or read-write by link path,
            // and any other value leaves the icon as inflated.
            switch (IntEnums.ordinal(folder.getFileCount())) {
                case 0:
                    iconView.setImageDrawable(resources.getDrawable(R.drawable.sharing_item_folder_rw, null));
                    break;
                case 1:
                    if (SyncItem.isReadOnly(syncItem.getLinkPath()))
                        iconView.setImageDrawable(resources.getDrawable(R.drawable.sharing_item_folder_ro, null));
                    else
                        iconView.setImageDrawable(resources.getDrawable(R.drawable.sharing_item_folder_rw, null));
                    break;
                case 2:
                    iconView.setImageDrawable(resources.getDrawable(R.drawable.sharing_item_files, null));
                    break;
            }
        } else
            FileUtils.setFileIcon(iconView, path, false);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(new OptionsAdapter(this, getContext(), syncItem));

        // Built directly with the fragment's theme so the custom view can be set as the sheet
        // content.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), getTheme());
        dialog.setContentView(view);
        // The view's parent exists only after setContentView has placed it in the sheet; state 3
        // is the library's expanded state, so the sheet opens fully instead of peeking.
        BottomSheetBehavior.from((View) view.getParent()).setState(3);
        return dialog;
    }
}
