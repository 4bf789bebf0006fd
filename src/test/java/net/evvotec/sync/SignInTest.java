/*
 * Runs sign-in through the SignIn helpers against a fresh stub server for each test. The tests
 * cover a full sign-in to the main list, a hand-made redirect with an access code the server
 * doesn't know that shows ErrorFragment and then recovers, and a redirect for a pod the server
 * only learns after the error, recovered with the refresh button. setUp must run first, since it
 * registers the user and points the app at the server; tearDown stops the server.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.TimeUnit;

import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.fragments.login.ErrorFragment;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Sign-in from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        // Registers ann with access code code-ann on pod-1; the expected identity "ann" and pod
        // "pod-1" below rest on this.
        server = SignIn.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 3: a user the stub knows lands on the main screen with the filesync root listed. */
    @Test
    public void signsInToMainScreen() throws Exception {
        // Stored before signing in so that the first listing of the root already holds it, giving
        // exactly one row.
        server.putFile("/ann/filesync/notes.txt", "hello".getBytes());
        MainActivity main = SignIn.signIn();
        ListView list = main.findViewById(R.id.structure_list);
        assertEquals(1, list.getChildCount());
        assertEquals("notes.txt", ((TextView) list.getChildAt(0).findViewById(R.id.structure_element_name)).getText().toString());
        assertNotNull(CredentialPrefs.getToken());
        // Reads only the first of the stub's client records.
        assertEquals("ann", server.clients().values().iterator().next().get("identity"));
        assertEquals("pod-1", CredentialPrefs.getPodId());
    }

    /** An access code the server doesn't know shows the sign-in error; Back and a new try sign in. */
    @Test
    public void unknownAccessCodeShowsErrorThenSignsIn() throws Exception {
        Activity login = SignIn.submit(SignIn.loginScreen(), SignIn.EMAIL);
        // The URL is written by hand instead of coming from browse(), so the WebViewClient
        // receives the code "bogus", which setUp never registered; only shouldOverrideUrlLoading
        // sees it, so sync.example is never contacted.
        SignIn.redirect(login, "https://sync.example/?accesscode=bogus&pod_id=pod-1");
        FragmentManager fm = ((FragmentActivity) login).getSupportFragmentManager();
        assertTrue(Host.settle(() -> fm.findFragmentByTag(ErrorFragment.TAG) != null, 5000));
        // This error offers no retry, unlike the unknown-pod error in the next test, which does
        // have button_refresh.
        assertNull("the auth error offers no retry", login.findViewById(R.id.button_refresh));
        login.findViewById(R.id.button_back).performClick();
        Host.settle(100);
        assertNull(fm.findFragmentByTag(ErrorFragment.TAG));

        // The second try reuses the same activity, and browse makes a real POST, so this redirect
        // carries ann's registered code.
        SignIn.submit(login, SignIn.EMAIL);
        SignIn.redirect(login, SignIn.browse(login));
        assertTrue(SignIn.next(login) instanceof MainActivity);
    }

    /** A pod the locator doesn't know yet shows the error screen; retry, once it is known, signs in. */
    @Test
    public void retrySignsInOnceTheServerKnowsThePod() throws Exception {
        Activity login = SignIn.submit(SignIn.loginScreen(), SignIn.EMAIL);
        // Neither code-bob nor pod-2 is registered yet, so this sign-in has to fail.
        SignIn.redirect(login, "https://sync.example/?accesscode=code-bob&pod_id=pod-2");
        FragmentManager fm = ((FragmentActivity) login).getSupportFragmentManager();
        assertTrue(Host.settle(() -> fm.findFragmentByTag(ErrorFragment.TAG) != null, 5000));

        // Registered only after the error shows, so the retry reaches a server that now knows the
        // pod.
        server.addUser("bob", 8, "Bob Example", "bob@example.com", "code-bob", "pod-2");
        login.findViewById(R.id.button_refresh).performClick();
        // Advances the main looper by 500 ms and runs the tasks that fall due, before next() waits
        // for a started activity.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(SignIn.next(login) instanceof MainActivity);
        // The stored pod is the one from the redirect, not ann's pod-1.
        assertEquals("pod-2", CredentialPrefs.getPodId());
    }
}
