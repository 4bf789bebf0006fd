/*
 * Click handler for the tablet search bar's clear button: it empties the controller's search input
 * but leaves the bar open.
 */
package net.evvotec.sync.ui.toolbar;

import android.view.View;

class ClearTextListener implements View.OnClickListener {

    final TabletSearchController controller;

    ClearTextListener(TabletSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        this.controller.searchInput.setText("");
    }
}
