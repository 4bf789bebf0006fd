package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/** Job 8: the toolbar's search narrows the list to the matching items; clearing restores it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
        server.putFile("/ann/filesync/alpha.txt", "a".getBytes());
        server.putFile("/ann/filesync/beta.txt", "b".getBytes());
        server.putFile("/ann/filesync/Projects/plan.txt", "p".getBytes());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The typed text, sent with the keyboard's search key, lists the matches; clear lists all. A search
     * after one that found nothing is still sent.
     */
    @Test
    public void searchNarrowsAndClearRestores() throws Exception {
        MainActivity main = SignIn.signIn();
        assertEquals(Arrays.asList("Projects", "alpha.txt", "beta.txt"), UploadTest.names(main));
        Files.action(main, R.id.menu_item_search);
        EditText text = searchField(main.getWindow().getDecorView());
        text.setText("zzz");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View empty = main.findViewById(R.id.empty_structure_layout);
        assertTrue("no match", Host.settle(() -> empty.isShown(), 5000));
        text.setText("ALP");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(Arrays.asList("alpha.txt")), 5000));
        Files.action(main, R.id.menu_item_clear);
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(Arrays.asList("Projects", "alpha.txt", "beta.txt")), 5000));
    }

    /**
     * On a tablet the search bar (TabletSearchController) filters the same way; the main screen
     * first has to settle, which it didn't while each layout of the sliding pane reset the toolbar.
     * The content stands beside the drawer's strip; the drawer button opens the drawer, and a
     * section picked there closes it for good (job 7).
     */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletSearchBarNarrowsAndClearRestores() throws Exception {
        MainActivity main = SignIn.signIn();
        assertEquals(Arrays.asList("Projects", "alpha.txt", "beta.txt"), UploadTest.names(main));
        int[] at = new int[2];
        IntSupplier left = () -> {
            main.findViewById(R.id.sliding_content_layout).getLocationOnScreen(at);
            return at[0];
        };
        int strip = main.getResources().getDimensionPixelSize(R.dimen.drawer_small_width);
        assertEquals(strip, left.getAsInt());
        Files.action(main, R.id.menu_item_search);
        EditText text = main.findViewById(R.id.search_edit_text);
        text.setText("ALP");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(Arrays.asList("alpha.txt")), 5000));
        Files.action(main, R.id.menu_item_clear);
        assertTrue(Host.settle(() -> UploadTest.names(main).equals(Arrays.asList("Projects", "alpha.txt", "beta.txt")), 5000));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ArrayList<View> button = new ArrayList<>();
        toolbar.findViewsWithText(button, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        int drawer = main.getResources().getDimensionPixelSize(R.dimen.drawer_width);
        assertTrue(Host.drawUntil(main, () -> left.getAsInt() == drawer, 3000));
        Screens.drawer(main, 8);
        Host.drawUntil(main, () -> false, 1500);
        assertEquals(strip, left.getAsInt());
        assertEquals(main.getResources().getStringArray(R.array.drawer_titles)[7], main.getSupportActionBar().getTitle());
    }

    /** The search field the expanded search action shows in the toolbar. */
    static EditText searchField(View view) {
        if (view instanceof Toolbar && ((Toolbar) view).getMenu().findItem(R.id.menu_item_search) != null) {
            return (EditText) ((Toolbar) view).getMenu().findItem(R.id.menu_item_search).getActionView();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = searchField(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
