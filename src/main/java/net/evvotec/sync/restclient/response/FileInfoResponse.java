/*
 * Turns a file's string fields into typed values when built: status through
 * IntEnums.webLinkLevelOf, a null modified time as 0 and any other through
 * ResponseUtils.parseIsoDate, and a URL built from the name; the one-argument constructor leaves
 * name and URL null.
 */
package net.evvotec.sync.restclient.response;

import net.evvotec.sync.model.IntEnums;

import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.restclient.RestHelper;

public class FileInfoResponse extends BaseResponse {

    private final String name;
    private final String mimeType;
    private final int status;
    private final long modified;
    private final long size;
    private final String url;

    public FileInfoResponse(int code) {
        this(code, null, null, null, null, null);
    }

    public FileInfoResponse(String name, String type, String status, String modified, String size) {
        this(0, name, type, status, modified, size);
    }

    private FileInfoResponse(int code, String name, String type, String status, String modified, String size) {
        super(code);
        this.name = name;
        // A null type becomes an empty string, so getMimeType never returns null.
        this.mimeType = type != null ? type : "";
        this.status = IntEnums.webLinkLevelOf(status);
        this.modified = modified != null ? ResponseUtils.parseIsoDate(modified) : 0;
        this.size = modified != null ? ResponseUtils.parseIsoDate(size) : 0;
        // The URL is the secure base plus the name with any "externalshare_" prefix stripped: for
        // "externalshare_abc" the substring from index 14 gives "abc"; a null name gives a null
        // URL.
        this.url = name != null ? RestHelper.getSecureBase() + (name.startsWith("externalshare_") ? name.substring(14) : name) : null;
    }

    public long getModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getStatus() {
        return status;
    }
}
