/*
 * Application subclass holding process-wide session state: flags and account values with plain
 * getters and setters, plus a cache of FileItem lists keyed by paths as normalized by
 * PathUtils.toLowerCasePath and guarded by a private lock. onCreate initializes Firebase, then
 * publishes the instance and the application context through static getters that return null until
 * then. resumeSession copies stored credentials into SyncCache via restoreAccountState and
 * configures RestHelper when a token exists. startPeriodicCheck drives PeriodicCheckTask, which
 * calls checkConfigAndStartService; on server code 13 it logs out and posts ConfigCheckerStarter
 * to the current screen's UI thread.
 */
package net.evvotec.sync;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.ElementsContract;
import net.evvotec.sync.gcm.PlayServicesHelper;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.requests.ClientStatusRequest;
import net.evvotec.sync.restclient.requests.FileUploadTask;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.ui.BaseActivity;
import net.evvotec.sync.filelist.SortOrder;
import net.evvotec.sync.notification.NotificationHelper;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

public class SyncAppManager extends Application {
    private static final String TAG = SyncAppManager.class.getSimpleName();

    /**
     * Set only in onCreate, so getInstance returns null before the framework has created the
     * application.
     */
    private static SyncAppManager instance;

    /**
     * Holds the account email after restoreAccountState. logout passes it to
     * CredentialPrefs.clearCredentials, and getCurrentAccount and setCurrentAccount read and write
     * this same field.
     */
    private volatile String username = "";
    private String authToken;
    private FileUploadTask syncConfig;
    private String pendingAction;
    private SortOrder sortOrder = SortOrder.BY_ALPHABET;
    private long lastSyncTime;
    private boolean dataWiped;
    private boolean paused = false;
    private boolean cameraUploadPaused = false;
    /**
     * Volatile so a write on one thread is seen by the others; ready and started are also written
     * through the alias setters further down.
     */
    private volatile boolean ready;
    private volatile boolean started;
    private boolean busy;
    private boolean loggedIn;
    /**
     * Changed by increment, decrement and set, and overwritten by both setActiveScreen and
     * setLockState; nothing here keeps it at or above zero.
     */
    private int activeCount;
    private boolean backgrounded;
    private boolean autoUpload = true;
    private boolean syncEnabled = false;
    private boolean configChecked;
    private boolean foreground;
    private boolean migrated = false;
    private boolean offlineMode = false;
    /**
     * 250 * 1024 * 1024 = 262,144,000 bytes; the product is computed in int, where it fits below
     * 2^31, before it is widened to long.
     */
    private long maxUploadSize = 250 * 1024 * 1024;

    /**
     * Application context captured in onCreate; logout uses it to reach the content resolver.
     */
    private static Context appContext;

    /**
     * itemsByKey is a final field with no initializer, so the constructor must assign it.
     */
    public SyncAppManager() {
        new ArrayList<>();
        itemsByKey = new HashMap<>();
    }

    /**
     * Null whenever no periodic check is running; startPeriodicCheck and stopPeriodicCheck switch
     * it between a live Timer and null.
     */
    private Timer periodicTimer;

    /**
     * Guid kept when restoreAccountState fails, and readable through getPendingAccountName.
     */
    private String pendingAccountName;

