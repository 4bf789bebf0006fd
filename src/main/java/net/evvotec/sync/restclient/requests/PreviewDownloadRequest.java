/*
 * Downloads a small encrypted square-32 preview of a file to a temporary local file and decrypts
 * it on the way. execute2 requires mounted external storage. It then calls fetchPreviewInfo, which
 * may answer at once with a cached path or link. Only a response with code 23 leads to
 * downloadPreview, which sets previewInfo, transferState and localFile and sends the request.
 * handleResponse relies on those three fields, so it depends on downloadPreview having run first.
 * It streams the body through AesCipherHelper into localFile and returns a PromptResponse holding
 * the path, or a failure from handleFailure, which also deletes the partial file.
 */
package net.evvotec.sync.restclient.requests;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.model.FileEntry;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.restclient.response.AccountResponse;
import net.evvotec.sync.restclient.response.AttachmentResponse;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.PromptResponse;
import net.evvotec.sync.support.crypto.AesCipherHelper;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

import org.json.JSONException;

public class PreviewDownloadRequest extends BaseRequest {
    private static final String TAG = PreviewDownloadRequest.class.getSimpleName();

    private final androidx.core.os.CancellationSignal cancelSignal;
    private AttachmentResponse previewInfo;
    private final String fileId;

    private File localFile;
    private FileEntry transferState;
    private final String remotePath;

    public PreviewDownloadRequest(String fileId, String remotePath, androidx.core.os.CancellationSignal cancelSignal) {
        this.fileId = fileId;
        this.remotePath = remotePath;
        this.cancelSignal = cancelSignal;
    }

    private BaseResponse fetchPreviewInfo(String id) {
        BaseResponse accountResponse;
        try {
            // An AccountResponse from the info request supplies the name, userId and level used
            // for the preview.
            accountResponse = new FileDownloadInfoRequest(CredentialPrefs.getToken(), id).execute2();
            if (accountResponse instanceof AccountResponse) {
                String name = ((AccountResponse) accountResponse).getName();
                long userId = ((AccountResponse) accountResponse).getUserId();
                FileInfo download = SyncCache.getInstance().getDownload(id);
                // A cached download is reused only when fileExistsWithSize accepts it against
                // getUserId's value and its stored hash equals getName's value.
                if (download != null && FileUtils.fileExistsWithSize(download.getPath(), userId) && TextUtils.equals(name, download.getHash())) {
                    return new PromptResponse(download.getPath());
                }
                return new AttachmentResponse(name, userId, ((AccountResponse) accountResponse).getLevel(), null);
            }
            // Any other response falls back to the link of a known item at remotePath. Without
            // such a link, the info response is returned as it came.
            FileItem findItem = SyncAppManager.getInstance().findItem(PathUtils.getParentPath(this.remotePath), PathUtils.getFileName(this.remotePath));
            return (findItem == null || findItem.getLink() == null) ? accountResponse : new PromptResponse(findItem.getLink());
        } catch (Exception e) {
            // the calls above may throw these checked exceptions without declaring them
            if (e instanceof RestException) {
                return new BaseResponse(((RestException) e).getCode(), e.getMessage());
            }
            if (e instanceof JSONException) {
                return new BaseResponse(9, e.getMessage());
            }
            return new BaseResponse(2, e.getMessage());
        }
    }

    private BaseResponse handleFailure(Exception exc) throws IOException {
        BaseResponse baseResponse;
        exc.printStackTrace();
        // Cancellation takes precedence over the exception's own type and always yields code 18.
        if (isCancelled()) {
            baseResponse = new BaseResponse(18, "");
        } else if (exc instanceof RestException) {
            baseResponse = new BaseResponse(((RestException) exc).getCode());
        } else if (exc instanceof FileNotFoundException) {
            baseResponse = new BaseResponse(15);
        } else if (exc instanceof IOException) {
            // An IOException is rethrown unless its message mentions running out of space, and a
            // rethrown exception skips the file deletion below. Exception types not listed here
            // yield null.
            if (exc.getMessage() == null || !exc.getMessage().contains("No space left")) {
                throw ((IOException) exc);
            }
            baseResponse = new BaseResponse(20);
        } else {
            baseResponse = null;
        }
        // Every path that returns deletes the partial local file.
        File file = this.localFile;
        if (file != null) {
            file.delete();
        }
        return baseResponse;
    }

    private BaseResponse downloadPreview(BaseResponse baseResponse) throws RestException {
        this.previewInfo = (AttachmentResponse) baseResponse;
        String name = this.previewInfo.getName();
        long timestamp = this.previewInfo.getTimestamp();
        // Requests the preview under the name taken from the info response, with client and
        // request IDs and a user agent added to the auth header.
        okhttp3.Request.Builder requestBuilder = buildRequest(RestHelper.buildOrganizationUrl("/previews/" + name + "/square-32"));
        RestHelper.addAuthHeader(requestBuilder, CredentialPrefs.getToken());
        requestBuilder.addHeader("X-Client-ID", SyncCache.getInstance().getDeviceId());
        requestBuilder.addHeader("X-Request-ID", RestHelper.generateUuid());
        requestBuilder.addHeader("User-Agent", RestHelper.getUserAgent());

        File tempFileForApp = FileUtils.createTempFileForApp(PathUtils.getFileName(this.fileId));
        // transferState carries the counters and cipher inputs that handleResponse reads and
        // updates: position, total, name, data and timestamp.
        this.transferState = new FileEntry(new FileInfo(SyncCache.getInstance().getCurrentAccount(), tempFileForApp.getAbsolutePath(), this.fileId, name, timestamp));
        this.localFile = new File(this.transferState.getPath());
        return performCall(requestBuilder.build());
    }

