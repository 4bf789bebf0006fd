/*
 * Keeps the signed-in account's session data and app settings in two private Android
 * SharedPreferences files, "Credentials" and "Credentials2", through static getters and setters
 * that each open the file again through the application context. Getters pass a fixed default to
 * SharedPreferences, so an absent key yields "", 0, false, true or an empty ServiceUrls instead of
 * failing. Setters write with apply(), which updates the in-memory map at once and persists to
 * disk in the background, so a read straight after a write sees the new value. Camera upload
 * settings, the encryption version and the old credentials value live in "Credentials2";
 * everything else lives in "Credentials". getServiceUrls also moves four legacy per-service URL
 * keys into one JSON value the first time it finds them.
 */
package net.evvotec.sync.util.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import net.evvotec.sync.model.IntEnums;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.model.ServiceUrls;
import net.evvotec.sync.notification.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every member works through SyncAppManager.getAppContext(), so each
 * result depends on that context being available when the call is made.
 */
public class CredentialPrefs {

    /*############# Getters #############*/

    private static SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the file readable only by this app; Android returns the same cached
        // instance for the same name, so reopening it on every call does not reload the file.
        return SyncAppManager.getAppContext().getSharedPreferences(CREDENTIALS_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getCredentials2Preferences() {
        // Public, unlike getPreferences, so other code can read or edit "Credentials2" directly,
        // bypassing the typed setters below.
        return SyncAppManager.getAppContext().getSharedPreferences(CREDENTIALS2_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static String getClientInfo() {
        SharedPreferences settings = getPreferences();
        return settings.getString(PREFERENCE_CLIENT_INFO, "");
    }

    public static String getClientId() {
        SharedPreferences settings = getPreferences();
        return settings.getString(PREFERENCE_CLIENT_ID, "");
    }

    public static long getOrganisationId() {
        SharedPreferences settings = getPreferences();
        // 0 is returned until saveUserInfo has stored an organisation id.
        return settings.getLong(PREFERENCE_ORGANISATION_ID, 0);
    }

    public static String getEmail() {
        final SharedPreferences settings = getPreferences();
        return settings.getString(PREFERENCE_EMAIL, "");
    }

    public static String getToken() {
        final SharedPreferences settings = getPreferences();
        return settings.getString(PREFERENCE_TOKEN, "");
    }

    public static String getGuid() {
        final SharedPreferences settings = getPreferences();
        return settings.getString(PREFERENCE_GUID, "");
    }

    public static String getDevicePushId() {
        final SharedPreferences settings = getPreferences();
        return settings.getString(PREFERENCE_DEVICE_ID, "");
    }

    public static String getPrevLogin() {
        // Opens the same "Credentials" file that getPreferences returns, only without the helper.
        final SharedPreferences settings = SyncAppManager.getAppContext().getSharedPreferences(CREDENTIALS_PREFERENCE, Context.MODE_PRIVATE);
        return settings.getString(PREFERENCE_PREV_LOGIN, "");
    }

    public static String getDisplayName() {
        SharedPreferences settings = getPreferences();

        return settings.getString(PREFERENCE_DISPLAY_NAME, "");
    }

    public static String getAppVersion() {
        final SharedPreferences settings = getPreferences();
        return settings.getString(PREFERENCE_APP_VERSION, "");
    }

    public static int getCameraUploadNetworkType() {
        // The stored int is an index into IntEnums.networkTypeValues(); a missing key gives index
        // 0, the first value, and an index beyond the array's end throws
        // ArrayIndexOutOfBoundsException.
        return IntEnums.networkTypeValues()[getCredentials2Preferences()
                .getInt(PREFERENCE_CAMERA_UPLOAD_NETWORK_TYPE, 0)];
    }

    public static int getCameraUploadFileType() {
        // Same index scheme as the network type, here into IntEnums.fileTypeValues().
        return IntEnums.fileTypeValues()[getCredentials2Preferences()
                .getInt(PREFERENCE_CAMERA_UPLOAD_FILE_TYPE, 0)];
    }

    public static long getCameraUploadLastDate() {
        return getCredentials2Preferences().getLong(PREFERENCE_CAMERA_UPLOAD_LAST_DATE, 0);
    }

    public static String getCredentials2Value() {
        final SharedPreferences settings = getCredentials2Preferences();
        return settings.getString(PREFERENCE_OLD_CREDENTIALS, "");
    }

    public static int getEncryptionVersion() {
        final SharedPreferences settings = getCredentials2Preferences();
        // Unlike the other getters, the default here is 2, not 0, when nothing has been stored.
        return settings.getInt(PREFERENCE_ENCRYPTION_VERSION, 2);
    }

    public static int getPinFails() {
        final SharedPreferences settings = getPreferences();
        return settings.getInt(PREFERENCE_PIN_FAILS, 0);
    }

    public static long getPasscodeInterval() {
        final SharedPreferences settings = getPreferences();
        return settings.getLong(PREFERENCE_PASSCODE_INTERVAL, 0);
    }

    public static String getPasscodeValue() {
        final SharedPreferences settings = getPreferences();
        return settings.getString(PREFERENCE_PASSCODE_VALUE, "");
    }

    public static String getPodId() {
        SharedPreferences settings = getPreferences();
        return settings.getString(PREFERENCE_POD_ID, "");
    }

    public static boolean isAgreementAccepted() {
        SharedPreferences settings = getPreferences();
        return settings.getBoolean(PREFERENCE_AGREEMENT_ACCEPTED, false);
    }

    public static ServiceUrls getServiceUrls() {
        SharedPreferences settings = getPreferences();
        // Both variables name the same "Credentials" file, so the legacy URL keys and the JSON key
        // sit side by side in it.
        SharedPreferences oldSettings = getPreferences();
        // Legacy keys are only turned into a ServiceUrls when no JSON value exists yet, so an
        // existing JSON value wins; the legacy keys are removed in either case, so this block runs
        // at most once per stored set.
        if (oldSettings.contains(PREFERENCE_STORAGE_SERVICE_URL)) {
            if (!oldSettings.contains(PREFERENCE_SERVICE_URLS)) {
                // The four legacy URLs fill the middle four constructor positions; the first and
                // last stay "".
                ServiceUrls urls = new ServiceUrls(
                        "",
                        oldSettings.getString(PREFERENCE_STORAGE_SERVICE_URL, ""),
                        oldSettings.getString(PREFERENCE_KMS_SERVICE_URL, ""),
                        oldSettings.getString(PREFERENCE_WEB_APP_URL, ""),
                        oldSettings.getString(PREFERENCE_METADATA_SERVICE_URL, ""),
                        "");
                setServiceUrls(urls);
            }
            // apply() removes the keys from the in-memory map at once, so a second call in the
            // same session already skips this block.
            oldSettings.edit()
                    .remove(PREFERENCE_STORAGE_SERVICE_URL)
                    .remove(PREFERENCE_KMS_SERVICE_URL)
                    .remove(PREFERENCE_WEB_APP_URL)
                    .remove(PREFERENCE_METADATA_SERVICE_URL)
                    .apply();
        }

        // After a migration, setServiceUrls has already put the JSON into the in-memory map, so it
        // is found here within the same call.
        if (settings.contains(PREFERENCE_SERVICE_URLS)) {
            try {
                String strUrls = settings.getString(PREFERENCE_SERVICE_URLS, null);
                if (TextUtils.isEmpty(strUrls)) {
                    // An empty stored string is routed into the same catch as malformed JSON, so
                    // both end with the empty fallback below.
                    throw new JSONException("empty object");
                }
                return ServiceUrls.fromJson(new JSONObject(strUrls));
            } catch (JSONException e) {
                // The bad value is left in place, so every later call tries to parse it again and
                // again returns the empty fallback.
                e.printStackTrace();
            }
        }

        // All six fields are "" when no URLs are stored or the stored JSON cannot be read.
        return new ServiceUrls("", "", "", "", "", "");
    }

    public static boolean isGooglePlayServiceAvailable() {
        SharedPreferences settings = getPreferences();
        return settings.getBoolean(PREFERENCE_IS_GOOGLE_PLAY_SERVICE_AVAILABLE, false);
    }

    public static boolean arePushNotificationsEnabled() {
        final SharedPreferences settings = getPreferences();
        // Defaults to true, so push notifications count as enabled until
        // setPushNotificationsEnabled(false) is called.
        return settings.getBoolean(PREFERENCE_PUSH_NOTIFICATIONS, true);
    }

    public static boolean arePushNotificationsHidden() {
        final SharedPreferences settings = getPreferences();
        return settings.getBoolean(PREFERENCE_PUSH_NOTIFICATIONS_HIDED, false);
    }

    public static boolean isTourOnLoginShown() {
        final SharedPreferences settings = getPreferences();
        return settings.getBoolean(PREFERENCE_IS_TOUR_ON_LOGIN_SHOWN, false);
    }

    /*############# Setters #############*/

    /**
     * Resets the camera upload last date (in seconds) according to the current camera upload preference.
     */
    public static void resetCameraUploadLastDate() {
        // The preference is compared by ordinal: 0 and 1 set the date to 0; 2 sets it to the
        // current time in whole seconds, e.g. 1,700,000,000,123 ms becomes 1,700,000,000; any
        // other ordinal leaves the stored date as it was.
        int preference = IntEnums.ordinal(getCameraUploadPreference());
        if (preference == 0 || preference == 1) {
            setCameraUploadLastDate(0);
        } else if (preference == 2) {
            setCameraUploadLastDate(System.currentTimeMillis() / 1000);
        }
    }

    public static void setCameraUploadPreference(int cameraUploadPreference) {
        // The gallery sync notification is cancelled on every call, even when the new preference
        // equals the stored one.
        NotificationHelper.cancelGallerySyncNotification();

        final SharedPreferences settings = getCredentials2Preferences();
        Editor editor = settings.edit();
        // The ordinal is stored, not the value; getCameraUploadPreference maps it back through
        // IntEnums.cameraUploadValues(), so the two must keep the same ordering.
        editor.putInt(PREFERENCE_CAMERA_UPLOAD_PREFERENCE, IntEnums.ordinal(cameraUploadPreference));
        editor.apply();
    }

    public static int getCameraUploadPreference() {
        final SharedPreferences settings = getCredentials2Preferences();
        // A missing key gives index 0, the first camera upload value; a stored index past the
        // array's end throws ArrayIndexOutOfBoundsException.
        return IntEnums.cameraUploadValues()[settings
                .getInt(PREFERENCE_CAMERA_UPLOAD_PREFERENCE, 0)];
    }

    public static void setGooglePlayServiceAvailable(boolean value) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putBoolean(PREFERENCE_IS_GOOGLE_PLAY_SERVICE_AVAILABLE, value);
        editor.apply();
    }

    public static void setCameraUploadLastDate(long cameraUploadLastDate) {
        final SharedPreferences settings = getCredentials2Preferences();
        Editor editor = settings.edit();
        editor.putLong(PREFERENCE_CAMERA_UPLOAD_LAST_DATE, cameraUploadLastDate);
        editor.apply();

        // A second editor on the same "Credentials2" file, applied separately from the first.
        final SharedPreferences settingsOld = getCredentials2Preferences();
        Editor editorOld = settingsOld.edit();
        // The companion key always holds the date minus one: 1000 is stored as 999, and 0 is
        // stored as -1.
        editorOld.putLong(PREFERENCE_CAMERA_UPLOAD_LAST_DATE_OLD, cameraUploadLastDate - 1);
        editorOld.apply();
    }

    public static void setPushNotificationsEnabled(boolean isEnabled) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putBoolean(PREFERENCE_PUSH_NOTIFICATIONS, isEnabled);
        editor.apply();
    }

    public static void setPushNotificationsHidden(boolean isHidden) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putBoolean(PREFERENCE_PUSH_NOTIFICATIONS_HIDED, isHidden);
        editor.apply();
    }

