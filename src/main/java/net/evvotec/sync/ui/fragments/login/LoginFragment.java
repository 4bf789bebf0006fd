package net.evvotec.sync.ui.fragments.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import java.util.UUID;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.gcm.PlayServicesHelper;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.services.ConfigCheckerService;
import net.evvotec.sync.util.session.CredentialPrefs;

/**
 * Email entry screen. On a fresh start it also starts the periodic and config checks and restores
 * any saved session.
 */
public class LoginFragment extends Fragment {

    private static final String TAG = LoginFragment.class.getSimpleName();

    private Button loginButton;

    EditText emailInput;
    private View signupButton;

    private TextView errorView;

    private String signupLink;

    /**
     * Whether the fragment is marked paused; the session check is skipped
     * while set.
     */
    private boolean paused;

    /**
     * External callback
     */
    LoginCallback callback;

    /**
     * Whether we've tried to init using session data.
     */
    private boolean initialized;
    /**
     * Result of the Play Services check.
     */
    boolean gcmRegistered;

    /**
     * Validates email address and stores it if it's a valid one.
     *
     * @return TRUE if the address is valid, otherwise FALSE.
     */
    static boolean validateEmail(LoginFragment loginFragment) {
        String email = loginFragment.emailInput.getText().toString();
        // Empty text, or text not matching the platform email pattern, is rejected and nothing is
        // saved.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return false;
        }
        CredentialPrefs.saveLogin(null, loginFragment.emailInput.getText().toString());
        return true;
    }

    /**
     * Checks if there's already an active session in progress and calls host
     * activity instructions given by session status.
     *
     * @param activity Activity to use
     */
    private void checkSession(Activity activity) {
        // Set first so that the onResume right after onActivityCreated skips a second check.
        initialized = true;

        RestHelper.initUserAgent(activity);
        // The intent action is kept as the pending action. It is null when the intent has
        // no action.
        String pendingAction = activity.getIntent().getAction();
        SyncAppManager manager = SyncAppManager.getInstance();
        manager.setPendingAction(pendingAction);
        // The user agent and pending action are set even while paused. Only the session restore is
        // skipped.
        if (paused) {
            return;
        }
        boolean loggedIn = manager.restoreAccountState();
        boolean hasToken = !TextUtils.isEmpty(CredentialPrefs.getToken());
        // With a stored token, load the configuration and report the login. Without one, prefill
        // the email, report code 5 and resubmit the stored username.
        if (loggedIn) {
            if (callback != null) {
                if (hasToken) {
                    RestHelper.loadConfiguration();
                    callback.onAlreadyLoggedIn();
                } else {
                    // emailInput is null until onViewCreated has run.
                    if (emailInput != null) {
                        emailInput.setText(manager.getUsername());
                    }
                    callback.onErrorCode(5);
                    callback.onEmailSubmitted(manager.getUsername(), gcmRegistered);
                }
            }
        } else {
            // A leftover username only prefills the field once and is then cleared from the
            // manager.
            if (manager.getUsername() != null) {
                if (emailInput != null) {
                    emailInput.setText(manager.getUsername());
                }
                manager.setUsername(null);
            }
        }
    }

    /**
     * Shows/hides email error state on views.
     *
     * @param show Indicates if the error state should be shown or not.
     */
    final void showEmailError(boolean show) {
        // Requires onViewCreated to have run, since both views are looked up there.
        emailInput.setBackgroundResource(show ? R.drawable.login_edit_text_bg_error : R.drawable.login_edit_text_bg);
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the fragment unpaused.
     */
    public void markActive() {
        // Only affects later session checks and doesn't trigger one itself.
        paused = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Only on a fresh start. After recreation, initialized is false, so onResume runs the
        // session check instead.
        if (savedInstanceState == null) {
            SyncAppManager.getInstance().startPeriodicCheck(0L);
            ConfigCheckerService.start(activity);
            checkSession(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginCallback) {
            callback = (LoginCallback) context;
        } else {
            // Fails fast at attach time rather than on the first click.
            throw new IllegalArgumentException("Activity must implement LoginActivity.ICallback interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_login, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onResume() {
        // The check runs on every resume except the one directly following onActivityCreated's
        // check.
        if (!initialized) {
            checkSession(getActivity());
        }
        initialized = false;
        // Refreshed on each resume. The checkSession call above still sees the previous value,
        // which is false on the first start.
        gcmRegistered = PlayServicesHelper.checkPlayServices(getActivity());
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String clientId = CredentialPrefs.getClientId();
        // A new random id is generated, and old client info cleared, only when the stored id
        // equals "". A null id passes through unchanged.
        if ("".equals(clientId)) {
            clientId = UUID.randomUUID().toString();
            CredentialPrefs.clearClientInfo();
            CredentialPrefs.setClientId(clientId);
        }
        // The cache always receives the client id, whether new or stored.
        SyncCache.getInstance().setDeviceId(clientId);
        signupLink = getString(R.string.signup_link);

        loginButton = (Button) view.findViewById(R.id.button_login);
        emailInput = (EditText) view.findViewById(R.id.login_input);
        signupButton = view.findViewById(R.id.signup_button);
        errorView = (TextView) view.findViewById(R.id.login_error);

        // An empty signup link resource hides the signup button.
        if (TextUtils.isEmpty(signupLink)) {
            signupButton.setVisibility(View.GONE);
        }

        // Starts in the non-error state, including after recreation.
        showEmailError(false);

        loginButton.setOnClickListener(new LoginButtonListener(this));
        signupButton.setOnClickListener(new SignupButtonListener(this));
    }

    /**
     * Marks the fragment paused so that the session check is skipped.
     */
    public void markPaused() {
        paused = true;
    }
}
