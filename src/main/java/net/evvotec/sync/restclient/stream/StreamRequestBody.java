/*
 * Adapts a CipherRangeInputStream to an OkHttp request body. The body length is the stream's range
 * length, and writeTo pumps encrypted bytes into the sink while reporting the stream's encrypted
 * position to the listener.
 */
package net.evvotec.sync.restclient.stream;

import java.io.IOException;

import net.evvotec.sync.restclient.requests.FileUploadTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class StreamRequestBody extends RequestBody {

    private final CipherRangeInputStream stream;
    private final ProgressListener listener;

    public StreamRequestBody(CipherRangeInputStream stream, ProgressListener listener) {
        this.stream = stream;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return stream.getLength();
    }

    @Override
    public MediaType contentType() {
        // Null means the body itself sets no content type.
        return null;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            Source src = Okio.source(stream);
            // Each pass moves at most 100 KiB and flushes it, so progress is reported once per
            // flushed chunk; the listener is cast to FileUploadTask.
            while (src.read(sink.buffer(), 100 * 1024) != -1) {
                sink.flush();
                if (listener != null) {
                    long progress = stream.getPosition();
                    ((FileUploadTask) listener).reportProgress(progress);
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }
}
