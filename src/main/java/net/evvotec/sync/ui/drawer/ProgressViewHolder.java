/*
 * Wraps an inflated progress row as a RecyclerView holder that binds no data.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}
