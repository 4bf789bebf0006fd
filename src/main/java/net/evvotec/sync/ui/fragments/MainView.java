/*
 * The contract a main screen implements so other code can push loading and sync progress,
 * invitation actions, messages, refreshes and item lists into it. updateItems passes the selected
 * and shown folders and files, a new-files flag and a count together in one call.
 */
package net.evvotec.sync.ui.fragments;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.SyncItem;

public interface MainView {

    void setLoading(boolean isLoading);

    void setSyncProgress(boolean show, int progress);

    void acceptInvitation(String key);

    void ignoreInvitation(String key);

    void showTitledMessage(String title, String message);

    void updateItems(ArrayList<SyncItem> selectedFolders, ArrayList<SyncItem> selectedFiles,
                     ArrayList<FileItem> folders, ArrayList<FileItem> files,
                     boolean hasNewFiles, int fileCount, List<Object> syncItems);

    void refresh();

    void showFiles(List<SyncItem> files);

    void showFolders(List<SyncItem> folders);

    void onFileUpdated(SyncItem item, boolean enableActions);
}
