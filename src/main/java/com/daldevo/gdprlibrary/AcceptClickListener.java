/*
 * Click handler for the consent screen's accept button. It casts the hosting activity to
 * ConsentCallback and calls onAccept, so the host must implement that interface or the click
 * throws ClassCastException.
 */
package com.daldevo.gdprlibrary;

import android.view.View;

public final class AcceptClickListener implements View.OnClickListener {
    public final ConsentRequestFragment fragment;

    public AcceptClickListener(ConsentRequestFragment consentRequestFragment) {
        this.fragment = consentRequestFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConsentRequestFragment consentRequestFragment = this.fragment;
        ConsentRequestFragmentFactory consentRequestFragmentFactory = ConsentRequestFragment.Companion;
        ((ConsentCallback) consentRequestFragment.requireActivity()).onAccept();
    }
}
