package net.evvotec.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.fragments.login.WebViewFragment;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

/**
 * Signs a user in from the program's start: the stub server with one user, the launcher, the tour
 * and consent, the e-mail on the login screen, then the browser's part on the login page (the POST
 * the WebView makes and the redirect it hands to the app's WebViewClient), until the main screen.
 */
public final class SignIn {
    public static final String EMAIL = "ann@example.com";
    public static final String IDENTITY = "ann";
    public static final String ACCESS_CODE = "code-ann";

    private SignIn() {
    }

    /** A stub server knowing {@link #EMAIL}, with the app's server setting pointed at it. */
    public static SyncServer server() throws IOException {
        SyncServer server = SyncServer.start();
        server.addUser(IDENTITY, 7, "Ann Example", EMAIL, ACCESS_CODE, "pod-1");
        CredentialPrefs.setServerAddress(server.address());
        return server;
    }

    /** Signs {@link #EMAIL} in from the launcher; returns the main screen once its list is loaded. */
    public static MainActivity signIn() throws Exception {
        Activity login = submit(loginScreen(), EMAIL);
        redirect(login, browse(login));
        MainActivity main = (MainActivity) next(login);
        listed(main);
        return main;
    }

    /** Runs the host until the main screen's list shows items or says the folder is empty. */
    public static boolean listed(Activity main) {
        return Host.settle(() -> {
            ListView list = main.findViewById(R.id.structure_list);
            TextView empty = main.findViewById(R.id.empty_structure_text_label);
            return list != null && list.getChildCount() > 0 || empty != null && empty.isShown()
                    && !empty.getText().toString().equals(main.getString(R.string.loading_folder_label));
        }, 10000);
    }

    /** Launcher, tour and consent: the activity showing the login screen. */
    public static Activity loginScreen() throws Exception {
        Activity activity = Host.launch();
        ViewPager tour = activity.findViewById(R.id.view_pager);
        for (int page = 1; page < tour.getAdapter().getCount(); page++) {
            tour.setCurrentItem(page);
            Host.settle(50);
        }
        ((CompoundButton) activity.findViewById(R.id.agreement_switch)).setChecked(true);
        activity.findViewById(R.id.agreement_accept_button).performClick();
        Host.settle(100);
        return activity;
    }

    /** Types the e-mail and presses the login button; returns once the login page is loading. */
    public static Activity submit(Activity login, String email) {
        ((EditText) login.findViewById(R.id.login_input)).setText(email);
        login.findViewById(R.id.button_login).performClick();
        assertTrue("the login page opens", Host.settle(() -> webFragment(login) != null, 5000));
        return login;
    }

    /** The browser's part: POSTs the page the app loads and returns where the server redirects. */
    public static String browse(Activity login) throws IOException {
        Bundle args = webFragment(login).getArguments();
        HttpURLConnection c = (HttpURLConnection) new URL(args.getString("arg_url")).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(args.getString("arg_request_body").getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        assertTrue("the login page redirects, got " + status, status == 302);
        return c.getHeaderField("Location");
    }

    /** Hands a navigation to the login page's WebViewClient, as the WebView does. */
    public static void redirect(Activity login, String url) {
        WebView web = webFragment(login).getView().findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        Host.settle(200);
    }

    /** Waits until the activity starts another one and starts that one as the system does. */
    public static Activity next(Activity from) throws Exception {
        assertTrue("an activity is started",
                Host.settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Host.start(intent);
    }

    static Fragment webFragment(Activity login) {
        return ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
    }
}
