package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Sign-in from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 3: a user the stub knows lands on the main screen with the filesync root listed. */
    @Test
    public void signsInToMainScreen() throws Exception {
        server.putFile("/ann/filesync/notes.txt", "hello".getBytes());
        MainActivity main = SignIn.signIn();
        ListView list = main.findViewById(R.id.structure_list);
        assertEquals(1, list.getChildCount());
        assertEquals("notes.txt", ((TextView) list.getChildAt(0).findViewById(R.id.structure_element_name)).getText().toString());
        assertNotNull(CredentialPrefs.getToken());
        assertEquals("ann", server.clients().values().iterator().next().get("identity"));
        assertEquals("pod-1", CredentialPrefs.getPodId());
    }
}
