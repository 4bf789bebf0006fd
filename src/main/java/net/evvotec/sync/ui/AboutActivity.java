/*
 * Shows the About screen: it sets the action bar title and an up button, fills the version line
 * with the app name and the version from RestHelper, and sends clicks on the license, notice and
 * policy views to one shared listener.
 */
package net.evvotec.sync.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.restclient.RestHelper;

public class AboutActivity extends BaseActivity {
    private static final String TAG = AboutActivity.class.getSimpleName();

    /**
     * A single listener instance serves all three link views wired up at the end of onCreate.
     */
    private final View.OnClickListener clickListener = new AboutLinkClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActivityHelper.setTitleOrDefault(this, getString(R.string.about_actionbar_title));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView version = findViewById(R.id.version);
        String appName = getString(R.string.app_name);
        // The version string resource takes two format arguments: the app name first, then the app
        // version.
        version.setText(getString(R.string.version, appName, RestHelper.getAppVersion()));

        findViewById(R.id.license).setOnClickListener(clickListener);
        findViewById(R.id.notice).setOnClickListener(clickListener);
        findViewById(R.id.policy).setOnClickListener(clickListener);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }
}
