/*
 * Builds a ConsentRequestFragment with its five arguments in a Bundle, under the keys its
 * onViewCreated reads. The two booleans select the detailed explanation text and the in-app link
 * viewer. Null strings are stored as given and rejected later by the fragment.
 */
package com.daldevo.gdprlibrary;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class ConsentRequestFragmentFactory {
    public static final Fragment newInstance(String str, String str2, String str3, boolean z, boolean z2) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_license_agreement_url", str);
        bundle.putString("arg_privacy_policy_url", str2);
        bundle.putString("arg_app_name", str3);
        bundle.putBoolean("arg_detailed_explanation", z);
        bundle.putBoolean("arg_in_app_viewer", z2);
        Fragment consentRequestFragment = new ConsentRequestFragment();
        consentRequestFragment.setArguments(bundle);
        return consentRequestFragment;
    }
}
