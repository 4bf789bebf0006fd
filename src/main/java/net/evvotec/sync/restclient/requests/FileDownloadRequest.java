/*
 * Downloads one server file, decrypts it while streaming, and saves the plain bytes to a local
 * file, with support for resuming a partial download. execute first runs a FileSyncRequest. On
 * code 23 it builds the authorised GET in startDownload, and performCall hands the HTTP response
 * to handleResponse. handleResponse fetches the key, reads or restores the salt, and decrypts
 * chunk by chunk into the file. After each chunk it records the cipher state in downloadRecord so
 * the download can continue later from a byte offset. Failures go through handleError, which
 * stores the resume state in the downloading-files provider and maps the exception to a response
 * code.
 */
package net.evvotec.sync.restclient.requests;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.CancellationSignal;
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
import net.evvotec.sync.db.DownloadingFilesContract;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.model.FileEntry;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.restclient.response.AttachmentResponse;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.PromptResponse;
import net.evvotec.sync.services.RequestExecutorService;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;
import net.evvotec.sync.support.crypto.AesCipherHelper;
import net.evvotec.sync.support.crypto.CipherSnapshot;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;

public class FileDownloadRequest extends BaseRequest {

    private static final String TAG = FileDownloadRequest.class.getSimpleName();
    private final String serverFilename;
    private final String accountId;
    private boolean resumeEnabled;
    /**
     * Set once cleanupPartial has run, so it does its work at most once per instance. reset does
     * not clear it.
     */
    private boolean cleanupDone;

    private File localFile;
    private AttachmentResponse downloadInfo;
    /**
     * Holds the progress that can be resumed. name is the salt, data is the last cipher block,
     * timestamp is the encrypted byte offset used for Range, position is the total length, and
     * total is the count of decrypted bytes written.
     */
    private FileEntry downloadRecord;
    private Object cancelSignal;

    public FileDownloadRequest(String serverFilename, String accountId) {
        this.serverFilename = serverFilename;
        this.accountId = accountId;
        this.cancelSignal = null;
    }

    /**
     * Always refreshes the cache handler under the remote path. It writes the database record only
     * when save is true, and does nothing at all before a record exists.
     */
    private void saveProgress(boolean save) {
        if (downloadRecord != null) {
            if (save) {
                SyncDao.saveFileRecord(downloadRecord.getInfo(), accountId);
            }
            SyncCache.getInstance().putHandler(
                    downloadRecord.getRemotePath(),
                    downloadRecord
            );
        }
    }

    /**
     * Creates the parent directories if they are missing, then the file itself. It returns false
     * if either step fails, and true at once if the file is already there.
     */
    private boolean ensureFile(File dst) throws IOException {
        if (dst.exists()) {
            return true;
        }
        return (dst.getParentFile().mkdirs() || dst.getParentFile().isDirectory()) && dst.createNewFile();
    }

