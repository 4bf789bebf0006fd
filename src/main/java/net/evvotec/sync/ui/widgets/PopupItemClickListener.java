/*
 * Wraps an item-click listener so that choosing any row first dismisses the ListPopupWindow and
 * then forwards the click, if a listener was given.
 */
package net.evvotec.sync.ui.widgets;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

class PopupItemClickListener implements AdapterView.OnItemClickListener {

    final ListPopupWindow popup;
    final AdapterView.OnItemClickListener listener;

    PopupItemClickListener(ListPopupWindow popup, AdapterView.OnItemClickListener listener) {
        this.popup = popup;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissal happens even when listener is null, so a popup with no handler still closes on
        // selection.
        popup.dismiss();
        if(listener != null){
            listener.onItemClick(parent, view, position, id);
        }
    }
}
