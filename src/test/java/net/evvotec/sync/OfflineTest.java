package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 10: a file marked offline from its view is kept, listed under offline files and readable without the server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void markedFileStaysReadableOfflineUntilUnmarked() throws Exception {
        server.putFile("/ann/filesync/notes.txt", "kept offline".getBytes());
        MainActivity main = SignIn.signIn();
        Files.tap(main, "notes.txt");
        assertEquals("kept offline", preview(main));
        Files.action(main, R.id.menu_item_offline);
        main.onBackPressed();
        Host.settle(500);
        Screens.drawer(main, 8);
        SignIn.listed(main);
        assertNotNull("listed under offline files", Files.row(main, "notes.txt"));

        server.stop();
        Files.tap(main, "notes.txt");
        assertEquals("kept offline", preview(main));
        Files.action(main, R.id.menu_item_offline);
        main.onBackPressed();
        Host.settle(500);
        assertNull(Files.row(main, "notes.txt"));
    }

    /** Waits for the text preview of the file view on screen and returns the text it loads. */
    static String preview(MainActivity main) throws Exception {
        assertTrue("the text preview loads", Host.settle(() -> web(main) != null && shadowOf(web(main)).getLastLoadedUrl() != null, 10000));
        WebView web = web(main);
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Host.settle(100);
        return new String(Files.read(new FileInputStream(Uri.parse(url).getPath())));
    }

    private static WebView web(MainActivity main) {
        View page = Files.page(main).getView();
        return page == null ? null : page.findViewById(R.id.webveiw);
    }
}
