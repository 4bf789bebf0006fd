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
import org.robolectric.shadows.ShadowToast;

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
        Host.settle(1000);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        net.evvotec.sync.cache.SyncCache c = net.evvotec.sync.cache.SyncCache.getInstance();
        String off = net.evvotec.sync.util.path.PathUtils.getOfflinePath();
        System.out.println("OFFPATH " + off + " entries=" + c.getEntries(off));
        java.lang.reflect.Field fe = net.evvotec.sync.ui.fragments.FileViewFragment.class.getDeclaredField("fileEntry"); fe.setAccessible(true);
        net.evvotec.sync.item.SyncItem it = (net.evvotec.sync.item.SyncItem) fe.get(Files.page(main));
        System.out.println("ENTRY " + it + " rel=" + (it == null ? null : it.getRelativePath() + " icon=" + it.getIconResId() + " path=" + it.getPath() + " st=" + it.getTimestamp()));
        System.out.println("FOUND " + c.findEntry(it.getIconResId()) + " flags=" + c.getSyncFlagsFor(it.getIconResId()));
        main.onBackPressed();
        Host.settle(500);
        Host.screenshot(main, "offline-back");
        dump(main);
        Files.drawer(main, 8);
        Host.settle(2000);
        dump(main);
        SignIn.listed(main);
        Host.screenshot(main, "offline-list");
        assertNotNull("listed under offline files", Files.row(main, "notes.txt"));

        server.stop();
        Files.tap(main, "notes.txt");
        assertEquals("kept offline", preview(main));
        Files.action(main, R.id.menu_item_offline);
        Host.settle(1000);
        main.onBackPressed();
        Host.settle(500);
        Host.screenshot(main, "offline-list-after");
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

    static void dump(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f + " vis=" + f.isVisible());
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) if (f.getView() != null) {
            android.widget.ListView l = f.getView().findViewById(R.id.structure_list);
            android.widget.TextView e = f.getView().findViewById(R.id.empty_structure_text_label);
            if (f instanceof net.evvotec.sync.ui.fragments.StructureViewFragment) try {
                java.lang.reflect.Field a = net.evvotec.sync.ui.fragments.StructureViewFragment.class.getDeclaredField("currentPath"); a.setAccessible(true);
                java.lang.reflect.Field b = net.evvotec.sync.ui.fragments.StructureViewFragment.class.getDeclaredField("currentLinkPath"); b.setAccessible(true);
                System.out.println("PATHS " + a.get(f) + " | " + b.get(f) + " entries=" + net.evvotec.sync.cache.SyncCache.getInstance().getEntries((String) b.get(f)));
            } catch (Exception x) { throw new RuntimeException(x); }
            if (l != null) System.out.println("LIST " + f + " children=" + l.getChildCount() + " count=" + l.getCount() + " vis=" + l.getVisibility() + " shown=" + l.isShown() + " h=" + l.getHeight()
                + " empty=" + (e == null ? null : e.getText() + "/" + e.getVisibility()));
        }
        System.out.println("ROOT " + main.findViewById(android.R.id.content).getWidth() + "x" + main.findViewById(android.R.id.content).getHeight());
    }

    private static WebView web(MainActivity main) {
        View page = Files.page(main).getView();
        return page == null ? null : page.findViewById(R.id.webveiw);
    }
}
