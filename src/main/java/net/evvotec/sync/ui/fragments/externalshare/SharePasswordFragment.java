/*
 * Lets the user enter, change or remove the password of a shared link. The current state comes
 * from a SharePasswordData stored in the arguments under "data". updateViews copies it into the
 * input field and shows or hides the required hint and the unprotect button. Each text change
 * re-checks validity and enables or disables the save menu item, which is captured when the menu
 * is prepared. Saving sends the typed text, and the unprotect button sends null, to the
 * SharePasswordListener that the host must implement.
 */
package net.evvotec.sync.ui.fragments.externalshare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.util.ui.UiUtils;

/**
 * Fragment handle link password protection with password set.
 */
public class SharePasswordFragment extends Fragment implements View.OnClickListener, TextWatcher {

    public static final String TAG = SharePasswordFragment.class.getSimpleName();

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private SharePasswordListener listener;
    private EditText passwordInput;
    private View unprotectView;
    /**
     * Found in onPrepareOptionsMenu; until then, validity changes have no menu item to update.
     */
    private MenuItem saveMenuItem;
    private View passwordRequiredView;
    /**
     * Accepts 4 to 16 characters, or an empty field when the data says a password is not required.
     * For example, "abc" fails, "abcd" passes, and "" passes only when passwordRequired is false.
     * Returns false before the view exists.
     */
    private boolean isPasswordValid() {
        if (passwordInput == null) {
            return false;
        }

        SharePasswordData sharePasswordData = (SharePasswordData) getArguments().getSerializable("data");

        String s = passwordInput.getText().toString();
        return (s.length() >= 4 && s.length() <= 16) ||
                (sharePasswordData != null && !sharePasswordData.passwordRequired && s.length() == 0);
    }

    /**
     * Valid text is passed to the listener unchanged when one is attached. Otherwise a toast
     * explains the constraints, but only while the fragment has an activity.
     */
    void submitPassword() {
        if (listener != null && isPasswordValid()) {
            listener.onPasswordSet(passwordInput.getText().toString());
        } else if (getActivity() != null) {
            UiUtils.showToast(getActivity(), getString(R.string.link_password_constrains_not_satisfied_text), Toast.LENGTH_SHORT);
        }
    }

    private void updateSaveMenuItem() {
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(isPasswordValid());
        }
    }

    /**
     * Skips when no data is stored or the view is not yet created; it is called from both
     * setPasswordData and onViewCreated.
     */
    private void updateViews() {
        SharePasswordData sharePasswordData = (SharePasswordData) getArguments().getSerializable("data");
        if (sharePasswordData != null && passwordInput != null) {
            // setText fires afterTextChanged, because the watcher is registered before this runs,
            // so the save item is also refreshed here.
            passwordInput.setText(sharePasswordData.password);
            passwordRequiredView.setVisibility(sharePasswordData.passwordRequired ? View.VISIBLE : View.GONE);
            // Unprotect is offered only when protection is optional and a password already exists.
            // For example, required=false with "secret" shows it, while an empty password hides
            // it.
            unprotectView.setVisibility(sharePasswordData.passwordRequired || TextUtils.isEmpty(sharePasswordData.password) ? View.GONE : View.VISIBLE);
            updateSaveMenuItem();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit, including the initial setText in updateViews.
        updateSaveMenuItem();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // nothing
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // nothing
    }

    /**
     * Initializes password protection fragment with provided argument.
     * @param sharePasswordData share password data to be set
     */
    public void setPasswordData(SharePasswordData sharePasswordData) {
        // Replaces the stored data; an arguments Bundle must already exist.
        getArguments().putSerializable("data", sharePasswordData);

        updateViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host context implements SharePasswordListener.
        listener = (SharePasswordListener)context;
    }

    @Override
    public void onClick(View clickedView) {
        if (listener != null) {
            if (clickedView.getId() == R.id.unprotect) {
                // Reports null as the new password, without the validity check that the save path
                // applies.
                listener.onPasswordSet(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that the options menu callbacks below are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_external_share_password, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Always consumed; submitPassword decides between saving and showing the toast.
        if (menuItem.getItemId() == R.id.menu_item_save) {
            submitPassword();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard request is turned off while paused and made again in onResume.
        UiUtils.toggleKeyboard(passwordInput, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Activity activity = getActivity();
        if (activity != null) {
            ActivityHelper.setTitleOrDefault((AppCompatActivity) activity, getString(R.string.send_link_protect_label));
            menu.clear();
            MenuInflater menuInflater = activity.getMenuInflater();
            menuInflater.inflate(R.menu.link_password_options, menu);
            // Takes the save item from the newly inflated menu and sets its enabled state from the
            // current text.
            saveMenuItem = menu.findItem(R.id.menu_item_save);
            updateSaveMenuItem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtils.scheduleKeyboard(passwordInput, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passwordRequiredView = view.findViewById(R.id.password_required_view);

        passwordInput = view.findViewById(R.id.password_input);
        unprotectView = view.findViewById(R.id.unprotect);
        unprotectView.setOnClickListener(this);
        passwordInput.addTextChangedListener(this);
        // Appends a 16-character LengthFilter to any filters already on the field instead of
        // replacing them. This keeps typed input within the upper bound that isPasswordValid
        // checks.
        InputFilter[] filters = new InputFilter[passwordInput.getFilters().length + 1];
        System.arraycopy(passwordInput.getFilters(), 0, filters, 0, passwordInput.getFilters().length);
        filters[filters.length - 1] = new InputFilter.LengthFilter(16);
        passwordInput.setFilters(filters);

        passwordInput.setOnEditorActionListener(new PasswordEditorActionListener(this));

        updateViews();
    }
}
