/*
 * Holds the set of service endpoint URLs and converts it to and from a JSON object with fixed
 * snake_case keys. toJson writes all ten keys and fromJson reads the same ten keys back. isValid
 * decides whether the set is usable by requiring five of the URLs to be non-empty.
 */
package net.evvotec.sync.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUrls implements Serializable {
    private final String authUrl;
    private final String metadataUrl;
    private final String kmsUrl;
    private final String dataUrl;
    private final String webAppUrl;
    private final String storageUrl;
    private final String updateUrl;
    private final String diagnosticUrl;
    private final String messageBusUrl;
    private final String onedriveUrl;

    public ServiceUrls(String authUrl, String storageUrl, String kmsUrl, String webAppUrl, String metadataUrl, String dataUrl) {
        // Fills the last four URLs, including the message bus URL, with empty strings; since
        // isValid needs a non-empty message bus URL, an instance built here never passes isValid.
        this(authUrl, storageUrl, kmsUrl, webAppUrl, metadataUrl, dataUrl, "", "", "", "");
    }

    public ServiceUrls(String authUrl, String storageUrl, String kmsUrl, String webAppUrl, String metadataUrl, String dataUrl, String updateUrl, String diagnosticUrl, String messageBusUrl, String onedriveUrl) {
        this.authUrl = authUrl;
        this.metadataUrl = metadataUrl;
        this.kmsUrl = kmsUrl;
        this.dataUrl = dataUrl;
        this.webAppUrl = webAppUrl;
        this.storageUrl = storageUrl;
        this.updateUrl = updateUrl;
        this.diagnosticUrl = diagnosticUrl;
        this.messageBusUrl = messageBusUrl;
        this.onedriveUrl = onedriveUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public String getKmsUrl() {
        return kmsUrl;
    }

    public String getMetadataUrl() {
        return metadataUrl;
    }

    public String getStorageUrl() {
        return storageUrl;
    }

    public String getWebAppUrl() {
        return webAppUrl;
    }

    public boolean isValid() {
        // Requires the storage, KMS, web app, auth and message bus URLs; the other five may be
        // empty.
        return !TextUtils.isEmpty(storageUrl) && !TextUtils.isEmpty(kmsUrl) && !TextUtils.isEmpty(webAppUrl) &&
                !TextUtils.isEmpty(authUrl) && !TextUtils.isEmpty(messageBusUrl);
    }

    public String toJson() {
        JSONObject serviceUrlsJson = new JSONObject();

        try {
            serviceUrlsJson.put("auth_service_url", authUrl);
            serviceUrlsJson.put("storage_service_url", storageUrl);
            serviceUrlsJson.put("kms_url", kmsUrl);
            serviceUrlsJson.put("web_app_url", webAppUrl);
            serviceUrlsJson.put("metadata_service_url", metadataUrl);
            serviceUrlsJson.put("data_service_url", dataUrl);
            serviceUrlsJson.put("update_service_url", updateUrl);
            serviceUrlsJson.put("diagnostic_service_url", diagnosticUrl);
            serviceUrlsJson.put("message_bus_url", messageBusUrl);
            serviceUrlsJson.put("onedrive_service_url", onedriveUrl);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return serviceUrlsJson.toString();
    }

    /**
     * The first five keys are read with getString, which throws JSONException when a key is
     * absent; the other five use optString, which yields an empty string for a missing key.
     */
    public static ServiceUrls fromJson(JSONObject serviceUrlsJson) throws JSONException {
        return new ServiceUrls(
                serviceUrlsJson.getString("auth_service_url"),
                serviceUrlsJson.getString("storage_service_url"),
                serviceUrlsJson.getString("kms_url"),
                serviceUrlsJson.getString("web_app_url"),
                serviceUrlsJson.getString("metadata_service_url"),
                serviceUrlsJson.optString("data_service_url"),
                serviceUrlsJson.optString("update_service_url"),
                serviceUrlsJson.optString("diagnostic_service_url"),
                serviceUrlsJson.optString("message_bus_url"),
                serviceUrlsJson.optString("onedrive_service_url")
        );
    }
}
