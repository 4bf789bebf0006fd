/*
 * List fragment that browses external storage from its root, lists visible folders and then files,
 * each group sorted by name, and tracks which files are checked. Clicking a folder loads it, and
 * clicking a file toggles it in checkedEntries, keyed by path. updateSelection keeps the
 * activity's action mode in step, starting it on the first check, titling it with the count and
 * finishing it when the map empties. navigateUp climbs one level at a time until the root, and
 * loading a folder never clears checkedEntries, so checks made in other folders are kept.
 */
package net.evvotec.sync.ui.filepicker;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.filelist.FileListUtils;
import net.evvotec.sync.util.path.PathUtils;

public class PickerListFragment extends ListFragment {
    private FilePickerActivity activity;
    /**
     * Map from path to checked item; the adapter and EntryCheckListener read and write it
     * directly, and its size drives the action mode title.
     */
    final Map checkedEntries = new HashMap();
    private String currentPath;
    private final List entries = new ArrayList();
    /**
     * Fixed browse root, read once when the fragment is constructed; navigateUp stops here.
     */
    private final String rootPath = Environment.getExternalStorageDirectory().getPath();

    private void loadDirectory(String str) {
        this.currentPath = str;
        this.entries.clear();
        ArrayList<SyncItem> arrayList = new ArrayList<>();
        ArrayList<SyncItem> arrayList2 = new ArrayList<>();
        // Unless external storage is mounted nothing is listed, but the empty adapter and the
        // title are still set.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File file = new File(str);
            // listFiles returns null for a path that is not a readable directory, so it is checked
            // before iterating; hidden entries are skipped below.
            if (file.exists() && file.listFiles() != null) {
                for (File child : file.listFiles()) {
                    if (child.isDirectory() && !child.isHidden()) {
                        arrayList.add(new FolderItem(child.getAbsolutePath(), child.getAbsolutePath(), child.getName(), 3));
                    } else if (child.isFile() && !child.isHidden()) {
                        arrayList2.add(new FileItem(child.getAbsolutePath(), child.getAbsolutePath(), child.getName(), child.length(), child.lastModified()));
                    }
                }
                List list = this.entries;
                // Folders are sorted and added before files, so all folders appear above all
                // files.
                FileListUtils.sortByName(arrayList);
                list.addAll(arrayList);
                List list2 = this.entries;
                FileListUtils.sortByName(arrayList2);
                list2.addAll(arrayList2);
            }
        }
        if (this.activity != null) {
            String str2 = this.currentPath;
            // The title is the last path segment: 47 is '/', so /storage/emulated/0/DCIM gives
            // DCIM.
            ActivityHelper.setActionBarTitle(this.activity, str2.substring(str2.lastIndexOf(47) + 1));
        }
        // A new adapter is built on every load, and its binding reads checkedEntries, so checks on
        // files in this folder reappear.
        setListAdapter(new PickerListAdapter(this, this.activity, this.entries));
        // Fast scroll is enabled only for more than 50 entries.
        getListView().setFastScrollEnabled(this.entries.size() > 50);
    }

    final void updateSelection() {
        // For example, the first check makes the map size 1 with no mode open, so the mode starts
        // and reads "1 selected"; unchecking the last file empties the map and finishes the mode.
        if (!this.checkedEntries.isEmpty()) {
            if (this.activity.getActionMode() == null) {
                this.activity.startActionMode();
            }
            this.activity.getActionMode().setTitle(this.checkedEntries.size() + " selected");
        } else if (this.activity.getActionMode() != null) {
            this.activity.finishActionMode();
        }
    }

    public void clearSelection() {
        // Called from onDestroyActionMode; invalidateViews redraws the visible rows so their
        // checkboxes rebind as unchecked.
        this.checkedEntries.clear();
        getListView().invalidateViews();
    }

    public String[] getSelectedPaths() {
        ArrayList arrayList = new ArrayList();
        for (SyncItem item : (Collection<SyncItem>) this.checkedEntries.values()) {
            arrayList.add(item.getRelativePath());
        }
        // Order follows the HashMap's values, so the paths come in no set order.
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    public boolean navigateUp() {
        // Returning false at the root tells FilePickerActivity to close the action mode or the
        // screen instead.
        if (this.rootPath.equals(this.currentPath)) {
            return false;
        }
        loadDirectory(PathUtils.getParentPath(this.currentPath));
        return true;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        SyncItem syncItem = (SyncItem) this.entries.get(position);
        // Folder entries act as folders: a click opens them instead of toggling selection.
        if (syncItem.isFolder()) {
            loadDirectory(syncItem.getRelativePath());
            return;
        }
        // The clicked row's checkbox is updated directly so it shows the change without rebuilding
        // the list.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.picker_checkbox);
        if (this.checkedEntries.get(syncItem.getRelativePath()) == null) {
            this.checkedEntries.put(syncItem.getRelativePath(), syncItem);
            checkBox.setChecked(true);
        } else {
            this.checkedEntries.remove(syncItem.getRelativePath());
            checkBox.setChecked(false);
        }
        updateSelection();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Loading waits until the activity exists, because the adapter context and the title both
        // need it.
        this.activity = (FilePickerActivity) getActivity();
        String str = this.rootPath;
        this.currentPath = str;
        loadDirectory(str);
    }
}
