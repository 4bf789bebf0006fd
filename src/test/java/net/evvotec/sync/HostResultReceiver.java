package net.evvotec.sync;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * ResultReceiver as Android runs it: a result sent to a receiver made with a Handler is delivered
 * on that Handler's thread. Robolectric's calls onReceiveResult on the sender's thread, so the
 * app's request results (sent from its executor threads) would reach the views off the main thread.
 */
@Implements(ResultReceiver.class)
public class HostResultReceiver {
    @RealObject
    private ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        reflector(Framework.class, real).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    interface Framework {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
