/*
 * Tests the app as a share target for other apps: an ACTION_SEND intent starts the upload-location
 * screen, which first requests a login. share answers that request by hand, and open taps folders
 * by name in the location list. The upload menu item then sends the data, and the test checks the
 * server's folder listing and the stored bytes against what was shared. setUp grants storage read
 * permission, creates a Docs folder and signs in, so every test starts with a stored session and a
 * root holding exactly that one folder.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import net.evvotec.sync.ui.SelectUploadLocationActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 12: another app's SEND goes to the upload-location screen and lands in the chosen folder. */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
        // The grant is made before any screen starts, so the shared stream can be read without a
        // permission request in the middle of the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        server.putFolder("/ann/filesync/Docs");
        SignIn.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A shared file, with Files > Docs chosen, is uploaded there. */
    @Test
    public void sharedFileLandsInChosenFolder() throws Exception {
        byte[] data = OtherApp.bytes(5000);
        Activity select = share(new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, OtherApp.file("report.bin", data)));
        // The root entry is found by the drawer's main label as the list shows it, and then Docs
        // is opened inside it.
        open(select, select.getString(R.string.drawer_main));
        open(select, "Docs");
        shadowOf(select).clickMenuItem(R.id.menu_item_upload);
        // The upload is done once Docs holds exactly one entry. The wait is allowed up to 20
        // seconds.
        assertTrue(Host.settle(() -> server.list("/ann/filesync/Docs").size() == 1, 20000));
        // The bytes are compared in full, so a truncated or re-encoded upload fails here.
        assertArrayEquals(data, server.readFile("/ann/filesync/Docs/report.bin"));
        assertTrue(select.isFinishing());
    }

    /** Shared text is uploaded as the link file the app writes, named after the link's host. */
    @Test
    public void sharedTextUploadsLinkFile() throws Exception {
        String link = "https://www.example.com/page";
        Activity select = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link));
        open(select, select.getString(R.string.drawer_main));
        shadowOf(select).clickMenuItem(R.id.menu_item_upload);
        // The root already holds Docs from setUp, so two entries means exactly one new file has
        // arrived.
        assertTrue(Host.settle(() -> server.list("/ann/filesync").size() == 2, 20000));
        List<String> files = server.list("/ann/filesync");
        // Docs is dropped from the listing, leaving only the uploaded file at index 0.
        files.remove("/ann/filesync/Docs");
        // The name must be the link's host, an underscore, then digits and underscores, ending in
        // .txt. The actual path serves as the failure message.
        assertTrue(files.get(0), files.get(0).matches("/ann/filesync/www\\.example\\.com_[0-9_]+\\.txt"));
        // The file's content is exactly the shared link text, with nothing added.
        assertArrayEquals(link.getBytes(), server.readFile(files.get(0)));
    }

    /** Starts the share target for the intent and answers its login request as LoginActivity does. */
    static Activity share(Intent send) throws Exception {
        Activity select = Host.start(send);
        assertTrue(select instanceof SelectUploadLocationActivity);
        // The request is peeked rather than taken, so SignIn.next can still consume the started
        // login activity.
        ShadowActivity.IntentForResult request = shadowOf(select).peekNextStartedActivityForResult();
        // The test fixes 101 as the request code the screen uses for its login request.
        assertEquals(101, request.requestCode);
        Activity login = SignIn.next(select);
        // Robolectric does not deliver activity results on its own, so the login screen's result
        // code and data are handed to the waiting screen here.
        shadowOf(select).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Host.settle(200);
        return select;
    }

    /** Taps the folder of that name in the location list and waits for its listing. */
    static void open(Activity select, String name) {
        ListView list = select.findViewById(R.id.structure_list);
        // Each row's view is built from the adapter, so rows not yet laid out on screen are
        // searched as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.structure_element_name);
            if (name.equals(label.getText().toString())) {
                // The row position is also passed as the item id, and the settle gives the folder
                // listing time to load.
                list.performItemClick(label, i, i);
                Host.settle(500);
                return;
            }
        }
        // Reached only when no row label equals the name, so a missing folder fails the test here
        // with the name in the message.
        throw new AssertionError("no " + name + " in the list");
    }
}
