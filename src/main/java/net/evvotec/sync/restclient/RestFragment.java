package net.evvotec.sync.restclient;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import net.evvotec.sync.restclient.requests.BaseRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.ui.dialogs.ProgressDialogFragment;

/**
 * Headless fragment that starts requests on RequestExecutorService and reports their start and
 * result to a RequestListener on the main thread, by request type. A request may carry a progress
 * dialog, which closes with it; cancelling the dialog cancels every pending request.
 */
public class RestFragment extends Fragment implements DialogInterface.OnCancelListener {

    /**
     * Running requests by id, with their progress dialog or null.
     */
    private final Map<Integer, ProgressDialogFragment> pending = new HashMap<>();

    public void execute(RequestListener listener, BaseRequest request) {
        start(listener, request, null);
    }

    /**
     * The dialog shows only when the request takes longer than half a second. It goes to the
     * listener when that is the activity, since this fragment may not be attached yet.
     */
    public void executeWithDialog(RequestListener listener, BaseRequest request, int messageResId) {
        ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(messageResId);
        dialog.showAfterDelay(listener instanceof FragmentActivity ? (FragmentActivity) listener : getActivity(), 500L, this);
        start(listener, request, dialog);
    }

    /**
     * Results still arrive, with code 18 for the requests that were stopped in time.
     */
    public void cancel() {
        synchronized (pending) {
            for (Map.Entry<Integer, ProgressDialogFragment> entry : pending.entrySet()) {
                RestHelper.cancelRequest(entry.getKey(), null);
                if (entry.getValue() != null) {
                    entry.getValue().dismissAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancel();
    }

    private void start(final RequestListener listener, final BaseRequest request, ProgressDialogFragment dialog) {
        final int requestId = RestHelper.nextRequestId();
        synchronized (pending) {
            pending.put(requestId, dialog);
        }
        RestHelper.startRequest(requestId, request, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1) {
                    listener.onRequestStarted(request.getType());
                } else if (resultCode == 2) {
                    ProgressDialogFragment progress;
                    synchronized (pending) {
                        progress = pending.remove(requestId);
                    }
                    if (progress != null) {
                        progress.dismissAllowingStateLoss();
                    }
                    listener.onRequestCompleted(request.getType(), (BaseResponse) resultData.getSerializable("EXTRA_RESPONSE"));
                }
            }
        });
    }
}
