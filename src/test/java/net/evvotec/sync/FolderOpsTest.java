package net.evvotec.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Jobs 14-17: create folder, rename, move and delete from the main screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FolderOpsTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 14: the FAB's add-folder option, a name, OK: the folder is on the stub and in the list. */
    @Test
    public void createsFolder() throws Exception {
        MainActivity main = SignIn.signIn();
        type(fab(main, R.id.menu_item_add_folder), "Plans");
        assertTrue(Host.settle(() -> UploadTest.names(main).contains("Plans"), 10000));
        assertTrue(server.list("/ann/filesync").contains("/ann/filesync/Plans"));
    }

    /** A folder name the validator refuses (a colon) gets the incorrect-name message; nothing is created. */
    @Test
    public void refusesInvalidFolderName() throws Exception {
        MainActivity main = SignIn.signIn();
        type(fab(main, R.id.menu_item_add_folder), "a:b");
        AlertDialog message = (AlertDialog) Ui.dialog(main).getDialog();
        assertEquals(main.getString(R.string.incorrect_folder_name_text),
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertTrue(server.list("/ann/filesync").isEmpty());
    }

    /** Job 15: a file renamed from its options to a free name is renamed on the stub and in the list. */
    @Test
    public void renamesFile() throws Exception {
        server.putFile("/ann/filesync/a.txt", "a".getBytes());
        MainActivity main = SignIn.signIn();
        Ui.option(main, "a.txt", R.string.dialog_button_rename);
        type((AlertDialog) Ui.dialog(main).getDialog(), "b.txt");
        assertEquals(List.of("/ann/filesync/b.txt"), server.list("/ann/filesync"));
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(List.of("b.txt")), 10000));
    }

    /** A name taken on the server since the list loaded: the file gets the name the server offers. */
    @Test
    public void renameToTakenNameTakesOfferedName() throws Exception {
        server.putFile("/ann/filesync/a.txt", "a".getBytes());
        MainActivity main = SignIn.signIn();
        server.putFile("/ann/filesync/b.txt", "b".getBytes());
        Ui.option(main, "a.txt", R.string.dialog_button_rename);
        type((AlertDialog) Ui.dialog(main).getDialog(), "b.txt");
        assertEquals(List.of("/ann/filesync/b (1).txt", "/ann/filesync/b.txt"), server.list("/ann/filesync"));
        assertArrayEquals("a".getBytes(), server.readFile("/ann/filesync/b (1).txt"));
    }

    /** A folder renamed beside a file whose name starts with the folder's: the file, kept offline, stays readable offline. */
    @Test
    public void renameKeepsSiblingReadableOffline() throws Exception {
        server.putFolder("/ann/filesync/Notes");
        server.putFile("/ann/filesync/Notes.txt", "kept offline".getBytes());
        MainActivity main = SignIn.signIn();
        Files.toggleOffline(main, "Notes.txt", "kept offline");
        Ui.option(main, "Notes", R.string.dialog_button_rename);
        type((AlertDialog) Ui.dialog(main).getDialog(), "Old");
        assertTrue(Host.settle(() -> UploadTest.names(main).contains("Old"), 10000));
        server.stop();
        Files.tap(main, "Notes.txt");
        assertEquals("kept offline", Files.preview(main));
    }

    /**
     * Job 16: a file and a folder moved through the move screen into another folder are there on the stub; the
     * folder "Doc" may go into its sibling "Docs", whose name merely starts with its own.
     */
    @Test
    public void movesFileAndFolder() throws Exception {
        server.putFolder("/ann/filesync/Docs");
        server.putFile("/ann/filesync/Doc/x.txt", "x".getBytes());
        server.putFile("/ann/filesync/a.txt", "a".getBytes());
        MainActivity main = SignIn.signIn();
        move(main, "a.txt", "My files", "Docs");
        move(main, "Doc", "My files", "Docs");
        assertEquals(List.of("/ann/filesync/Docs"), server.list("/ann/filesync"));
        assertEquals(List.of("/ann/filesync/Docs/a.txt", "/ann/filesync/Docs/Doc"), server.list("/ann/filesync/Docs"));
        assertArrayEquals("x".getBytes(), server.readFile("/ann/filesync/Docs/Doc/x.txt"));
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(List.of("Docs")), 10000));
    }

    /**
     * Job 17: two items selected in the list's action mode and deleted are gone from the stub and the list; the
     * sibling "Older", whose name merely starts with "Old", keeps its file readable offline.
     */
    @Test
    public void deletesTwoSelectedItems() throws Exception {
        server.putFolder("/ann/filesync/Old");
        server.putFile("/ann/filesync/Older/c.txt", "kept offline".getBytes());
        server.putFile("/ann/filesync/a.txt", "a".getBytes());
        server.putFile("/ann/filesync/b.txt", "b".getBytes());
        MainActivity main = SignIn.signIn();
        Files.tap(main, "Older");
        Host.settle(() -> Files.row(main, "c.txt") != null, 10000);
        Files.toggleOffline(main, "c.txt", "kept offline");
        main.onBackPressed();
        Host.settle(() -> Files.row(main, "Old") != null, 10000);
        longPress(Files.row(main, "Old"));
        Files.tap(main, "a.txt");
        Ui.selectionAction(main, R.id.menu_item_delete);
        Ui.button(main, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(List.of("Older", "b.txt")), 10000));
        assertEquals(List.of("/ann/filesync/b.txt", "/ann/filesync/Older"), server.list("/ann/filesync"));
        server.stop();
        Files.tap(main, "Older");
        Files.tap(main, "c.txt");
        assertEquals("kept offline", Files.preview(main));
    }

    /** One item deleted from its options dialog, after the confirmation, is gone from the stub and the list. */
    @Test
    public void deletesOneFromOptions() throws Exception {
        server.putFile("/ann/filesync/a.txt", "a".getBytes());
        server.putFile("/ann/filesync/b.txt", "b".getBytes());
        MainActivity main = SignIn.signIn();
        Ui.option(main, "a.txt", R.string.main_menu_delete);
        Ui.button(main, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(List.of("b.txt")), 10000));
        assertEquals(List.of("/ann/filesync/b.txt"), server.list("/ann/filesync"));
    }

    /** A file in a folder shared to the user read-only offers no delete in its options. */
    @Test
    public void readOnlyShareOffersNoDelete() throws Exception {
        server.addUser("bob", 7, "Bob Example", "bob@example.com", "code-bob", "pod-1");
        server.putFolder("/ann/filesync");
        server.putFile("/bob/filesync/Team/plan.txt", "p".getBytes());
        new Peer(server, "bob", 7, "code-bob").share("/bob/filesync/Team", "ann", "read");
        new Peer(server, "ann", 7, SignIn.ACCESS_CODE).accept("/bob/filesync/Team", "/ann/filesync/Team");
        MainActivity main = SignIn.signIn();
        Files.tap(main, "Team");
        Host.settle(() -> Files.row(main, "plan.txt") != null, 10000);
        Files.row(main, "plan.txt").findViewById(R.id.options_button).performClick();
        Host.settle(100);
        RecyclerView options = Ui.dialog(main).getDialog().findViewById(R.id.list);
        assertNull(Ui.row(options, main.getString(R.string.main_menu_delete)));
    }

    /** The user's long press on a view: touch down, held past the tap and long-press timeouts. */
    static void longPress(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100,
                TimeUnit.MILLISECONDS);
        long up = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle(100);
    }

    /** Opens the move screen for a listed item, goes into the named folders and moves the item there. */
    static void move(MainActivity main, String name, String... folders) throws Exception {
        Ui.option(main, name, R.string.button_move);
        android.app.Activity screen = Screens.open(main);
        for (String folder : folders) {
            Host.settle(() -> Files.row(screen, folder) != null, 10000);
            Files.tap(screen, folder);
        }
        Files.action(screen, R.id.menu_item_move);
        assertTrue("the move screen moves " + name, Host.settle(screen::isFinishing, 10000));
        Screens.back(screen, main);
    }

    /** Opens the FAB and one of its options; returns the dialog that option opens. */
    static AlertDialog fab(MainActivity main, int option) {
        main.findViewById(R.id.menu_button).performClick();
        ListView options = main.findViewById(R.id.options_list);
        Host.settle(50);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (options.getAdapter().getItemId(i) == option) {
                options.getAdapter().getView(i, null, options).findViewById(R.id.icon).performClick();
            }
        }
        Host.settle(100);
        return (AlertDialog) Ui.dialog(main).getDialog();
    }

    /** Types a name into a name dialog and presses its positive button. */
    static void type(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.text_input)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(200);
    }
}
