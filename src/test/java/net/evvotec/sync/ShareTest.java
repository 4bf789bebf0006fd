/*
 * Tests sharing a folder with other users and by web link, against a stub server that setUp fills
 * with a second user account and a team folder. Each test signs in, reaches the folder's share,
 * unshare, leave or link option through Ui.option or a selection action, drives the screen, and
 * then reads the server's permission or link records to see what the app sent. Permission records
 * are matched by grantee identity, and addresses typed by hand appear there with an external_
 * prefix. Link tests also fetch the copied URL over HTTP to check the password and the removal,
 * and two tests set the server's link policy before sign-in so the screen starts under it.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import net.evvotec.sync.model.User;
import net.evvotec.sync.ui.ExternalShareActivity;
import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.fragments.ShareFragment;
import net.evvotec.sync.ui.fragments.contacts.AddPermissionFragment;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Path of the folder created in setUp. Every permission and link check in this class reads
     * records at this path, except the leave test's second folder.
     */
    private static final String TEAM = "/ann/filesync/team";
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
        // The second account gets a display name, an e-mail and an access code. The share list
        // shows it by display name, while the server records it by login name.
        server.addUser("bob", 7, "Bob Example", "bob@example.com", "code-bob", "pod-1");
        server.putFolder(TEAM);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the level of the first record whose grantee_identity equals the name, or null when
     * there is none. The null is how tests assert that a share was removed.
     */
    private static String levelOf(List<Map<String, Object>> shares, String grantee) {
        for (Map<String, Object> s : shares) {
            if (grantee.equals(s.get("grantee_identity"))) {
                return (String) s.get("level");
            }
        }
        return null;
    }

    /**
     * Looked up again on each call, by the fragment's tag, so code that polls always reads the
     * list of the share fragment currently attached.
     */
    private static RecyclerView shareList(MainActivity main) {
        Fragment share = main.getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
        return share.getView().findViewById(R.id.list);
    }

    /** Job 18: a folder shared by e-mail and with a device contact; a level changed; a collaborator removed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharesWithCollaboratorsChangesLevelAndRemoves() throws Exception {
        HostContacts.install();
        HostContacts.add("Carol Example", "carol@example.org");
        // The device contact and the READ_CONTACTS grant are both in place before sign-in, so the
        // contacts tab has the added entry to list later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = SignIn.signIn();
        Ui.option(main, "team", R.string.share_actionbar_title);
        RecyclerView list = shareList(main);
        EditText emails = list.findViewById(R.id.emails_edit_text);
        emails.requestFocus();
        // Each address is followed by a comma, which ends the entry. The second address has no
        // server account and so becomes an external share.
        emails.getText().append("bob@example.com");
        emails.getText().append(",");
        emails.getText().append("dan.okafor@example.net");
        emails.getText().append(",");
        Host.settle(200);
        list.findViewById(R.id.button_choose_permission).performClick();
        Host.settle(200);
        // The write level chosen here applies to both typed addresses, and the done action sends
        // them to the server.
        Ui.choose(main, R.string.permission_write);
        Files.action(main, R.id.menu_item_done);
        assertTrue(Host.settle(() -> Ui.row(shareList(main), "Bob Example") != null, 5000));
        assertEquals("write", levelOf(server.permissions(TEAM), "bob"));
        // The typed address without an account is stored with the external_ prefix before it.
        assertEquals("write", levelOf(server.permissions(TEAM), "external_dan.okafor@example.net"));

        // The level is changed through the row's own permission button. The row is found again by
        // display name because the list may rebind its rows.
        Ui.row(shareList(main), "Bob Example").findViewById(R.id.permission).performClick();
        Host.settle(200);
        Ui.choose(main, R.string.permission_read);
        Host.settle(1000);
        assertEquals("read", levelOf(server.permissions(TEAM), "bob"));

        // Removal needs a confirmation, answered with the positive button.
        Ui.row(shareList(main), "Bob Example").findViewById(R.id.delete).performClick();
        Host.settle(200);
        Ui.button(main, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.settle(() -> Ui.row(shareList(main), "Bob Example") == null, 5000));
        assertNull(levelOf(server.permissions(TEAM), "bob"));

        shareList(main).findViewById(R.id.button_add_contacts).performClick();
        Host.settle(500);
        Fragment add = main.getSupportFragmentManager().findFragmentByTag(AddPermissionFragment.TAG);
        ((ViewPager) add.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        Host.settle(1000);
        RecyclerView contacts = add.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.list);
        Ui.row(contacts, "Carol Example").performClick();
        Host.settle(200);
        // Done on the contacts page returns to the share list, and the menu's done then saves the
        // picked contact as a share.
        main.findViewById(R.id.button_done).performClick();
        Host.settle(500);
        Files.action(main, R.id.menu_item_done);
        // A device contact without a server account is listed by its address, not its name.
        assertTrue(Host.settle(() -> Ui.row(shareList(main), "carol@example.org") != null, 5000));
        assertNotNull(levelOf(server.permissions(TEAM), "external_carol@example.org"));

        emails = shareList(main).findViewById(R.id.emails_edit_text);
        emails.requestFocus();
        // Here no level is chosen before saving, and the test checks only that a share record
        // exists for the address.
        emails.getText().append("dave@example.net");
        emails.getText().append(",");
        Host.settle(200);
        Files.action(main, R.id.menu_item_done);
        assertTrue(Host.settle(() -> levelOf(server.permissions(TEAM), "external_dave@example.net") != null, 5000));
    }

    /** Job 18 rule: typed letters bring suggestions from the server's address book and the device's contacts. */
    @Test
    public void typingSuggestsServerAndDeviceContacts() throws Exception {
        HostContacts.install();
        HostContacts.add("Bonnie Device", "bonnie@example.org");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = SignIn.signIn();
        Ui.option(main, "team", R.string.share_actionbar_title);
        AutoCompleteTextView emails = shareList(main).findViewById(R.id.emails_edit_text);
        emails.requestFocus();
        // Two letters are typed one at a time, as a user would type them.
        emails.getText().append("B");
        emails.getText().append("o");
        List<String> offered = new ArrayList<>();
        // The list is rebuilt on every poll, and the condition holds only when exactly two
        // suggestions are offered.
        assertTrue(Host.settle(() -> {
            offered.clear();
            for (int i = 0; i < emails.getAdapter().getCount(); i++) {
                // Adapter items are User objects, and their e-mails are compared.
                offered.add(((User) emails.getAdapter().getItem(i)).getEmail());
            }
            return offered.size() == 2;
        }, 5000));
        // One suggestion comes from the server's address book and one from the device contact
        // added above.
        assertTrue(offered.containsAll(List.of("bob@example.com", "bonnie@example.org")));
    }

    /** Job 18 rule: text that is no e-mail address is refused with the field's error. */
    @Test
    public void invalidEmailIsNotAdded() throws Exception {
        MainActivity main = SignIn.signIn();
        Ui.option(main, "team", R.string.share_actionbar_title);
        EditText emails = shareList(main).findViewById(R.id.emails_edit_text);
        emails.requestFocus();
        // The text has no dot after the @, and the comma after it ends the entry and starts its
        // check.
        emails.getText().append("zed@example");
        emails.getText().append(",");
        Host.settle(200);
        TextInputLayout layout = shareList(main).findViewById(R.id.emails_input_layout);
        // String.valueOf turns a missing error into the text "null", so the assertion fails with a
        // message instead of a NullPointerException.
        assertEquals(main.getString(R.string.email_validation_error), String.valueOf(layout.getError()));
        Files.action(main, R.id.menu_item_done);
        // Pressing done after a refused address stores no share at all.
        assertTrue(server.permissions(TEAM).isEmpty());
    }

    /** Job 19: the owner unshares a folder; a collaborator leaves a folder shared with them. */
    @Test
    public void unsharesAndLeavesShare() throws Exception {
        // Peer objects act as other clients straight against the server. First the signed-in user
        // shares the team folder with the second user.
        new Peer(server, "ann", 7, SignIn.ACCESS_CODE).share(TEAM, "bob", "write");
        server.putFolder("/bob/filesync/proj");
        new Peer(server, "bob", 7, "code-bob").share("/bob/filesync/proj", "ann", "write");
        // The second user shares their own folder back, and the signed-in user accepts it at a
        // path in their own tree, so the folder appears in their list.
        new Peer(server, "ann", 7, SignIn.ACCESS_CODE).accept("/bob/filesync/proj", "/ann/filesync/proj");
        MainActivity main = SignIn.signIn();
        // For the owned folder the option is found by the unshare button's text. The dialog's
        // positive button confirms it.
        Ui.option(main, "team", R.string.unshare_confirmation_button_ok);
        Ui.button(main, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.settle(() -> server.permissions(TEAM).isEmpty(), 5000));
        // The snackbar text confirms the unshare on the main screen.
        TextView snackbar = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.folder_unshared), snackbar.getText().toString());

        // For the folder shared with the user, the option is leaving the share. After it, both the
        // server record and the list row go away.
        Ui.option(main, "proj", R.string.leave_share_confirmation_title);
        Ui.button(main, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.settle(() -> server.permissions("/bob/filesync/proj").isEmpty(), 5000));
        assertTrue(Host.settle(() -> Files.row(main, "proj") == null, 5000));
    }

    /**
     * Opening the get-link option starts the link screen. The settle gives it time to create the
     * link that the next test checks for.
     */
    private static ExternalShareActivity getLink(MainActivity main) throws Exception {
        Ui.option(main, "team", R.string.menu_get_link);
        ExternalShareActivity share = (ExternalShareActivity) Screens.open(main);
        Host.settle(1000);
        return share;
    }

    /**
     * Connects straight to the link URL, outside the app, to see how the server answers a visitor.
     */
    private static HttpURLConnection open(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    /** Job 20: a web link gets a password and an expiry, is shown, copied, opens on the server, is e-mailed and stopped. */
    @Test
    public void createsProtectedExpiringWebLink() throws Exception {
        MainActivity main = SignIn.signIn();
        ExternalShareActivity share = getLink(main);
        // Opening the screen alone creates exactly one link for the folder.
        assertEquals(1, server.links(TEAM).size());

        share.findViewById(R.id.password_protection_layout).performClick();
        Host.settle(500);
        ((EditText) share.findViewById(R.id.password_input)).setText("s3cret");
        // The password is kept only once the save action runs.
        Files.action(share, R.id.menu_item_save);
        Host.settle(1000);
        share.findViewById(R.id.link_expires_layout).performClick();
        Host.settle(500);
        // Choosing an on-date expiry and confirming with the positive button keeps whatever date
        // the dialog offers by default.
        Ui.dialog(share).getDialog().findViewById(R.id.button_on_date).performClick();
        Ui.button(share, DialogInterface.BUTTON_POSITIVE);
        Host.settle(1000);

        Map<String, Object> link = server.links(TEAM).get(0);
        // The server stores the password exactly as typed.
        assertEquals("s3cret", link.get("password"));
        assertNotNull(link.get("expiration_date"));
        assertEquals(share.getString(R.string.password_protection_sub_title_protected),
                ((TextView) share.findViewById(R.id.password_protection)).getText().toString());
        assertNotEquals(share.getString(R.string.expire_date_never),
                ((TextView) share.findViewById(R.id.link_expires)).getText().toString());

        share.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        String url = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Without the password the link answers 401. With it as a query parameter it answers 200
        // and returns the folder name as the page body.
        assertEquals(401, open(url).getResponseCode());
        HttpURLConnection page = open(url + "?password=s3cret");
        assertEquals(200, page.getResponseCode());
        assertEquals("team", new String(Files.read(page.getInputStream()), StandardCharsets.UTF_8));

        Files.action(share, R.id.menu_item_send);
        // The send action starts a chooser, and the mail intent sits inside it under EXTRA_INTENT,
        // holding both the URL and the password.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        String mail = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(mail.contains(url) && mail.contains("s3cret"));

        // Stopping the link asks for a confirmation. After it the screen finishes, the server
        // holds no link and the old URL answers 404.
        share.findViewById(R.id.unshare).performClick();
        Host.settle(200);
        Ui.button(share, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.settle(share::isFinishing, 5000));
        assertTrue(server.links(TEAM).isEmpty());
        assertEquals(404, open(url + "?password=s3cret").getResponseCode());
    }

    /** Job 20 rule: links the server's policy disables are refused and the screen says so. */
    @Test
    public void disabledLinksAreRefused() throws Exception {
        // This policy is set before sign-in, so the app has it when the link is requested. No link
        // is stored, and a dialog shows the request-failed text.
        server.setLinkPolicy("read", false, false, 0);
        MainActivity main = SignIn.signIn();
        ExternalShareActivity share = getLink(main);
        assertTrue(server.links(TEAM).isEmpty());
        TextView message = Ui.dialog(share).getDialog().findViewById(android.R.id.message);
        assertEquals(share.getString(R.string.obtain_web_link_request_failed_dialog_text), message.getText().toString());
    }

    /** Job 20 rule: the policy's longest expiry caps a link (here e-mailed from a selection) and "never" can't be chosen. */
    @Test
    public void expiryIsCappedByPolicy() throws Exception {
        // The policy's last argument is 30 here, and the expiry is checked against 30 days from
        // now below.
        server.setLinkPolicy("read", true, false, 30);
        MainActivity main = SignIn.signIn();
        ListView list = main.findViewById(R.id.structure_list);
        // The team row is checked in the list, and the e-mail link action is started from the
        // selection instead of the folder's option.
        list.setItemChecked(list.getPositionForView(Files.row(main, "team")), true);
        Host.settle(300);
        Ui.selectionAction(main, R.id.menu_item_email_link);
        ExternalShareActivity share = (ExternalShareActivity) Screens.open(main);
        Host.settle(1000);
        // The server keeps expiration_date as an ISO-8601 instant, which Instant.parse reads.
        Instant expires = Instant.parse((String) server.links(TEAM).get(0).get("expiration_date"));
        // The expiry must come before now plus 30 days plus 60 seconds. The extra minute allows
        // for the time between the link's creation and this check.
        assertTrue(expires.isBefore(Instant.now().plus(Duration.ofDays(30)).plusSeconds(60)));
        share.findViewById(R.id.link_expires_layout).performClick();
        Host.settle(500);
        // With a longest expiry set by the policy, the never choice in the expiry dialog is
        // disabled.
        assertFalse(Ui.dialog(share).getDialog().findViewById(R.id.button_never).isEnabled());
    }

}
