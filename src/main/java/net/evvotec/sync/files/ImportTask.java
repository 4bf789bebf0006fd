/*
 * Matches the chosen files against the listener's current file list off the UI thread and reports
 * the outcome to its ImportFilesManager.
 */
package net.evvotec.sync.files;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.ui.MainActivity;

class ImportTask extends AsyncTask {
    private final List candidates;
    private final List matched;
    private final List paths;
    private final List unmatched;
    final ImportFilesManager owner;

    /**
     * The listener's file list is copied here, on the calling thread, so that the background loop
     * reads a fixed snapshot.
     */
    ImportTask(ImportFilesManager importFilesManager, EmptyArgs args) {
        owner = importFilesManager;
        candidates = new ArrayList(((MainActivity) importFilesManager.listener).getFileList());
        paths = new ArrayList();
        unmatched = new ArrayList();
        matched = new ArrayList();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        int matchCount = 0;
        String[] filePaths = (String[]) params;
        paths.addAll(Arrays.asList(filePaths));
        for (String filePath : filePaths) {
            String fileName = null;
            try {
                if (filePath.startsWith("content://")) {
                    fileName = FileUtils.resolveDisplayName(SyncAppManager.getAppContext(), Uri.parse(filePath));
                } else {
                    File file = FileUtils.toFile(filePath);
                    if (file != null) {
                        fileName = file.getName();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fileName != null) {
                boolean found = false;
                for (Object candidate : candidates) {
                    SyncItem syncItem = (SyncItem) candidate;
                    if (syncItem.isFile() && syncItem.getName().equals(fileName)) {
                        matchCount++;
                        matched.add(syncItem);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    unmatched.add(filePath);
                }
            }
        }
        return Integer.valueOf(matchCount);
    }

    /**
     * Does nothing once cancelled or when there is no listener. With at least one match it hands
     * the three lists to the owner and asks the listener for a dialog showing the match count and
     * the number of requested paths. With no match it sets the listener's file list to the
     * requested paths directly. owner.importTask is cleared whenever this runs.
     */
    @Override
    protected void onPostExecute(Object result) {
        Integer matchCount = (Integer) result;
        if (!(owner.listener == null || isCancelled())) {
            if (matchCount.intValue() > 0) {
                owner.importedPaths = paths;
                owner.failedPaths = unmatched;
                owner.pendingFiles = matched;
                ((MainActivity) owner.listener).showDialogResult(matchCount.intValue(), paths.size());
            } else {
                ((MainActivity) owner.listener).setFileList(paths);
            }
        }
        owner.importTask = null;
    }
}
