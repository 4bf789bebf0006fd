/*
 * Tests of the settings screen run under Robolectric against a stub sync server: each test signs
 * in, opens settings through drawer row 10, acts on a row and checks both what the screen shows
 * and what the file system or the server now holds. setUp stores one file before every test and
 * tearDown stops the server, so each test starts from the same single file. The two clearing tests
 * first view that file so a local copy exists, then compare the row's size label before and after
 * the clear. Feedback and About are reached through Screens.open, which pauses and stops the main
 * screen around the new activity's start and returns that activity.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.evvotec.sync.ui.AboutActivity;
import net.evvotec.sync.ui.FeedbackActivity;
import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Settings: clearing the cached and the offline files, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Stub server for one test, created in setUp and stopped in tearDown, which JUnit runs even
     * when the test fails.
     */
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
        // The text is 11 ASCII bytes, which is why both clearing tests expect the size label to
        // read "11 Bytes" before the clear.
        server.putFile("/ann/filesync/notes.txt", "hello world".getBytes());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Whether a local copy of notes.txt lies in the app's storage. */
    private static boolean cached(Activity main) throws Exception {
        // Files.walk descends into every subfolder of the external files directory, so a copy
        // counts wherever the app put it. The try-with-resources closes the stream, which keeps
        // directory handles open until it is closed.
        try (Stream<Path> files = java.nio.file.Files.walk(main.getExternalFilesDir(null).toPath())) {
            // Only the file name is compared, so a cached copy and an offline copy both make this
            // true. A false result therefore means no copy of that name is left anywhere under the
            // directory.
            return files.anyMatch(p -> p.getFileName().toString().equals("notes.txt"));
        }
    }

    /**
     * Each settings row holds a child with the same id setting_item_size. Searching inside the
     * given row picks that row's label, where a search over the whole activity would return
     * whichever match it reached first.
     */
    private static TextView size(Activity main, int row) {
        return main.findViewById(row).findViewById(R.id.setting_item_size);
    }

    /** Job 25: a file viewed is cached; its clear button empties the cache folder and the size drops. */
    @Test
    public void clearCacheEmptiesCacheFolder() throws Exception {
        MainActivity main = SignIn.signIn();
        Files.tap(main, "notes.txt");
        // The long fixed settle leaves time for the viewed file to be written locally before
        // cached() walks the storage.
        Host.settle(3000);
        assertTrue("the viewed file is cached", cached(main));
        // Row 10 of the drawer opens the settings, as stated in Screens.drawer.
        Screens.drawer(main, 10);
        assertEquals("11 Bytes", size(main, R.id.clear_cache).getText().toString());

        // The clear button is found inside the cache row, for the same reason as the size label:
        // every row reuses the id setting_item_clear.
        main.findViewById(R.id.clear_cache).findViewById(R.id.setting_item_clear).performClick();
        Host.settle(1000);
        assertEquals(main.getString(R.string.toast_cache_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse("the cached copy is gone", cached(main));
        // An emptied folder makes the label read zero. The same label read "11 Bytes" before the
        // clear.
        assertEquals("0 Bytes", size(main, R.id.clear_cache).getText().toString());
    }

    /** Job 25, offline files: their clear button asks the offline question, then removes the offline copies. */
    @Test
    public void clearOfflineFilesAfterConfirming() throws Exception {
        MainActivity main = SignIn.signIn();
        Files.tap(main, "notes.txt");
        Host.settle(3000);
        // Marking the file offline raises a confirmation dialog, and its positive button is
        // pressed on the next line.
        Files.action(main, R.id.menu_item_offline);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(3000);
        Screens.drawer(main, 10);
        // The offline copy is the same 11-byte file, so the offline row shows the same size as the
        // cache row did in the other test.
        assertEquals("11 Bytes", size(main, R.id.clear_cache_offline).getText().toString());

        // Unlike the cache row, this button first shows a question. The check of the dialog's
        // message makes sure that dialog, and not an older one, is the latest.
        main.findViewById(R.id.clear_cache_offline).findViewById(R.id.setting_item_clear).performClick();
        Host.settle(300);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.clear_offline_cache_dialog_text),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(1000);
        // Because cached() matches the name anywhere in storage, false here also shows that no
        // cached copy of the file survived.
        assertFalse("the offline copy is gone", cached(main));
        assertEquals("0 Bytes", size(main, R.id.clear_cache_offline).getText().toString());
    }

    /** Job 26 (phone): the feedback screen sends type, mood and text with the sender's address. */
    @Test
    public void feedbackArrivesOnServer() throws Exception {
        MainActivity main = SignIn.signIn();
        Screens.drawer(main, 10);
        main.findViewById(R.id.setting_feedback).performClick();
        // Screens.open checks that a start was requested, runs the lifecycle order of pause,
        // start, stop and returns the started activity, so the cast fails if another screen
        // opened.
        FeedbackActivity feedback = (FeedbackActivity) Screens.open(main);
        feedback.findViewById(R.id.button_bug).performClick();
        feedback.findViewById(R.id.button_happy).performClick();
        ((TextView) feedback.findViewById(R.id.feedback_input)).setText("sync is fast");
        feedback.findViewById(R.id.button_feedback).performClick();

        // The form travels over HTTP to the stub server, so the test waits up to ten seconds for
        // the first submitted form to appear.
        assertTrue("the server gets the form", Host.settle(() -> !server.feedback().isEmpty(), 10000));
        Map<String, String> form = server.feedback().get(0);
        assertEquals("Bug Report", form.get("feedback_type"));
        assertEquals("Happy", form.get("sentiment"));
        assertEquals("sync is fast", form.get("feedback_text"));
        // The contact address is not typed on the screen. It comes from the signed-in account.
        assertEquals("ann@example.com", form.get("contact_email"));
        assertEquals("Sync-AndroidApp", form.get("category"));
        // The toast and the closing of the screen follow the server's answer, so a short settle
        // comes before they are checked.
        Host.settle(300);
        assertEquals(feedback.getString(R.string.feedback_sent_message), ShadowToast.getTextOfLatestToast());
        assertTrue("the screen closes", feedback.isFinishing());
    }

    /** Job 27: About shows the version; a legal link opens an ACTION_VIEW intent. */
    @Test
    public void aboutShowsVersionAndOpensLinks() throws Exception {
        MainActivity main = SignIn.signIn();
        Screens.drawer(main, 10);
        main.findViewById(R.id.setting_about).performClick();
        AboutActivity about = (AboutActivity) Screens.open(main);
        // Only the end of the label is compared, leaving whatever text precedes the version free
        // to change.
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().endsWith("version 2.31.0"));

        about.findViewById(R.id.license).performClick();
        // The link is opened with startActivity, and the application's shadow reports the activity
        // start that was requested.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
        // Only the scheme and the .pdf ending of the path are checked, not the host or the full
        // URL.
        assertTrue(view.getData().getPath().endsWith(".pdf"));
    }
}
