/*
 * Holds the title, icon and divider views of one structure-options row, looked up once when the
 * row is created so each bind can reuse them.
 */
package net.evvotec.sync.ui.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.intermedia.securisync.ui.R;

class OptionViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    ImageView iconView;
    View dividerView;

    public OptionViewHolder(View view) {
        super(view);

        titleView = view.findViewById(R.id.text);
        iconView = view.findViewById(R.id.icon);
        dividerView = view.findViewById(R.id.divider);
    }
}
