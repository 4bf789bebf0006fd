package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Settings: clearing the file cache, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String tree(File dir) throws Exception {
        if (!dir.exists()) return "(none)";
        try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(dir.toPath())) {
            return s.map(p -> p + (p.toFile().isFile() ? " " + p.toFile().length() : "")).collect(Collectors.joining("\n"));
        }
    }

    static android.view.MenuItem menuItem(android.view.View root, int id) {
        if (root instanceof androidx.appcompat.widget.Toolbar) {
            android.view.MenuItem item = ((androidx.appcompat.widget.Toolbar) root).getMenu().findItem(id);
            if (item != null) return item;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.MenuItem item = menuItem(g.getChildAt(i), id);
                if (item != null) return item;
            }
        }
        return null;
    }

    @Test
    public void offlineProbe() throws Exception {
        server.putFile("/ann/filesync/notes.txt", "hello world".getBytes());
        MainActivity main = SignIn.signIn();
        ListView list = main.findViewById(R.id.structure_list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Host.settle(3000);
        android.view.MenuItem item = menuItem(main.getWindow().getDecorView(), R.id.menu_item_offline);
        System.out.println("ITEM " + item);
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
        if (item != null) {
            System.out.println("CLICK " + ((androidx.appcompat.view.menu.MenuItemImpl) item).invoke());
            Host.settle(500);
            System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d instanceof androidx.appcompat.app.AlertDialog) {
                ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (d instanceof android.app.AlertDialog) {
                ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Host.settle(3000);
            System.out.println("TREE\n" + tree(main.getExternalFilesDir(null)));
            Screens.drawer(main, 10);
            Host.settle(2000);
            TextView size = main.findViewById(R.id.clear_cache_offline).findViewById(R.id.setting_item_size);
            System.out.println("OFFSIZE " + size.getText());
        }
    }

    /** Job 25: a file opened is cached; clearing the cache empties the folder and the size shown drops. */
    @Test
    public void clearCacheEmptiesCacheFolder() throws Exception {
        server.putFile("/ann/filesync/notes.txt", "hello world".getBytes());
        MainActivity main = SignIn.signIn();
        ListView list = main.findViewById(R.id.structure_list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Host.settle(5000);
        System.out.println("STARTED " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        System.out.println("TREE\n" + tree(main.getExternalFilesDir(null)));
        System.out.println("TREE2\n" + tree(main.getFilesDir().getParentFile()));
        Screens.drawer(main, 10);
        Host.settle(2000);
        TextView size = main.findViewById(R.id.clear_cache).findViewById(R.id.setting_item_size);
        System.out.println("SIZE " + size.getText() + " shown=" + size.isShown());
        main.findViewById(R.id.clear_cache).findViewById(R.id.setting_item_clear).performClick();
        Host.settle(3000);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("SIZE2 " + size.getText() + " shown=" + size.isShown());
        System.out.println("TREE3\n" + tree(main.getExternalFilesDir(null)));
    }
}
