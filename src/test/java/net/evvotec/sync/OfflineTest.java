package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/**
 * Job 10: a file marked offline from its view, and a file and a folder marked in the list's selection bar, are
 * listed under offline files; the folder's file is downloaded from the list's offer. Without the server, both
 * files are readable. Unmarked, in the bar or the file view, a file leaves the list. An item offline through its
 * folder is made offline in its own right by the question that the bar, or a tablet's folder pane, asks.
 */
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
        server.putFile("/ann/filesync/a.txt", "a".getBytes());
        server.putFile("/ann/filesync/Docs/d.txt", "kept in a folder".getBytes());
        MainActivity main = SignIn.signIn();
        Files.toggleOffline(main, "notes.txt", "kept offline");
        FolderOpsTest.longPress(Files.row(main, "a.txt"));
        Files.tap(main, "Docs");
        Ui.selectionAction(main, R.id.menu_item_offline_add);
        Screens.drawer(main, 8);
        SignIn.listed(main);
        assertNotNull("listed under offline files", Files.row(main, "notes.txt"));
        assertNotNull("marked in the selection bar", Files.row(main, "a.txt"));
        FolderOpsTest.longPress(Files.row(main, "a.txt"));
        Ui.selectionAction(main, R.id.menu_item_offline_remove);
        assertTrue("unmarked in the selection bar", Host.settle(() -> Files.row(main, "a.txt") == null, 5000));
        Files.tap(main, "Docs");
        View root = main.getWindow().getDecorView();
        String offer = main.getResources().getQuantityString(R.plurals.offline_files_update_available_message, 1, 1, " (16 Bytes)");
        assertTrue("the folder's file is offered", Host.settle(() -> Ui.find(root, offer) != null, 10000));
        Ui.find(root, main.getString(R.string.download_confirmation_button)).performClick();
        assertTrue("the folder's file is kept", Host.settle(() -> CancelTransfersTest.localSizes().contains(16L), 10000));

        server.stop();
        Files.tap(main, "d.txt");
        assertEquals("kept in a folder", Files.preview(main));
        main.onBackPressed();
        assertTrue(Host.settle(() -> Files.row(main, "d.txt") != null, 5000));
        main.onBackPressed();
        assertTrue(Host.settle(() -> Files.row(main, "notes.txt") != null, 5000));
        Files.toggleOffline(main, "notes.txt", "kept offline");
        assertNull(Files.row(main, "notes.txt"));
        Files.tap(main, "Docs");
        FolderOpsTest.longPress(Files.row(main, "d.txt"));
        Ui.selectionAction(main, R.id.menu_item_offline_remove);
        Ui.button(main, DialogInterface.BUTTON_POSITIVE);
        assertTrue("offline in its own right", Host.settle(() -> flags("/ann/filesync/Docs/d.txt").equals("true/true"), 5000));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletFolderPaneAsksForAFolderInAnOfflineFolder() throws Exception {
        server.putFile("/ann/filesync/Trip/Day1/plan.txt", "p".getBytes());
        MainActivity main = SignIn.signIn();
        Files.tap(main, "Trip");
        Files.action(main, R.id.menu_item_offline_add);
        assertTrue(Host.settle(() -> Files.row(main, "Day1") != null, 5000));
        Files.tap(main, "Day1");
        Files.action(main, R.id.menu_item_offline_remove);
        Ui.button(main, DialogInterface.BUTTON_POSITIVE);
        assertTrue("offline in its own right", Host.settle(() -> flags("/ann/filesync/Trip/Day1").equals("true/true"), 5000));
        Files.action(main, R.id.menu_item_offline_remove);
        Ui.button(main, DialogInterface.BUTTON_POSITIVE);
        assertTrue("offline through its folder again", Host.settle(() -> flags("/ann/filesync/Trip/Day1").equals("false/true"), 5000));
    }

    /**
     * A folder deleted on the server by another client leaves the offline list when My files syncs the
     * offline items; the file after it in that list stays.
     */
    @Test
    public void fileAfterAGoneFolderStaysOffline() throws Exception {
        server.putFolder("/ann/filesync/Gone");
        server.putFile("/ann/filesync/b.txt", "b".getBytes());
        MainActivity main = SignIn.signIn();
        FolderOpsTest.longPress(Files.row(main, "Gone"));
        Files.tap(main, "b.txt");
        Ui.selectionAction(main, R.id.menu_item_offline_add);
        server.delete("/ann/filesync/Gone");
        Screens.drawer(main, 1);
        Screens.drawer(main, 8);
        assertTrue("the gone folder leaves the list", Host.settle(() -> Files.row(main, "Gone") == null, 5000));
        assertNotNull("the file after it stays", Files.row(main, "b.txt"));
    }

    /** The cached offline and paused flags of a path. */
    private static String flags(String path) {
        OfflineStatus flags = SyncCache.getInstance().getSyncFlagsFor(path);
        return flags.isOffline() + "/" + flags.isPaused();
    }
}
