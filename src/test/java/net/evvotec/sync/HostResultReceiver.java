/*
 * Shadows ResultReceiver.send to read the receiver's own handler and post onReceiveResult to it,
 * or call it at once when none was given.
 */
package net.evvotec.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * ResultReceiver as Android delivers it: on the receiver's handler when it has one (Robolectric's
 * calls onReceiveResult at once, on the sending thread).
 */
@Implements(ResultReceiver.class)
public class HostResultReceiver extends ShadowResultReceiver {
    @RealObject
    private ResultReceiver real;

    @Implementation
    @Override
    protected void send(int resultCode, Bundle resultData) {
        // mHandler is the private field that holds the handler passed to ResultReceiver's
        // constructor.
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        Runnable receive = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (handler != null) {
            // Runs only when that handler's looper runs, so with a paused looper the result
            // arrives after send returns.
            handler.post(receive);
        } else {
            receive.run();
        }
    }
}
