package net.evvotec.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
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

    /** Opens the options of a listed item and picks one; returns the dialog it opens, if any. */
    static AlertDialog option(MainActivity main, String name, int option) {
        Files.row(main, name).findViewById(R.id.options_button).performClick();
        Host.settle(100);
        RecyclerView list = UploadTest.dialog(main).getDialog().findViewById(R.id.list);
        android.content.res.TypedArray options = main.getResources().obtainTypedArray(R.array.structure_options);
        String title = null;
        for (int i = 0; i < options.length(); i += 3) {
            title = options.getResourceId(i, 0) == option ? options.getString(i + 1) : title;
        }
        options.recycle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            if (((TextView) row.itemView.findViewById(R.id.text)).getText().toString().equals(title)) {
                row.itemView.performClick();
            }
        }
        Host.settle(100);
        DialogFragment dialog = UploadTest.dialog(main);
        return dialog.getDialog() instanceof AlertDialog ? (AlertDialog) dialog.getDialog() : null;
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
