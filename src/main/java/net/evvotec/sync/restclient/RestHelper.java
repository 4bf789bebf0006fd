/*
 * Static helpers for the sync client's REST layer. They keep the service endpoints split into
 * protocol, host and path, build request URIs from those parts, add the common and bearer headers,
 * and package requests, cancellations and download or upload commands as Intents for background
 * services. loadConfiguration or useDefaultConfiguration must run before the build*Uri methods,
 * because those methods read the endpoint fields that applyConfiguration fills. HTTP clients are
 * created lazily and cached, one per certificate flag. Request ids come from a shared counter, and
 * the user agent is set by initUserAgent and then read by addDefaultHeaders.
 */
package net.evvotec.sync.restclient;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.model.ServiceUrls;
import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.restclient.requests.BaseRequest;
import net.evvotec.sync.restclient.requests.FileDownloadRequest;
import net.evvotec.sync.services.FilesDownloadService;
import net.evvotec.sync.services.FilesUploadService;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.support.crypto.AesCipherHelper;
import net.evvotec.sync.util.session.CredentialPrefs;

public class RestHelper {

    private static OkHttpClient clientTrusted;
    private static OkHttpClient clientDefault;

    /**
     * Keeps one cached client per flag value and builds it on first use, so timeouts and retry
     * settings are fixed when the client is first created. If createClient returned null, the
     * field stays null and the next call tries to build it again.
     */
    public static OkHttpClient getClient(boolean checkCertivicate) {

        if (checkCertivicate) {
            if (clientTrusted == null) {
                clientTrusted = createClient(true);
            }
            return clientTrusted;
        } else {
            if (clientDefault == null) {
                clientDefault = createClient(false);
            }
            return clientDefault;
        }
    }

    /**
     * Reads versionName of the app's own package. If the package lookup fails, the literal
     * "unknown" is returned.
     */
    public static String getAppVersion() {

        Context context = SyncAppManager.getAppContext();
        String currentVersion = "unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return currentVersion;
    }

    /**
     * Endpoint parts filled by applyConfiguration: the Host fields hold the URL authority (host
     * plus any port), Protocol holds the scheme and Path holds the path without a query. They stay
     * null until a configuration has been applied.
     */
    public static String authHost;
    public static String authProtocol;
    public static String authPath;
    public static String syncHost;
    public static String syncProtocol;
    public static String syncPath;
    public static String kmsHost;
    public static String kmsProtocol;
    public static String kmsPath;
    /**
     * Web app URL with "/s/" appended, exposed through getSecureBase.
     */
    private static String secureBase;
    public static String metadataHost;
    public static String metadataProtocol;
    public static String metadataPath;
    public static String dataHost;
    public static String dataProtocol;
    public static String dataPath;

    private static OkHttpClient createClient(boolean checkCertivicate) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        // Retries on connection failure only for the client built with the flag set.
        builder.retryOnConnectionFailure(checkCertivicate);