    /**
     * Saves the current resume state for the remote path, broadcasts progress, and turns the
     * exception into a response code. noClean decides whether the cached data is thrown away. An
     * IOException that is not about disk space is rethrown instead.
     */
    private BaseResponse handleError(Exception ex) throws IOException {
        ex.printStackTrace();

        FileEntry entry = this.downloadRecord;

        // The lower-cased path is the provider key, so paths that differ only in case share one
        // row.
        final String key = PathUtils.toLowerCasePath(entry.getRemotePath());

        ContentValues vals = new ContentValues();

        vals.put("download_salt", entry.name);
        vals.put("last_downloaded_block", entry.data);
        vals.put("total_data_length", entry.position);
        vals.put("downloaded_data_length", entry.total);
        vals.put("downloaded_encrypted_data_length", entry.timestamp);


        ContentResolver resolver = SyncAppManager.getAppContext().getContentResolver();

        // Update first and insert only when no row matched, so there is one row per lower-cased
        // remote path.
        int cnt = resolver.update(
                DownloadingFilesContract.DOWNLOADING_FILES_URI,
                vals,
                "downloading_server_filename=?",
                new String[]{key}
        );
        if (cnt == 0) {
            vals.put("downloading_server_filename", key);
            resolver.insert(DownloadingFilesContract.DOWNLOADING_FILES_URI, vals);
        }

        if (key != null) {
            // The percent is total divided by position. For example, 300 of 1200 bytes gives 25.
            DownloadBroadcastReceiver.broadcastProgress(key, (int) ((float) entry.total / (float) entry.position * 100.0f), entry.position);
        }


        // Stays false for failures that discard the partial data. Cancellation, code 18 and a full
        // disk keep the data so the download can resume.
        boolean noClean = false;

        BaseResponse response = null;

        // Cancellation is checked first, so a cancelled run returns code 18 whatever exception
        // arrived.
        if (isCancelled()) {
            response = new BaseResponse(18, "");
            noClean = true;
        } else if (ex instanceof RestException) {
            response = new BaseResponse(((RestException) ex).getCode());
            if (response.getCode() == 18) {
                noClean = true;
            }
            // Runs for every RestException, including code 18, before the code decides about
            // cleanup.
            this.cleanupPartial();

        } else if (ex instanceof FileNotFoundException) {
            response = new BaseResponse(15);
        } else if (ex instanceof IOException) {
            // A full disk is recognised only by this text in the message. handleResponse throws
            // exactly this text itself when the free space check fails.
            if (ex.getMessage() != null && ex.getMessage().contains("No space left")) {
                response = new BaseResponse(20);
                noClean = true;
            } else {
                throw (IOException) ex;
            }
        }

        // For a failure that is not resumable, the app is marked ready and every cached file for
        // the remote path is deleted.
        if (!noClean) {
            SyncAppManager.getInstance().setReady(true);
            if (this.downloadRecord != null) {
                FileUtils.deleteAllCachedFor(this.downloadRecord.getRemotePath());
            }
        }

        return response;
    }

    /**
     * Takes the attachment response from FileSyncRequest, prepares downloadRecord and the local
     * target file, and sends an authorised GET for the file.
     */
    private BaseResponse startDownload(BaseResponse response) throws IOException, RestException {
        downloadInfo = (AttachmentResponse) response;
        String hash = downloadInfo.getName();
        long modifiedTs = downloadInfo.getTimestamp();

        String url = RestHelper.buildSyncUrl("/file" + serverFilename);

        okhttp3.Request.Builder builder = buildRequest(url);

        RestHelper.addAuthHeader(builder, CredentialPrefs.getToken());
        builder.addHeader("X-Client-ID", SyncCache.getInstance().getDeviceId());
        builder.addHeader("X-Request-ID", RestHelper.generateUuid());
        builder.addHeader("User-Agent", RestHelper.getUserAgent());
        builder.addHeader("X-Encryption-Supported", "true");

        if (downloadInfo.isFlagged()) {
            // resume from the encrypted bytes already on disk
            downloadRecord = downloadInfo.getAttachment();
            // A resumed download asks only for the encrypted bytes not yet received. An offset of
            // 4096 becomes "bytes=4096-".
            builder.addHeader("Range", "bytes=" + downloadRecord.timestamp + '-');
        } else {
            File file = FileUtils.createTempFileForApp(PathUtils.getFileName(serverFilename));

            // A cached FileInfo for this path is reused. With resume enabled a new one is built
            // from its ids, otherwise only its path and hash are replaced.
            FileInfo key = SyncCache.getInstance().getDownload(serverFilename);

            if (key == null) {
                key = new FileInfo (
                        SyncCache.getInstance().getCurrentAccount(),
                        file.getAbsolutePath(),
                        serverFilename,
                        hash,
                        modifiedTs
                );
            } else if (resumeEnabled) {
                key = new FileInfo(
                        SyncCache.getInstance().getCurrentAccount(),
                        key.getRemoteId(),
                        key.getParentId(),
                        file.getAbsolutePath(),
                        key.getRemotePath(),
                        hash,
                        modifiedTs
                );
            } else {
                key.setPath(file.getAbsolutePath());
                key.setHash(hash);
            }
            downloadRecord = new FileEntry(key);
        }

        // The target is the record's path, which for a resumed download is the path from the
        // earlier attempt.
        localFile = new File(downloadRecord.getPath());

        if (!localFile.exists() && localFile.getParentFile().mkdirs()) {
            localFile.createNewFile();
        }

        return performCall(builder.build());
    }

