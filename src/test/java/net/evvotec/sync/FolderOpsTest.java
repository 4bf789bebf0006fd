package net.evvotec.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        AlertDialog dialog = fab(main, R.id.menu_item_add_folder);
        type(dialog, "Plans");
        assertTrue(Host.settle(() -> UploadTest.names(main).contains("Plans"), 10000));
        assertTrue(server.list("/ann/filesync").contains("/ann/filesync/Plans"));
    }

    /** A folder name the validator refuses (a colon) gets the incorrect-name message; nothing is created. */
    @Test
    public void refusesInvalidFolderName() throws Exception {
        MainActivity main = SignIn.signIn();
        type(fab(main, R.id.menu_item_add_folder), "a:b");
        AlertDialog message = (AlertDialog) UploadTest.dialog(main).getDialog();
        assertEquals(main.getString(R.string.incorrect_folder_name_text),
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertTrue(server.list("/ann/filesync").isEmpty());
    }

    /** Job 15: a file renamed from its options to a free name is renamed on the stub and in the list. */
    @Test
    public void renamesFile() throws Exception {
        server.putFile("/ann/filesync/a.txt", "a".getBytes());
        MainActivity main = SignIn.signIn();
        type(option(main, "a.txt", R.id.file_menu_item_rename), "b.txt");
        assertEquals(List.of("/ann/filesync/b.txt"), server.list("/ann/filesync"));
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(List.of("b.txt")), 10000));
    }

    /** A name taken on the server since the list loaded: the file gets the name the server offers. */
    @Test
    public void renameToTakenNameTakesOfferedName() throws Exception {
        server.putFile("/ann/filesync/a.txt", "a".getBytes());
        MainActivity main = SignIn.signIn();
        server.putFile("/ann/filesync/b.txt", "b".getBytes());
        type(option(main, "a.txt", R.id.file_menu_item_rename), "b.txt");
        assertEquals(List.of("/ann/filesync/b (1).txt", "/ann/filesync/b.txt"), server.list("/ann/filesync"));
        assertArrayEquals("a".getBytes(), server.readFile("/ann/filesync/b (1).txt"));
    }

    /** Job 16: a file and a folder moved through the move screen into another folder are there on the stub. */
    @Test
    public void movesFileAndFolder() throws Exception {
        server.putFolder("/ann/filesync/Docs");
        server.putFolder("/ann/filesync/Old");
        server.putFile("/ann/filesync/Old/x.txt", "x".getBytes());
        server.putFile("/ann/filesync/a.txt", "a".getBytes());
        MainActivity main = SignIn.signIn();
        move(main, "a.txt", "My files", "Docs");
        move(main, "Old", "My files", "Docs");
        assertEquals(List.of("/ann/filesync/Docs"), server.list("/ann/filesync"));
        assertEquals(List.of("/ann/filesync/Docs/a.txt", "/ann/filesync/Docs/Old"), server.list("/ann/filesync/Docs"));
        assertArrayEquals("x".getBytes(), server.readFile("/ann/filesync/Docs/Old/x.txt"));
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(List.of("Docs")), 10000));
    }

    /** Job 17: two items selected in the list's action mode and deleted are gone from the stub and the list. */
    @Test
    public void deletesTwoSelectedItems() throws Exception {
        server.putFolder("/ann/filesync/Old");
        server.putFile("/ann/filesync/a.txt", "a".getBytes());
        server.putFile("/ann/filesync/b.txt", "b".getBytes());
        MainActivity main = SignIn.signIn();
        longPress(Files.row(main, "Old"));
        Files.tap(main, "a.txt");
        main.getWindow().getDecorView().findViewById(R.id.menu_item_delete).performClick();
        Host.settle(100);
        ((AlertDialog) UploadTest.dialog(main).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(List.of("b.txt")), 10000));
        assertEquals(List.of("/ann/filesync/b.txt"), server.list("/ann/filesync"));
    }

    /** One item deleted from its options dialog, after the confirmation, is gone from the stub and the list. */
    @Test
    public void deletesOneFromOptions() throws Exception {
        server.putFile("/ann/filesync/a.txt", "a".getBytes());
        server.putFile("/ann/filesync/b.txt", "b".getBytes());
        MainActivity main = SignIn.signIn();
        option(main, "a.txt", R.id.file_menu_item_delete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(List.of("b.txt")), 10000));
        assertEquals(List.of("/ann/filesync/b.txt"), server.list("/ann/filesync"));
    }

    /** A file in a folder shared to the user read-only offers no delete, move or rename in its options. */
    @Test
    public void readOnlyShareOffersNoDelete() throws Exception {
        server.addUser("bob", 7, "Bob Example", "bob@example.com", "code-bob", "pod-1");
        server.putFile("/bob/filesync/Team/plan.txt", "p".getBytes());
        server.share("/bob/filesync/Team", "ann", "read", "/ann/filesync/Team");
        MainActivity main = SignIn.signIn();
        Files.tap(main, "Team");
        Host.settle(() -> Files.row(main, "plan.txt") != null, 10000);
        Files.row(main, "plan.txt").findViewById(R.id.options_button).performClick();
        Host.settle(100);
        assertEquals(List.of(), titles(main));
    }

    /** The user's long press on a view: touch down, held past the long-press timeout. */
    static void longPress(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        android.view.View root = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + android.view.ViewConfiguration.getTapTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        long up = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Host.settle(100);
    }

    /** Opens the move screen for a listed item, goes into the named folders and moves the item there. */
    static void move(MainActivity main, String name, String... folders) throws Exception {
        option(main, name, R.id.file_menu_item_move);
        android.app.Activity screen = Screens.open(main);
        for (String folder : folders) {
            Host.settle(() -> Files.row(screen, folder) != null, 10000);
            Files.tap(screen, folder);
        }
        Files.action(screen, R.id.menu_item_move);
        assertTrue(Host.settle(screen::isFinishing, 10000));
        Screens.back(screen, main);
    }

    /** Opens the options of a listed item and picks one; returns the dialog it opens, if any. */
    static AlertDialog option(MainActivity main, String name, int option) {
        Files.row(main, name).findViewById(R.id.options_button).performClick();
        Host.settle(100);
        android.content.res.TypedArray options = main.getResources().obtainTypedArray(R.array.structure_options);
        String title = null;
        for (int i = 0; i < options.length(); i += 3) {
            title = options.getResourceId(i, 0) == option ? options.getString(i + 1) : title;
        }
        options.recycle();
        rows(main).get(titles(main).indexOf(title)).performClick();
        Host.settle(100);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog) {
                return (AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }

    /** The rows of the options dialog that shows, as its list binds them. */
    static List<android.view.View> rows(MainActivity main) {
        RecyclerView list = UploadTest.dialog(main).getDialog().findViewById(R.id.list);
        List<android.view.View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            rows.add(row.itemView);
        }
        return rows;
    }

    /** The titles of the options dialog that shows. */
    static List<String> titles(MainActivity main) {
        List<String> titles = new java.util.ArrayList<>();
        for (android.view.View row : rows(main)) {
            titles.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return titles;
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
        return (AlertDialog) UploadTest.dialog(main).getDialog();
    }

    /** Types a name into a name dialog and presses OK. */
    static void type(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.text_input)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(200);
    }
}