    public static void setTourOnLoginShown(boolean isShown) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putBoolean(PREFERENCE_IS_TOUR_ON_LOGIN_SHOWN, isShown);
        editor.apply();
    }

    public static void setAgreementAccepted(boolean isShown) {
        SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putBoolean(PREFERENCE_AGREEMENT_ACCEPTED, isShown);
        editor.apply();
    }

    public static void setClientId(String clientId) {
        SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putString(PREFERENCE_CLIENT_ID, clientId);
        editor.apply();
    }

    public static void setClientInfo(String client) {
        SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putString(PREFERENCE_CLIENT_INFO, client);
        editor.apply();
    }

    public static void saveLogin(String password, String email) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putString(PREFERENCE_PASSWORD, null);
        editor.putString(PREFERENCE_EMAIL, email);
        editor.putString(PREFERENCE_APP_VERSION, String.valueOf(86));
        editor.apply();
    }

    public static void setDevicePushId(String deviceId) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putString(PREFERENCE_DEVICE_ID, deviceId);
        editor.apply();
    }

    public static void setToken(String token) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putString(PREFERENCE_TOKEN, token);
        editor.apply();
    }

    public static void setPasscodeValue(String passcode) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        // A new passcode resets the failure count: with the key removed, getPinFails returns 0
        // again.
        editor.remove(PREFERENCE_PIN_FAILS);
        editor.putString(PREFERENCE_PASSCODE_VALUE, passcode);
        editor.apply();
    }

    public static void setPinFails(int pinFails) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putInt(PREFERENCE_PIN_FAILS, pinFails);
        editor.apply();
    }

    public static void setPasscodeInterval(long intervalMillis) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putLong(PREFERENCE_PASSCODE_INTERVAL, intervalMillis);
        editor.apply();
    }

    public static void setPodId(String podId) {
        SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putString(PREFERENCE_POD_ID, podId);
        editor.apply();
    }

    /**
     * Scheme, host and port (e.g. "http://127.0.0.1:38123") that RestHelper.serverUrl puts in place
     * of the servers the code names. "" keeps those servers.
     */
    public static String getServerAddress() {
        return getPreferences().getString(PREFERENCE_SERVER_ADDRESS, "");
    }

    public static void setServerAddress(String serverAddress) {
        Editor editor = getPreferences().edit();
        editor.putString(PREFERENCE_SERVER_ADDRESS, serverAddress);
        editor.apply();
    }

    private static final String PREFERENCE_SERVER_ADDRESS = "server_address";

    public static boolean hasPasscode() {
        // True for any non-empty stored passcode; clearPasscode removes the key, so this turns
        // false afterwards.
        return !"".equals(getPasscodeValue());
    }

    public static void setPrevLogin(String prevLogin) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.putString(PREFERENCE_PREV_LOGIN, prevLogin);
        editor.apply();
    }

    public static void clearAgreementAccepted() {
        SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.remove(PREFERENCE_AGREEMENT_ACCEPTED);
        editor.apply();
    }

    public static void setServiceUrls(ServiceUrls urls) {
        SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        // A null ServiceUrls stores null, which SharedPreferences treats as removing the key, so
        // getServiceUrls then returns the empty fallback.
        String strUrls = urls == null ? null : urls.toJson();
        editor.putString(PREFERENCE_SERVICE_URLS, strUrls);
        editor.apply();
    }

    public static void clearClientId() {
        SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.remove(PREFERENCE_CLIENT_ID);
        editor.apply();
    }

    public static void saveUserInfo(String guid, long organisationId, String username) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        // All three values go through one editor and one apply(), so they land together.
        editor.putString(PREFERENCE_DISPLAY_NAME, username);
        editor.putString(PREFERENCE_GUID, guid);
        editor.putLong(PREFERENCE_ORGANISATION_ID, organisationId);
        editor.apply();
    }

    public static void clearClientInfo() {
        SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.remove(PREFERENCE_CLIENT_INFO);
        editor.apply();
    }

    public static void clearCredentials(String prevLogin) {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        // Token, password and guid are removed, while email, display name, client id and client
        // info are kept; the previous login is written in the same apply().
        editor.remove(PREFERENCE_TOKEN);
        editor.remove(PREFERENCE_PASSWORD);
        editor.remove(PREFERENCE_GUID);
        editor.putString(PREFERENCE_PREV_LOGIN, prevLogin);
        editor.apply();
    }

    public static void clearPasscode() {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        // Removes every passcode-related key at once, so hasPasscode becomes false, getPinFails
        // returns 0 and getPasscodeInterval returns 0.
        editor.remove(PREFERENCE_PIN_FAILS);
        editor.remove(PREFERENCE_PASSCODE_VALUE);
        editor.remove(PREFERENCE_PASSCODE_INTERVAL);
        editor.apply();
    }

    public static void clearPassword() {
        final SharedPreferences settings = getPreferences();
        Editor editor = settings.edit();
        editor.remove(PREFERENCE_PASSWORD);
        editor.apply();
    }

    /**
     * These key strings are what the files hold on disk; renaming one leaves the stored value
     * under the old key, where no getter reads it.
     */
    private static final String PREFERENCE_PASSWORD = "Password";
    private static final String PREFERENCE_CAMERA_UPLOAD_PREFERENCE = "camera_upload_preference";
    private static final String PREFERENCE_PIN_FAILS = "pin_fails";
    private static final String PREFERENCE_PASSCODE_VALUE = "passcode_value";
    private static final String PREFERENCE_PASSCODE_INTERVAL = "passcode_interval";
    private static final String PREFERENCE_DEVICE_ID = "device_push_id";
    private static final String PREFERENCE_TOKEN = "Token";
    private static final String PREFERENCE_EMAIL = "email";
    /**
     * This key is read from the "Credentials2" file by getCredentials2Value, not from
     * "Credentials".
     */
    private static final String PREFERENCE_OLD_CREDENTIALS = "Credentials2_preference";
    private static final String PREFERENCE_GUID = "Guid";
    private static final String PREFERENCE_POD_ID = "pod_id";
    private static final String PREFERENCE_CLIENT_INFO = "client_info";
    private static final String PREFERENCE_CLIENT_ID = "client_id";
    private static final String PREFERENCE_ORGANISATION_ID = "organisation_id";
    private static final String PREFERENCE_PREV_LOGIN = "Prev_login";
    private static final String PREFERENCE_DISPLAY_NAME = "display_name";
    private static final String PREFERENCE_CAMERA_UPLOAD_LAST_DATE = "CAMERA_UPLOAD_LAST_DATE";
    private static final String PREFERENCE_CAMERA_UPLOAD_LAST_DATE_OLD = "CAMERA_UPLOAD_LAST_DATE_OLD";
    private static final String PREFERENCE_KMS_SERVICE_URL = "kms_service_url";
    private static final String PREFERENCE_STORAGE_SERVICE_URL = "storage_service_url";
    private static final String PREFERENCE_METADATA_SERVICE_URL = "metadata_service_url";
    private static final String PREFERENCE_WEB_APP_URL = "web_app_url";
    private static final String PREFERENCE_SERVICE_URLS = "service_urls";
    private static final String PREFERENCE_AGREEMENT_ACCEPTED = "agreement_accepted_preference";
    private static final String PREFERENCE_APP_VERSION = "app_version";

    private static final String PREFERENCE_ENCRYPTION_VERSION = "encryption_version_preference";

    private static final String CREDENTIALS2_PREFERENCE = "Credentials2";

    private static final String CREDENTIALS_PREFERENCE = "Credentials";

    private static final String PREFERENCE_CAMERA_UPLOAD_FILE_TYPE = "camera_upload_file_types_preference";

    private static final String PREFERENCE_CAMERA_UPLOAD_NETWORK_TYPE = "camera_upload_network_type_preference";

    private static final String PREFERENCE_IS_GOOGLE_PLAY_SERVICE_AVAILABLE = "is_google_play_service_available";

    private static final String PREFERENCE_PUSH_NOTIFICATIONS = "push_notifications_enabled";

    private static final String PREFERENCE_PUSH_NOTIFICATIONS_HIDED = "push_notifications_hided";

    private static final String PREFERENCE_IS_TOUR_ON_LOGIN_SHOWN = "is_tour_on_login_shown";

    /**
     * Empties the "Credentials" file: token, account, passcode and flags.
     */
    public static void clear() {
        // Removes every key in "Credentials", including the server address, service URLs, previous
        // login and agreement flag, not only the session values.
        getPreferences().edit().clear().apply();
    }

    /**
     * Empties the "Credentials2" file, which holds the account's camera upload settings.
     */
    public static void clearAccounts() {
        // Afterwards the camera upload getters fall back to index 0, the last upload date to 0 and
        // the encryption version to 2.
        getCredentials2Preferences().edit().clear().apply();
    }

    /**
     * Once the main screen has started, the tour is not shown on the login screen again.
     */
    public static void setAppStarted(boolean started) {
        // Delegates to setTourOnLoginShown, so both methods write the same flag.
        setTourOnLoginShown(started);
    }

    /**
     * Drops the account's sign-in credentials and remembers it as the previous login.
     */
    public static void removeAccount(String account) {
        // Delegates to clearCredentials, so the account string becomes the stored previous login
        // while token, password and guid are dropped.
        clearCredentials(account);
    }

    public static void resetLogin(String account) {
        // Unlike removeAccount, only the previous login is written; the token and guid stay in
        // place.
        setPrevLogin(account);
    }
}