    /**
     * Commits the finished record, drops its downloading row, calls FileUtils.deleteFileOf on its
     * info, and returns the local path in a PromptResponse.
     */
    private BaseResponse completeDownload () {
        SyncDao.saveFileRecord(downloadRecord.getInfo(), accountId);
        SyncDao.removeDownloadingFile(downloadRecord.getRemotePath());
        FileUtils.deleteFileOf(downloadRecord.getInfo());
        return new PromptResponse(downloadRecord.getPath());
    }

    /**
     * Called after every chunk. It copies the cipher state into the record and updates only the
     * cache, while the database write happens at the start of handleResponse.
     */
    private void updateProgress(CipherSnapshot snapshot) {
        downloadRecord.name = snapshot.getAlias();
        downloadRecord.data = snapshot.getData();
        downloadRecord.timestamp = snapshot.getPosition();
        saveProgress(false);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public boolean isCancelled() {
        // True when the base cancelled flag is set or a non-null CancellationSignal reports that
        // it was cancelled.
        if (!this.cancelled) {
            Object sig = this.cancelSignal;
            if (sig == null || !((CancellationSignal) sig).isCanceled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BaseResponse execute() throws IOException, org.json.JSONException {
        // Without mounted external storage nothing is requested and code 21 is returned.
        if (Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            // The sync request runs synchronously and decides whether the download can start.
            BaseResponse response = RequestExecutorService.executeRequest(
                    new FileSyncRequest(
                        serverFilename,
                        resumeEnabled
                    )
            );

            // Code 18 cleans up the partial state. Code 23 starts the transfer, and any other code
            // is passed through unchanged.
            switch (response.getCode()) {
                case 18:
                    this.cleanupPartial();
                    return response;
                case 23:
                    try {
                        response = startDownload(response);
                        return response;
                    } catch (RestException ex) {
                        ex.printStackTrace();
                        // If startDownload throws, its code and message become the response, which
                        // then falls through to the default branch and is returned.
                        response = new BaseResponse(ex.getCode(), ex.getMessage());
                    }
                default:
                    return response;
            }
        }
        return new BaseResponse(21);
    }

    @Override
    protected BaseResponse handleResponse(okhttp3.Response response) throws IOException {
        InputStream in = null;

        OutputStream out = null;

        // The length from the attachment response becomes the progress denominator.
        downloadRecord.position = downloadInfo.getTimestamp();

        int flags = downloadInfo.getFlags();

        saveProgress(true);

        String key = null;

        BaseResponse errResponse = null;

        try {
            key = KeyFetchRequest.fetchKey(flags);

            // Without a key nothing is read, and the failure goes through handleError with code
            // 24.
            if (key == null) {
                errResponse = this.handleError(new RestException(24, ""));
                return errResponse;
            }

            ensureFile(localFile);

            FileEntry entry = this.downloadRecord;

            long maxAvail = FileUtils.availableStorageBytes();

            // The remaining bytes must fit in free space. With a length of 1000, 400 bytes done
            // and 500 free, 600 is at least 500, so the download stops with "No space left".
            if (entry == null || (entry.position - entry.total >= maxAvail)) {
                throw new IOException("No space left");
            }

            in = response.body().source().inputStream();

            in = new BufferedInputStream(in);

            // The file is opened in append mode, so a resumed download adds to the bytes already
            // written.
            out = new FileOutputStream(localFile, true);

            out = new BufferedOutputStream(out);

            AesCipherHelper cipher = new AesCipherHelper();

            // a fresh download starts with the 16-byte salt
            if (!downloadInfo.isFlagged()) {
                downloadRecord.data = null;
                byte[] header = new byte[16];
                // If fewer than 16 bytes arrive, no salt is taken and the offset does not move, so
                // the null check below fails.
                final int read = in.read(header, 0, header.length);
                if (read == 16) {
                    downloadRecord.name = AesCipherHelper.extractSalt(header);
                    downloadRecord.timestamp += header.length;
                }
            }
            // Without a salt from either the stream or the stored record, decryption cannot start
            // and code 25 is raised.
            if (downloadRecord.name == null) {
                throw new RestException(25, "");
            }

            // The cipher starts from the stored salt, last block and encrypted offset. For a fresh
            // download the block is null and the offset is just past the salt.
            cipher.initCipher(
                    1,
                    key,
                    downloadRecord.name,
                    downloadRecord.data,
                    downloadRecord.timestamp
            );


            // Records the salt in the cache before any data is decrypted.
            this.saveProgress(false);

            byte[] buffer = new byte[102400];

            long t = 0;

            while (true) {
                int read = in.read(buffer);

                if (read == -1) {
                    break;
                }

                // processChunk may return null, and then nothing is written and total stays the
                // same.
                byte[] clear = cipher.processChunk(buffer, read);

                if (clear != null) {
                    out.write(clear);
                    downloadRecord.total += (long) clear.length;
                }

                updateProgress(cipher.toSnapshot());

                // The cipher state is recorded before the cancellation check, so a stop keeps a
                // consistent resume point.
                if (this.isCancelled()) {
                    break;
                }

                long currTime = System.currentTimeMillis();

                // Progress is broadcast at most once every 500 ms. Because t starts at 0, the
                // first chunk always broadcasts.
                if (currTime - t <= 500) {
                    continue;
                }

                entry = this.downloadRecord;

                int percent = (int) (((float) entry.total / (float) entry.position) * 100.0f);

                DownloadBroadcastReceiver.broadcastProgress(entry.getRemotePath(), percent, downloadRecord.position);

                t = System.currentTimeMillis();
            }

            out.flush();

            // A cancelled stream skips doFinal, so the cipher state stays open and can be resumed.
            if (this.isCancelled()) {
                errResponse = this.handleError(new RestException(18, ""));
                return errResponse;
            }

            // The final block is written only after the whole stream has been read without a stop.
            byte[] chunk = cipher.doFinal();

            if (chunk != null) {
                out.write(chunk);
                out.flush();
                downloadRecord.total += (long) chunk.length;
            }

            errResponse = this.completeDownload();

            return errResponse;

        } catch (IOException | RestException ex) {
            // Both read errors and protocol errors go through handleError, which may rethrow an
            // IOException.
            errResponse = this.handleError(ex);

            return errResponse;
        } finally {
            try {
                // finishRequest runs first. The output is closed before the input, and errors
                // while closing are ignored.
                this.finishRequest();

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
                // failures while closing do not change the result
            }
        }
    }

    /**
     * Runs only when resume is enabled and only once. If the stored record has a remote id, the
     * cached file is deleted and the record is restored: the remote id becomes the path and the
     * parent id becomes the hash, then both are cleared.
     */
    public void cleanupPartial() {
        if(!this.resumeEnabled || this.cleanupDone) {
            return;
        }

        String remoteId = this.serverFilename;
        String account = this.accountId;
        FileInfo info = SyncDao.getFileRecord(remoteId);

        if(info != null && !TextUtils.isEmpty(info.getRemoteId())) {
            FileUtils.deleteCachedFile(remoteId);
            info.setPath(info.getRemoteId());
            info.setHash(info.getParentId());
            info.setRemoteId(null);
            info.setParentId(null);
            SyncDao.saveFileRecord(info, account);
            SyncDao.removeDownloadingFile(remoteId);
        }

        this.cleanupDone = true;
    }

    /**
     * Clears the per-attempt state so the instance can run again. The resume flag and cleanupDone
     * are kept.
     */
    public void reset() {
        this.cancelled = false;
        this.downloadInfo = null;
        this.localFile = null;
        this.downloadRecord = null;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getServerFilename() {
        return this.serverFilename;
    }

    public void setResume(boolean resume) {
        this.resumeEnabled = resume;
    }

    @Override
    public int getType() {
        return 20;
    }
}
