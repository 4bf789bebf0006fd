package net.evvotec.sync;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cloudmessaging.Rpc;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallationsException;
import com.google.firebase.installations.remote.FirebaseInstallationServiceClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Google Play services on the host: none that passes the library's signature check, as Robolectric
 * has it, until a test sets {@link #installed} (then installed and up to date). Used with
 * instrumentedPackages "com.google.android.gms.common" and, where the app asks for its push token,
 * the shadows {@link InstanceIdService} and {@link NoFirebaseServers}.
 */
@Implements(GoogleApiAvailability.class)
public class HostPlayServices {
    public static boolean installed;

    @RealObject
    private GoogleApiAvailability real;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return installed ? ConnectionResult.SUCCESS : Shadow.directlyOn(real, GoogleApiAvailability.class,
                "isGooglePlayServicesAvailable", ClassParameter.from(Context.class, context));
    }

    @Implementation
    protected Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        return installed ? Tasks.forResult(null) : Shadow.directlyOn(real, GoogleApiAvailability.class,
                "makeGooglePlayServicesAvailable", ClassParameter.from(Activity.class, activity));
    }

    /**
     * Play services' instance-id service, where firebase-iid's request reaches it (cloud-messaging's
     * Rpc): installed, it answers a token request with a token it makes for the app's instance id.
     */
    @Implements(Rpc.class)
    public static class InstanceIdService {
        @RealObject
        private Rpc real;

        @Implementation
        protected Task<Bundle> send(Bundle request) {
            if (!installed) {
                return Shadow.directlyOn(real, Rpc.class, "send", ClassParameter.from(Bundle.class, request));
            }
            Bundle answer = new Bundle();
            answer.putString("registration_id", request.getString("appid") + ":" + UUID.randomUUID());
            return Tasks.forResult(answer);
        }
    }

    /** Firebase's servers can't be had: the installations client reaches none, as on a device offline. */
    @Implements(FirebaseInstallationServiceClient.class)
    public static class NoFirebaseServers {
        @Implementation
        protected HttpURLConnection openHttpURLConnection(URL url, String apiKey) throws FirebaseInstallationsException {
            throw new FirebaseInstallationsException("no route to " + url.getHost(), FirebaseInstallationsException.Status.UNAVAILABLE);
        }
    }
}
