package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.daldevo.gdprlibrary.ConsentActivity;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.ui.FilePickerActivity;
import net.evvotec.sync.ui.LoginActivity;
import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** The stored session: resuming it, consent over the main screen, log out and the remote wipe. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Job 4: a second start with the stored session skips the login screen. Job 31: the first start
     * wrote the upload-size file (in MB), the second one reads it back.
     */
    @Test
    public void secondStartGoesToMainScreen() throws Exception {
        SignIn.signIn();
        Activity launcher = Host.launch();
        assertTrue(launcher.isFinishing());
        Activity main = SignIn.next(launcher);
        assertTrue(main instanceof MainActivity);
        assertEquals(Intent.ACTION_MAIN, main.getIntent().getAction());

        File config = new File(FileUtils.tempStorageRoot(), "app_config.txt");
        assertEquals("250", new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        assertEquals(250L * 1024 * 1024, SyncAppManager.getInstance().getMaxUploadSize());
    }

    /** Job 4: another app's PICK goes to the file picker; SEND gets RESULT_OK back for the upload. */
    @Test
    public void otherAppsIntentsAreRouted() throws Exception {
        SignIn.signIn();
        Activity pick = Host.start(new Intent(Intent.ACTION_PICK).setType("*/*"));
        Intent picker = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(Intent.ACTION_PICK, picker.getAction());

        Activity upload = Host.start(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        Activity login = SignIn.next(upload);
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Job 29: a session kept from before the consent gets the consent screen; Back doesn't close it, a turn keeps one. */
    @Test
    public void consentOverTheMainScreen() throws Exception {
        SignIn.signIn();
        CredentialPrefs.clearAgreementAccepted(); // the session's data as a version without the consent left it
        Activity main = SignIn.next(Host.launch());
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity consent = SignIn.next(main);
        assertTrue(consent instanceof ConsentActivity);
        consent.onBackPressed();
        assertFalse(consent.isFinishing());
        consent = Host.controller(consent).recreate().get(); // turned: the restored screen stays alone
        assertEquals(1, ((FragmentActivity) consent).getSupportFragmentManager().getFragments().size());

        ((CompoundButton) consent.findViewById(R.id.agreement_switch)).setChecked(true);
        consent.findViewById(R.id.agreement_accept_button).performClick();
        assertTrue(consent.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
        assertTrue(CredentialPrefs.isAgreementAccepted());
    }

    /** Job 28: Settings' log out, confirmed, returns to the login screen with the preferences cleared. */
    @Test
    public void logoutReturnsToLogin() throws Exception {
        MainActivity main = SignIn.signIn();
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 10, 10);
        Host.settle(200);
        main.findViewById(R.id.setting_logout).performClick();
        Host.settle(100);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        assertTrue(main.isFinishing());
        assertTrue(SignIn.next(main) instanceof LoginActivity);
        assertTrue(Host.settle(() -> TextUtils.isEmpty(CredentialPrefs.getToken()), 5000));
        assertFalse(CredentialPrefs.isAgreementAccepted());
    }

    /**
     * Job 30: away from the app and back through the launcher, the status check meets the server's
     * wipe answer: the client is logged out, the wipe dialog shows and the main screen sends the
     * user back to the login screen.
     */
    @Test
    public void wipeAnswerLogsOut() throws Exception {
        MainActivity main = SignIn.signIn();
        server.wipeClient(server.clients().keySet().iterator().next());
        Host.home(main);
        Activity login;
        synchronized (server) { // the server answers once the screen is up, as over a network
            login = Host.launch();
        }
        assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.wipe_required_dialog_text), message.getText().toString());
        assertTrue(TextUtils.isEmpty(CredentialPrefs.getToken()));
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);

        Activity next = SignIn.next(login);
        assertTrue(next instanceof MainActivity);
        assertTrue(next.isFinishing());
        Intent started;
        while ((started = shadowOf(next).getNextStartedActivity()) != null
                && !started.getComponent().getClassName().equals(LoginActivity.class.getName())) {
        }
        assertNotNull("back to the login screen", started);
    }

    private static Button button(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }
}
