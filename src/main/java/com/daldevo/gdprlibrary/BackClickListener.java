/*
 * Toolbar navigation handler for the agreement viewer. It routes the tap to the host's
 * onBackPressed, which in ConsentActivity pops the viewer off the back stack and shows the consent
 * screen again.
 */
package com.daldevo.gdprlibrary;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final ViewAgreementFragment fragment;

    public BackClickListener(ViewAgreementFragment viewAgreementFragment) {
        this.fragment = viewAgreementFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ViewAgreementFragment viewAgreementFragment = this.fragment;
        ViewAgreementCompanion viewAgreementCompanion = ViewAgreementFragment.Companion;
        viewAgreementFragment.requireActivity().onBackPressed();
    }
}
