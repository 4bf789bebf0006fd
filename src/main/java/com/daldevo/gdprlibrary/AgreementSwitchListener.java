/*
 * Keeps the accept button's enabled state equal to the consent switch. Each check change enables
 * the button when the switch turns on and disables it when it turns off.
 */
package com.daldevo.gdprlibrary;

import android.widget.Button;
import android.widget.CompoundButton;

public final class AgreementSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Button button;

    public AgreementSwitchListener(Button button) {
        this.button = button;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        ConsentRequestFragmentFactory consentRequestFragmentFactory = ConsentRequestFragment.Companion;
        this.button.setEnabled(z);
    }
}
