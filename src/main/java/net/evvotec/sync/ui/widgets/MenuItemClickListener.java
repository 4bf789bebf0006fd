/*
 * Forwards a click on one menu icon to the adapter's MenuFloatingButton.onItemClick, passing null
 * parent and view plus the stored position and option id.
 */
package net.evvotec.sync.ui.widgets;

import android.view.View;

class MenuItemClickListener implements View.OnClickListener{

    final MenuItemAdapter adapter;
    final int position;
    final MenuOption item;

    MenuItemClickListener(MenuItemAdapter adapter, int position, MenuOption item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        adapter.button.onItemClick(null, null, position, item.id);
    }
}
