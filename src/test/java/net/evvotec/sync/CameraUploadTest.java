package net.evvotec.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 24: camera upload, switched on in Settings, sends new MediaStore photos to the camera folder. */
@RunWith(RobolectricTestRunner.class)
public class CameraUploadTest {
    private static final String CAMERA = "/ann/pictures/Camera uploads";
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        server = SignIn.server();
        server.putFolder("/ann/pictures");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaStoreHost.install();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newPhotosGoToCameraFolder() throws Exception {
        wifi();
        MainActivity main = SignIn.signIn();
        turnOn(main);
        firstRun();
        byte[] one = OtherApp.bytes(3000);
        byte[] two = OtherApp.bytes(70000);
        MediaStoreHost.addImage("IMG_1.jpg", one);
        MediaStoreHost.addImage("IMG_2.jpg", two);
        assertTrue(String.valueOf(server.list(CAMERA)), Host.settle(() -> server.list(CAMERA).size() == 2, 20000));
        assertArrayEquals(one, server.readFile(CAMERA + "/IMG_1.jpg"));
        assertArrayEquals(two, server.readFile(CAMERA + "/IMG_2.jpg"));
    }

    /** With "Wi-Fi only" (the default) nothing is sent over a mobile network. */
    @Test
    public void wifiOnlySendsNothingOnMobile() throws Exception {
        MainActivity main = SignIn.signIn(); // Robolectric's device is on a mobile network
        turnOn(main);
        Host.settle(3000);
        MediaStoreHost.addImage("IMG_1.jpg", OtherApp.bytes(3000));
        Host.settle(8000);
        assertEquals(List.of(), server.list(CAMERA));
    }

    /** The first run sets "new" to its own start (in seconds): photos count from the second after it. */
    static void firstRun() {
        long chosen = CredentialPrefs.getCameraUploadLastDate();
        Host.settle(() -> CredentialPrefs.getCameraUploadLastDate() != chosen, 10000);
        Host.settle(1100);
    }

    /** The device on Wi-Fi. */
    static void wifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager cm = shadowOf(Host.context().getSystemService(ConnectivityManager.class));
        cm.addNetwork(ShadowNetwork.newInstance(100), wifi);
        cm.setActiveNetworkInfo(wifi);
    }

    /** Settings, camera upload: new photos and videos only; then the system holds the app's media-watching job. */
    static void turnOn(MainActivity main) {
        Screens.drawer(main, 10);
        choose(main, R.id.setting_camera_upload, 2);
        android.app.job.JobScheduler jobs = Host.context().getSystemService(android.app.job.JobScheduler.class);
        assertTrue(Host.settle(() -> jobs.getAllPendingJobs().stream().anyMatch(job -> job.getTriggerContentUris() != null), 10000));
    }

    /** Taps a settings row and picks an entry of its drop-down. */
    static void choose(Activity main, int row, int position) {
        main.findViewById(row).performClick();
        Host.settle(100);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.settle(200);
    }
}
