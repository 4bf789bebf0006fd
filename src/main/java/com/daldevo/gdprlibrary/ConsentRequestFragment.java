/*
 * Shows the consent request: a switch the user must turn on before the accept button works, and a
 * description whose HTML links point at the license and privacy policy URLs. onViewCreated reads
 * five arguments and reports missing ones to the host through onError. It then wires
 * AgreementSwitchListener and AcceptClickListener to the views. When the in-app viewer flag is
 * set, each link is rewrapped as a CustomUrlSpan so that taps reach the host's onOpenUrl instead
 * of the default URL launch.
 */
package com.daldevo.gdprlibrary;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;

import kotlin.jvm.internal.Reflection;

import net.intermedia.securisync.ui.R;

public final class ConsentRequestFragment extends Fragment {
    /**
     * Simple class name obtained through Kotlin reflection; ConsentActivity uses it as the
     * transaction tag.
     */
    private static final String TAG = ((kotlin.jvm.internal.ClassReference) Reflection.getOrCreateKotlinClass(ConsentRequestFragment.class)).getSimpleName();
    public static final ConsentRequestFragmentFactory Companion = null;

    public static final String getLogTag() {
        return TAG;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_request_consent, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Arguments come from ConsentRequestFragmentFactory. Each read falls back to null or false
        // when no arguments bundle was set.
        Bundle arguments = getArguments();
        String str = null;
        String string = arguments == null ? null : arguments.getString("arg_license_agreement_url");
        Bundle arguments2 = getArguments();
        String string2 = arguments2 == null ? null : arguments2.getString("arg_privacy_policy_url");
        Bundle arguments3 = getArguments();
        if (arguments3 != null) {
            str = arguments3.getString("arg_app_name");
        }
        Bundle arguments4 = getArguments();
        boolean z = false;
        boolean z2 = arguments4 == null ? false : arguments4.getBoolean("arg_detailed_explanation");
        Bundle arguments5 = getArguments();
        boolean z3 = arguments5 == null ? false : arguments5.getBoolean("arg_in_app_viewer");
        boolean z4 = true;
        // If either URL or the app name is null or is blank, the host gets onError and the
        // view stays unwired.
        if ((string == null || kotlin.text.StringsKt.isBlank(string)) || ((string2 == null || kotlin.text.StringsKt.isBlank(string2)) || (str == null || kotlin.text.StringsKt.isBlank(str)))) {
            z4 = false;
        }
        if (!z4) {
            ((ConsentCallback) requireActivity()).onError("Must provide license url, privacy policy url and app name");
            return;
        }
        Button button = (Button) requireView().findViewById(R.id.agreement_accept_button);
        button.setOnClickListener(new AcceptClickListener(this));
        SwitchMaterial switchMaterial = (SwitchMaterial) requireView().findViewById(R.id.agreement_switch);
        switchMaterial.setOnCheckedChangeListener(new AgreementSwitchListener(button));
        // The initial state is set explicitly because the listener fires only on later changes; a
        // switch that starts unchecked leaves the button disabled until it is turned on.
        button.setEnabled(switchMaterial.isChecked());
        ((TextView) requireView().findViewById(R.id.description)).setVisibility(z2 ? 0 : 8);
        TextView textView = (TextView) requireView().findViewById(R.id.agreement_description);
        // The string resource gets the license URL as its first format argument and the privacy
        // URL as its second. It is parsed as HTML so its links become URLSpans.
        String string3 = getString(R.string.request_consent_agreement_description, string, string2);
        // Html.fromHtml(String, int) exists only from API 24; older releases use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= 24) {
            z = true;
        }
        Spanned fromHtml = z ? Html.fromHtml(string3, 0) : Html.fromHtml(string3);
        if (z3) {
            // Swap the link spans so that clicks go through the hosting activity
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fromHtml);
            // Spans are read from the builder but their bounds come from the original Spanned. The
            // builder copies the text with its spans at the same offsets, so the two sets of
            // positions agree.
            URLSpan[] spans = spannableStringBuilder.getSpans(0, fromHtml.length(), URLSpan.class);
            for (URLSpan uRLSpan : spans) {
                String url = uRLSpan.getURL();
                int spanStart = fromHtml.getSpanStart(uRLSpan);
                int spanEnd = fromHtml.getSpanEnd(uRLSpan);
                spannableStringBuilder.removeSpan(uRLSpan);
                // The replacement covers the same characters as the removed link, for example 10
                // to 24, so the visible text is unchanged while clicks go to onOpenUrl.
                spannableStringBuilder.setSpan(new CustomUrlSpan(this, url), spanStart, spanEnd, 0);
            }
            fromHtml = spannableStringBuilder;
        }
        textView.setText(fromHtml);
        // LinkMovementMethod is what makes the spans respond to taps; without it the links render
        // but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
