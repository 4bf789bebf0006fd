package net.evvotec.sync;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.evvotec.sync.util.session.CredentialPrefs;
import stub.server.SyncServer;

/**
 * The program's start (README): brings up the replacement server, points the app's one server
 * setting at it, launches the launcher activity as Android does and writes
 * target/screenshots/start.png. Its name keeps it out of the test run; run it with
 * `mvn -B test -Dtest=StartHost -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {
    @Test
    public void start() throws Exception {
        SyncServer server = SyncServer.start();
        try {
            CredentialPrefs.setServerAddress(server.address());
            Activity launcher = Host.launch();
            Host.settle(1000);
            System.out.println("screen: " + Host.screenshot(launcher, "start").getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
