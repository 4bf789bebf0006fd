/*
 * Shadows stand in for Play services and Firebase, and the static HostPlayServices.installed flag
 * decides whether they pass the availability check. Because the flag is static, setUp resets it
 * before each test. One test turns push on once the flag passes, has a second stub user share a
 * folder through Peer, then hands a data message to GcmIntentService. It checks the notification,
 * the drawer counter and the feed its intent opens. The others check that the push id is
 * registered with the stub and updated when the token changes, and that push stays off while the
 * flag is false.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.evvotec.sync.gcm.GcmIntentService;
import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Jobs 22 and 23: a push message for a new share, and the push token's registration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPlayServices.class, HostPlayServices.InstanceIdService.class,
        HostPlayServices.NoFirebaseServers.class}, instrumentedPackages = "com.google.android.gms.common")
public class PushTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        // A static flag outlives a test, so it is cleared before each one.
        HostPlayServices.installed = false;
        server = SignIn.server();
        // The signed-in user's sync folder must exist on the stub before signing in.
        server.putFolder("/ann/filesync");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Push is off after signing in where Play services don't pass; they get updated, the user turns push on. */
    @Test
    public void shareNotificationOpensTheFeed() throws Exception {
        // A second user in organization 7, with an access code that Peer trades for a token.
        server.addUser("bob", 7, "Bob Example", "bob@example.com", "code-bob", "pod-1");
        server.putFolder("/bob/team");
        MainActivity main = SignIn.signIn();
        // Turned on only after signing in, so push starts off and the user must switch it on.
        HostPlayServices.installed = true;
        Screens.drawer(main, 10);
        View push = main.findViewById(R.id.push_checkbox_layout);
        push.performClick();
        // Gives the settings time to check Play services and tick the box.
        Host.settle(300);
        assertTrue(((CheckBox) push.findViewById(R.id.setting_item_checkbox)).isChecked());
        // The share is made through the stub's HTTP API, so the stub records it for the feed the
        // notification opens.
        new Peer(server, "bob", 7, "code-bob").share("/bob/team", "ann", "write");

        // The data payload of a new-permission push; both argument fields are JSON arrays holding
        // the sharer's name and the folder.
        RemoteMessage message = new RemoteMessage.Builder("app@fcm").setData(Map.of("action", "created",
                "type", "permission", "message_args", "[\"Bob Example\",\"team\"]",
                "description_args", "[\"Bob Example\",\"team\"]")).build();
        // setupService creates the service so its callback can be called directly.
        Robolectric.setupService(GcmIntentService.class).onMessageReceived(message);
        Host.settle(200);
        // The share notification is looked up under id 1.
        Notification shown = shadowOf((NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Bob Example shared team with you", shadowOf(shown).getContentText().toString());
        ListView drawer = main.findViewById(R.id.list);
        // Position 9 of the drawer list carries the unread counter, which shows one item.
        assertEquals("1", ((TextView) drawer.getAdapter().getView(9, null, drawer).findViewById(R.id.counter)).getText().toString());

        // The notification's saved intent is started the way a tap would start it, and it opens
        // the feed.
        Activity login = Host.start(shadowOf(shown.contentIntent).getSavedIntent());
        MainActivity feed = (MainActivity) Screens.open(login);
        FeedTest.shows(feed, "team | Bob Example shared this folder with you (Read and write)");
    }

    /** Signed in with Play services, the client is registered with the instance-id token; a new token follows. */
    @Test
    public void newTokenIsRegistered() throws Exception {
        // Set before signing in, so registration sends the push id along with it.
        HostPlayServices.installed = true;
        SignIn.signIn();
        String token = CredentialPrefs.getDevicePushId();
        assertFalse(token.isEmpty());
        // The stub keeps registered clients as maps, and the push id sits under their details.
        assertEquals(token, ((Map<?, ?>) server.clients().values().iterator().next().get("details")).get("device_push_id"));
        Robolectric.setupService(GcmIntentService.class).onNewToken("token-2");
        // Waits up to 10 s for the new token to be saved; the lines after it check that the stub
        // was updated.
        Host.settle(() -> "token-2".equals(CredentialPrefs.getDevicePushId()), 10000);
        Map<String, Object> client = server.clients().values().iterator().next();
        assertEquals("token-2", ((Map<?, ?>) client.get("details")).get("device_push_id"));
    }

    @Test
    public void pushStaysOffWithoutPlayServices() throws Exception {
        // The flag stays false from setUp, so the click cannot turn push on.
        MainActivity main = SignIn.signIn();
        Screens.drawer(main, 10);
        main.findViewById(R.id.push_checkbox_layout).performClick();
        Host.settle(300);
        assertFalse(((CheckBox) main.findViewById(R.id.push_checkbox_layout).findViewById(R.id.setting_item_checkbox)).isChecked());
        assertFalse(CredentialPrefs.arePushNotificationsEnabled());
    }
}
