/*
 * Holder that caches a picker row's four child views; it is stored as the row's tag so
 * PickerListAdapter avoids repeated findViewById lookups.
 */
package net.evvotec.sync.ui.filepicker;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class PickerViewHolder {
    CheckBox checkBox;
    ImageView icon;
    TextView info;
    TextView name;

    private PickerViewHolder() {
    }

    PickerViewHolder(ViewHolderTag tag) {
        this();
    }
}
