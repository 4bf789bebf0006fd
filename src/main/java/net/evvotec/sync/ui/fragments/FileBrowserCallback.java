/*
 * Declares the events a file-browsing screen reports to its host. Load requests carry a
 * check-for-update flag, the relative path and the link path, and element loads also carry a page
 * and an offline-root flag. Other events cover selection, delete, upload, retry, storage shortage,
 * path and folder changes, and file opens. The file-open event passes lists of paths, names, link
 * paths and sizes together with a selected position.
 */
package net.evvotec.sync.ui.fragments;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.item.SyncItem;

public interface FileBrowserCallback {
    void onDismiss();

    void onRefreshCleared();

    void onSelectionFinished();

    void onCurrentPathUpdated();

    void onUploadFinished(int code);

    void onLoadingStarted();

    void onDelete(boolean singular);

    void onRetry();

    void onCreateFolderRequested();

    void onLoadSyncRequested(boolean checkForUpdate, String currentPath, String currentLinkPath);

    void onLoadFolderRequested(boolean checkForUpdate, String currentPath, String currentLinkPath);

    void onLoadElementRequested(boolean checkForUpdate, String currentPath, String currentLinkPath, String elementName, int page, boolean offlineRoot);

    void onItemSelected(SyncItem item, boolean onlineBrowsable);

    void onCurrentPathSynced(String currentPath, String currentLinkPath);

    void onNeedsInitialLoad();

    void onUploadRequested();

    void onSelectionChanged(boolean hasFolders, boolean hasFiles);

    void onInsufficientStorage(boolean singleDownload);

    void onPathChanged(String linkPath);

    void onFileClicked(List<String> relativePaths, List<String> names, List<String> linkPaths, List<Long> sizes, boolean offline, int selectedPosition, List extras);

    void onOfflineCountsChanged();

    void onFolderChanged(boolean offline, String oldParentPath, String newParentPath);
}
