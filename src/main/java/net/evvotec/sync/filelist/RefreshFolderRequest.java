package net.evvotec.sync.filelist;

import net.evvotec.sync.util.path.PathUtils;

/**
 * The cached search inside the offline files, whose results are listed under the offline path.
 */
public class RefreshFolderRequest extends SortFolderRequest {

    public RefreshFolderRequest(String query) {
        super(PathUtils.getOfflinePath(), PathUtils.getOfflinePath(), query);
    }
}
