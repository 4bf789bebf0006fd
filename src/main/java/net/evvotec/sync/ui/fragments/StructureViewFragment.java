/*
 * Shows the entries of one structure root as a list, rebuilding it from SyncCache through
 * refreshItems and loadItems while the real loading is handed to the host through
 * FileBrowserCallback by fetchElements. Navigation keeps currentPath, currentLinkPath and
 * currentElement together with a history stack: navigateToElement pushes onto it, onBackPressed
 * pops from it, and setCurrentPaths reports each path change to the host. When the host finishes a
 * load it calls onSyncFinished (or updateState), which walks the cache with computeOfflineCounts
 * to mark offline items and offer the update or download snackbar. Uploads go to
 * FilesUploadService as intents, and the two broadcast receivers are registered only between
 * onResume and onPause.
 */
package net.evvotec.sync.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.LinkItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.listing.ListingItem;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.services.FilesUploadService;
import net.evvotec.sync.support.drawer.DrawerConstants;
import net.evvotec.sync.filelist.FileListUtils;
import net.evvotec.sync.filelist.SortOrder;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.ui.drawer.EntryActionListener;
import net.evvotec.sync.ui.drawer.EntryListener;
import net.evvotec.sync.ui.drawer.NameEmailListener;
import net.evvotec.sync.ui.drawer.StructureElementAdapter;
import net.evvotec.sync.ui.fragments.preview.ImagePreviewFragment;
import net.evvotec.sync.ui.widgets.FilesUploadCallback;
import net.evvotec.sync.ui.widgets.FilesUploadIndicator;
import net.evvotec.sync.ui.widgets.MenuFloatingButton;
import net.evvotec.sync.ui.widgets.WidgetHelper;
import net.evvotec.sync.ui.widgets.actionbar.ToolbarController;
import net.evvotec.sync.util.broadcasts.FileUploadReceiver;
import net.evvotec.sync.util.broadcasts.StructureCacheUpdatedBroadcastReceiver;

/**
 * Hosts the file list for one structure root. The host activity must implement
 * ActivityFeedCallback and FileBrowserCallback (see onAttach); most views are only non-null between
 * onCreateView and the end of the view's life.
 */
