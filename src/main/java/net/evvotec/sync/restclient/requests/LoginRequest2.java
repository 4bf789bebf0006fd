/*
 * Runs its steps one after another through RequestExecutorService.executeRequest and never through
 * performCall, so cancelling works by the flag and by passing cancel on to the step held in
 * current. After each of the first two steps, the flag and the code are checked before the next
 * step starts. The last step's result is returned as it comes.
 */
package net.evvotec.sync.restclient.requests;

import android.os.Build;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.SessionInfoResponse;
import net.evvotec.sync.services.RequestExecutorService;

/**
 * Reopens a stored session and lists a folder: registers the client with the device push id (no
 * server call when nothing changed), reads the current user into the cache as LoginSyncTask does,
 * then runs a RemoveItemRequest for the folder. The first failing step's response is returned.
 */
public class LoginRequest2 extends BaseRequest {
    private static final String TAG = LoginRequest2.class.getSimpleName();

    private final String sessionKey;
    private final String remotePath;
    private final String localPath;
    private final String devicePushId;
    /**
     * Set before each step starts so that a cancel from another thread reaches the step that is
     * running now.
     */
    private volatile BaseRequest current = null;

    public LoginRequest2(String sessionKey, String remotePath, String localPath, String devicePushId) {
        this.sessionKey = sessionKey;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.devicePushId = devicePushId;
    }

    /**
     * ConnectRequest overrides this to fetch the id through FirebaseTokenRequest, and falls back
     * to an empty id when that fails.
     */
    protected String getDevicePushId() {
        return devicePushId;
    }

    @Override
    public void cancel() {
        cancelled = true;
        // Read once into a local, so a step swap between the null check and the call cannot lead
        // to calling cancel on null.
        BaseRequest current = this.current;
        if (current != null) current.cancel();
    }

    @Override
    public BaseResponse execute() {
        BaseResponse response = RequestExecutorService.executeRequest(current = new RegisterClientRequest(sessionKey,
                SyncCache.getInstance().getDeviceId(), "Sync-AndroidApp",
                RestHelper.getAppVersion(), RestHelper.getBluetoothName(),
                Build.MODEL, "android",
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT, getDevicePushId()));
        // A step cancelled partway can still report success, so the flag is tested as well, and
        // any cancel turns the result into 18.
        if (response.getCode() != 0 || cancelled) {
            return cancelled ? new BaseResponse(18) : response;
        }
        response = RequestExecutorService.executeRequest(current = new GetCurrentUserRequest(sessionKey));
        if (response.getCode() != 0 || cancelled) {
            return cancelled ? new BaseResponse(18) : response;
        }
        // This relies on GetCurrentUserRequest answering code 0 with a SessionInfoResponse. The
        // cache is filled before the folder step runs.
        SessionInfoResponse user = (SessionInfoResponse) response;
        SyncAppManager.getInstance().setUsername(user.getEmail());
        SyncCache.getInstance().setCurrentAccount(user.getToken());
        SyncCache.getInstance().setLastSyncTime(user.getExpiresAt());
        SyncCache.getInstance().setUserId(user.getUsername());
        SyncCache.getInstance().setSyncStatus(user.getLevel());
        return RequestExecutorService.executeRequest(current = new RemoveItemRequest(sessionKey, remotePath, localPath));
    }

    @Override
    public int getType() {
        return 30;
    }
}
