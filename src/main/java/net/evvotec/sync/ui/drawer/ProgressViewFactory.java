/*
 * Inflates the progress_list_item layout into a ProgressViewHolder. SelectableListAdapter creates
 * this factory while progress is visible and uses it for the trailing progress row.
 */
package net.evvotec.sync.ui.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.intermedia.securisync.ui.R;

public class ProgressViewFactory {

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.progress_list_item, parent, false);
        return new ProgressViewHolder(view);
    }
}
