package net.evvotec.sync;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import stub.server.SyncServer;

/**
 * Another client of the same service (the web app, another device) acting as one user through the
 * stub's HTTP API, so the stub records what it does as it would for any client.
 */
public final class Peer {
    private final String base;
    private final String token;
    private final String identity;
    private final long org;

    public Peer(SyncServer server, String identity, long org, String accessCode) throws Exception {
        this.base = server.address();
        this.identity = identity;
        this.org = org;
        this.token = new JSONObject(call("POST", "/auth/v3.0/token", "Bearer " + accessCode, "")).getString("access_token");
    }

    /** Shares an own item with a user at a level (read, write, full_control). */
    public void share(String path, String grantee, String level) throws Exception {
        call("PUT", "/v3/permission" + path + "?grantee_identity=" + grantee, "{\"level\":\"" + level + "\"}");
    }

    /** Accepts a share given to this user into a place of its own tree. */
    public void accept(String path, String linkPath) throws Exception {
        call("PATCH", "/v3/permission" + path + "?grantee=" + identity, "{\"is_grantee_notified\":true}");
        call("PUT", "/v3/link" + linkPath, "{\"target_path\":\"" + path + "\"}");
    }

    /** Renames or moves an item. */
    public void move(String path, String newPath) throws Exception {
        call("PATCH", "/v3/objects" + path, "{\"path\":\"" + newPath + "\"}");
    }

    /** Creates a web link (read level) to an item. */
    public void webLink(String path) throws Exception {
        String files = "/metadata/v4.0/organizations/" + org + "/users/" + identity + "/files";
        String id = new JSONObject(call("GET", files + "?owner_path=" + path, null))
                .getJSONArray("items").getJSONObject(0).getString("id");
        call("POST", files + "/" + id + "/explicit_permissions", "{\"type\":\"weblink\",\"level\":\"read\"}");
    }

    private String call(String method, String path, String body) throws IOException {
        return call(method, path, "Bearer " + token, body);
    }

    private String call(String method, String path, String auth, String body) throws IOException {
        Request request = new Request.Builder().url(base + path).header("Authorization", auth)
                .method(method, body == null ? null : RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(method + " " + path + " -> " + response.code());
            }
            return response.body().string();
        }
    }
}
