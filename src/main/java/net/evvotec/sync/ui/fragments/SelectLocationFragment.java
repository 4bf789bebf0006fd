/*
 * Runs a folder picker: at the root it lists one folder per drawer section, and elsewhere it lists
 * the SyncCache entries cached under openPath. Navigating stores the element, sets currentPath and
 * openPath, notifies the host and asks it to load the folder. refreshList then rebuilds the shown
 * list from cache. A history stack of visited elements drives back navigation and is saved and
 * restored with the instance state. onViewCreated must run before any refresh, because loadItems
 * and refreshList use the list view and item list it creates.
 */
package net.evvotec.sync.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.ui.drawer.StructureElementAdapter;
import net.evvotec.sync.ui.drawer.UserFilter;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.support.drawer.DrawerConstants;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;

/**
 * Serves as the adapter's UserFilter by delegating accepts to the host.
 */
public class SelectLocationFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemClickListener, UserFilter {
    public static final String TAG = SelectLocationFragment.class.getSimpleName();
    private SelectLocationCallback callback;
    private SyncItem currentElement;
    /**
     * currentPath is the relative path and openPath the link path; an empty string for either
     * means the root.
     */
    private String currentPath = "";
    private TextView emptyLabel;
    private List<SyncItem> items;
    private ListView listView;
    private String openPath = "";
    /**
     * At the root currentElement is null, so leaving the root pushes null, and popping it later
     * navigates back to the root.
     */
    private final Stack<SyncItem> history = new Stack<>();
    /**
     * Root section folders are built once per account and reused.
     */
    private List<SyncItem> rootItems = null;

    private void loadItems() {
        // The list is rebuilt in place, because the adapter is given this same list object.
        this.items.clear();
        if (PathUtils.isOfflinePath(this.currentPath)) {
            if (getActivity() != null) {
                setTitle(getString(R.string.offline_files_folder_name));
            }
        } else {
            // The title is the drawer title whose key equals the last path segment; if no key
            // matches, the login title is used.
            if (PathUtils.isInUserRoot(this.currentPath) || isEmptyPath(this.openPath)) {
                String fileName = PathUtils.getFileName(this.currentPath);
                int i = 0;
                while (true) {
                    if (i >= DrawerConstants.drawerKeys.length) {
                        fileName = getString(R.string.login_actionbar_title);
                        break;
                    } else if (fileName.equals(DrawerConstants.drawerKeys[i])) {
                        fileName = getString(DrawerConstants.drawerTitles[i]);
                        break;
                    } else {
                        i++;
                    }
                }
                setTitle(fileName);
            } else {
                SyncItem syncItem = this.currentElement;
                setTitle(syncItem == null ? "" : syncItem.getName());
            }
        }
        List<SyncItem> list = null;
        if (isEmptyPath(this.openPath)) {
            list = this.rootItems;
            if (list == null) {
                ArrayList folders = new ArrayList();
                for (int i2 = 0; i2 < DrawerConstants.drawerKeys.length; i2++) {
                    String userPath = PathUtils.buildUserPath(DrawerConstants.drawerKeys[i2]);
                    // Relative path and link path are both the user path built from the drawer
                    // key.
                    folders.add(new FolderItem(userPath, userPath, getString(DrawerConstants.drawerTitles[i2]), 3));
                }
                // Root folders are cached only once an account is known.
                if (!TextUtils.isEmpty(SyncCache.getInstance().getCurrentAccount())) {
                    this.rootItems = folders;
                }
                list = folders;
            }
        } else {
            // Uncached folders yield null here, which leaves the list empty.
            list = SyncCache.getInstance().getEntries(this.openPath);
        }
        if (list != null) {
            this.items.addAll(list);
        }
        // Fast scroll is enabled only above 50 items.
        this.listView.setFastScrollEnabled(this.items != null && this.items.size() > 50);
    }

