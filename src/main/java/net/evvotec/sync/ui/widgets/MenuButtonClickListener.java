/*
 * Toggles a MenuFloatingButton on click, passing true in both cases: it collapses when the fab is
 * selected and expands otherwise.
 */
package net.evvotec.sync.ui.widgets;

import android.view.View;

class MenuButtonClickListener implements View.OnClickListener {

    final MenuFloatingButton button;

    MenuButtonClickListener(MenuFloatingButton menuFloatingButton) {
        this.button = menuFloatingButton;
    }

    @Override
    public void onClick(View view) {
        // The fab's selected flag is read here as the menu's open state.
        if(button.fab.isSelected()){
            button.collapse(true);
        }
        else{
            button.expand(true);
       }
    }
}
