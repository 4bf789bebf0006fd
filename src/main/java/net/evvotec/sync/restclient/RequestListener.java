package net.evvotec.sync.restclient;

import net.evvotec.sync.restclient.response.BaseResponse;

/**
 * Receives the progress of requests started through a RequestFragment. The tag is the request's
 * type.
 */
public interface RequestListener {

    void onRequestStarted(int tag);

    void onRequestProgress(int tag, int bytes);

    void onRequestCompleted(int tag, BaseResponse result);
}
