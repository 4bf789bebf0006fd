package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 10: a file marked offline from its view is kept, listed under offline files and readable without the server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void markedFileStaysReadableOfflineUntilUnmarked() throws Exception {
        server.putFile("/ann/filesync/notes.txt", "kept offline".getBytes());
        MainActivity main = SignIn.signIn();
        Files.tap(main, "notes.txt");
        assertEquals("kept offline", Files.preview(main));
        Files.action(main, R.id.menu_item_offline);
        main.onBackPressed();
        Host.settle(500);
        Screens.drawer(main, 8);
        SignIn.listed(main);
        assertNotNull("listed under offline files", Files.row(main, "notes.txt"));

        server.stop();
        Files.tap(main, "notes.txt");
        assertEquals("kept offline", Files.preview(main));
        Files.action(main, R.id.menu_item_offline);
        main.onBackPressed();
        Host.settle(500);
        assertNull(Files.row(main, "notes.txt"));
    }
}