    private void setTitle(String title) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            ActivityHelper.setActionBarTitle(appCompatActivity, title);
        }
    }

    @Override
    public boolean accepts(SyncItem item) {
        return this.callback != null && this.callback.accepts(item);
    }

    public void refreshList(boolean offsetToTop) {
        try {
            // Any IllegalStateException during the refresh is printed and swallowed, leaving the
            // view as far as it got.
            loadItems();
            ((StructureElementAdapter) this.listView.getAdapter()).setItems(this.items);
            ((StructureElementAdapter) this.listView.getAdapter()).notifyDataSetChanged();
            boolean isEmpty = this.items.isEmpty();
            if (isEmpty) {
                this.emptyLabel.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
            } else {
                this.emptyLabel.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
            }
            // The list scrolls to the first row only when it has items and offsetToTop is false.
            if (isEmpty || offsetToTop) {
                return;
            }
            this.listView.setSelection(0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public Stack<SyncItem> getHistory() {
        return this.history;
    }

    public String getOpenPath() {
        return this.openPath;
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    public boolean isRoot() {
        return isEmptyPath(this.currentPath);
    }

    public boolean isEmptyPath(String path) {
        // True for null or the empty string.
        return TextUtils.isEmpty(path) || path.equalsIgnoreCase("");
    }

    public boolean navigateBack() {
        // The popped element may be null, which returns to the root; true means the back step was
        // handled here.
        if (!this.history.isEmpty()) {
            SyncItem previous = this.history.pop();
            navigateTo(previous, false, true);
            return true;
        }
        if (this.callback != null) {
            this.callback.onBackAtRoot();
            return false;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.callback = (SelectLocationCallback) context;
        } catch (Exception e) {
            // A host that does not implement SelectLocationCallback fails attachment with a
            // ClassCastException.
            throw new ClassCastException("Activity must implement SelectLocationFragment.ICallBack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_location, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, every callback notification is skipped.
        this.callback = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SyncItem syncItem = this.items.get(position);
        // Only folders that accepts rejects are entered. The current element is pushed first
        // so back returns here.
        if (syncItem.isFolder() && !accepts(syncItem)) {
            this.history.push(this.currentElement);
            navigateTo(syncItem, false, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The history is copied into an ArrayList to be stored; current is stored only away from
        // the root.
        outState.putSerializable("history", new ArrayList(this.history));
        if (this.currentElement != null) {
            outState.putSerializable("current", this.currentElement);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ArrayList savedHistory = null;
        super.onViewCreated(view, savedInstanceState);
        TextView textView = (TextView) view.findViewById(R.id.empty_structure_text_label);
        this.emptyLabel = textView;
        textView.setText(R.string.empty_folder_label);
        ListView listView = (ListView) view.findViewById(R.id.structure_list);
        this.listView = listView;
        listView.setOnItemClickListener(this);
        this.items = new ArrayList();
        this.listView.setAdapter(new StructureElementAdapter(view.getContext(), this.items, false, null, null, null, this));
        // State is restored only when current was saved. A fragment saved at the root starts
        // fresh, with its history not restored.
        if (savedInstanceState != null && savedInstanceState.containsKey("current")) {
            if (savedInstanceState.containsKey("history") && (savedInstanceState.getSerializable("history") instanceof ArrayList)) {
                savedHistory = (ArrayList) savedInstanceState.getSerializable("history");
            }
            if (savedHistory != null) {
                this.history.clear();
                this.history.addAll(savedHistory);
            }
            // Restoring navigates to the saved element, which notifies the host and may request a
            // load.
            navigateTo((SyncItem) savedInstanceState.getSerializable("current"), false, true);
        } else {
            setPaths("", "");
            SelectLocationCallback selectLocationCallback = this.callback;
            if (selectLocationCallback != null) {
                selectLocationCallback.onNavigateToRoot();
            }
        }
        refreshList(true);
    }

    public void reset() {
        this.history.clear();
        navigateTo(null, false, true);
    }

    /**
     * onBackAtRoot is sent on every call. At the root or offline, only the cached list is
     * refreshed. When deleteCache is set, the list is refreshed first and then the host is asked
     * to load. Intent 8 maps to onFolderRequested and 30 to onFolderRefreshRequested, any other
     * value requests nothing, and deleteCache is passed as the first argument.
     */
    public void fetchElements(boolean offsetToTop, boolean deleteCache, int intent) {
        SelectLocationCallback backCallback = this.callback;
        if (backCallback != null) {
            backCallback.onBackAtRoot();
        }
        if (isRoot()) {
            refreshList(offsetToTop);
            return;
        }
        if (!NetworkUtils.isOnline()) {
            refreshList(offsetToTop);
            return;
        }
        if (deleteCache) {
            refreshList(offsetToTop);
        }
        SelectLocationCallback folderCallback = this.callback;
        if (folderCallback != null) {
            if (intent == 8) {
                folderCallback.onFolderRequested(deleteCache, this.currentPath, this.openPath);
            } else if (intent == 30) {
                folderCallback.onFolderRefreshRequested(deleteCache, this.currentPath, this.openPath);
            }
        }
    }

    /**
     * Navigation always requests a load with intent 8.
     */
    public void navigateTo(SyncItem item, boolean offsetToTop, boolean deleteCache) {
        this.currentElement = item;
        if (item == null) {
            setPaths("", "");
        } else {
            setPaths(item.getRelativePath(), item.getLinkPath());
        }
        SyncItem current = this.currentElement;
        // Non-folder items update the paths but fetch nothing.
        if (current == null || current.isFolder()) {
            fetchElements(offsetToTop, deleteCache, 8);
        }
    }

    public void setPaths(String currentPath, String openPath) {
        this.currentPath = currentPath;
        this.openPath = openPath;
        SelectLocationCallback selectLocationCallback = this.callback;
        if (selectLocationCallback != null) {
            selectLocationCallback.onPathChanged(currentPath, openPath);
        }
        // The options menu is rebuilt so it reflects the new path.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Unlike reset, this keeps the history and neither fetches nor refreshes the list.
     */
    public void goToRoot() {
        setPaths("", "");
        SelectLocationCallback selectLocationCallback = this.callback;
        if (selectLocationCallback != null) {
            selectLocationCallback.onNavigateToRoot();
        }
    }

    // Names the picker activities call; each is one of the members above.

    public String getLinkPath() {
        return getOpenPath();
    }

    /**
     * Returns the open link path, not the action bar title.
     */
    public String getCurrentTitle() {
        return getOpenPath();
    }

    public String getUploadPath() {
        return getCurrentPath();
    }

    /**
     * Returns the live history stack, so changing it changes back navigation.
     */
    public Stack<SyncItem> getSelectedPath() {
        return getHistory();
    }

    /**
     * Folders cannot be added while the root (the drawer sections) is listed.
     */
    public boolean isLoading() {
        return isRoot();
    }

    public boolean isRestrictedPath(String path) {
        return isEmptyPath(path);
    }

    public void refresh(boolean offsetToTop) {
        refreshList(offsetToTop);
    }

    public void setError(boolean offsetToTop) {
        // Only refreshes the list from cache; no error is shown.
        refreshList(offsetToTop);
    }

    public void loadFolder(boolean offsetToTop, boolean deleteCache, int intent) {
        fetchElements(offsetToTop, deleteCache, intent);
    }

    public void reload(boolean offsetToTop, boolean deleteCache, int intent) {
        fetchElements(offsetToTop, deleteCache, intent);
    }

    public void openFolder(SyncItem item, boolean offsetToTop, boolean deleteCache) {
        navigateTo(item, offsetToTop, deleteCache);
    }

    public void setItems(SyncItem item, boolean offsetToTop, boolean deleteCache) {
        navigateTo(item, offsetToTop, deleteCache);
    }

    public void resetState() {
        goToRoot();
    }

    public void reload() {
        // The no-argument reload and refresh both clear history and return to the root, unlike
        // their overloads.
        reset();
    }

    public void refresh() {
        reset();
    }
}
