package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 21: the activity feed and share invitations, signed in against the stub. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private SyncServer server;
    private Peer bob;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = SignIn.server();
        server.addUser("bob", 7, "Bob Example", "bob@example.com", "code-bob", "pod-1");
        bob = new Peer(server, "bob", 7, "code-bob");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the drawer's feed item; returns the feed list once the server's entries are in it. */
    static ListView openFeed(Activity main, int entries) {
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 9, 9);
        return shows(main, entries);
    }

    /** Waits until the feed shows so many rows. */
    static ListView shows(Activity main, int entries) {
        Host.settle(() -> main.findViewById(R.id.activity_feed) != null
                && ((ListView) main.findViewById(R.id.activity_feed)).getAdapter().getCount() == entries, 10000);
        return main.findViewById(R.id.activity_feed);
    }

    /** The feed's rows as the list shows them: title, then the entry's text. */
    static List<View> rows(ListView feed) {
        List<View> out = new ArrayList<>();
        ListAdapter adapter = feed.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getView(i, null, feed));
        }
        return out;
    }

    static String text(View row) {
        return ((TextView) row.findViewById(R.id.feed_element_name)).getText() + " | "
                + ((TextView) row.findViewById(R.id.feed_action_info)).getText();
    }

    @Test
    public void listsEntriesAcceptsAndIgnoresInvitations() throws Exception {
        server.putFile("/ann/filesync/notes.txt", "hello".getBytes());
        Peer ann = new Peer(server, "ann", 7, SignIn.ACCESS_CODE);
        ann.move("/ann/filesync/notes.txt", "plan.txt");
        ann.webLink("/ann/filesync/plan.txt");
        server.putFolder("/bob/team");
        server.putFolder("/bob/other");
        bob.share("/bob/team", "ann", "write");
        bob.share("/bob/other", "ann", "read");

        MainActivity main = SignIn.signIn();
        ListView feed = openFeed(main, 5);
        for (View row : rows(feed)) {
            System.out.println("ROW " + text(row));
        }
        rows(feed).get(0).findViewById(R.id.btn_accept).performClick();
        feed = shows(main, 7);
        for (View row : rows(feed)) {
            System.out.println("ROW " + text(row));
        }
        System.out.println("LIST " + server.list("/ann/filesync") + server.permissions("/bob/team") + server.permissions("/bob/other"));
        System.out.println("DBGT frags " + main.getSupportFragmentManager().getFragments() + " adapter " + feed.getAdapter());
        View ig = rows(feed).get(0).findViewById(R.id.btn_ignore);
        System.out.println("DBGT ignore " + ig + " clickable " + ig.hasOnClickListeners());
        rows(feed).get(0).findViewById(R.id.btn_ignore).performClick();
        feed = shows(main, 6);
        for (View row : rows(feed)) {
            System.out.println("ROW " + text(row));
        }
        System.out.println("LIST " + server.list("/ann/filesync") + server.permissions("/bob/team") + server.permissions("/bob/other"));
    }
}