    /**
     * True only if the item is a FileItem that equals an entry of the list stored under the parent
     * of getLinkPath(). It is false when no list exists for that path.
     */
    public boolean containsItem(SyncItem baseSyncItem) {
        synchronized (lock) {
            // Lists are stored per parent path, so the lookup uses the parent of the link path.
            String fullPath = PathUtils.getParentPath(baseSyncItem.getLinkPath());
            List<FileItem> items = getItems(fullPath);

            // contains compares with FileItem.equals, so a different object with an equal value
            // counts as present; a non-FileItem is rejected before the search.
            return items != null && (baseSyncItem instanceof FileItem) && items.contains(baseSyncItem);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can load on runtimes without native multidex.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void saveAndClearItems() {
        // Saving and clearing under one lock keeps another thread from adding items in between
        // that would then be cleared without being saved.
        synchronized (lock) {
            saveItems();
            itemsByKey.clear();
        }
    }

    public void saveItems() {
        synchronized (lock) {
            // Hands the whole map to SyncCache but leaves the map's entries in place;
            // saveAndClearItems empties it afterwards.
            SyncCache.getInstance().removeAllFromParents(itemsByKey);
        }
    }

    /**
     * A second call while a timer exists does nothing, so its interval is ignored; call
     * stopPeriodicCheck first to reschedule.
     */
    public void startPeriodicCheck(long interval) {
        if (periodicTimer == null) {
            Timer timer = new Timer();

            // The first run comes after interval ms, then one every 5 minutes (300,000 ms), all on
            // the Timer's own background thread; for example, an interval of 0 runs the check at
            // once.
            timer.schedule(new PeriodicCheckTask(this), interval, 5 * DateUtils.MINUTE_IN_MILLIS);

            periodicTimer = timer;
        }
    }

    public void stopPeriodicCheck() {
        if (periodicTimer != null) {
            // A cancelled Timer cannot take new tasks, so the field is cleared and the next start
            // builds a new Timer.
            periodicTimer.cancel();
            periodicTimer = null;
        }
    }

    public void removeItem(String fullPath, String fileName) {
        synchronized (lock) {
            // Only the first item whose name matches exactly, case included, is removed; unlike
            // findItem, "A.txt" does not match "a.txt".
            List<FileItem> items = getItems(fullPath);
            if (items != null) {
                FileItem removeItem = null;
                for (FileItem item : items) {
                    if (item.getName().equals(fileName)) {
                        removeItem = item;
                        break;
                    }
                }
                if (removeItem != null) {
                    // Removal happens after the loop because removing inside the for-each would
                    // throw ConcurrentModificationException.
                    items.remove(removeItem);
                }
            }
        }
    }

    public static Context getAppContext() {
        return SyncAppManager.appContext;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setPendingAction(String pendingAction) {
        this.pendingAction = pendingAction;
    }

    public String getPendingAction() {
        return pendingAction;
    }

    public void setSyncConfig(FileUploadTask syncConfig) {
        this.syncConfig = syncConfig;
    }

    public FileUploadTask getSyncConfig() {
        return syncConfig;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * Leaves started, busy, paused and the other flags as they are.
     */
    public void resetFlags() {
        this.ready = false;
        this.configChecked = false;
        this.dataWiped = false;
        this.loggedIn = false;
    }

    public boolean resumeSession() {

        // Reaches the same object as this once onCreate has run.
        boolean restored = SyncAppManager.getInstance().restoreAccountState();

        String authToken = CredentialPrefs.getToken();

        boolean hasAuth = !TextUtils.isEmpty(authToken);

        // Returns true only when the account was restored and a non-empty token is stored. A
        // restored account without a token still gets its device id and user agent set, but no
        // configuration is loaded.
        if (restored) {
            SyncCache.getInstance().setDeviceId(CredentialPrefs.getClientId());

            RestHelper.initUserAgent(SyncAppManager.appContext);

            if (hasAuth) {
                RestHelper.loadConfiguration();
                return true;
            }
        }

        return false;
    }

    public boolean restoreAccountState() {
        String guid = CredentialPrefs.getGuid();
        long organisationId = CredentialPrefs.getOrganisationId();
        String userId = CredentialPrefs.getDisplayName();
        String accountName = CredentialPrefs.getEmail();
        String appVersion = CredentialPrefs.getAppVersion();

        // Fails on an empty guid, a zero organisation id, an empty display name, or an empty email
        // while an app version is stored; an empty email with an empty app version passes.
        if ("".equals(guid) || organisationId == 0L || "".equals(userId) || ("".equals(accountName) && !"".equals(appVersion))) {
            // On failure SyncCache and username stay untouched and only the guid is kept.
            pendingAccountName = guid;
            return false;
        }

        SyncCache syncCache = SyncCache.getInstance();
        syncCache.setCurrentAccount(guid);
        syncCache.setLastSyncTime(organisationId);
        syncCache.setUserId(userId);
        username = accountName;

        return true;
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Package-private so that ConfigCheckerStarter and checkConfigAndStartService can reach the
     * screen. It is null until set, and again after onMainActivityDestroyed runs following an
     * exit.
     */
    BaseActivity currentActivity;

    /**
     * Keys pass through PathUtils.toLowerCasePath in both getItems and addItem, so lookups and
     * inserts use the same form of a path; all access holds lock.
     */
    private final Map<String, List<FileItem>> itemsByKey;
    /**
     * Guards itemsByKey. getItems hands out the stored list itself, so changes made through that
     * list change the cache.
     */
    private final Object lock = new Object();

    public static SyncAppManager getInstance() {
        return instance;
    }

    public void decrementActiveCount() {
        activeCount--;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public void incrementActiveCount() {
        activeCount++;
    }

    public boolean getBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean getAutoUpload() {
        return autoUpload;
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean getStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean getDataWiped() {
        return dataWiped;
    }

    public void setDataWiped(boolean dataWiped) {
        this.dataWiped = dataWiped;
        // Refreshes EmailLinkIntents right after the flag changes.
        EmailLinkIntents.update(this);
    }

    public void setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
    }

    public boolean getConfigChecked() {
        return configChecked;
    }

    public void setConfigChecked(boolean configChecked) {
        this.configChecked = configChecked;
    }

    public List<FileItem> getItems(String fullPath) {
        synchronized (lock) {
            // The parameter is reassigned, so the lookup always uses the normalized path; the
            // result is null for a path that was never added.
            fullPath = PathUtils.toLowerCasePath(fullPath);
            return itemsByKey.get(fullPath);
        }
    }

    public FileItem findItem(String fullPath, String fileName) {
        synchronized (lock) {
            List<FileItem> items = getItems(fullPath);
            if (items != null) {
                for (FileItem item : items) {
                    // Case-insensitive match where the first hit wins; returns null when the path
                    // or the name is missing.
                    if (item.getName().equalsIgnoreCase(fileName)) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    public void addItem(String fullPath, FileItem item) {
        synchronized (lock) {
            List<FileItem> items = getItems(fullPath);

            // Creates the path's list on first use. There is no duplicate check, so adding the
            // same item twice stores it twice.
            if (items == null) {
                items = new ArrayList<>();
            }

            items.add(item);

            synchronized (lock) {
                // Taking lock again does not deadlock because Java monitors are reentrant.
                itemsByKey.put(PathUtils.toLowerCasePath(fullPath), items);
            }
        }
    }

    public boolean getPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean getCameraUploadPaused() {
        return cameraUploadPaused;
    }

    public void setCameraUploadPaused(boolean cameraUploadPaused) {
        this.cameraUploadPaused = cameraUploadPaused;
    }

    public long getMaxUploadSize() {
        return maxUploadSize;
    }

    public void setMaxUploadSize(long maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }

    public boolean getOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    public boolean getSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public boolean hasItems() {
        synchronized (lock) {
            // True only if some list is non-empty; a map whose lists are all empty counts as
            // having no items.
            if (!itemsByKey.isEmpty()) {
                for (List<FileItem> items : itemsByKey.values()) {
                    if (items != null && !items.isEmpty()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public void setForeground(final boolean foreground) {
        this.foreground = foreground;
    }

    public boolean getForeground() {
        return foreground;
    }

    public boolean getMigrated() {
        return migrated;
    }

    public void setMigrated(boolean migrated) {
        this.migrated = migrated;
    }

    public String getPendingAccountName() {
        return pendingAccountName;
    }

    public void logout() {
        CredentialPrefs.clearClientId();
        CredentialPrefs.clearClientInfo();
        CredentialPrefs.clearPasscode();
        // Credentials are cleared for the current username; logout never resets username itself.
        CredentialPrefs.clearCredentials(username);

        SharedPreferences credentialsPreferences = CredentialPrefs.getCredentials2Preferences();

        // Removes the six camera upload keys. apply writes asynchronously, so this call does not
        // wait on disk.
        SharedPreferences.Editor edit = credentialsPreferences.edit();
        edit.remove("camera_upload_file_types_preference");
        edit.remove("camera_upload_network_type_preference");
        edit.remove("camera_upload_preference_old");
        edit.remove("camera_upload_preference");
        edit.remove("CAMERA_UPLOAD_LAST_DATE_OLD");
        edit.remove("CAMERA_UPLOAD_LAST_DATE");
        edit.apply();

        SyncCache.getInstance().clearAccount();

        // dataWiped is set before EmailLinkIntents.update so that the update sees true. resetFlags
        // below then sets it back to false, together with ready, configChecked and loggedIn.
        dataWiped = true;

        EmailLinkIntents.update(SyncAppManager.this);

        resetFlags();

        int requestCode = PlayServicesHelper.REQUEST_CODE;

        // deleteInstanceId is a blocking network call that must not run on the main thread, so
        // main-thread callers use logoutAsync. If it throws, the stored push id is kept.
        if (CredentialPrefs.getDevicePushId() != null) {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
                CredentialPrefs.setDevicePushId(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Passing no selection and no arguments asks the provider for every row under
        // ELEMENTS_URI.
        appContext.getContentResolver().delete(ElementsContract.ELEMENTS_URI, null, null);

        NotificationHelper.cancelGallerySyncNotification();
        NotificationHelper.cancelShareNotification();

    }

    public void logoutAsync() {
        // Each call starts its own thread running SyncResetTask, so logout's blocking steps stay
        // off the caller's thread.
        new Thread(new SyncResetTask(this)).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase is initialized before instance and appContext are published.
        FirebaseApp.initializeApp(this);
        if (!TextUtils.equals("pub", "pub") &&
                !TextUtils.equals("pub", "whitelabelPub") &&
                !TextUtils.equals("pub", "ramboPub")) {
            FirebaseCrashlytics crashlytics = FirebaseApp.getInstance().get(FirebaseCrashlytics.class);
            Objects.requireNonNull(crashlytics, "FirebaseCrashlytics component is not present.");
            crashlytics.setCrashlyticsCollectionEnabled(false);
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        // Until this line, getInstance and getAppContext return null.
        instance = this;
        appContext = getApplicationContext();

        // On Android O and later, channels must exist before notifications can be posted on them.
        NotificationHelper.createNotificationChannels(this);
    }

    // Wipes local data when the server answers the client status request with status 13
    static void checkConfigAndStartService(SyncAppManager manager) {
        // When called from PeriodicCheckTask this runs on the Timer thread, so the synchronous
        // request below stays off the UI thread.
        String deviceId = SyncCache.getInstance().getDeviceId();
        // The conditions short-circuit in order: the client status request is sent only when a
        // device id is stored and RestHelper is configured, and the storage state is read only
        // after code 13 comes back.
        if (!android.text.TextUtils.isEmpty(deviceId)
                && RestHelper.isConfigured()
                && RequestExecutorService.executeRequest2(new ClientStatusRequest()).getCode() == 13
                && !Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
            // Logout runs on this thread first. The dialog step is posted to the UI thread because
            // views may only be touched there.
            manager.logout();
            if (manager.currentActivity != null) {
                manager.currentActivity.runOnUiThread(new ConfigCheckerStarter(manager));
            }
        }
    }

    private boolean exitRequested;
    private boolean pushSettingsChanged;
    private boolean googlePlayServicesAvailable;

    /**
     * Set when the user leaves the app with back from the main screen, cleared when the main
     * screen is created again.
     */
    public void setExitRequested(boolean exitRequested) {
        this.exitRequested = exitRequested;
    }

    public void setPushSettingsChanged(boolean pushSettingsChanged) {
        this.pushSettingsChanged = pushSettingsChanged;
    }

    /**
     * In-memory copy of the availability stored in CredentialPrefs.
     */
    public void setGooglePlayServicesAvailable(boolean googlePlayServicesAvailable) {
        this.googlePlayServicesAvailable = googlePlayServicesAvailable;
    }

    /**
     * After an exit no screen is left to show the wipe dialog on, so the periodic check only logs
     * out.
     */
    public void onMainActivityDestroyed() {
        // Without an exit request the screen reference stays, so a later wipe can still show its
        // dialog.
        if (exitRequested) {
            currentActivity = null;
        }
    }

    /*
     * The session flags under the names the screens use for them: ready is the structure-refresh
     * flag, started the sync-required flag, dataWiped the logout flag, loggedIn the
     * logout-without-erase flag, cameraUploadPaused the lock flag and busy the pending-login flag.
     */

    public boolean needsRefresh() {
        return ready;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        // setNeedsRefresh and setRefreshRequired both write ready.
        setReady(needsRefresh);
    }

    public void setRefreshRequired(boolean refreshRequired) {
        setReady(refreshRequired);
    }

    public void setSyncRequired(boolean syncRequired) {
        setStarted(syncRequired);
    }

    public boolean isSessionExpired() {
        return dataWiped;
    }

    public boolean isAccountRemoved() {
        return loggedIn;
    }

    public void resetAccount() {
        resetFlags();
    }

    /**
     * Logs out on a background thread; see logoutAsync.
     */
    public void clearSession() {
        logoutAsync();
    }

    public void shutdown() {
        // Only the periodic check is stopped; session state and cached items stay.
        stopPeriodicCheck();
    }

    public String getCurrentAccount() {
        // The current account and username are one field.
        return username;
    }

    public void setCurrentAccount(String account) {
        setUsername(account);
    }

    public void setSession(String session) {
        // The session value is stored as the auth token.
        setAuthToken(session);
    }

    public void setLockScreenShown(boolean shown) {
        setCameraUploadPaused(shown);
    }

    public void setPasscodeConfirmed(boolean confirmed) {
        // Writes migrated, which getMigrated then returns.
        setMigrated(confirmed);
    }

    public boolean isLoginPending() {
        return busy;
    }

    public void setLoginPending(boolean pending) {
        setBusy(pending);
    }

    public void setActiveScreen(int count) {
        // setActiveScreen and setLockState both overwrite activeCount, so whichever is called
        // later wins.
        setActiveCount(count);
    }

    public void setLockState(int count) {
        setActiveCount(count);
    }
}