    @Override
    public BaseResponse execute2() {
        // "mounted" is the value Environment reports when external storage is readable and
        // writable.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            return new BaseResponse(21);
        }
        BaseResponse response = fetchPreviewInfo(this.fileId);
        try {
            // Cached paths, item links and error responses skip the download and are returned
            // unchanged.
            if (response.getCode() == 23) {
                response = downloadPreview(response);
            }
        } catch (RestException e) {
            e.printStackTrace();
            response = new BaseResponse(e.getCode(), e.getMessage());
        }
        return response;
    }

    @Override
    public boolean isCancelled() {
        // Cancelled either through this request's own flag or through the caller's
        // CancellationSignal.
        return this.cancelled || (this.cancelSignal != null && this.cancelSignal.isCanceled());
    }

    @Override
    protected BaseResponse handleResponse(okhttp3.Response httpResponse) throws IOException {
        BaseResponse result;
        // position holds the announced body length, or 0 when Content-Length is absent. The key id
        // defaults to 1 when the server sends no X-Key-ID.
        this.transferState.position = Long.parseLong(httpResponse.header("Content-Length", "0"));
        int keyId = Integer.parseInt(httpResponse.header("X-Key-ID", "1"));
        if (httpResponse.body() == null) {
            throw new IOException("empty stream");
        }
        // mkdirs returns false for a directory that already exists, so the isDirectory check keeps
        // that case from failing.
        if (!this.localFile.exists() && ((!this.localFile.getParentFile().mkdirs() && !this.localFile.getParentFile().isDirectory()) || !this.localFile.createNewFile())) {
            throw new IOException("failed to create local file");
        }
        FileEntry entry = this.transferState;
        long freeSpace = FileUtils.availableStorageBytes();
        // Example: Content-Length 5,000,000, total 0 and 4,000,000 free bytes give 5,000,000 >=
        // 4,000,000, so it throws. The throw happens before the try block, so handleFailure and
        // finishRequest are not reached.
        if (entry == null || entry.position - entry.total >= freeSpace) {
            throw new IOException("No space left");
        }
        String key;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // A null key ends the download through handleFailure with code 24.
            key = KeyFetchRequest.fetchKey(keyId);
            if (key != null) {
                inputStream = new BufferedInputStream(httpResponse.body().source().inputStream());
                // The stream opens in append mode, so new bytes go after any bytes already in
                // localFile.
                outputStream = new BufferedOutputStream(new FileOutputStream(this.localFile, true));
                AesCipherHelper aesCipherHelper = new AesCipherHelper();
                // For an unflagged preview, the first 16 bytes of the body are a header that
                // supplies the salt, and the timestamp advances by 16. If fewer than 16 bytes
                // arrive, the name keeps its earlier value.
                if (!this.previewInfo.isFlagged()) {
                    this.transferState.data = null;
                    byte[] header = new byte[16];
                    if (inputStream.read(header, 0, 16) == 16) {
                        this.transferState.name = AesCipherHelper.extractSalt(header);
                        FileEntry fileEntry = this.transferState;
                        fileEntry.timestamp = 16 + fileEntry.timestamp;
                    }
                }
                // Without a salt the cipher cannot start, and RestException 25 is caught below and
                // passed to handleFailure.
                if (this.transferState.name != null) {
                    aesCipherHelper.initCipher(1, key, this.transferState.name, this.transferState.data, this.transferState.timestamp);
                    // Reads in 100 KB chunks. total counts only the bytes actually written, since
                    // processChunk may return null while it buffers.
                    byte[] buffer = new byte[102400];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        byte[] chunk = aesCipherHelper.processChunk(buffer, read);
                        if (chunk != null) {
                            outputStream.write(chunk);
                            this.transferState.total += chunk.length;
                        }
                        // Cancellation is checked after each chunk, so at most one more chunk is
                        // written after a cancel.
                        if (isCancelled()) {
                            break;
                        }
                    }
                    outputStream.flush();
                    // A cancelled download skips doFinal and ends in handleFailure, which deletes
                    // the partial file.
                    if (isCancelled()) {
                        result = handleFailure(new RestException(18, ""));
                    } else {
                        // doFinal returns any bytes the cipher still holds; without it the end of
                        // the file would be missing.
                        byte[] finalChunk = aesCipherHelper.doFinal();
                        if (finalChunk != null) {
                            outputStream.write(finalChunk);
                            outputStream.flush();
                            this.transferState.total += finalChunk.length;
                        }
                        result = new PromptResponse(this.transferState.getPath());
                    }
                } else {
                    throw new RestException(25, "");
                }
            } else {
                result = handleFailure(new RestException(24, ""));
            }
        } catch (IOException | RestException e) {
            result = handleFailure(e);
        } finally {
            try {
                // finishRequest runs on every path before the streams close; close errors are
                // ignored.
                finishRequest();
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    @Override
    public int getType() {
        return 60;
    }
}
