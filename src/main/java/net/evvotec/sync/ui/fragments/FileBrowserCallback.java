package net.evvotec.sync.ui.fragments;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.item.SyncItem;

/**
 * Contract for the screen hosting the file browser. Selection, refresh, upload and navigation
 * events are reported through it.
 */
public interface FileBrowserCallback {
    void cancelAllUploads();

    void clearRefreshFlag();

    void clearSelection();

    void getFolderHistory();

    boolean hasAction(int i);

    void onBackAtRoot();

    /**
     * singular is true when exactly one item was selected, as FileActionModeCallback computes it.
     */
    void onDelete(boolean singular);

    void onRefresh();

    void onSelectionChanged();

    void onFolderRefreshRequested(boolean hasFolderRefreshed, String currentPath, String directory);

    void onFolderRequested(boolean isDeltaRequest, String currentPath, String directory);

    void onItemAction(boolean notifyAll, String name, String action, String value, int newItemsCount, boolean clearCache);

    void openItem(SyncItem<?> item, boolean isSearching);

    void openPath(String currentPath, String directory);

    void refreshFolder();

    void requestUploadStatus();

    void setRefreshing(boolean refreshing, boolean progress);

    void setUploadIndicatorVisible(boolean visible);

    void showPath(String path);

    void updateItems(ArrayList<SyncItem<?>> syncItems, ArrayList<SyncItem<?>> updatedItems, ArrayList<OfflineStatus> updatedTimeStamps, ArrayList<Integer> uploadPositions, boolean notify, int accountId, List<SyncItem<?>> addedItems);

    void onDownloadsChanged();
}
