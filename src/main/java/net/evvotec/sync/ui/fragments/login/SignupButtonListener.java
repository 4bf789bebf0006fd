package net.evvotec.sync.ui.fragments.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.intermedia.securisync.ui.R;

/**
 * Opens the signup page named by the signup link resource in a viewer through ACTION_VIEW.
 */
class SignupButtonListener implements View.OnClickListener {

    final LoginFragment fragment;

    SignupButtonListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.signup_link)));
            fragment.startActivity(intent);
        }
    }
}
