package net.evvotec.sync.restclient.requests;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.io.Serializable;

import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.exception.RestException;
import net.evvotec.sync.restclient.response.BaseResponse;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Base of every request the executor runs. A subclass builds its HTTP request in execute or
 * execute2 and hands it to performCall. A 2xx answer goes to parseBody, any other status to
 * handleOtherResponse, which maps it to a result code.
 */
public abstract class BaseRequest implements Serializable {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    protected volatile boolean cancelled;

    /**
     * Set by the executor after the request arrived in its intent; not serialized with it.
     */
    protected transient ResultReceiver resultReceiver;

    private transient volatile Call call;

    private int requestId;

    public abstract int getType();

    /**
     * Subclasses override either execute or execute2; each of the two runs the other.
     */
    public BaseResponse execute() throws RestException, JSONException, IOException {
        return execute2();
    }

    public BaseResponse execute2() throws RestException, JSONException, IOException {
        return execute();
    }

    protected Request.Builder buildRequest(String url) {
        return new Request.Builder().url(url);
    }

    /**
     * Runs the call on the shared client. No answer gives code 6, or 18 once cancelled; bad JSON
     * in the answer gives 9.
     */
    protected BaseResponse performCall(Request request) throws RestException {
        if (isCancelled()) {
            throw new RestException(18, "");
        }
        Call current = RestHelper.getClient(true).newCall(request);
        call = current;
        Response response;
        try {
            response = current.execute();
        } catch (IOException e) {
            call = null;
            throw new RestException(isCancelled() ? 18 : 6, e.getMessage(), e);
        }
        try {
            return handleResponse(response);
        } catch (JSONException e) {
            throw new RestException(9, e.getMessage(), e);
        } catch (IOException e) {
            throw new RestException(isCancelled() ? 18 : 6, e.getMessage(), e);
        } finally {
            call = null;
            response.close();
        }
    }

    protected BaseResponse handleResponse(Response response) throws IOException, JSONException {
        if (response.isSuccessful()) {
            return parseBody(response);
        }
        return handleOtherResponse(response);
    }

    /**
     * The body is not needed by default.
     */
    protected BaseResponse parseBody(Response response) throws IOException, JSONException {
        return new BaseResponse(0);
    }

    protected BaseResponse handleOtherResponse(Response response) {
        switch (response.code()) {
            case 308:
                // the server keeps the uploaded part and waits for the rest
                return new BaseResponse(1, response.message());
            case 401:
                return new BaseResponse(16, response.message());
            case 403:
                return new BaseResponse(17, response.message());
            case 404:
                return new BaseResponse(15, response.message());
            case 410:
                return new BaseResponse(13, response.message());
            case 426:
                return new BaseResponse(12, response.message());
            default:
                return new BaseResponse(2, response.message());
        }
    }

    /**
     * Ends the exchange of the current call. A body that was not read to its end is dropped with
     * its connection instead of being drained.
     */
    protected void finishRequest() {
        Call current = call;
        call = null;
        if (current != null) {
            current.cancel();
        }
    }

    public void cancel() {
        cancel2();
    }

    public void cancel2() {
        cancelled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * The state is what the cancel intent carried; only GalleryUploadRequest reads it.
     */
    public void cancelWithState(Bundle state) {
        cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void throwIfCancelled() throws RestException {
        if (isCancelled()) {
            throw new RestException(18, "");
        }
    }

    /**
     * True for the failures that concern every request alike (no network, upgrade required, remote
     * wipe, sign-in refused), after which a request made of several calls stops. Null is false.
     */
    protected static boolean isRecoverable(BaseResponse response) {
        if (response == null) {
            return false;
        }
        switch (response.getCode()) {
            case 6:
            case 12:
            case 13:
            case 16:
                return true;
            default:
                return false;
        }
    }

    public void setResultReceiver(ResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Reports progress under code 3; the executor itself sends 1 when the request starts and 2 with
     * its response.
     */
    protected void sendResult(Bundle data) {
        if (resultReceiver != null) {
            resultReceiver.send(3, data);
        }
    }
}
