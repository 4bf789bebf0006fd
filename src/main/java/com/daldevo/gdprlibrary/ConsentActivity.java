/*
 * Hosts the consent flow: onCreate checks three string extras and then adds a
 * ConsentRequestFragment to the container. The fragments report back through the ConsentCallback
 * methods this activity implements. onAccept and onError end the activity with a result. onOpenUrl
 * either stacks a ViewAgreementFragment over the consent screen or hands the URL to another app.
 * The in-app choice is read once in onCreate and used by every later onOpenUrl call.
 */
package com.daldevo.gdprlibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import net.intermedia.securisync.ui.R;

public final class ConsentActivity extends FragmentActivity implements ConsentCallback {
    /**
     * Read from the intent on every onCreate, including after recreation, so onOpenUrl always sees
     * the caller's choice.
     */
    private boolean openAgreementInApp;

    private final void finishWithResult(boolean z, String str) {
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Error text, when present, travels
        // in the arg_result_error extra of the result intent.
        int resultCode = z ? -1 : 0;
        if (str != null) {
            Intent intent = new Intent();
            intent.putExtra("arg_result_error", str);
            setResult(resultCode, intent);
        } else {
            setResult(resultCode);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Pops the viewer when one is stacked; with an empty back stack the press has no effect
        // here.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override // com.daldevo.gdprlibrary.ConsentCallback
    public void onError(String str) {
        finishWithResult(false, str);
    }

    @Override // com.daldevo.gdprlibrary.ConsentCallback
    public void onOpenUrl(String str) {
        if (this.openAgreementInApp) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ViewAgreementCompanion companion = ViewAgreementFragment.Companion;
            Bundle bundle = new Bundle();
            bundle.putString("arg_url_to_show", str);
            Fragment fragment = new ViewAgreementFragment();
            fragment.setArguments(bundle);
            // The viewer is added rather than replacing anything, so the consent fragment stays
            // underneath. The back-stack entry lets onBackPressed remove the viewer again.
            transaction.add(R.id.container, fragment, ViewAgreementFragment.getLogTag());
            transaction.addToBackStack(null);
            transaction.commit();
            return;
        }
        // Without the in-app option, the URL goes to whichever app handles an ACTION_VIEW intent.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
    }

    @Override // com.daldevo.gdprlibrary.ConsentCallback
    public void onAccept() {
        finishWithResult(true, null);
    }

    @Override // androidx.fragment.app.FragmentActivity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_consent);
        String stringExtra = getIntent().getStringExtra("arg_license_agreement_url");
        String stringExtra2 = getIntent().getStringExtra("arg_privacy_policy_url");
        // The app name arrives under arg_name_of_running_app but is handed to the fragment as its
        // app name argument.
        String stringExtra3 = getIntent().getStringExtra("arg_name_of_running_app");
        boolean booleanExtra = getIntent().getBooleanExtra("arg_detailed_explanation", false);
        this.openAgreementInApp = getIntent().getBooleanExtra("arg_open_agreement_in_app", false);
        boolean z = true;
        // If any of the three strings is null or is blank, the activity ends cancelled with
        // no error text.
        if ((stringExtra == null || kotlin.text.StringsKt.isBlank(stringExtra)) || ((stringExtra2 == null || kotlin.text.StringsKt.isBlank(stringExtra2)) || (stringExtra3 == null || kotlin.text.StringsKt.isBlank(stringExtra3)))) {
            z = false;
        }
        if (!z) {
            finishWithResult(false, null);
            return;
        }
        // A non-null saved state means the activity is being recreated and the fragment manager
        // restores the existing fragment, so adding another one here would stack a duplicate.
        if (bundle != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ConsentRequestFragmentFactory companion = ConsentRequestFragment.Companion;
        // The in-app flag is passed on so that consent links call onOpenUrl only when it is set.
        transaction.add(R.id.container, ConsentRequestFragmentFactory.newInstance(stringExtra, stringExtra2, stringExtra3, booleanExtra, this.openAgreementInApp), ConsentRequestFragment.getLogTag());
        transaction.commit();
    }
}
