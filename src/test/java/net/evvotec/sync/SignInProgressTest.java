/*
 * Drives the app from launch through the tour, consent and e-mail entry against a fresh stub
 * server until the web sign-in fragment is attached. It then checks that the progress view is a
 * visible ProgressIndeterminateView and that a native-graphics screenshot holds at least one pixel
 * of the first progress colour inside that view's bounds. The server is stopped in the finally
 * block whatever the outcome.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.evvotec.sip.ui.ProgressIndeterminateView;
import net.evvotec.sync.ui.fragments.login.WebViewFragment;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/**
 * From the start to the web sign-in page: while the page loads, the page's progress view (the sip
 * ProgressIndeterminateView) shows in the middle of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInProgressTest {
    @Test
    public void signInPageShowsTheProgressView() throws Exception {
        // Started outside the try, so the finally block only runs once a server exists to stop.
        SyncServer server = SyncServer.start();
        try {
            // Set before Host.launch so the app starts already pointed at the stub.
            CredentialPrefs.setServerAddress(server.address());
            Activity activity = Host.launch();
            ViewPager tour = activity.findViewById(R.id.view_pager);
            // The tour opens on page 0, so the loop visits pages 1 to count-1; with four pages it
            // visits 1, 2 and 3 and ends on the last one, the consent screen.
            for (int page = 1; page < tour.getAdapter().getCount(); page++) {
                tour.setCurrentItem(page);
                Host.settle(50);
            }
            ((CompoundButton) activity.findViewById(R.id.agreement_switch)).setChecked(true);
            activity.findViewById(R.id.agreement_accept_button).performClick();
            Host.settle(100);
            ((EditText) activity.findViewById(R.id.login_input)).setText("ann@example.com");
            activity.findViewById(R.id.button_login).performClick();
            // Waits up to 5000 ms for the fragment tagged WebViewFragment.TAG to be attached; the
            // assertion fails if it never is.
            assertTrue("the sign-in page opens", Host.settle(() -> ((FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG) != null, 5000));
            Host.settle(200);

            View progress = activity.findViewById(R.id.progressbar);
            assertTrue(progress instanceof ProgressIndeterminateView);
            assertEquals(View.VISIBLE, progress.getVisibility());
            // ImageIO.read gives null when no reader recognises the file, which the assertNotNull
            // below catches.
            BufferedImage screen = ImageIO.read(Host.screenshot(activity, "sign-in-progress"));
            int[] at = new int[2];
            // The view's window coordinates are used directly as pixel coordinates in the
            // screenshot, so the check relies on the screenshot matching the window at the same
            // scale.
            progress.getLocationInWindow(at);
            assertNotNull(screen);
            // getColor gives an ARGB int and getRGB also returns ARGB, so a match needs the alpha
            // to agree exactly as well as the colour.
            assertTrue("the spinner's arc is drawn", drawn(screen, at[0], at[1], progress.getWidth(), progress.getHeight(),
                    activity.getColor(R.color.progress_step1)));
        } finally {
            server.stop();
        }
    }

    /**
     * Scans the w×h rectangle at (x, y) column by column and stops at the first exact match; a
     * 48×48 view costs at most 2304 reads. A rectangle reaching past the image edge makes getRGB
     * throw.
     */
    private static boolean drawn(BufferedImage screen, int x, int y, int w, int h, int color) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                if (screen.getRGB(i, j) == color) {
                    return true;
                }
            }
        }
        // Also reached at once when w or h is zero, since neither loop runs.
        return false;
    }
}
