/*
 * Drives the app lock through the real screens against a fresh stub server for each test.
 * withPasscode signs in, opens the settings from the drawer, turns the passcode on by entering the
 * code twice on the lock screen, and comes back to the settings. type presses one digit button per
 * character. Each test then leaves and returns to the app, or taps a settings row, to bring up the
 * lock screen, and checks the toasts, the counters in CredentialPrefs and whether another activity
 * was started. roots() asks the app's documents provider for its roots, which is how the tests see
 * whether the lock hides them.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.provider.DocumentsContract;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.evvotec.sync.ui.LoginActivity;
import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.PasscodeLockActivity;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** The app lock: passcode set in the settings, the lock screen on return, change and disable. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    /**
     * Started in setUp and stopped in tearDown, so no state carries over between tests.
     */
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including one that failed, so the stub is always
        // stopped.
        server.stop();
    }

    /**
     * Each character picks its button by c - '0'; for example '3' gives index 3 and so button_3.
     * Only the digits 0 to 9 are allowed, because any other character falls outside the array and
     * throws.
     */
    static void type(Activity lock, String code) {
        int[] buttons = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
                R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
        for (char c : code.toCharArray()) {
            lock.findViewById(buttons[c - '0']).performClick();
        }
        // Lets the lock screen react to the whole entry before the caller checks whether it
        // finished or showed a toast.
        Host.settle(50);
    }

    /** Settings, passcode row, 1234 twice: back on the settings with the passcode on. */
    static MainActivity withPasscode(String code) throws Exception {
        MainActivity main = SignIn.signIn();
        // The passcode row that the next line clicks is looked up only after the drawer is opened
        // at entry 10.
        Screens.drawer(main, 10);
        main.findViewById(R.id.passcode_checkbox_layout).performClick();
        // The click starts the lock screen, which Screens.open returns.
        Activity lock = Screens.open(main);
        type(lock, code);
        // The second entry confirms the first; the screen finishes only if both match.
        type(lock, code);
        assertTrue(lock.isFinishing());
        // Returns to the main activity so callers go on from the settings.
        Screens.back(lock, main);
        return main;
    }

    /** Jobs 5, 6: a set passcode locks the app on return; a wrong code is refused and counted, the right one
     * unlocks; with a lock interval a quick return stays unlocked. */
    @Test
    public void passcodeLocksOnReturnAndUnlocks() throws Exception {
        MainActivity main = withPasscode("1234");
        CheckBox box = main.findViewById(R.id.passcode_checkbox_layout).findViewById(R.id.setting_item_checkbox);
        assertTrue(box.isChecked());
        assertEquals("the file browser sees no roots while locked", 0, roots());

        // With no lock interval chosen yet, any return brings the lock back, as the next lines
        // check.
        Screens.leaveAndReturn(main);
        Activity lock = Screens.open(main);
        assertTrue(lock instanceof PasscodeLockActivity);
        // A wrong code keeps the screen open, shows the invalid-code toast and raises the fail
        // count to 1.
        type(lock, "0000");
        assertFalse(lock.isFinishing());
        assertEquals(main.getString(R.string.invalid_passcode_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CredentialPrefs.getPinFails());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        Screens.back(lock, main);
        // Unlocking must not queue a second lock screen.
        assertNull("no second lock", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // "After 1 minute": a quick return stays unlocked.
        main.findViewById(R.id.passcode_period).performClick();
        // The period row opens a popup whose content is the list of intervals.
        ListView periods = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 1 is the one-minute choice, which is stored as 60000 ms.
        periods.performItemClick(null, 1, 1);
        assertEquals(60000, CredentialPrefs.getPasscodeInterval());
        Screens.leaveAndReturn(main);
        // Coming back within the minute starts no lock screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Job 5: the tenth wrong code in a row ends the session and returns to the login screen. */
    @Test
    public void tenWrongCodesLogOut() throws Exception {
        MainActivity main = withPasscode("1234");
        Screens.leaveAndReturn(main);
        Activity lock = Screens.open(main);
        // The loop runs for i = 1 to 9, so nine wrong codes are entered and the lock stays open.
        for (int i = 1; i < 10; i++) {
            type(lock, "0000");
        }
        assertFalse(lock.isFinishing());
        // After nine failures the toast warns that one attempt is left: the plural string with
        // quantity 1 and argument 1.
        assertEquals(main.getResources().getQuantityString(R.plurals.invalid_passcode_message_warning_attempts, 1, 1),
                ShadowToast.getTextOfLatestToast());
        // The tenth wrong code closes the lock and opens the login screen.
        type(lock, "0000");
        assertTrue(lock.isFinishing());
        Activity login = Screens.open(lock);
        assertTrue(login instanceof LoginActivity);
        // The token is cleared in the background, so the test waits up to 5 s for it to be null or
        // empty.
        assertTrue(Host.settle(() -> CredentialPrefs.getToken() == null || CredentialPrefs.getToken().isEmpty(), 5000));
        assertFalse(CredentialPrefs.hasPasscode());
    }

    /** Job 6: changing asks for the old code first; a wrong old code is refused. */
    @Test
    public void changeNeedsOldCode() throws Exception {
        MainActivity main = withPasscode("1234");
        main.findViewById(R.id.passcode_change).performClick();
        Activity lock = Screens.open(main);
        // The first entry when changing is checked against the current code, so 5678 is refused
        // here.
        type(lock, "5678");
        assertEquals(main.getString(R.string.invalid_passcode_message), ShadowToast.getTextOfLatestToast());
        type(lock, "1234");
        // After the old code is accepted, the new code is entered and then confirmed.
        type(lock, "5678");
        type(lock, "5678");
        assertTrue(lock.isFinishing());
        Screens.back(lock, main);
        assertEquals(main.getString(R.string.passcode_changed_message), ShadowToast.getTextOfLatestToast());

        Screens.leaveAndReturn(main);
        lock = Screens.open(main);
        // After the change the old code no longer unlocks, and the new one does.
        type(lock, "1234");
        assertFalse(lock.isFinishing());
        type(lock, "5678");
        assertTrue(lock.isFinishing());
    }

    /** Job 6: disabling needs the code and removes the lock; the file browser sees the roots again. */
    @Test
    public void disableRemovesLock() throws Exception {
        MainActivity main = withPasscode("1234");
        // Clicking the row while the passcode is on asks for the code before turning it off.
        main.findViewById(R.id.passcode_checkbox_layout).performClick();
        Activity lock = Screens.open(main);
        type(lock, "4321");
        assertFalse(lock.isFinishing());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        Screens.back(lock, main);
        Screens.leaveAndReturn(main);
        // With the passcode off, returning to the app starts no lock screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(((CheckBox) main.findViewById(R.id.passcode_checkbox_layout).findViewById(R.id.setting_item_checkbox)).isChecked());
        assertTrue(roots() > 0);
    }

    /** The system file browser's query of the app's document roots. */
    static int roots() {
        // The roots URI is built for the provider's authority, and try-with-resources closes the
        // cursor. The row count is the number of roots that the file browser would list.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DocumentsContract.buildRootsUri("net.example.cloudsync.ui.documentprovider"), null, new android.os.Bundle(), null)) {
            return c.getCount();
        }
    }
}
