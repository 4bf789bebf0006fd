/*
 * Launches the app with no server set up and checks that the first activity is LoginActivity. It
 * pages through the tour to the consent screen and checks that accept stays disabled until the
 * switch is on. On the login screen it then presses login with the e-mail empty and expects the
 * error label to show while the same input field stays in place.
 */
package net.evvotec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.evvotec.sync.ui.LoginActivity;
import net.intermedia.securisync.ui.R;

/**
 * The program's start: the launcher shows the first-run tour, its last page is the consent screen,
 * accepting it shows the login screen, and an empty e-mail is refused there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void tourThenConsentThenLogin() throws Exception {
        Activity activity = Host.launch();
        assertTrue(activity instanceof LoginActivity);

        ViewPager tour = activity.findViewById(R.id.view_pager);
        assertNotNull("the tour shows", tour);
        // Starts at page 1 because the tour opens on page 0; the last page reached is the consent
        // screen.
        for (int page = 1; page < tour.getAdapter().getCount(); page++) {
            tour.setCurrentItem(page);
            Host.settle(50);
        }
        Button accept = activity.findViewById(R.id.agreement_accept_button);
        assertNotNull("the consent screen ends the tour", accept);
        // Disabled until the agreement switch is checked just below.
        assertFalse(accept.isEnabled());
        ((CompoundButton) activity.findViewById(R.id.agreement_switch)).setChecked(true);
        accept.performClick();
        Host.settle(100);

        EditText email = activity.findViewById(R.id.login_input);
        assertNotNull("the login screen shows", email);
        // The field is never filled, so login is pressed with an empty e-mail.
        activity.findViewById(R.id.button_login).performClick();
        Host.settle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_error).getVisibility());
        // Finding the same EditText instance shows that the login screen was not replaced after
        // the refusal.
        assertEquals(activity.findViewById(R.id.login_input), email);
    }
}
