package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 34: the transfers' notification cancels them all. */
@RunWith(RobolectricTestRunner.class)
public class CancelTransfersTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Two uploads running: the upload notification's "cancel all" stops them before either reaches the stub. */
    @Test
    public void cancelAllStopsUploads() throws Exception {
        MainActivity main = SignIn.signIn();
        int size = 16 * 1024 * 1024;
        UploadTest.pick(main, OtherApp.file("one.bin", OtherApp.bytes(size)), OtherApp.file("two.bin", OtherApp.bytes(size)));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("the progress notification offers cancel all", Host.settle(() -> cancelAll(manager) != null, 10000));
        cancelAll(manager).actionIntent.send();
        Host.settle(5000);
        assertEquals("[]", server.list("/ann/filesync").toString());
    }

    private static Notification.Action cancelAll(NotificationManager manager) {
        Notification notification = shadowOf(manager).getNotification(2);
        if (notification == null || notification.actions == null) {
            return null;
        }
        String label = RuntimeEnvironment.getApplication().getString(R.string.notification_button_cancel_all);
        return label.equals(notification.actions[0].title.toString()) ? notification.actions[0] : null;
    }
}
