/*
 * Holds a row's icon button, cached in the row's tag by MenuItemAdapter.
 */
package net.evvotec.sync.ui.widgets;

import com.getbase.floatingactionbutton.FloatingActionButton;

class MenuItemViewHolder {

    FloatingActionButton icon;
}
