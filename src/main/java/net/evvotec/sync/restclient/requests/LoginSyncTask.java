/*
 * Logs a user in through a chain of requests run by RequestExecutorService, where a step goes on
 * only when its response code is 0 and otherwise that response is returned to the caller. execute2
 * first resolves the user's pod and applies its service URLs. performSync then gets and encrypts a
 * session token, registers the device and loads the current user. It then resets or reloads local
 * data and credentials and sets up the user's folders and permission. The encrypted token is
 * passed to every request after the token request.
 */
package net.evvotec.sync.restclient.requests;

import android.os.Build;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.ConfigResponse;
import net.evvotec.sync.restclient.response.SessionInfoResponse;
import net.evvotec.sync.restclient.response.SessionResponse;
import net.evvotec.sync.restclient.response.SimpleStringResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.support.crypto.AesCipherHelper;
import net.evvotec.sync.support.drawer.DrawerConstants;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

public class LoginSyncTask extends BaseRequest {
    private static final String TAG = LoginSyncTask.class.getSimpleName();

    private final String username;
    /**
     * Compared, ignoring case, with the stored previous login to choose between wiping local data
     * and reloading it.
     */
    private final String previousUsername;
    private final String serverUrl;
    /**
     * When true, a Firebase token is fetched for the device registration.
     */
    private final boolean fetchExtras;

    private LoginSyncTask(String previousUsername, String username, String serverUrl, boolean fetchExtras) {
        this.username = username;
        this.previousUsername = previousUsername;
        this.serverUrl = serverUrl;
        this.fetchExtras = fetchExtras;
    }

    /**
     * Checked exceptions, such as the RestException from a cipher failure, escape through
     * SneakyThrows without being declared.
     */
    @SneakyThrows
    private BaseResponse performSync() {
        final BaseResponse tokenResp = RequestExecutorService.executeRequest2(new TokenRequest(serverUrl, "CloudKeep"));

        // Only code 0 goes on; code 16 is passed through unchanged, and every other code is
        // replaced by a fresh response with code 6.
        switch (tokenResp.getCode()) {
            case 0:
                break;
            case 16:
                return tokenResp;
            default:
                return new BaseResponse(6);
        }

        final String token = ((SessionResponse) tokenResp).getToken();
        final String authHost = RestHelper.authHost;
        final String encToken;
        // A cipher failure stops the login with a RestException of code 4.
        try {
            encToken = AesCipherHelper.encryptString(token);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException
                | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            throw new RestException(4, e.getMessage(), e);
        }

        BaseResponse firebaseTokenResponse;
        // Stays empty if fetchExtras is false or the Firebase request returns a nonzero code, and
        // is then sent as is.
        String firebaseToken = "";

        if (fetchExtras) {
            //get firebase token
            firebaseTokenResponse = RequestExecutorService.executeRequest2(new FirebaseTokenRequest());
            if (firebaseTokenResponse.getCode() == 0) {
                firebaseToken = ((SimpleStringResponse) firebaseTokenResponse).getText();
            }
        }

        BaseResponse regResponse = RequestExecutorService.executeRequest2(new RegisterClientRequest(encToken,
                SyncCache.getInstance().getDeviceId(), "Sync-AndroidApp",
                RestHelper.getAppVersion(), RestHelper.getBluetoothName(),
                Build.MODEL, "android",
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT, firebaseToken));

        // A failed registration returns before SyncCache or the saved token change.
        if (regResponse.getCode() != 0) {
            return regResponse;
        }

        regResponse = RequestExecutorService.executeRequest2(new GetCurrentUserRequest(encToken));

        if (regResponse.getCode() != 0) {
            return regResponse;
        }

        final SessionInfoResponse resp = (SessionInfoResponse) regResponse;

        // Clear all data in there and older account's passcode
        final String prevLogin = CredentialPrefs.getPrevLogin();

        // If a previous login is stored and differs, ignoring case, from previousUsername, the
        // cache and passcode are wiped; otherwise, including when nothing is stored, saved data is
        // loaded from SyncDao into the cache.
        if (!"".equals(prevLogin)
                && !prevLogin.equalsIgnoreCase(previousUsername)) {
            SyncCache.getInstance().clearAll();
            CredentialPrefs.clearPasscode();
        } else {
            SyncDao.loadAllIntoCache();
        }

        // Set user and token into sync cache
        SyncAppManager.getInstance().setUsername(resp.getEmail());

        SyncCache.getInstance().setCurrentAccount(resp.getToken());
        SyncCache.getInstance().setLastSyncTime(resp.getExpiresAt());

        SyncCache.getInstance().setUserId(resp.getUsername());
        SyncCache.getInstance().setSyncStatus(resp.getLevel());

        // Saved before the folder steps, so it stays even if they fail.
        CredentialPrefs.saveLogin(null, resp.getEmail());

        // Save encrypted token into storage
        CredentialPrefs.setToken(encToken);

        final String settingsPath = PathUtils.buildUserPath("filesync");

        regResponse = RequestExecutorService.executeRequest2(new GetFolderRequest(encToken, settingsPath));

        // Code 15 from the folder lookup leads to creating the folder, and the create response
        // then takes the lookup's place.
        if (regResponse.getCode() == 15)
            regResponse = RequestExecutorService.executeRequest2(new CreateFolderRequest(encToken, settingsPath));

        if (regResponse.getCode() == 0) {
            regResponse = RequestExecutorService.executeRequest2(new SetPermissionRequest(encToken, true));
            if (regResponse.getCode() == 0) {
                // Every drawer key gets a FolderSyncRequest even when one fails; only the one
                // whose path equals settingsPath, ignoring case, replaces regResponse, so if no
                // key builds that path the permission result is returned.
                for (String key : DrawerConstants.drawerKeys) {
                    final String path = PathUtils.buildUserPath(key);
                    final BaseResponse drawerCreatePathResp = RequestExecutorService.executeRequest2(new FolderSyncRequest(encToken, path, path));
                    // The settings folder's result decides the outcome
                    if (PathUtils.equalsIgnoreCasePath(path, settingsPath))
                        regResponse = drawerCreatePathResp;
                }

                // Saving user info and clearing the password depend only on the permission step,
                // not on the drawer folder results.
                CredentialPrefs.saveUserInfo(resp.getToken(), resp.getExpiresAt(), resp.getUsername());
                CredentialPrefs.clearPassword();
            }
        }

        return regResponse;
    }

    public static LoginSyncTask create(String oldUsername, String username, String serverUrl, boolean fetchExtras) {
        return new LoginSyncTask(oldUsername, username, serverUrl, fetchExtras);
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {

        // A missing server URL ends the task with code 16 before any request is made.
        if (serverUrl == null) {
            return new BaseResponse(16);
        }

        // The username is used as the pod id; on code 0 the returned service URLs are applied to
        // RestHelper and saved before performSync runs.
        final BaseResponse podLocatorResp = RequestExecutorService.executeRequest2(PodLocatorRequest.forPodId(username));
        if (podLocatorResp.getCode() == 0) {
            final ConfigResponse configResponse = (ConfigResponse) podLocatorResp;
            RestHelper.applyConfiguration(configResponse.getConfig());
            // Save pod id and current service urls
            CredentialPrefs.setPodId(username);
            CredentialPrefs.setServiceUrls(configResponse.getConfig());
        }

        return podLocatorResp.getCode() == 0 ? performSync() : podLocatorResp;
    }

    @Override
    public int getType() {
        return 28;
    }
}
