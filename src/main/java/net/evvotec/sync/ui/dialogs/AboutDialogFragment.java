/*
 * Shows an About dialog with the app name, the app version and links to three legal documents.
 * onCreateDialog inflates the layout and fills in the version line. It also registers the fragment
 * as the click listener of the three link views, so every tap lands in onClick, which picks a
 * document address by view id and hands it to the system in a view intent.
 */
package net.evvotec.sync.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.restclient.RestHelper;

public class AboutDialogFragment extends DialogFragment implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Stays null for any view id other than the three links, so any other click opens nothing.
        String uri = null;
        if (id == R.id.license) {
            uri = "https://www.vendor.example/assets/pdf/legal/app-eula.pdf";
        } else if (id == R.id.notice) {
            uri = "https://www.vendor.example/assets/pdf/legal/app-open-source-notice-file.pdf";
        } else if (id == R.id.policy) {
            uri = "https://www.vendor.example/assets/pdf/legal/privacypolicy.pdf";
        }

        if (uri != null) {
            // ACTION_VIEW with an https address lets an app that handles web links open the
            // document; the fragment waits for no result.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        View aboutView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_about, null, false);
        TextView versionTextView = (TextView) aboutView.findViewById(R.id.version);
        // The version format string takes two arguments: the app name and the text from
        // RestHelper.getAppVersion().
        versionTextView
            .setText(getString(R.string.version, getString(R.string.app_name), RestHelper.getAppVersion()));

        aboutView.findViewById(R.id.license).setOnClickListener(this);
        aboutView.findViewById(R.id.notice).setOnClickListener(this);
        aboutView.findViewById(R.id.policy).setOnClickListener(this);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(aboutView.getContext(), R.style.BaseDialogTheme);
        alertDialogBuilder.setTitle(R.string.about_actionbar_title);
        alertDialogBuilder.setView(aboutView);
        // With a null listener, the Close button only dismisses the dialog.
        alertDialogBuilder.setNegativeButton(R.string.alert_dialog_close, null);

        return alertDialogBuilder.create();
    }
}
