/*
 * Covers the path where another app asks for content: the intent reaches the app's first activity,
 * which opens FilePickerActivity. The test browses to a file by its label and taps it, and the
 * picker finishes with a result for the first activity. Other tests check pressing back at the top
 * level, which must cancel without any thread dying, and a file removed from the server after the
 * list loaded, which must show the not-found dialog and leave the picker open.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.evvotec.sync.ui.FilePickerActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 13: another app's GET_CONTENT picks a cloud file and gets back a URI to its content. */
@RunWith(RobolectricTestRunner.class)
public class PickTest {
    /**
     * Started fresh before each test and stopped after it.
     */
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
    public void pickedFileComesBackAsContentUri() throws Exception {
        // The returned URI's content is compared byte for byte with these 70000 bytes, which are
        // stored on the stub before signing in.
        byte[] data = OtherApp.bytes(70000);
        server.putFile("/ann/filesync/report.bin", data);
        SignIn.signIn();
        // The intent goes to the app's entry activity, and Screens.open follows it to the picker
        // it starts.
        Activity login = Host.start(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE));
        Activity picker = Screens.open(login);
        assertTrue(picker instanceof FilePickerActivity);
        // Opens the drawer's main entry first, so that the next call can find the file by its
        // name.
        ShareSheetTest.open(picker, picker.getString(R.string.drawer_main));
        ShareSheetTest.open(picker, "report.bin");
        // The picker finishes only after it has handled the chosen file, so the test waits up to
        // 20 s.
        assertTrue("the picker returns", Host.settle(picker::isFinishing, 20000));
        // Going back delivers the picker's result to the activity that started it.
        Screens.back(picker, login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The content URI in the result is read through the content resolver and must match the
        // stored bytes.
        assertArrayEquals(data, Files.read(login.getContentResolver().openInputStream(shadowOf(login).getResultIntent().getData())));
    }

    /** Back at the picker's top level closes it, with nothing picked and no thread of the app dying. */
    @Test
    public void backAtTopLevelClosesPicker() throws Exception {
        SignIn.signIn();
        Activity login = Host.start(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        Activity picker = Screens.open(login);
        // The default handler may run on any thread, so the list must allow concurrent adds.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The handler already installed is kept and put back in finally, so later tests are
        // unaffected.
        Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            picker.onBackPressed();
            assertTrue(picker.isFinishing());
            Screens.back(picker, login);
            // Gives a crash on another thread up to 1 s to show up, and stops waiting as soon as
            // one does.
            Host.settle(() -> !crashes.isEmpty(), 1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(device);
        }
        // Comparing against an empty list makes a failure print the throwables that were caught.
        assertEquals(Collections.emptyList(), crashes);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        // The cancel passes through to the starting activity, which finishes as well.
        assertTrue(login.isFinishing());
    }

    /** A file the server has deleted since the list loaded ends in the not-found dialog; nothing is returned. */
    @Test
    public void deletedFileShowsNotFound() throws Exception {
        server.putFile("/ann/filesync/gone.bin", OtherApp.bytes(100));
        SignIn.signIn();
        Activity picker = Screens.open(Host.start(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")));
        ShareSheetTest.open(picker, picker.getString(R.string.drawer_main));
        // Deleted after the listing loaded, so the row is still there to tap.
        server.delete("/ann/filesync/gone.bin");
        ShareSheetTest.open(picker, "gone.bin");
        String message = picker.getString(R.string.file_not_found_dialog_text);
        // Waits up to 10 s for a dialog that is showing and whose message text is the not-found
        // string.
        assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()), 10000));
        assertFalse(picker.isFinishing());
    }
}