        if (isPublicBuild()) {
            // The socket factory and trust manager array are built once here and reused by both
            // clients.
            if (sslSocketFactory == null) {
                SSLContext context;
                try {
                    trustManagers = new TrustManager[]{new TrustAllManager()};
                    context = SSLContext.getInstance("SSL");
                    context.init(null, trustManagers, new SecureRandom());
                    sslSocketFactory = context.getSocketFactory();
                } catch (NoSuchAlgorithmException | KeyManagementException e) {
                    e.printStackTrace();
                }
            }
            if (sslSocketFactory != null) {
                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustManagers[0]);
                builder.hostnameVerifier(AcceptAllHostnameVerifier.INSTANCE);
            }
        }

        // A failure in build() is printed and null is returned in its place.
        OkHttpClient client = null;
        try {
            client = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    public static String getSecureBase() {
        return secureBase;
    }

    public static boolean isConfigured() {
        return configured;
    }

    /**
     * Uses the stored URLs only when a pod id is set and the stored URLs report themselves valid.
     * Otherwise, or if any stored URL is malformed, it falls back to the defaults, which also
     * overwrites the stored URLs and pod id.
     */
    public static void loadConfiguration() {
        ServiceUrls urls = CredentialPrefs.getServiceUrls();
        String podId =  CredentialPrefs.getPodId();
        if (!TextUtils.isEmpty(podId) && urls.isValid()) {
            try {
                applyConfiguration(urls);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                useDefaultConfiguration();
            }
        }
        else {
            useDefaultConfiguration();
        }
    }

    public static void useDefaultConfiguration() {
        ServiceUrls urls = new ServiceUrls("https://auth.files.example/auth", "https://files.example/v3",
                "https://kms.files.example/kms", "https://portal.example/web", "https://files.example/metadata", "https://files.example/data");
        urls = new ServiceUrls(serverUrl(urls.getAuthUrl()), serverUrl(urls.getStorageUrl()), serverUrl(urls.getKmsUrl()),
                serverUrl(urls.getWebAppUrl()), serverUrl(urls.getMetadataUrl()), serverUrl(urls.getDataUrl()));
        // The rebased URLs and pod id are stored before they are applied.
        CredentialPrefs.setServiceUrls(urls);
        CredentialPrefs.setPodId("files.example");

        try {
            applyConfiguration(urls);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the URLs one at a time in this order. A malformed URL throws before configured is
     * set, so fields from the URLs already parsed are updated and the later ones keep their old
     * values.
     */
    public static void applyConfiguration(ServiceUrls urls) throws MalformedURLException {
        URL url = new URL(urls.getAuthUrl());
        authHost = url.getAuthority();
        authProtocol = url.getProtocol();
        authPath = url.getPath();

        url = new URL(urls.getStorageUrl());
        syncHost = url.getAuthority();
        syncProtocol = url.getProtocol();
        syncPath = url.getPath();

        url = new URL(urls.getKmsUrl());
        kmsHost = url.getAuthority();
        kmsProtocol = url.getProtocol();
        kmsPath = url.getPath();

        secureBase = concatenate(urls.getWebAppUrl(), "/s/");

        url = new URL(urls.getMetadataUrl());
        metadataHost = url.getAuthority();
        metadataProtocol = url.getProtocol();
        metadataPath = url.getPath();

        url = new URL(urls.getDataUrl());
        dataHost = url.getAuthority();
        dataProtocol = url.getProtocol();
        dataPath = url.getPath();

        // Reached only when all five parsed URLs succeeded.
        configured = true;
    }

    private static final String [] knownEnvironments = {
            "env1",
            "dev",
            "qa"
    };

    /**
     * Returns true only if "pub" is among knownEnvironments. createClient uses the result to
     * decide whether to install its own socket factory and hostname verifier.
     */
    public static boolean isPublicBuild() {
        for (String environment : knownEnvironments) {
            if ("pub".equals(environment))
                return true;
        }
        return false;
    }




    /**
     * Hands the request to RequestExecutorService as an execute Intent, with its id and result
     * receiver. It returns true whatever happens afterwards in the service.
     */
    public static boolean startRequest(int requestId, BaseRequest request, ResultReceiver receiver) {
        Intent i = new Intent(SyncAppManager.getAppContext(), RequestExecutorService.class);
        i.setAction("ACTION_EXECUTE_REQUEST");
        i.putExtra("EXTRA_REQUEST_ID", requestId);
        i.putExtra("EXTRA_REQUEST", request);
        i.putExtra("EXTRA_REQUEST_STATUS_RECEIVER", receiver);
        RequestExecutorService.enqueueRequest(SyncAppManager.getAppContext(), i);
        return true;
    }

    public static void addDefaultHeaders(Request.Builder builder) {
        builder.addHeader("Accept-Encoding", "gzip, deflate");
        // userAgent keeps its initial value until initUserAgent has run.
        builder.addHeader("User-Agent", userAgent);
        builder.addHeader("X-Client-ID", SyncCache.getInstance().getDeviceId());
        // Each request gets a fresh 32-character id from generateUuid.
        builder.addHeader("X-Request-ID", generateUuid());
    }

    /**
     * The stored token is encrypted, so it is decrypted first and then sent as "Bearer <token>".
     * Any cipher failure becomes a RestException with code 4, and no header is added.
     */
    public static void addAuthHeader(Request.Builder builder, String token) throws RestException {
        String decrypted;
        try {
            decrypted = AesCipherHelper.decryptString(token);
        } catch (NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | NoSuchProviderException | InvalidKeyException e) {
            e.printStackTrace();
            throw new RestException(4, e.getMessage(), e);
        }
        builder.addHeader("Authorization", new StringBuilder().append("Bearer ").append(decrypted).toString());
    }

    /**
     * Appends the string form of each argument, concatenating any Object[] argument recursively
     * first. This lets buildMetadataUri pass its own varargs array as a single element:
     * concatenate("/m", new Object[]{"/a", 5}) gives "/m/a5". A null element appends "null".
     */
    private static String concatenate(Object ... arr) {
        StringBuilder builder = new StringBuilder();
        for (Object object : arr) {
            // nested arrays (forwarded varargs) are flattened
            if (object instanceof Object[])
                object = concatenate((Object[]) object);
            builder.append(object);
        }
        return builder.toString();
    }

    /**
     * Joins entries as key=value separated by '&', in the map's iteration order, with no encoding.
     * An empty map gives an empty string.
     */
    public static String buildQueryString(Map<String, String> query) {
        StringBuilder queryBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (queryBuilder.length() > 0)
                queryBuilder.append('&');
            queryBuilder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return queryBuilder.toString();
    }


    /**
     * Goes to the same service as startRequest, matched by requestId.
     */
    public static void cancelRequest(int requestId, Bundle data) {
        Intent i = new Intent(SyncAppManager.getAppContext(), RequestExecutorService.class);
        i.setAction("ACTION_CANCEL_REQUEST");
        i.putExtra("EXTRA_REQUEST_ID", requestId);
        i.putExtra("EXTRA_DATA", data);
        RequestExecutorService.enqueueRequest(SyncAppManager.getAppContext(), i);
    }

    /**
     * setup user agent string
     */
    public static void initUserAgent(Context context) {
        // If the lookup fails, userAgent keeps its previous value.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgent = "Sync-AndroidApp/" + info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    private static String userAgent = "";

    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * Ids start at 0 and rise by one per call across threads; after Integer.MAX_VALUE they wrap to
     * negative values.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger();

    public static int nextRequestId() {
        return requestCounter.getAndIncrement();
    }


    private static SSLSocketFactory sslSocketFactory;
    private static TrustManager[] trustManagers;

    /**
     * The batch id travels under the "extra_path" key, the same key the single-download cancel
     * uses for its request id.
     */
    public static Intent createCancelBatchIntent(String batchId) {
        Intent intent = new Intent(SyncAppManager.getAppContext(), FilesDownloadService.class);
        intent.setAction("action_cancel_download_batch");
        intent.putExtra("extra_path", batchId);
        return intent;
    }

    public static Intent createCancelDownloadIntent(String requestId) {
        Intent intent = new Intent(SyncAppManager.getAppContext(), FilesDownloadService.class);
        intent.setAction("action_cancel_download");
        intent.putExtra("extra_path", requestId);
        return intent;
    }

    public static Intent createDownloadIntent(String path, String requestId, boolean topPriority, boolean forceLoad) {
        ArrayList<String[]> list = new ArrayList<>();
        list.add(new String[]{path, requestId});
        // The one-item list always yields exactly one intent, so get(0) always exists.
        return createDownloadIntents(list, topPriority, forceLoad).get(0);
    }

    public static List<Intent> createDownloadIntents(List<String[]> downloadItems, boolean topPriority, boolean forceLoad) {
        List<Intent> intentList = new ArrayList<>();
        int maxFiles = 100;
        // one intent per group of up to maxFiles items
        for (int j = 0; j < downloadItems.size(); j += maxFiles) {
            int count = Math.min(maxFiles, downloadItems.size() - j);
            FileDownloadRequest[] requestData = new FileDownloadRequest[count];
            for (int i = 0; i < count; i++) {
                String[] item = downloadItems.get(j + i);
                // Each item must hold at least two entries: the path first, then the request id.
                requestData[i] = new FileDownloadRequest(item[0], item[1]);
            }
            Intent intent = new Intent(SyncAppManager.getAppContext(), FilesDownloadService.class);
            intent.setAction("action_download");
            intent.putExtra("extra_request", requestData);
            intent.putExtra("extra_top_priority", topPriority);
            intent.putExtra("extra_force_load", forceLoad);

            intentList.add(intent);
        }
        return intentList;
    }

    public static Intent createCancelAllDownloadsIntent(boolean cancel) {
        Intent intent = new Intent(SyncAppManager.getAppContext(), FilesDownloadService.class);
        intent.setAction("action_cancel_all_downloads");
        intent.putExtra("cancel_after_logout", cancel);
        return intent;
    }

    public static Intent createCancelAllUploadsIntent(boolean logout) {
        Intent intent = new Intent(SyncAppManager.getAppContext(), FilesUploadService.class);
        intent.setAction("action_cancel_all");
        intent.putExtra("extra_logout", logout);
        return intent;
    }

    public static String buildOrganizationUrl(String path) throws RestException {
        String echoApi = "/v4.0";
        // The data path becomes dataPath + "/v4.0/organizations/" + last sync time + path, on the
        // data host.
        return buildUri(RestHelper.dataProtocol, RestHelper.dataHost, concatenate(RestHelper.dataPath, echoApi, "/organizations/", SyncCache.getInstance().getLastSyncTime(), path), null).toString();
    }

    public static URI buildMetadataUri(Object ... path) throws RestException {
        // Passing path as a single varargs array relies on concatenate flattening it.
        return buildUri(RestHelper.metadataProtocol, RestHelper.metadataHost, RestHelper.concatenate(RestHelper.metadataPath, path), null);
    }

    public static String buildUserUrl(Object ... path) throws RestException {
        // The path becomes metadataPath/v4.0/organizations/<last sync time>/users/<current
        // account>, followed by the caller's segments.
        return buildMetadataUri("/v4.0", "/organizations/", SyncCache.getInstance().getLastSyncTime(), "/users/", SyncCache.getInstance().getCurrentAccount(), path)
                .toString();
    }

    public static URI buildSyncUriWithQuery(String path, String query) throws RestException {
        try {
            // Only the path is quoted by this constructor. The query is appended afterwards as raw
            // text after normalizeEncoding, so it must already be encoded; a query holding
            // characters illegal in a URI throws and becomes RestException code 4.
            URI uri = new URI(RestHelper.syncProtocol, RestHelper.syncHost, RestHelper.syncPath + path, null, null);
            if (!TextUtils.isEmpty(query))
                uri = new URI(uri.toString() + "?" + normalizeEncoding(query));
            // normalizeEncoding has already turned pluses in the query into %20, so this step
            // mainly affects pluses left in the path.
            String encoded = uri.toASCIIString().replaceAll("\\+", "%2B"); // literal plus signs are percent-encoded
            return new URI(encoded);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new RestException(4, e.getMessage(), e);
        }
    }

    public static String buildSyncUrl(String relativePath) throws RestException {
        return buildSyncUri(relativePath, null).toString();
    }

    public static URI buildSyncUri(String relativePath, String query) throws RestException {
        return buildUri(syncProtocol, syncHost, syncPath + relativePath, query);
    }

    /**
     * The five-argument URI constructor quotes illegal characters in the path and query, and
     * toASCIIString encodes non-ASCII characters. Every '+' is then forced to %2B, so the path "/a
     * b+c" ends up as "/a%20b%2Bc". Syntax errors become RestException code 4.
     */
    public static URI buildUri(String scheme, String authority, String path, String query) throws RestException {
        try {
            String encoded = new URI(scheme, authority, path, query, null)
                    .toASCIIString().replaceAll("\\+", "%2B"); // literal plus signs are percent-encoded
            return new URI(encoded);
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
            throw new RestException(4, e.getMessage(), e);
        }
    }

    public static String buildEncodedQuery(Map<String, String> query) throws UnsupportedEncodingException {
        StringBuilder queryBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (queryBuilder.length() > 0)
                queryBuilder.append('&');
            // Values are form-encoded in UTF-8 and then normalized, so a space becomes %20 instead
            // of '+' and '@' stays literal: "a b@c" becomes "a+b%40c" and then "a%20b@c". Keys are
            // not encoded.
            String qValue = URLEncoder.encode(entry.getValue(), "utf-8");
            qValue = normalizeEncoding(qValue);
            queryBuilder.append(entry.getKey()).append('=').append(qValue);
        }
        return queryBuilder.toString();
    }

    public static String normalizeEncoding(String value) {
        value = value.replaceAll("\\+", "%20"); // '+' -> %20 (space)
        value = value.replaceAll("%40", "@"); // %40 -> '@'
        return value;
    }

    public static String generateUuid() {
        // Gives 32 hex characters: the random UUID without its four hyphens.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Returns the adapter name with each backslash doubled and each double quote preceded by a
     * backslash, so My "Phone" becomes My \"Phone\". A missing adapter, a null name or any
     * exception gives "unknown".
     */
    public static String getBluetoothName() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            String name = bluetoothAdapter != null ? bluetoothAdapter.getName() : null;
            if (name == null)
                name = "unknown";
            name = name.replaceAll("\\\\", "\\\\\\\\")
                    .replaceAll("\"", "\\\\\\\"");
            return name;
        }
        catch (Exception ignored) {}
        return "unknown";
    }

    /**
     * Set only by a fully successful applyConfiguration and never reset in this class.
     */
    private static boolean configured;

    /**
     * Moves a server URL of the code onto the server address set in the preferences: its scheme,
     * host and port replace the URL's own, the path and query stay. Without a setting the URL is
     * returned as given.
     */
    public static String serverUrl(String url) {
        String address = CredentialPrefs.getServerAddress();
        if (TextUtils.isEmpty(address)) {
            return url;
        }
        try {
            return address.replaceAll("/+$", "") + new URL(url).getFile();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return url;
        }
    }
}
