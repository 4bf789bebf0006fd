package net.evvotec.sync;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Google Play services on the host: none that passes the library's signature check, as Robolectric
 * has it, until a test sets {@link #installed} (then installed and up to date). Used with
 * instrumentedPackages "com.google.android.gms.common".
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
}
