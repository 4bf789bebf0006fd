package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.evvotec.sync.ui.fragments.FileViewFragment;
import net.evvotec.sync.ui.fragments.preview.FilePagerFragment;
import net.intermedia.securisync.ui.R;

/** The user's part on file lists and the file view: tapping a listed item, a toolbar action. */
public final class Files {
    private Files() {
    }

    /** The row of the listed item with the given name, or null. */
    public static View row(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.structure_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.structure_element_name);
            if (label != null && label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the listed item with the given name. */
    public static void tap(Activity activity, String name) {
        View row = row(activity, name);
        if (row == null) {
            throw new AssertionError(name + " is not listed");
        }
        ListView list = activity.findViewById(R.id.structure_list);
        list.performItemClick(row, list.getPositionForView(row), 0);
        Host.settle(100);
    }

    /** The file view page the pager shows. */
    public static FileViewFragment page(FragmentActivity activity) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag(FilePagerFragment.TAG);
        int current = ((androidx.viewpager.widget.ViewPager) pager.getView().findViewById(R.id.view_pager)).getCurrentItem();
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof FileViewFragment && f.getView() != null && f.getView().getLeft() == current * f.getView().getWidth()) {
                return (FileViewFragment) f;
            }
        }
        throw new AssertionError("no file page shows");
    }

    /** Presses a toolbar action (an item of whichever toolbar shows it). */
    public static void action(Activity activity, int itemId) {
        Toolbar toolbar = toolbarWith(activity.getWindow().getDecorView(), itemId);
        if (toolbar == null) {
            throw new AssertionError("no toolbar offers " + activity.getResources().getResourceEntryName(itemId));
        }
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        Host.settle(100);
    }

    private static Toolbar toolbarWith(View view, int itemId) {
        if (view instanceof Toolbar && ((Toolbar) view).getMenu().findItem(itemId) != null
                && ((Toolbar) view).getMenu().findItem(itemId).isVisible()) {
            return (Toolbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbarWith(((ViewGroup) view).getChildAt(i), itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** All bytes of a stream. */
    public static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Opens the listed file, checks its text preview, toggles "offline" in the file view and goes back to the list. */
    public static void toggleOffline(FragmentActivity activity, String name, String text) throws IOException {
        tap(activity, name);
        assertEquals(text, preview(activity));
        action(activity, R.id.menu_item_offline);
        activity.onBackPressed();
        Host.settle(500);
    }

    /** Waits for the text preview of the file view on screen and returns the text it loads. */
    public static String preview(FragmentActivity activity) throws IOException {
        assertTrue("the text preview loads", Host.settle(() -> web(activity) != null && shadowOf(web(activity)).getLastLoadedUrl() != null, 10000));
        WebView web = web(activity);
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Host.settle(100);
        return new String(read(new FileInputStream(Uri.parse(url).getPath())));
    }

    private static WebView web(FragmentActivity activity) {
        View page = page(activity).getView();
        return page == null ? null : page.findViewById(R.id.webveiw);
    }
}
