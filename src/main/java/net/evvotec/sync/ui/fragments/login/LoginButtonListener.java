/*
 * Login button handler: a valid email goes with the Play Services result to the host's
 * LoginCallback, otherwise the input shows its error state.
 */
package net.evvotec.sync.ui.fragments.login;

import android.view.View;

class LoginButtonListener implements View.OnClickListener {

    final LoginFragment loginFragment;

    LoginButtonListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onClick(View v) {
        if (loginFragment.callback != null) {
            // validateEmail also stores the address before it is submitted.
            if (LoginFragment.validateEmail(loginFragment)) {
                loginFragment.callback.onEmailSubmitted(loginFragment.emailInput.getText().toString(), loginFragment.gcmRegistered);
            } else {
                loginFragment.showEmailError(true);
            }
        }
    }
}
