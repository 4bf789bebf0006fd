/*
 * Opens one of three fixed legal documents in an outside viewer when a matching view on the about
 * screen is tapped. It maps the clicked view's id to a web address and sends a view intent through
 * the owning activity.
 */
package net.evvotec.sync.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.intermedia.securisync.ui.R;

class AboutLinkClickListener implements View.OnClickListener
{
    final AboutActivity activity;

    AboutLinkClickListener(AboutActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        String link = null;
        // Any other view id leaves the link null, so the click does nothing.
        switch (v.getId())
        {
            case R.id.policy:
                link = "https://www.vendor.example/assets/pdf/legal/privacypolicy.pdf";
                break;
            case R.id.license:
                link = "https://www.vendor.example/assets/pdf/legal/product-eula.pdf";
                break;
            case R.id.notice:
                link = "https://www.vendor.example/assets/pdf/legal/product-open-source-notice-file.pdf";
        }
        if (link != null)
        {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
            this.activity.startActivity(intent);
        }
    }
}
