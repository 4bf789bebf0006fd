/*
 * Signs in against the stub alongside a second user, whose shares become invitations in the
 * activity feed, and checks the feed's rows as text. rows flattens each adapter view into name |
 * info with dates masked. shows polls until that list equals the expected one, then asserts it so
 * a failure prints the rows. row builds a single row view for clicks. The tests accept, ignore or
 * accept all invitations, follow a tapped entry to its folder or file, and check the empty view.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 21: the activity feed and its share invitations, signed in against the stub; a tapped entry opens its item. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private SyncServer server;
    private Peer bob;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
        server.addUser("bob", 7, "Bob Example", "bob@example.com", "code-bob", "pod-1");
        // bob acts as the second user through the stub and creates the shares the signed-in user
        // is invited to.
        bob = new Peer(server, "bob", 7, "code-bob");
        server.putFolder("/ann/filesync");
        server.putFolder("/bob/team");
        server.putFolder("/bob/other");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The feed's rows as shown (element name | text, dates as DATE); null while no feed is shown. */
    static List<String> rows(Activity main) {
        ListView feed = main.findViewById(R.id.activity_feed);
        // Returns null when the feed is absent, hidden or has no adapter, so a polled equality
        // against an expected list stays false instead of throwing.
        if (feed == null || !feed.isShown() || feed.getAdapter() == null) {
            return null;
        }
        List<String> out = new ArrayList<>();
        ListAdapter adapter = feed.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built by getView with no recycled view rather than taken from the list's
            // visible children, so rows off screen are included too.
            out.add(text(adapter.getView(i, null, feed)));
        }
        return out;
    }

    static String text(View row) {
        // The pattern masks a capitalized month name, a one- or two-digit day, a comma, a
        // four-digit year, the word at, hours and minutes, any single character and then AM or PM,
        // so every timestamp in a row reads DATE.
        return (((TextView) row.findViewById(R.id.feed_element_name)).getText() + " | "
                + ((TextView) row.findViewById(R.id.feed_action_info)).getText())
                .replaceAll("[A-Z][a-z]+ \\d{1,2}, \\d{4} at \\d{1,2}:\\d{2}.[AP]M", "DATE");
    }

    /** Runs the host until the feed shows these rows. */
    static void shows(Activity main, String... expected) {
        // The settle result is ignored. The assertEquals that follows reports the actual rows if
        // they never matched.
        Host.settle(() -> Arrays.asList(expected).equals(rows(main)), 10000);
        assertEquals(Arrays.asList(expected), rows(main));
    }

    static View row(Activity main, int position) {
        ListView feed = main.findViewById(R.id.activity_feed);
        // A freshly built view, whose buttons are clicked directly instead of the ones on screen.
        return feed.getAdapter().getView(position, null, feed);
    }

    @Test
    public void listsEntriesAcceptsAndIgnoresInvitations() throws Exception {
        server.putFile("/ann/filesync/notes.txt", "hello".getBytes());
        Peer ann = new Peer(server, "ann", 7, SignIn.ACCESS_CODE);
        // The signed-in user renames the file and then creates a web link, giving the three own
        // events held in events, newest first.
        ann.move("/ann/filesync/notes.txt", "plan.txt");
        ann.webLink("/ann/filesync/plan.txt");
        server.putFile("/bob/team/agenda.txt", "agenda".getBytes());
        bob.share("/bob/team", "ann", "write");
        bob.share("/bob/other", "ann", "read");
        // This row only appears once team is accepted and the shared folder's content joins the
        // feed.
        String agenda = "agenda.txt | Bob Example added this file to team (6 Bytes, modified DATE) on DATE";
        String[] events = {
            "plan.txt | You created a web link (Read only) to this item in SecuriSync on DATE",
            "plan.txt | You renamed notes.txt to plan.txt on DATE",
            "notes.txt | You added this file to SecuriSync (5 Bytes, modified DATE) on DATE"};

        MainActivity main = SignIn.signIn();
        Screens.drawer(main, 9);
        // Open invitations come first, followed by the events with the newest first.
        shows(main, "team | Bob Example shared this folder with you (Read and write)",
                "other | Bob Example shared this folder with you (Read only)", events[0], events[1], events[2]);

        // Row 0 is the team invitation. Accepting it links the folder into filesync and turns the
        // invitation into an accepted entry and a shared entry.
        row(main, 0).findViewById(R.id.btn_accept).performClick();
        shows(main, "other | Bob Example shared this folder with you (Read only)",
                "team | Share accepted on DATE",
                "team | Bob Example shared the folder with you (Read and write) on DATE", agenda, events[0], events[1], events[2]);
        assertTrue(server.list("/ann/filesync").contains("/ann/filesync/team"));

        // After the accept, row 0 is the other invitation. Ignoring it leaves the permission
        // notified but not linked, as checked below.
        row(main, 0).findViewById(R.id.btn_ignore).performClick();
        shows(main, "team | Share accepted on DATE",
                "other | Bob Example shared the folder with you (Read only) on DATE",
                "team | Bob Example shared the folder with you (Read and write) on DATE", agenda, events[0], events[1], events[2]);
        assertEquals(true, server.permissions("/bob/other").get(0).get("is_grantee_notified"));
        assertEquals(false, server.permissions("/bob/other").get(0).get("is_linked"));

        Host.settle(1000); // the feed's reload after the ignore comes back before the user taps
        ListView feed = main.findViewById(R.id.activity_feed);
        // Row 0 is now the team accepted entry, and tapping it opens the team folder that holds
        // agenda.txt.
        feed.performItemClick(row(main, 0), 0, 0);
        assertTrue(Host.settle(() -> Files.row(main, "agenda.txt") != null, 10000));

        // A file tapped in the feed joins its folder's cached listing; the folder's other files stay there.
        server.putFile("/ann/filesync/new.txt", "new".getBytes());
        Screens.drawer(main, 9);
        // The newest event, for new.txt, heads the feed.
        assertTrue(Host.settle(() -> rows(main) != null && rows(main).get(0).startsWith("new.txt |"), 10000));
        feed = main.findViewById(R.id.activity_feed);
        feed.performItemClick(row(main, 0), 0, 0);
        assertTrue(Host.settle(() -> "new.txt".equals(main.getSupportActionBar().getTitle()), 5000));
        // With the stub stopped, the filesync listing below can only come from what the app
        // cached.
        server.stop();
        Screens.drawer(main, 1);
        assertTrue("the folder keeps its other files", Host.settle(() -> UploadTest.names(main).containsAll(Arrays.asList("plan.txt", "new.txt")), 5000));
    }

    @Test
    public void acceptAllAcceptsBothInvitations() throws Exception {
        bob.share("/bob/team", "ann", "write");
        bob.share("/bob/other", "ann", "read");
        MainActivity main = SignIn.signIn();
        Screens.drawer(main, 9);
        shows(main, "team | Bob Example shared this folder with you (Read and write)",
                "other | Bob Example shared this folder with you (Read only)");

        // Accept all in the toolbar accepts both invitations at once, and both folders then appear
        // in filesync.
        Files.action(main, R.id.menu_item_accept_all);
        shows(main, "other | Share accepted on DATE", "team | Share accepted on DATE",
                "other | Bob Example shared the folder with you (Read only) on DATE",
                "team | Bob Example shared the folder with you (Read and write) on DATE");
        assertTrue(server.list("/ann/filesync").containsAll(Arrays.asList("/ann/filesync/team", "/ann/filesync/other")));
    }

    @Test
    public void emptyFeedShowsTheEmptyView() throws Exception {
        MainActivity main = SignIn.signIn();
        Screens.drawer(main, 9);
        TextView label = main.findViewById(R.id.empty_activity_text_label);
        // The result is ignored here so that the two assertions below report which condition
        // failed.
        Host.settle(() -> label.isShown() && label.getText().toString().equals(main.getString(R.string.empty_activity_label)), 10000);
        assertEquals(main.getString(R.string.empty_activity_label), label.getText().toString());
        assertTrue(label.isShown());
    }
}
