/*
 * Hosts a custom action mode bar inside a toolbar layout. showActionMode inflates, adds and fades
 * in the bar on first use, and only swaps the callback while a bar exists; closeActionMode
 * finishes it. The container also takes the system window's top inset as its top padding.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import net.intermedia.securisync.ui.R;

public class ToolbarContainer extends RelativeLayout {

    /**
     * Set by showActionMode and by setActionModeBar; null means no bar is present.
     */
    ToolbarActionMode actionModeBar;

    public ToolbarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean closeActionMode(){
        if(actionModeBar != null){
            actionModeBar.finish();
            // Returns true only when a bar existed to finish.
            return true;
        }
        return false;
    }

    public ActionMode showActionMode(ActionMode.Callback callback){
        if(actionModeBar == null){
            // Inflated with attachToRoot false, so it is added explicitly once the
            // ToolbarActionMode wraps it.
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_action_mode, this, false);
            actionModeBar = new ToolbarActionMode(this, contentView, callback);
            addView(contentView);
            ToolbarActionMode.fadeIn(actionModeBar);
        }
        else{
            actionModeBar.setCallback(callback);
        }

        return actionModeBar;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Only the top padding changes; left, right and bottom keep their current values.
        setPadding(getPaddingLeft(), insets.getSystemWindowInsetTop(), getPaddingRight(), getPaddingBottom());
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(actionModeBar != null){
            // Remeasures the bar at exactly the container's width and unbounded height after a
            // configuration change.
            actionModeBar.contentView.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
    }

    /**
     * Static package-level setter that collaborators use to replace or clear the bar reference.
     */
    static void setActionModeBar(ToolbarContainer container, ToolbarActionMode actionModeBar) {
        container.actionModeBar = actionModeBar;
    }
}
