/*
 * Returns the device push id. If none is stored, it waits for the Firebase instance id token and
 * stores it.
 */
package net.evvotec.sync.restclient.requests;

import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.ExecutionException;

import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.SimpleStringResponse;
import net.evvotec.sync.util.session.CredentialPrefs;

public class FirebaseTokenRequest extends BaseRequest {

    private static final String TAG = FirebaseTokenRequest.class.getSimpleName();

    @Override
    public BaseResponse execute() {
        String id = CredentialPrefs.getDevicePushId();
        if (TextUtils.isEmpty(id)) {
            try {
                // Tasks.await blocks the calling thread until Firebase answers.
                id = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId()).getToken();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            // This runs even when the await failed, so an empty or null id can be stored and
            // returned.
            CredentialPrefs.setDevicePushId(id);
        }

        return new SimpleStringResponse(id);
    }
    @Override
    public int getType() {
        return 37;
    }
}
