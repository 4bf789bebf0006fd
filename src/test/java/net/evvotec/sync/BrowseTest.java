/*
 * Drives the signed-in app against a stub sync server under Robolectric and checks what the file
 * list and action bar show. setUp seeds the stub with a root folder holding a file and a
 * subfolder, a nested empty folder, and a file in the documents section. Each test then signs in,
 * moves through the drawer, folders, refresh or sort, and polls the UI with Host.settle until the
 * expected names or labels appear. Each test gets a fresh stub, which is stopped afterwards. The
 * static sort helper opens the sort dialog and confirms one option.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 7: the drawer's sections list the stub's items; folders open, back returns, refresh, sort. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        // The five-byte content of alpha.txt is what the size check in browsesSectionsAndFolders
        // expects, and Empty stays without children for the empty-folder test.
        server = SignIn.server();
        server.putFile("/ann/filesync/alpha.txt", "hello".getBytes());
        server.putFile("/ann/filesync/Projects/plan.txt", "plan".getBytes());
        server.putFolder("/ann/filesync/Projects/Empty");
        server.putFile("/ann/documents/report.pdf", "report".getBytes());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The drawer's sections, a folder opened and left with back, a refresh. */
    @Test
    public void browsesSectionsAndFolders() throws Exception {
        // Array index i is the section's place in R.array.drawer_titles, and drawer position i + 1
        // opens it. filesync at index 0 is already seeded, so the loop starts at 1.
        String[] sections = {"filesync", "desktop", "documents", "downloads", "music", "pictures", "videos"};
        for (int i = 1; i < sections.length; i++) {
            server.putFile("/ann/" + sections[i] + "/in-" + sections[i] + ".txt", "x".getBytes());
        }
        MainActivity main = SignIn.signIn();
        // Folders are listed before files, so Projects precedes alpha.txt.
        assertEquals(Arrays.asList("Projects", "alpha.txt"), UploadTest.names(main));
        TextView info = Files.row(main, "alpha.txt").findViewById(R.id.structure_element_info);
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("5 Bytes"));
        assertNotNull(((ImageView) Files.row(main, "Projects").findViewById(R.id.structure_element_icon)).getDrawable());

        String[] titles = main.getResources().getStringArray(R.array.drawer_titles);
        for (int i = 1; i < sections.length; i++) {
            Screens.drawer(main, i + 1);
            // At i = 2 the documents section holds report.pdf from setUp besides its own
            // in-documents.txt, and the two are expected in alphabetical order.
            List<String> listed = i == 2 ? Arrays.asList("in-documents.txt", "report.pdf") : Arrays.asList("in-" + sections[i] + ".txt");
            assertTrue(sections[i], Host.settle(() -> UploadTest.names(main).equals(listed), 5000));
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
        }
        // Position 8 comes after the seven sections. With nothing marked offline, it shows the
        // empty offline-files label under title index 7.
        Screens.drawer(main, 8);
        TextView empty = main.findViewById(R.id.empty_structure_text_label);
        assertTrue(Host.settle(() -> empty.isShown()
                && main.getString(R.string.empty_offline_files_label).equals(empty.getText().toString()), 5000));
        assertEquals(titles[7], main.getSupportActionBar().getTitle());

        Screens.drawer(main, 1);
        Files.tap(main, "Projects");
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(Arrays.asList("Empty", "plan.txt")), 5000));
        main.onBackPressed();
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(Arrays.asList("Projects", "alpha.txt")), 5000));

        // The new file appears only after the explicit refresh, and it sorts after alpha.txt.
        server.putFile("/ann/filesync/beta.txt", "new".getBytes());
        Files.action(main, R.id.menu_item_refresh);
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(Arrays.asList("Projects", "alpha.txt", "beta.txt")), 5000));
    }

    /** Sort by date puts the newest file first, folders staying on top; sort by name restores. */
    @Test
    public void sortsByDateAndByName() throws Exception {
        // Waits over a second so that zeta.txt's modification time is later than that of the setUp
        // files, even if times are kept to whole seconds.
        Thread.sleep(1100);
        server.putFile("/ann/filesync/zeta.txt", "newer".getBytes());
        MainActivity main = SignIn.signIn();
        sort(main, R.string.sort_option_modification_date);
        // Date order keeps the folder on top and puts the newer zeta.txt before alpha.txt.
        assertEquals(Arrays.asList("Projects", "zeta.txt", "alpha.txt"), UploadTest.names(main));
        sort(main, R.string.sort_option_alphabet);
        assertEquals(Arrays.asList("Projects", "alpha.txt", "zeta.txt"), UploadTest.names(main));
    }

    /** A folder without items shows the empty view with the empty-folder text once loaded. */
    @Test
    public void emptyFolderShowsEmptyView() throws Exception {
        MainActivity main = SignIn.signIn();
        Files.tap(main, "Projects");
        SignIn.listed(main);
        Files.tap(main, "Empty");
        TextView empty = main.findViewById(R.id.empty_structure_text_label);
        assertTrue(empty.getText().toString(), Host.settle(() -> empty.isShown()
                && main.getString(R.string.empty_folder_label).equals(empty.getText().toString()), 5000));
    }

    /** A refresh the server can't answer (no connection) ends in the network dialog (5). */
    @Test
    public void unreachableServerShowsNetworkDialog() throws Exception {
        MainActivity main = SignIn.signIn();
        // Stopping the stub after sign-in leaves the later refresh without a connection. The
        // dialog is then found by its dialog_id argument among all fragments, within a longer
        // 10000 bound.
        server.stop();
        Files.action(main, R.id.menu_item_refresh);
        assertTrue(Host.settle(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f ->
                f instanceof androidx.fragment.app.DialogFragment && f.getArguments().getInt("dialog_id") == 5), 10000));
    }

    /** The toolbar's sort action, then the option in the sort dialog and OK. */
    static void sort(MainActivity main, int option) {
        // Host.settle(100) only gives the list time to resort, because callers assert right after
        // without polling.
        Files.action(main, R.id.menu_item_sort);
        Ui.choose(main, option);
        Ui.button(main, DialogInterface.BUTTON_POSITIVE);
        Host.settle(100);
    }
}