public class StructureViewFragment extends androidx.fragment.app.Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = StructureViewFragment.class.getSimpleName();

    /**
     * Created in onActivityCreated over the items list; null before that, which is why
     * refreshItems and several public methods check it first.
     */
    StructureElementAdapter adapter;

    /*package*/ FileBrowserCallback listener;
    /*package*/ ActivityFeedCallback callback;

    /*package*/ String currentPath;
    /**
     * Element being shown; null stands for the starting location (the open path or the user root).
     * When it is a link item the list shows the pending list for it instead of folder entries.
     */
    private SyncItem currentElement;
    /**
     * Key under which SyncCache holds this screen's entries; sent with currentPath to the host and
     * to the upload service, and changed only through setCurrentPaths.
     */
    private String currentLinkPath;
    /*package*/ boolean needsRefresh = true;
    /*package*/ boolean loading;
    /*package*/ c.b.a.a.a.d_2 actionMode;
    /*package*/ boolean selectAll;
    /*package*/ boolean hasFolders;
    /*package*/ boolean hasFiles;
    /**
     * Floating menu with the upload and add-folder options; shown only while canUpload() holds,
     * and checked first by onBackPressed.
     */
    private MenuFloatingButton menuFab;
    /*package*/ ListView listView;

    /*package*/ FilesUploadIndicator uploadIndicator;
    /*package*/ com.google.android.material.snackbar.Snackbar downloadSnackbar;
    /*package*/ com.google.android.material.snackbar.Snackbar updateSnackbar;

    /**
     * Stale offline files collected by computeOfflineCounts; showUpdateSnackbar clears it before
     * its own walk of the cache.
     */
    final List pendingDownloads = new ArrayList<FileItem>();

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Paths for the next upload; uploadFile or uploadFiles sets it just before startUploadService
     * reads it.
     */
    private List selectedPaths;
    private TextView emptyLabel;
    private ImageView emptyImage;
    private LinearLayout emptyLayout;
    /**
     * Elements to return to on back press. It can hold null, which onBackPressed turns into the
     * open path or the user root; it is saved as an ArrayList in onSaveInstanceState.
     */
    private final Stack<SyncItem> folderHistory = new Stack<>();
    /**
     * Backing list shared with the adapter; loadItems clears and refills this same list, so the
     * adapter keeps seeing it.
     */
    private List<SyncItem> items = new ArrayList<>();
    /**
     * Page number for element listings; folder loads reset it to 1 and onScroll increments it when
     * the placeholder row at the end comes into view.
     */
    private int page = 1;
    /**
     * Paths from the arguments, used as the starting location and as the fallback when back
     * navigation pops a null element.
     */
    private String openLinkPath;
    private String openPath;


    /**
     * Each receiver gets this fragment; both are registered in onResume and unregistered in
     * onPause.
     */
    private final FileUploadReceiver uploadReceiver = new FileUploadStatusReceiver(this);
    private final StructureCacheUpdatedBroadcastReceiver cacheReceiver = new FileCacheUpdateReceiver(this);
    /**
     * Listeners handed to the upload indicator, the adapter and its item menu; each is built with
     * this fragment.
     */
    private final FilesUploadCallback uploadProgressListener = new FileListViewListener(this);
    private final NameEmailListener selectionListener = new FileSyncListener(this);
    private final EntryListener actionListener = new FileDownloadCallback(this);
    private final EntryActionListener menuListener = new FileStateCallback(this);

    /**
     * Adds a fab-sized bottom padding while the floating menu is shown, so the last rows can
     * scroll out from under it; left, top and right padding keep their current values.
     */
    private void applyListPadding(boolean padded) {
        if (listView != null) {
            final int bottomPadding = padded ? listView.getResources().getDimensionPixelSize(R.dimen.fab_padding_size) : 0;
            listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), bottomPadding);
        }
    }

    /**
     * @return true if the empty view is shown.
     */
    private boolean updateEmptyView() {
        // For a link item the empty view gets the no-search-results image and text. Otherwise the
        // label is reset to the folder or offline empty state only if it still shows the search
        // text from a link view; any other text, such as the loading label, is left.
        if (items.isEmpty()) {
            if (SyncItem.isLinkItem(currentElement)) {
                if (emptyImage != null && emptyLabel != null) {
                    // empty search results image
                    emptyImage.setImageResource(R.drawable.ic_empty_search);
                    emptyLabel.setText(R.string.empty_search_results_label);
                }
            } else {
                if (emptyLabel != null && getString(R.string.empty_search_results_label).equals(emptyLabel.getText().toString())) {
                    showEmptyState();
                }
            }
            // Exactly one of emptyLayout and listView is visible after either branch.
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return true;
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Rebuilds the list from the cache in this order: loadItems fills items, the adapter receives
     * them, the snackbar state is updated, then the adapter is notified. It scrolls to the top
     * only when there are items and preserveCurrentPosition is false. An IllegalStateException,
     * such as the one getResources throws once the fragment is detached, is printed and ends the
     * update where it was.
     */
    private void refreshItems(final boolean preserveCurrentPosition, final boolean checkStale) {
        try {
            if (adapter != null) {
                loadItems();
                adapter.setItems(items);
                showUpdateSnackbar(checkStale);
                adapter.notifyDataSetChanged();
                if (!updateEmptyView() && !preserveCurrentPosition) {
                    listView.setSelection(0);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /*package*/ final void showUpdateSnackbar(final boolean checkStale) {
        // Offers the download snackbar only when checkStale is set, the device is online and the
        // walk under the current link path finds stale files; every other case dismisses both
        // snackbars. Example: three stale files of 1 MB, 2 MB and 0 bytes give stale = 3 and
        // staleBytes = 3 MB, so the plural message for 3 gets a formatted size postfix; with all
        // sizes 0 the postfix is empty.
        final String linkPath = currentLinkPath;
        pendingDownloads.clear();
        if (checkStale && NetworkUtils.isOnline()) {
            final ListPagingState progressState = computeOfflineCounts(linkPath);
            final int stale = progressState.retryCount;
            if (stale > 0) {
                long staleBytes = progressState.lastTimestamp;
                final Activity activity = getActivity();
                final View parent = getView() != null ? getView().findViewById(R.id.snack_content) : null;
                if (activity != null && parent != null) {
                    String postfix = staleBytes > 0 ? " (" + FileUtils.formatSize(staleBytes) + ")" : "";
                    final String message = getResources().getQuantityString(R.plurals.offline_files_update_available_message, stale, stale, postfix);
                    // The update and download snackbars are not shown at the same time: showing
                    // one here dismisses the other, as onSyncFinished does the other way round.
                    if (updateSnackbar != null) {
                        updateSnackbar.dismiss();
                        updateSnackbar = null;
                    }
                    // An existing download snackbar is reused and only gets the new text, so
                    // repeated refreshes don't stack snackbars; its action keeps the byte count
                    // from when it was created.
                    if (downloadSnackbar == null) {
                        downloadSnackbar = WidgetHelper.makeSnackbarWithText(parent, message, new FileListDismissCallback(this));
                        downloadSnackbar.setAction(R.string.download_confirmation_button, new SyncTimeClickListener(this, staleBytes));
                        downloadSnackbar.show();
                    } else {
                        downloadSnackbar.setText(message);
                        downloadSnackbar.show();
                    }
                }
                // Returns even when no snackbar could be attached (no activity or no snack_content
                // view), in which case any existing snackbar stays as it is.
                return;
            }
        }
        dismissSnackbars();
    }

    /**
     * Refills items from SyncCache: a link item reads the pending list of currentLinkPath and sets
     * its name as the search text, anything else reads the folder entries and clears the search
     * text. A null list from the cache leaves items empty.
     */
    private void loadItems() {
        items.clear();

        if (SyncItem.isLinkItem(currentElement)) {
            if (listener != null) {
                listener.onLoadingStarted();
            }
            List loadedItems = SyncCache.getInstance().getPendingList(currentLinkPath);
            if(loadedItems != null) {
                items.addAll(loadedItems);
            }
            adapter.setSearchText(currentElement.getName());
        } else {
            List loadedItems = SyncCache.getInstance().getEntries(currentLinkPath);
            // With modification-date order only the part from the first file onward is re-sorted,
            // so the folders ahead of it keep their order. Example: [dirA, dirB, f1, f2] gives
            // startIndex 2; with no files startIndex equals the list size.
            if (loadedItems != null && SyncAppManager.getInstance().getSortOrder() == SortOrder.BY_MODIFICATION_DATE) {
                int startIndex = 0;
                for (Object item : loadedItems) {
                    if (((SyncItem) item).isFile()) {
                        break;
                    }
                    startIndex++;
                }
                // An IllegalArgumentException from the sort is printed and the entries are used as
                // they stand.
                try {
                    FileListUtils.sortFilesByDateFrom(loadedItems, startIndex);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            if(loadedItems != null) {
                items.addAll(loadedItems);
            }
            adapter.setSearchText("");
        }

        updateActionBarTitle();

        // Fast scroll is on only for more than 50 entries; exactly 50 leaves it off.
        listView.setFastScrollEnabled( items != null && items.size() > 50 );
    }

    /**
     * Sends the selected paths with the current path and link path as the upload target; nothing
     * is sent without an activity, and selectedPaths must be set before this call.
     */
    private void startUploadService() {
        final Context context = getActivity();
        if (context != null) {
            Intent intent = new Intent(context, FilesUploadService.class);
            intent.setAction("action_upload_file");
            intent.putExtra("paths", (String[]) selectedPaths.toArray(new String[selectedPaths.size()]));
            intent.putExtra("upload_path", currentPath);
            intent.putExtra("upload_link_path", currentLinkPath);

            context.startService(intent);
        }
    }

    /**
     * Sets the action bar title depending on the current
     * element and the current path.
     */
    private void updateActionBarTitle() {
        // The host activity must also implement ToolbarController or this cast throws. Nothing
        // changes while the fragment isn't user-visible. A link item shows its name as subtitle,
        // an offline path enables the offline menu item and leaves the title, the user root takes
        // its drawer title, and a deeper folder shows the element name or, with no element, the
        // file name of openLinkPath.
        final ToolbarController activity = (ToolbarController) getActivity();
        String title;
        if (activity != null && getUserVisibleHint()) {
            if (SyncItem.isLinkItem(currentElement)) {
                activity.setSubtitleText(currentElement.getName(), true, true);
            } else {
                if (PathUtils.isOfflinePath(currentPath)) {
                    activity.setMenuItemEnabled(R.string.offline_files_folder_name, true);
                } else {
                    if (PathUtils.isInUserRoot(currentPath)) {
                        //We are in user root
                        int rootName = R.string.login_actionbar_title; //Default
                        // drawerKeys and drawerTitles are read as parallel arrays: the title at
                        // the index of the key equal to the structure root wins, and the login
                        // title stays when no key matches.
                        for (int i = 0; i < DrawerConstants.drawerKeys.length; i++) {
                            if (getStructureRoot().equals(DrawerConstants.drawerKeys[i])) {
                                rootName = DrawerConstants.drawerTitles[i];
                                break;
                            }
                        }
                        title = getString(rootName);
                        activity.setTitleText(title, true);
                    } else {
                        if (currentElement == null) {
                            activity.setTitleText(PathUtils.getFileName(openLinkPath), true);
                        } else {
                            activity.setTitleText(currentElement.getName(), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the structure root and the path pair to open; onCreateView reads them back and opens
     * the structure's user root when the open path is empty.
     */
    public static StructureViewFragment newInstance(String structureRoot, String path, String linkPath) {
        Bundle args = new Bundle();
        StructureViewFragment fragment = new StructureViewFragment();
        args.putString("arg_structure_root", structureRoot);
        args.putString("open_path", path);
        args.putString("open_link_path", linkPath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Walks the cache tree below the given path, updates the progress
     * state of the offline items and counts the stale downloads.
     */
    private ListPagingState computeOfflineCounts(final String path) {
        // Sums counts recursively: pendingCount counts files of subtitle 1 or 3, retryCount counts
        // files whose download record is stale, and lastTimestamp sums those files' positive
        // sizes. Items without a status are skipped, as are paused items under an offline path.
        // Every visited level notifies the listener, so a deep tree gives one callback per folder
        // walked.
        ListPagingState state = new ListPagingState();
        final List<SyncItem> children = SyncCache.getInstance().getEntries(path);
        if (children != null) {
            for (final SyncItem item : children) {
                OfflineStatus status = item.getTimestamp();
                if (PathUtils.isOfflinePath(path) && status.isPaused()) {
                    continue;
                }
                if (item.hasStatus()) {
                    if (item.isFolder()) {
                        // Recurses into the path returned by getLinkPath() and adds the child
                        // counts to this level's counts.
                        ListPagingState childState = computeOfflineCounts(item.getLinkPath());
                        state.pendingCount += childState.pendingCount;
                        state.retryCount += childState.retryCount;
                        state.lastTimestamp += childState.lastTimestamp;
                        // A folder's progress follows its subtree: 2 if any stale file lies below,
                        // else 1 if any pending file does, else 0. Example: a child state with
                        // pending 4 and retry 0 gives progress 1.
                        if (childState.retryCount > 0) {
                            item.setProgress(2);
                        } else if (childState.pendingCount > 0) {
                            item.setProgress(1);
                        } else {
                            item.setProgress(0);
                        }
                    } else if (item.isFile()) {
                        final int type = item.getSubtitle();
                        // Files of subtitle 1 or 3 count as pending and keep their progress value;
                        // other files are checked against the download record at their relative
                        // path.
                        if (type == 1 || type == 3) {
                            ++state.pendingCount;
                        } else {
                            final FileInfo info = SyncCache.getInstance().getDownload(item.getRelativePath());
                            if (info != null && info.isStale()) {
                                item.setProgress(2);
                                ++state.retryCount;
                                // A size of 0 or less is left out of the byte total, so such a
                                // file still counts as stale but adds no bytes.
                                if (info.getSize() > 0) {
                                    state.lastTimestamp += info.getSize();
                                }
                                // Relies on file entries being FileItem instances; any other type
                                // here would throw ClassCastException.
                                pendingDownloads.add((FileItem) item);
                            } else {
                                item.setProgress(0);
                            }
                        }
                    }
                }
            }
        }
        if (listener != null) {
            listener.onOfflineCountsChanged();
        }
        return state;
    }

    /*package*/ final void showLoading(final boolean loading, final boolean currentPositionPreserved) {
        // Acts only when the loading argument is true: the empty view gets the loading text and
        // the list is rebuilt from the cache without a stale check. With false nothing happens.
        if (loading) {
            showEmptyState();
            if (emptyLabel != null) {
                emptyLabel.setText(R.string.loading_folder_label);
            }
            refreshItems(currentPositionPreserved, false);
        }
    }

    private void dismissSnackbars() {
        if (updateSnackbar != null) {
            updateSnackbar.dismiss();
            updateSnackbar = null;
        }
        if (downloadSnackbar != null) {
            downloadSnackbar.dismiss();
            downloadSnackbar = null;
        }
    }

    /**
     * The listener is told only on a change from true to false, so repeated calls notify at most
     * once per load.
     */
    private void clearRefreshFlag() {
        if (loading) {
            loading = false;
            if (listener != null) {
                listener.onRefreshCleared();
            }
        }
    }


    /// HELPER CALLBACK ACCESS ///

    static void reloadList(final StructureViewFragment fragment, final boolean preserveCurrentPosition) {
        // Rebuilds the list from the cache without a stale check.
        fragment.refreshItems(preserveCurrentPosition, false);
    }

    static boolean canCheckForUpdates(final StructureViewFragment fragment) {
        // Update checks are allowed only outside the offline root, while online, and when no link
        // item is shown.
        return !fragment.isOfflineRoot() && NetworkUtils.isOnline() && !SyncItem.isLinkItem(fragment.currentElement);
    }

    static void notifyUploadRequested(final StructureViewFragment fragment) {
        if (fragment.listener != null) {
            fragment.listener.onUploadRequested();
        }
    }

    static void notifyCreateFolderRequested(final StructureViewFragment fragment) {
        if (fragment.listener != null) {
            fragment.listener.onCreateFolderRequested();
        }
    }

    static void notifySelectionFinished(final StructureViewFragment fragment) {
        if (fragment.listener != null) {
            fragment.listener.onSelectionFinished();
        }
    }

    static void notifySelectionChanged(final StructureViewFragment fragment, final boolean hasFolders, final boolean hasFiles) {
        if (fragment.listener != null) {
            fragment.listener.onSelectionChanged(hasFolders, hasFiles);
        }
    }


    /// SCREEN REQUESTS ///

    public void uploadFile(String file) {
        // Wraps the single path in a new list so startUploadService handles one file and many the
        // same way.
        selectedPaths = new ArrayList<String>();
        selectedPaths.add(file);
        startUploadService();
    }

    public void uploadFiles(List<String> paths) {
        // Keeps the caller's list itself, so it is read when startUploadService builds the intent.
        selectedPaths = paths;
        startUploadService();
    }

    /**
     * Requests FilesUploadService to cancel all uploads.
     */
    public void cancelAllUploads() {
        // Sends the cancel-all action when a context exists, then clears the loading flag,
        // notifying the listener if a load was marked running.
        final Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(context, FilesUploadService.class);
            intent.setAction("action_cancel_all");
            context.startService(intent);
        }
        clearRefreshFlag();
    }

    /**
     * Requests FilesUploadService to cancel the upload of a single file.
     */
    public void cancelUpload(final String taskPath, final String name) {
        // The item is removed from the cached list and from the manager before the service is
        // asked to cancel, so it leaves the list even when no intent is sent (no listener or no
        // context).
        final SyncItem item = SyncAppManager.getInstance().findItem(taskPath, name);
        SyncCache.getInstance().removeFromList(taskPath, item);
        SyncAppManager.getInstance().removeItem(taskPath, name);

        if (listener != null) {
            final Context context = getContext();
            if (context != null) {
                final int errorCode = FilesUploadService.NO_ERROR_CODE;
                Intent intent = new Intent(context, FilesUploadService.class);
                intent.setAction("action_cancel_file");
                intent.putExtra("path", taskPath);
                intent.putExtra("name", name);
                context.startService(intent);
            }
        }
    }

    public void requestUploadStatus() {
        // While the service runs it is asked for its status by intent; otherwise the indicator is
        // hidden, which needs onCreateView to have set uploadIndicator.
        if (FilesUploadService.isRunning()) {
            final Context context = getContext();
            if (context != null) {
                Intent intent = new Intent(context, FilesUploadService.class);
                intent.setAction("action_request_upload_status");
                context.startService(intent);
            }
        } else {
            uploadIndicator.setVisibility(View.GONE);
        }
    }

    public void navigateBackTo(final SyncItem item) {
        // Null clears the whole history. Otherwise entries are popped until one equal to the item
        // has been removed, so the item itself goes too. Example: history [null, A, B, C] with
        // item B leaves [null, A].
        if (item == null) {
            folderHistory.clear();
        } else if (!folderHistory.empty()) {
            while (!item.equals(folderHistory.pop())) {
            }
        }
    }

    public void openFolder(final String name) {
        // Builds the child as a LinkItem from the current paths and the name, restarting paging at
        // 1.
        page = 1;
        navigateToElement(new LinkItem(currentPath, currentLinkPath, name));
    }

    public void reload() {
        // Keeps the scroll position unless a link item is shown on its first page; in that case
        // preserve is false and the list jumps to the top.
        refreshItems(!SyncItem.isLinkItem(currentElement) || page != 1, false);
    }

    public void reloadAndScroll() {
        // Same position rule as reload, but also checks for stale offline files and may show the
        // download snackbar.
        refreshItems(!SyncItem.isLinkItem(currentElement) || page != 1, true);
    }

    public String getCurrentLinkPath() {
        return currentLinkPath;
    }

    public List getCurrentFolderItems() {
        // Returns a new list of the cached entries of the current link path, empty when the cache
        // has none, regardless of what the adapter shows.
        final List<SyncItem> items = new ArrayList<SyncItem>();
        final List<SyncItem> currentItems = SyncCache.getInstance().getEntries(currentLinkPath);
        if (currentItems != null) {
            items.addAll(currentItems);
        }
        return items;
    }

    public List getCheckedItems() {
        final List items= new ArrayList<SyncItem>();
        // Returns an empty list unless the adapter is in selection mode.
        if (adapter != null && adapter.isSelecting()) {
            items.addAll(adapter.getSelectedItems());
            actionMode.k();
        }
        return items;
    }

    public List collectSelection() {
        boolean includeFiles = false;
        boolean includeFolders = true;

        // The flags are the ones FileActionModeCallback sets: selectAll (no item offline or paused)
        // gives files only, hasFolders and hasFiles (all offline and paused) folders only,
        // hasFolders alone neither, hasFiles alone both. With no flags set, null is returned, so
        // callers must handle null.
        if (selectAll) {
            includeFolders = false;
            includeFiles = true;
        } else if (!hasFolders || !hasFiles) {
            if (hasFolders) {
                includeFolders = false;
            } else if (!hasFiles) {
                // No selection flags set
                actionMode.k();
                return null;
            } else {
                includeFiles = true;
            }
        }

        // The OfflineStatus built from the two flags is set on each selected item, and each item's
        // subtree gets its paused state from status.isActive() through setSelectionRecursive.
        OfflineStatus status = new OfflineStatus(includeFiles, includeFolders);
        List<SyncItem> items = new ArrayList<SyncItem>();
        items.addAll(adapter.getSelectedItems());
        // Iterates a copy of the adapter's selection, which is also the list returned.
        for (SyncItem item : items) {
            item.setStatus(status);
            setSelectionRecursive(item.getLinkPath(), status.isActive());
        }
        actionMode.k();
        return items;
    }

    /**
     * Updates the paused state of every cached entry under relativePath to syncing, depth first.
     */
    private void setSelectionRecursive(String relativePath, boolean syncing) {
        List<SyncItem> items = SyncCache.getInstance().getEntries(relativePath);
        if (items != null) {
            for (SyncItem item : items) {
                OfflineStatus status = item.getTimestamp();
                status.updatePaused(syncing);
                // Only descends into folders that are not themselves offline, so an item
                // with its own offline status keeps its subtree as it is.
                if (item.isFolder() && !status.isOffline()) {
                    setSelectionRecursive(item.getLinkPath(), syncing);
                }
            }
        }
    }



    /// ACCESSORS ///

    public Stack getFolderHistory() {
        // Returns the live stack, so a caller's changes affect back navigation.
        return folderHistory;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public String getStructureRoot() {
        // Needs the arguments set by newInstance; with no arguments getArguments() returns null
        // and this throws.
        return getArguments().getString("arg_structure_root");
    }

    /**
     * Clear the screen and load data from start.
     */
    public void reloadFromStart(final boolean setRefreshing, final boolean check) {
        // Dismisses snackbars and restarts paging before a folder load.
        dismissSnackbars();
        page = 1;
        fetchElements(setRefreshing, check, 8, 1);
    }

    public boolean isCurrentElementSpecial() {
        return SyncItem.isLinkItem(currentElement);
    }

    public boolean isOfflineRoot() {
        // Compares the structure root with the literal OFFLINE; the offline root gets no options
        // menu and no item menu listener.
        return getStructureRoot().equals("OFFLINE");
    }

    public boolean canUpload() {
        // Upload is refused on offline paths and for link items. In the user root it is allowed;
        // deeper, the nearest task permission must be write or full control, and no permission
        // found (null) also allows it.
        boolean upload = true;
        if (PathUtils.isOfflinePath(currentPath) || SyncItem.isLinkItem(currentElement)) {
            upload = false;
        } else if (!PathUtils.isInUserRoot(currentPath)) {
            SharePermission taskPermission = SyncCache.getInstance().findNearestTask(currentLinkPath);
            if (taskPermission != null && taskPermission.getPermission() != PermissionLevel.PERMISSION_WRITE && taskPermission.getPermission() != PermissionLevel.PERMISSION_FULL_CONTROL) {
                upload = false;
            }
        }
        return upload;
    }

    /**
     * Returns whether the back press was handled.
     * @return true if the event is processed
     */
    public boolean onBackPressed() {
        boolean processed;
        // Handling order: an open menu first, then selection mode, then folder history. Only an
        // empty history lets the activity handle the press.
        if (menuFab.collapseIfOpen()) {
            processed = true;
        } else if (adapter != null && adapter.isSelecting()) {
            actionMode.k();
            processed = true;
        } else {
            dismissSnackbars();
            if (folderHistory.isEmpty()) {
                processed = false;
                clearRefreshFlag();
            } else {
                processed = true;
                needsRefresh = true;
                // A popped null means the starting location: the open path from the arguments if
                // set, else the structure's user root.
                currentElement = folderHistory.pop();
                if (currentElement == null) {
                    if (!TextUtils.isEmpty(openPath)) {
                        setCurrentPaths(openPath, openLinkPath);
                    } else {
                        String rootPath = PathUtils.buildUserPath(getStructureRoot());
                        setCurrentPaths(rootPath, rootPath);
                    }
                } else {
                    setCurrentPaths(currentElement.getRelativePath(), currentElement.getLinkPath());
                }
                // A link item is fetched again as an element listing; anything else reloads as a
                // folder with an update check.
                if (SyncItem.isLinkItem(currentElement)) {
                    fetchElements(false, true, 13, 1);
                } else {
                    loadFolder(false, true);
                }
            }
        }
        return processed;
    }

    public void exitSelectionMode() {
        if (adapter != null && adapter.isSelecting()) {
            actionMode.k();
        }
    }


    /// EVENT CALLBACKS ///

    public void onItemUpdated(final ListingItem file) {
        // Marks the item in the adapter and schedules a redraw through postInvalidate, which may
        // be called off the UI thread.
        if (adapter != null) {
            adapter.setFocusedItem(file);
            listView.postInvalidate();
        }
    }

    /**
     * Pull-to-refresh callback.
     */
    @Override
    public void onRefresh() {
        // Goes through loadFolder, which resets paging; fetchElements still routes a link item to
        // an element load.
        swipeRefresh.setRefreshing(true);
        loadFolder(false, true);
    }

    /**
     * Called when the host finishes a load: stops the spinner and clears loading without notifying
     * the listener. The update check below runs once per location, because needsRefresh is cleared
     * after it and is set again only by navigation, back press and resetToRoot.
     */
    public void onSyncFinished(final boolean clearFlag) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        loading = false;
        // A folder found empty trades the loading text for the empty-folder one.
        if (items.isEmpty() && !SyncItem.isLinkItem(currentElement)) {
            showEmptyState();
        }

        if (clearFlag) {
            SyncAppManager.getInstance().setStarted(false);
        }

        // Offer an update check if the list contains offline items.
        boolean hasOfflineItems = false;
        for (final SyncItem item : items) {
            if (item.hasStatus()) {
                hasOfflineItems = true;
                break;
            }
        }

        // Stops without reporting the path as synced when there is no listener, the location was
        // already checked, or no item has an offline status.
        if (listener == null || !needsRefresh || !hasOfflineItems) {
            return;
        }

        // Unlike showUpdateSnackbar, stale files here bring up the check-for-updates snackbar
        // rather than the download one.
        final ListPagingState state = computeOfflineCounts(currentLinkPath);
        if (NetworkUtils.isOnline() && state.retryCount > 0) {
            final Activity activity = getActivity();
            final View parent = getView() != null ? getView().findViewById(R.id.snack_content) : null;
            if (activity != null && parent != null) {
                if (downloadSnackbar != null) {
                    downloadSnackbar.dismiss();
                    downloadSnackbar = null;
                }
                if (updateSnackbar == null) {
                    updateSnackbar = WidgetHelper.makeSnackbar(parent, R.string.label_check_for_updates, new FileListActionCallback(this));
                    updateSnackbar.show();
                }
            }
        } else {
            dismissSnackbars();
        }

        needsRefresh = false;
        // The host hears that the path is synced only after the snackbar decision.
        listener.onCurrentPathSynced(currentPath, currentLinkPath);
    }

    /**
     * Paths are set before the history is cleared and the load starts, so fetchElements sends the
     * root paths. onPathChanged is sent again at the end even when setCurrentPaths already sent
     * it.
     */
    public void resetToRoot() {
        String rootPath = PathUtils.buildUserPath(getStructureRoot());
        setCurrentPaths(rootPath, rootPath);
        folderHistory.clear();
        currentElement = null;
        needsRefresh = true;
        loadFolder(false, true);
        if (listener != null) {
            listener.onPathChanged(currentLinkPath);
        }
    }

    /**
     * Navigates to the given element and pushes the current
     * element onto the history.
     *
     * @param element element to navigate to
     */
    public void navigateToElement(final SyncItem element) {
        // The current element is pushed unless both it is a link item and the new element is a
        // link, so moving from one link listing to another replaces rather than stacks. Paths
        // change before currentElement does.
        if (!SyncItem.isLinkItem(currentElement) || !element.isLink()) {
            folderHistory.push(currentElement);
        }
        dismissSnackbars();
        needsRefresh = true;
        setCurrentPaths(element.getRelativePath(), element.getLinkPath());
        currentElement = element;

        // An element that is neither a link nor a folder only updates the paths and currentElement;
        // nothing is loaded.
        if (element.isLink()) {
            fetchElements(false, false, 13, 1);
        } else if (currentElement.isFolder()) {
            if (listener != null) {
                listener.onLoadingStarted();
            }
            loadFolder(false, true);
        }
    }

    /**
     * Resets paging and reloads the current folder.
     */
    public void loadFolder(final boolean preserveListener, final boolean check) {
        // Always the folder action with page 1; fetchElements still sends link items down the
        // element path.
        page = 1;
        fetchElements(preserveListener, check, 8, 1);
    }


    /// ANDROID LIFECYCLE ///

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The options menu exists only outside the offline root.
        if (!isOfflineRoot()) {
            setHasOptionsMenu(true);
        }
        // items is replaced and shared with the new adapter; loadItems refills this same list
        // later.
        items = new ArrayList<>();

        adapter = new StructureElementAdapter(getActivity(), items, true, selectionListener, actionListener,
                isOfflineRoot() ? null : menuListener, new NoOpLocationFilter(this));

        listView.setAdapter(adapter);
        refreshItems(true, false);

        listView.setOnScrollListener(this);

        // An uninitialized cache asks the host for a first load unless the manager's
        // config-checked flag is set, which is reset instead. With an initialized cache the
        // offline root reloads with an update check and an argument path reloads without one;
        // other cases keep what refreshItems took from the cache.
        if (!SyncCache.getInstance().isInitialized()) {
            if (SyncAppManager.getInstance().getConfigChecked()) {
                SyncAppManager.getInstance().setConfigChecked(false);
            } else if (listener != null) {
                listener.onNeedsInitialLoad();
            }
        } else if (isOfflineRoot()) {
            loadFolder(false, true);
        } else if (!TextUtils.isEmpty(openPath)) {
            loadFolder(false, false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Both casts must succeed; a host lacking either interface gets a ClassCastException
        // naming itself.
        super.onAttach(activity);
        try {
            callback = (ActivityFeedCallback) activity;
            listener = (FileBrowserCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement StructureViewFragment.ICallback interface");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Hides the empty-state image on tablets in landscape and shows it otherwise, the same
        // rule onCreateView applies at inflation.
        super.onConfigurationChanged(newConfig);
        if (emptyImage != null) {
            boolean tabletLayout = emptyImage.getResources().getBoolean(R.bool.is_tablet);
            boolean landscapeMode = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            emptyImage.setVisibility(tabletLayout && landscapeMode ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores from saved state only when it holds a path, which onSaveInstanceState writes
        // only when currentPath was set. A fresh fragment without a current path opens the
        // argument paths, or the user root when the open path is empty; a fragment that still has
        // currentPath keeps it.
        if (savedInstanceState != null && savedInstanceState.containsKey("path")) {
            openPath = getArguments().getString("open_path", "");
            openLinkPath = getArguments().getString("open_link_path", "");
            ArrayList<SyncItem> history = (ArrayList<SyncItem>) savedInstanceState.getSerializable("folderHistory");
            folderHistory.clear();
            // Copies the saved list into the existing stack bottom first, so pops come back in the
            // order they were saved.
            for( SyncItem item : history ){
                folderHistory.add(item);
            }
            currentElement = (SyncItem) savedInstanceState.getSerializable("currentElement");
            setCurrentPaths(savedInstanceState.getString("path"), savedInstanceState.getString("linkpath"));
            // The saved sort order is written back to the manager singleton.
            SyncAppManager.getInstance().setSortOrder((SortOrder) savedInstanceState.getSerializable("sort_order"));
        } else if (TextUtils.isEmpty(currentPath)) {
            openPath = getArguments().getString("open_path", "");
            openLinkPath = getArguments().getString("open_link_path", "");
            if (!TextUtils.isEmpty(openPath)) {
                setCurrentPaths(openPath, openLinkPath);
            } else {
                String rootPath = PathUtils.buildUserPath(getStructureRoot());
                setCurrentPaths(rootPath, rootPath);
            }
        }
        View view = inflater.inflate(R.layout.fragment_structure_view, container, false);

        // Retrieve layout elements
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_structure_layout);
        emptyImage = (ImageView) view.findViewById(R.id.empty_structure_image);
        emptyLabel = (TextView) view.findViewById(R.id.empty_structure_text_label);

        Resources res = inflater.getContext().getResources();
        boolean tabletLayout = res.getBoolean(R.bool.is_tablet);
        boolean landscapeMode = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        emptyImage.setVisibility(tabletLayout && landscapeMode ? View.GONE : View.VISIBLE);

        // Attach and hide file progress layout
        uploadIndicator = (FilesUploadIndicator) view.findViewById(R.id.upload_progress_layout);
        uploadIndicator.setCancelListener(uploadProgressListener);
        uploadIndicator.bindViews();
        // Starts hidden; requestUploadStatus hides it again whenever the service isn't running.
        uploadIndicator.setVisibility(View.GONE);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.actionbar_bg);
        swipeRefresh.setOnRefreshListener(this);

        listView = (ListView) view.findViewById(R.id.structure_list);
        listView.setOnItemClickListener(this);


        menuFab = (MenuFloatingButton) view.findViewById(R.id.menu_item_floating_button);
        // icons of the upload and add-folder options
        menuFab.setOptions(new int[]{ R.id.menu_item_upload, R.id.menu_item_add_folder},
                new int[]{ R.drawable.ic_fab_upload, R.drawable.ic_fab_add_folder },
                new MenuActionListener(this));
        // Menu visibility and list padding follow canUpload(), and onPrepareOptionsMenu re-applies
        // both as the path changes.
        if (menuFab != null) {
            menuFab.setVisibility(canUpload() ? View.VISIBLE : View.GONE);
            applyListPadding(canUpload());
        }
        actionMode = c.b.a.a.a.f_2.a(listView, (AppCompatActivity) getActivity(), new FileActionModeCallback(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Snackbars are dismissed and both host references dropped, so code that checks listener
        // for null stops calling the host.
        dismissSnackbars();
        callback = null;
        listener = null;
        super.onDetach();
    }

    /**
     * It is called when particular item is clicked on the list.
     * It navigates to that item if it's a Folder Item and opens
     * it if it's a File Item.
     *
     * @param position position of an item in the list
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Folders navigate, root folders and placeholders are ignored, and anything else is opened
        // through the host.
        SyncItem element = items.get(position);
        if (element.isFolder()) {
            navigateToElement(element);
        } else if (element.isRootFolder() || element.isPlaceholder()){
            // No op
        } else {
            // Check for uploading status
            requestUploadStatus();

            // Trigger file opening
            if (listener != null) {
                SyncItem item = items.get(position);
                List<String> paths = new ArrayList<>();
                List<String> pathsReal = new ArrayList<>();
                List<String> icons = new ArrayList<>();
                List<Long> sizes = new ArrayList<>();

                int selectedPosition = 0;

                ArrayList extras = new ArrayList();

                // For an image, every image in the list that the manager doesn't contain is sent
                // so the viewer can page through them, and selectedPosition is the clicked image's
                // index among those sent. Example: [img1, doc, img2] with img2 clicked gives two
                // paths and selectedPosition 1; a skipped clicked image leaves it 0. Other files
                // are sent alone at position 0.
                if(ImagePreviewFragment.isImageFile(item.getName())){
                    for(int index = 0; index < items.size(); ++index) {
                        item = items.get( index );
                        if(SyncAppManager.getInstance().containsItem(item)){
                            continue;
                        }
                        if (ImagePreviewFragment.isImageFile(item.getName())) {
                            paths.add(item.getName());
                            pathsReal.add(item.getRelativePath());
                            icons.add(item.getLinkPath());
                            sizes.add(item.getSize());
                            if (index == position) {
                                selectedPosition = pathsReal.size() - 1;
                            }
                        }
                    }
                } else {
                    item = items.get(position);
                    paths.add(item.getName());
                    pathsReal.add(item.getRelativePath());
                    icons.add(item.getLinkPath());
                    sizes.add(item.getSize());
                }

                // extras is sent empty.
                listener.onFileClicked(pathsReal, paths, icons, sizes, PathUtils.isOfflinePath(currentPath), selectedPosition, extras);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Receivers are unregistered here to pair with their registration in onResume.
        uploadReceiver.unregister(getActivity());
        cacheReceiver.unregister(getActivity());
        if (adapter.isSelecting()) {
            actionMode.k();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateActionBarTitle();
        if (menuFab != null) {
            menuFab.setVisibility(canUpload() ? View.VISIBLE : View.GONE);
            applyListPadding(canUpload());
        }
    }

    @Override
    public void onResume() {
        // With no current account all uploads are cancelled. With an initialized cache, a started
        // manager triggers the sync action with an update check only when the cache has entries, a
        // ready manager reloads the folder keeping the position, and otherwise only snackbars and
        // the adapter are refreshed; the ready flag is cleared in each of these cases.
        requestUploadStatus();
        uploadReceiver.register(getActivity());
        cacheReceiver.register(getActivity());

        String account = SyncCache.getInstance().getCurrentAccount();
        if (TextUtils.isEmpty(account)) {
            cancelAllUploads();
        } else if (SyncCache.getInstance().isInitialized()) {
            if (SyncAppManager.getInstance().getStarted()) {
                fetchElements(true, !SyncCache.getInstance().isEntriesEmpty(), 30, 1);
            } else if (SyncAppManager.getInstance().getReady()) {
                loadFolder(true, true);
            } else {
                showUpdateSnackbar(false);
                adapter.notifyDataSetChanged();
            }
            SyncAppManager.getInstance().setReady(false);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle saveInstance) {
        super.onSaveInstanceState(saveInstance);
        // Preserve current path on device orientation change
        if (currentPath != null) {
            saveInstance.putString("path", currentPath);
            saveInstance.putString("linkpath", currentLinkPath);
            // The stack is saved bottom to top, the order onCreateView restores it in.
            ArrayList<SyncItem> history = new ArrayList<SyncItem>();
            for( SyncItem item : folderHistory ){
                history.add(item);
            }
            saveInstance.putSerializable("folderHistory", history);
            saveInstance.putSerializable("currentElement",currentElement);
            saveInstance.putSerializable("sort_order", SyncAppManager.getInstance().getSortOrder());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Asks for the next page when the last row is visible, no load is running and that row is
        // a placeholder. Example: first 40, visible 10, total 50 gives last 50, so adapter item 49
        // is checked; the page field is incremented before the request and loading then blocks
        // repeats.
        int last = firstVisibleItem + visibleItemCount;
        if (totalItemCount > 0 && last == totalItemCount) {
            if (!loading && adapter.getItem(last - 1).isPlaceholder()) {
                fetchElements(true, true, 13, ++page);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads the elements of the current folder or link.
     *
     * @param preserveCurrentPosition whether list needs centering.
     * @param checkForUpdate whether to check for updates
     */
    public void fetchElements(final boolean preserveCurrentPosition, final boolean checkForUpdate,
                              final int action, final int page) {
        // Does nothing without an activity. Action 13 or a link item sends an element request with
        // the element's name and page. Otherwise, online or on an offline path, action 8 requests
        // a folder load and action 30 a sync load, any other value only shows loading; offline
        // elsewhere, the spinner stops, a toast shows and the list is rebuilt from the cache.
        // loading becomes true only when a request reaches the listener.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        requestUploadStatus();

        // The previous load's flag is cleared, with its notification, before the new request sets
        // it again.
        clearRefreshFlag();
        if (action == 13 || SyncItem.isLinkItem(currentElement)) {
            showLoading(checkForUpdate, preserveCurrentPosition);
            updateEmptyView();
            if (listener != null) {
                // Reads currentElement's name, so this branch needs a current element.
                listener.onLoadElementRequested(checkForUpdate, currentPath, currentLinkPath, currentElement.getName(), page, isOfflineRoot());
                loading = true;
            }
        } else {
            if (NetworkUtils.isOnline() || PathUtils.isOfflinePath(currentPath)) {
                showLoading(checkForUpdate, preserveCurrentPosition);
                if (action == 8) {
                    if (listener != null) {
                        listener.onLoadFolderRequested(checkForUpdate, currentPath, currentLinkPath);
                        loading = true;
                    }
                } else if (action == 30) {
                    if (listener != null) {
                        listener.onLoadSyncRequested(checkForUpdate, currentPath, currentLinkPath);
                        loading = true;
                    }
                }
            } else {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                Toast.makeText(activity, R.string.no_internet_connection_text, Toast.LENGTH_SHORT).show();
                refreshItems(preserveCurrentPosition, false);
            }
        }
    }

    public void setCurrentElement(SyncItem element) {
        currentElement = element;
    }

    /**
     * Sets only the image and text; visibility is left to updateEmptyView.
     */
    public void showEmptyState() {
        if (emptyImage != null && emptyLabel != null) {
            if (PathUtils.isOfflinePath(currentPath)) {
                emptyImage.setImageResource(R.drawable.offline_empty);
                emptyLabel.setText(R.string.empty_offline_files_label);
            } else {
                // empty folder image
                emptyImage.setImageResource(R.drawable.ic_empty_folder_big);
                emptyLabel.setText(R.string.empty_folder_label);
            }
        }

    }

    public void setCurrentPaths(final String currentPath, final String currentLinkPath) {
        // onPathChanged fires before the fields change and only when the link path differs
        // ignoring case; onCurrentPathUpdated fires after every call.
        if (listener != null && !PathUtils.equalsIgnoreCasePath(currentLinkPath, this.currentLinkPath)) {
            listener.onPathChanged(currentLinkPath);
        }
        this.currentPath = currentPath;
        this.currentLinkPath = currentLinkPath;
        if (listener != null) {
            listener.onCurrentPathUpdated();
        }
    }

    public void setUploadIndicatorVisible(final boolean visible) {
        // Needs onCreateView to have run, since uploadIndicator is set there.
        uploadIndicator.setActive(visible);
    }

    // Names the main screen and the navigator call; each is one of the members above.

    public void refreshList() {
        reload();
    }

    public boolean isNavigated() {
        return isCurrentElementSpecial();
    }

    public void updateState(final boolean clearFlag) {
        // Same as onSyncFinished with the given flag.
        onSyncFinished(clearFlag);
    }
}
