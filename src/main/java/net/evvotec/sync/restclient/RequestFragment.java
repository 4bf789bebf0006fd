package net.evvotec.sync.restclient;

import net.evvotec.sync.restclient.requests.BaseRequest;

/**
 * The RestFragment each BaseActivity keeps under its fragment tag. Callers use these names for
 * the same three operations: without dialog, with a progress dialog, and cancel all.
 */
public class RequestFragment extends RestFragment {

    public void executeSilently(RequestListener listener, BaseRequest request) {
        execute(listener, request);
    }

    public void sendSilently(RequestListener listener, BaseRequest request) {
        execute(listener, request);
    }

    public void executeWithProgress(RequestListener listener, BaseRequest request, int messageResId) {
        executeWithDialog(listener, request, messageResId);
    }

    public void sendWithProgress(RequestListener listener, BaseRequest request, int messageResId) {
        executeWithDialog(listener, request, messageResId);
    }

    public void cancelPending() {
        cancel();
    }

    public void cancelRequests() {
        cancel();
    }
}
