/*
 * Chooses one of three folder requests and runs it with the checksum. An offline first argument
 * gives a RefreshFolderRequest built from remoteName alone. Otherwise it is a NetworkRequest when
 * online and local is not forced, and a SortFolderRequest in every other case. The first
 * constructor argument is stored in sessionKey and passed unchanged to the two non-offline
 * requests.
 */
package net.evvotec.sync.restclient.requests;

import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.filelist.NetworkRequest;
import net.evvotec.sync.filelist.RefreshFolderRequest;
import net.evvotec.sync.filelist.SortFolderRequest;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;

public class UploadCheckRequest extends BaseRequest {
    private static final String TAG = UploadCheckRequest.class.getSimpleName();

    private final String sessionKey;
    private final String localPath;
    private final String remoteName;

    private final String checksum;
    private final boolean forceLocal;

    public UploadCheckRequest(String folderPath, String localPath, String remoteName, String checksum) {
        this.sessionKey = folderPath;
        this.localPath = localPath;
        this.remoteName = remoteName;
        this.checksum = checksum;
        this.forceLocal = false;
    }

    /**
     * forceLocal true sends non-offline paths to SortFolderRequest even when online; the
     * four-argument constructor leaves it false.
     */
    public UploadCheckRequest(String folderPath, String localPath, String remoteName, String checksum, boolean forceLocal) {
        this.sessionKey = folderPath;
        this.localPath = localPath;
        this.remoteName = remoteName;
        this.checksum = checksum;
        this.forceLocal = forceLocal;
    }

    @Override
    public BaseResponse execute2() {
        // Network state is read once, before the choice is made, so a change during the call does
        // not affect which request runs.
        boolean online = NetworkUtils.isOnline();

        // offline paths are checked locally; otherwise the network is used when online unless local is forced
        return (PathUtils.isOfflinePath(sessionKey) ? new RefreshFolderRequest(remoteName)
                : !forceLocal && online ? new NetworkRequest(sessionKey, localPath, remoteName)
                : new SortFolderRequest(sessionKey, localPath, remoteName)).execute(checksum);
    }

    @Override
    public int getType() {
        return 13;
    }
}
