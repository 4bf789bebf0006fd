/*
 * Link span whose click goes to the hosting activity's onOpenUrl instead of URLSpan's default
 * launch. It keeps the fragment so the activity is looked up at click time.
 */
package com.daldevo.gdprlibrary;

import android.text.style.URLSpan;
import android.view.View;

public final class CustomUrlSpan extends URLSpan {
    final ConsentRequestFragment fragment;
    final String url;

    CustomUrlSpan(ConsentRequestFragment consentRequestFragment, String str) {
        super(str);
        this.fragment = consentRequestFragment;
        this.url = str;
    }

    @Override // android.text.style.URLSpan, android.text.style.ClickableSpan
    public void onClick(View view) {
        ConsentCallback consentCallback = (ConsentCallback) this.fragment.requireActivity();
        String str = this.url;
        consentCallback.onOpenUrl(str);
    }
}
