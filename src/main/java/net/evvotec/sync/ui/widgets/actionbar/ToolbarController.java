/*
 * Defines the toolbar operations: building custom views, inflating action and overflow menus with
 * a click listener, querying tablet, home and search state, enabling menu items, showing
 * navigation, and setting the title or subtitle with optional animation.
 */
package net.evvotec.sync.ui.widgets.actionbar;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public interface ToolbarController {
    View createCustomView(boolean centered);

    /**
     * Returns the Menu produced by inflating the given menu resource with the listener attached.
     */
    Menu inflateMenu(int menuRes, Toolbar.OnMenuItemClickListener listener, boolean useDefault);

    Menu inflateOverflowMenu(int menuRes, Toolbar.OnMenuItemClickListener listener, boolean onView);

    boolean isTablet();

    boolean isHomeEnabled();

    boolean isSearchOpen();

    void setMenuItemEnabled(int menuItemId, boolean enabled);

    void setNavigationVisible(boolean isVisible);

    void setSubtitleText(String text, boolean needAnimate, boolean noType);

    void setTitleText(String text, boolean needAnimate);
}
