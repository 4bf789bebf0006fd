/*
 * Fetches an image for Glide as an InputStream. loadData runs a preview download request for the
 * file id and remote path, and on success opens a stream at the location named in the response.
 * The stream is kept in a field so that cleanup can close it once Glide has finished with it.
 * cancel trips the CancellationSignal that was handed to that request. isImageFile is the
 * extension test both model loaders run before they claim a model.
 */
package net.evvotec.sync.util.glide;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import net.evvotec.sync.restclient.requests.PreviewDownloadRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.PromptResponse;

public class RemoteStreamFetcher implements com.bumptech.glide.load.data.DataFetcher {
    private final String fileId;
    private final String remotePath;
    private InputStream stream = null;
    /**
     * Each fetcher has its own signal; loadData passes it into the request, and cancel() trips it.
     */
    private androidx.core.os.CancellationSignal canceller = new androidx.core.os.CancellationSignal();

    RemoteStreamFetcher(String fileId, String remotePath) {
        this.fileId = fileId;
        this.remotePath = remotePath;
    }

    /**
     * Holds lower-case entries only, because isImageFile lower-cases the extension before the lookup.
     */
    private static final Set imageExtensions = new HashSet();
    static {
        imageExtensions.add("png");
        imageExtensions.add("jpg");
        imageExtensions.add("jpeg");
        imageExtensions.add("gif");
        imageExtensions.add("tiff");
        imageExtensions.add("tif");
        imageExtensions.add("bmp");
    }

    static boolean isImageFile(String filename) {
        // lastIndexOf returns -1 when there is no dot, which makes startExtension 0 and fails the
        // first check below.
        int startExtension = filename.lastIndexOf('.') + 1;
        // A trailing dot, as in "photo.", makes startExtension equal the length, so the empty
        // extension is rejected; "Photo.JPG" yields "jpg" and is accepted.
        if (startExtension > 0 && startExtension < filename.length()) {
            String extension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
            return imageExtensions.contains(extension);
        }
        return false;
    }

    @Override
    public Class getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        return com.bumptech.glide.load.DataSource.REMOTE;
    }

    @Override
    public void cancel() {
        canceller.cancel();
    }

    @Override
    public void loadData(com.bumptech.glide.Priority priority, com.bumptech.glide.load.data.DataFetcher.DataCallback callback) {
        try {
            BaseResponse resp = new PreviewDownloadRequest(
                    fileId, remotePath, canceller).execute2();

            // Only a response code of 22 counts as success, and the response is then cast to
            // PromptResponse to read the location to open.
            if (resp.getCode() == 22) {
                // The opened stream is kept in the field so cleanup can close it later.
                callback.onDataReady(stream = net.evvotec.sync.files.FileUtils.openInputStreamFor(
                        ((PromptResponse)resp).getPrompt()
                ));
            } else
                callback.onLoadFailed(new FileNotFoundException(resp.getMessage()));
        } catch (Exception e) {
            // Any exception, whether from the request, the cast or opening the stream, is reported
            // to Glide as a failed load.
            e.printStackTrace();
            callback.onLoadFailed(e);
        }
    }
}
