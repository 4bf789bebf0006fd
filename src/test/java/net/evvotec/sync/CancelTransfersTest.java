/*
 * Starts transfers against the stub server, cancels them through the action buttons of the app's
 * posted notifications, and then checks that no data arrived. The action helper reads the first
 * button of a notification by id and matches its title. It returns null until that button is
 * there, so it also serves as a poll condition. localSizes walks the app's internal and external
 * storage to show that no file of the downloaded size was written.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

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
        // Each file is 16 * 1024 * 1024 = 16,777,216 bytes, large enough for both uploads to still
        // be running when cancel all is sent.
        int size = 16 * 1024 * 1024;
        UploadTest.pick(main, OtherApp.file("one.bin", OtherApp.bytes(size)), OtherApp.file("two.bin", OtherApp.bytes(size)));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 2 carries the upload progress, and its first action must be titled
        // cancel all.
        assertTrue("the progress notification offers cancel all", Host.settle(() -> action(manager, 2, R.string.notification_button_cancel_all) != null, 10000));
        // Sending the action's PendingIntent plays the user's tap on the button.
        action(manager, 2, R.string.notification_button_cancel_all).actionIntent.send();
        Host.settle(5000);
        // An empty listing means neither file was stored on the stub.
        assertEquals("[]", server.list("/ann/filesync").toString());
    }

    /** An offline file changed on the server is downloaded from the list's offer; the download notification's cancel stops it. */
    @Test
    public void cancelAllStopsDownloads() throws Exception {
        server.putFile("/ann/filesync/Media/big.txt", "v1".getBytes());
        MainActivity main = SignIn.signIn();
        Files.tap(main, "Media");
        assertTrue(Host.settle(() -> Files.row(main, "big.txt") != null, 10000));
        Files.toggleOffline(main, "big.txt", "v1");
        main.onBackPressed();
        Host.settle(500);
        // The 8 * 1024 * 1024 = 8,388,608-byte update replaces v1 on the stub, so reopening Media
        // offers to download it.
        byte[] update = OtherApp.bytes(8 * 1024 * 1024);
        server.putFile("/ann/filesync/Media/big.txt", update);
        Files.tap(main, "Media");
        View root = main.getWindow().getDecorView();
        String download = main.getString(R.string.download_confirmation_button);
        assertTrue("the update is offered", Host.settle(() -> Ui.find(root, download) != null, 10000));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (server) { // the stub answers nothing meanwhile: the download is still running
            Ui.find(root, download).performClick();
            assertTrue("the download notification offers cancel", Host.settle(() -> action(manager, 3, R.string.alert_dialog_cancel) != null, 10000));
            // Notification id 3 is the download's. Its cancel is sent while the lock still holds
            // the stub back, so the download cannot have finished first.
            action(manager, 3, R.string.alert_dialog_cancel).actionIntent.send();
            Host.settle(500);
        }
        Host.settle(5000);
        // A stored file whose length equals the update's 8,388,608 bytes would mean the download
        // completed.
        assertFalse("no local copy holds the update", localSizes().contains((long) update.length));
    }

    /** The first action of the notification posted under this id, if its title is the given one. */
    private static Notification.Action action(NotificationManager manager, int id, int title) {
        Notification notification = shadowOf(manager).getNotification(id);
        // A missing notification or missing actions give null rather than an exception, so the
        // method can be polled.
        if (notification == null || notification.actions == null) {
            return null;
        }
        String label = RuntimeEnvironment.getApplication().getString(title);
        // Only actions[0] is compared, against the resource text resolved from the application.
        return label.equals(notification.actions[0].title.toString()) ? notification.actions[0] : null;
    }

    /** The sizes of all files the app keeps in its own storage. */
    static List<Long> localSizes() {
        List<Long> sizes = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        // The parent of getFilesDir is the app's data directory, so its other internal folders are
        // walked as well, followed by the external files directory.
        for (File dir : new File[] {app.getFilesDir().getParentFile(), app.getExternalFilesDir(null)}) {
            try (Stream<Path> all = java.nio.file.Files.walk(dir.toPath())) {
                all.filter(java.nio.file.Files::isRegularFile).forEach(f -> sizes.add(f.toFile().length()));
            } catch (IOException e) {
                // The method declares no checked exceptions, so walk failures are rethrown
                // unchecked.
                throw new UncheckedIOException(e);
            }
        }
        // Sizes may repeat, since the caller checks only membership.
        return sizes;
    }
}
