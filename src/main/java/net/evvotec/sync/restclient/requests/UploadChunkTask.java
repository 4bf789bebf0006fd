/*
 * Sends one byte range of an encrypted upload stream as an authenticated PUT to the file's sync
 * URL. execute2 narrows the shared CipherRangeInputStream to the range, builds the path from
 * parentPath or the account's filesync folder, streams the body with progress reporting and adds
 * key, size, range and digest headers. handleOtherResponse maps obsolete-key and wrong-digest
 * errors to codes 28 and 34 so the caller can retry.
 */
package net.evvotec.sync.restclient.requests;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lombok.SneakyThrows;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.stream.CipherRangeInputStream;
import net.evvotec.sync.restclient.stream.ProgressListener;
import net.evvotec.sync.restclient.stream.StreamRequestBody;

public class UploadChunkTask
extends BaseRequest {
    private static final String logTag = UploadChunkTask.class.getSimpleName();
    private final String authToken;
    private final long contentSize;
    private final long endOffset;
    private final long lastModified;
    private final String keyId;
    private final String parentPath;
    private final ProgressListener progressListener;
    private final String safeName;
    private final String sha256;
    private final long startOffset;
    private final long totalSize;
    /**
     * The stream is shared with the caller and reused across chunks; each execute2 resets its
     * range before sending.
     */
    private final CipherRangeInputStream uploadStream;

    public UploadChunkTask(CipherRangeInputStream uploadStream, String authToken, String parentPath, String fileName, long startOffset, long endOffset, long lastModified, long totalSize, long contentSize, String sha256, int keyId, ProgressListener progressListener) {
        this.uploadStream = uploadStream;
        this.authToken = authToken;
        this.parentPath = parentPath;
        // Replaces backslash, slash, colon, asterisk, question mark, double quote, angle brackets
        // and pipe with underscores, so a:b?.txt becomes a_b_.txt.
        this.safeName = fileName.replaceAll("[\\\\\\\\/:*?\\\"<>|]", "_");
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.lastModified = lastModified;
        this.totalSize = totalSize;
        this.contentSize = contentSize;
        this.sha256 = sha256;
        this.keyId = String.valueOf(keyId);
        this.progressListener = progressListener;
    }

    /**
     * Both branches give the same English day, month and time pattern in GMT; on older releases
     * the zone is appended as literal text instead of coming from the z pattern.
     */
    private String formatHttpDate() {
        String date;
        if (Build.VERSION.SDK_INT >= 28) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = format.format(new Date(this.lastModified));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = format.format(new Date(this.lastModified)) + " GMT";
        }
        return date;
    }

    @Override
    public void cancel2() {
        super.cancel2();
    }

    @Override
    @SneakyThrows
    public BaseResponse execute2() {
        // endOffset is inclusive while setRange takes an exclusive end, hence the +1; a chunk from
        // 0 to 15 selects 16 bytes.
        this.uploadStream.setRange(this.startOffset, this.endOffset + 1L);
        StringBuilder stringBuilder = new StringBuilder("/file");
        // An empty parentPath puts the file under /file/<current account>/filesync/<name>;
        // otherwise parentPath is appended directly after /file.
        if ("".equals(this.parentPath)) {
            stringBuilder.append('/');
            stringBuilder.append(SyncCache.getInstance().getCurrentAccount());
            stringBuilder.append('/');
            stringBuilder.append("filesync");
            stringBuilder.append('/');
            stringBuilder.append(this.safeName);
        } else {
            stringBuilder.append(this.parentPath);
            stringBuilder.append('/');
            stringBuilder.append(this.safeName);
        }
        okhttp3.Request.Builder requestBuilder = this.buildRequest(RestHelper.buildSyncUrl(stringBuilder.toString()));
        requestBuilder.put(new StreamRequestBody(this.uploadStream, this.progressListener));
        RestHelper.addAuthHeader(requestBuilder, this.authToken);
        requestBuilder.addHeader("X-Client-ID", SyncCache.getInstance().getDeviceId());
        requestBuilder.addHeader("X-Request-ID", RestHelper.generateUuid());
        requestBuilder.addHeader("User-Agent", RestHelper.getUserAgent());
        requestBuilder.addHeader("X-Key-ID", this.keyId);
        requestBuilder.addHeader("X-Size", String.valueOf(this.contentSize));
        // Content-Range is added only when the stream covers less than totalSize; start 0, end 15
        // and total 1040 give bytes 0-15/1040.
        if (this.uploadStream.getLength() < this.totalSize) {
            requestBuilder.addHeader("Content-Range", "bytes " + this.startOffset + "-" + this.endOffset + "/" + this.totalSize);
        }
        // The first chunk declares the file's modification time and hash; later chunks send the
        // same hash under X-If-Upload-SHA256 instead.
        if (this.startOffset == 0L) {
            requestBuilder.addHeader("Last-Modified", this.formatHttpDate());
            requestBuilder.addHeader("X-Upload-SHA256", this.sha256);
        } else {
            requestBuilder.addHeader("X-If-Upload-SHA256", this.sha256);
        }
        return this.performCall(requestBuilder.build());
    }

    @Override
    public int getType() {
        return 18;
    }

    @Override
    protected BaseResponse handleOtherResponse(okhttp3.Response response) {
        String errorCode = response.header("X-Error-Code", null);
        // Substring matches: ObsoleteKey gives 28 and WrongDigest gives 34, which FileUploadTask
        // counts as key and digest retries; anything else takes the base handling.
        if (errorCode != null && errorCode.contains("ObsoleteKey")) {
            return new BaseResponse(28);
        }
        if (errorCode != null && errorCode.contains("WrongDigest")) {
            return new BaseResponse(34);
        }
        return super.handleOtherResponse(response);
    }
}
