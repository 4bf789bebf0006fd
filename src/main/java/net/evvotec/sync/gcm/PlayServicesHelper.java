/*
 * Checks and requests Google Play services for push notifications, keeping the hidden flag in
 * CredentialPrefs in step with the result. Both methods return early once that flag is set, so a
 * device found unable to get Play services is not checked again.
 */
package net.evvotec.sync.gcm;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;

import net.evvotec.sync.util.session.CredentialPrefs;

public class PlayServicesHelper {
    public static final int REQUEST_CODE = 0;

    public static boolean checkPlayServices(Activity activity) {
        if (CredentialPrefs.arePushNotificationsHidden())
            return false;

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            // A user-resolvable error keeps push visible so ensurePlayServices can still try; any
            // other error hides it, and both cases return false.
            if (availability.isUserResolvableError(result)) {
                CredentialPrefs.setPushNotificationsHidden(false);
            } else {
                CredentialPrefs.setPushNotificationsHidden(true);
            }
            return false;
        }
        CredentialPrefs.setPushNotificationsHidden(false);
        return true;
    }

    public static void ensurePlayServices(Activity activity, OnSuccessListener<Void> success) {
        if (CredentialPrefs.arePushNotificationsHidden())
            return;

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // The two listeners update the enabled flag when the asynchronous task ends; the caller's
        // listener runs only on success.
        availability.makeGooglePlayServicesAvailable(activity)
                .addOnSuccessListener(new GcmSuccessListener(success))
                .addOnFailureListener(new GcmFailureListener());
    }
}
