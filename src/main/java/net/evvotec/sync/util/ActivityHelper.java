/*
 * Activity utilities for session restore and toolbar display. restoreSession refills
 * SyncAppManager and SyncCache from a saved bundle. setImmersiveMode switches the toolbar
 * background, the spacer, navigation and cutout use, and calls setControlsShown when it leaves
 * immersive mode. setControlsShown animates the toolbar's parent and sets the matching system UI
 * flags. The title helpers write to the support action bar when one exists.
 */
package net.evvotec.sync.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.ui.widgets.actionbar.ToolbarController;

public class ActivityHelper {

    /**
     * Restores session state from the saved bundle where it is missing.
     *
     * @param parent context.
     * @param args   saved instance state.
     */
    public static void restoreSession(Context parent, Bundle args) {
        // Each group is refilled only while its field is still empty, so live values are not
        // overwritten. Values are read under the bundle keys shown, and an absent key gives null,
        // 0 or false.
        if ("".equals(SyncAppManager.getInstance().getUsername())) {
            //load application settings
            SyncAppManager.getInstance().setMaxUploadSize(args.getLong("filestorageSize"));
            SyncAppManager.getInstance().setUsername(args.getString("userEmail"));
            SyncAppManager.getInstance().setReady(args.getBoolean("needStructureRefresh"));
            SyncAppManager.getInstance().setDataWiped(args.getBoolean("logout"));
            SyncAppManager.getInstance().setLoggedIn(args.getBoolean("logoutWithoutErase"));
            SyncAppManager.getInstance().setAuthToken(args.getString("filePath"));
        }

        // Once the account fields are restored, RestHelper's user agent and configuration are
        // rebuilt.
        if ("".equals(SyncCache.getInstance().getCurrentAccount())) {
            SyncCache.getInstance().setCurrentAccount(args.getString("userGuid"));
            SyncCache.getInstance().setLastSyncTime(args.getLong("STATE_USER_ORGANISATION_ID"));
            SyncCache.getInstance().setUserId(args.getString("displayName"));
            SyncCache.getInstance().setDeviceId(args.getString("clientId"));
            RestHelper.initUserAgent(parent);
            RestHelper.loadConfiguration();
        }
    }

    public static void setControlsShown(
            AppCompatActivity context, boolean enable
    ) {
        if (!(context instanceof ToolbarController)) {
            return;
        }
        // Hiding is skipped while isHomeEnabled is false; showing always goes ahead.
        if (!((ToolbarController) context).isHomeEnabled() && !enable) {
            return;
        }
        animateToolbar(context, enable);
        View view = context.getWindow().getDecorView();
        if (enable) {
            view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        } else {
            // Hiding adds FULLSCREEN and IMMERSIVE so the status bar goes away. The LAYOUT flags
            // are set in both states so content keeps the same full-screen layout and does not
            // jump.
            view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE
            );
        }
    }

    private static void animateToolbar(AppCompatActivity context, boolean show) {
        View toolbar = context.findViewById(R.id.toolbar);
        // The toolbar's parent is what moves. It fades and slides up by its measured height, for
        // example 168 px, which takes it fully off the top.
        View actionBar = toolbar == null ? null : (View) toolbar.getParent();
        if (actionBar != null) {
            actionBar.animate()
                .alpha(show ? 1.0f : 0.0f)
                .translationY(show ? 0 : -actionBar.getMeasuredHeight());
        }
    }

    public static void setActionBarTitle(AppCompatActivity context, CharSequence title) {
        if (context != null) {
            ActionBar actionBar = context.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    public static void setImmersiveMode(
            AppCompatActivity context, boolean enable
    ) {
        if (!(context instanceof ToolbarController)) {
            return;
        }
        // The layout must contain R.id.toolbar_space. Immersive mode hides this spacer so content
        // runs under the transparent toolbar.
        View toolbarSpace = context.findViewById(R.id.toolbar_space);
        View toolbarParent;
        int backgroundColor = enable ? R.color.actionbar_bg_transparent : R.color.actionbar_bg;
        toolbarSpace.setVisibility(enable ? View.GONE : View.VISIBLE);
        if (context instanceof ToolbarController) {
            Toolbar toolbar = (Toolbar) (((ToolbarController) context)
                .createCustomView(true));
            if (toolbar != null && toolbar.getParent() != null) {
                toolbarParent = (View) toolbar.getParent();
                toolbarParent.setBackgroundColor(
                    context.getResources().getColor(backgroundColor));
            }
        }
        // Leaving immersive mode first brings the toolbar back, so it is not left hidden.
        if (!enable) {
            setControlsShown(context, true);
        }
        ((ToolbarController) context).setNavigationVisible(enable);
        // On API 28 and up, immersive mode lets the window extend into display cutouts on the
        // short edges; leaving it restores the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
            if (enable) {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            }
            context.getWindow().setAttributes(attrs);
        }
    }

    /**
     * Falls back to the login title when the support action bar is given a null title. Without an
     * action bar, a null title leaves the activity title unchanged.
     */
    public static void setTitleOrDefault(AppCompatActivity activity, CharSequence title) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            if (title != null) {
                actionBar.setTitle(title);
            } else {
                actionBar.setTitle(R.string.login_actionbar_title);
            }
        } else {
            if (title != null) {
                activity.setTitle(title);
            }
        }
    }

}
