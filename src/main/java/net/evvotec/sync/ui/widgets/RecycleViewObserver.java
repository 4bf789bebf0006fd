/*
 * Observes adapter data for an ExtendedRecycleView; on each change it only checks that the view
 * reference is non-null, throwing NullPointerException otherwise.
 */
package net.evvotec.sync.ui.widgets;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

class RecycleViewObserver extends RecyclerView.AdapterDataObserver {
    final ExtendedRecycleView recycleView;

    RecycleViewObserver(ExtendedRecycleView recycleView, EmptyRecycleHelper helper) {
        this.recycleView = recycleView;
    }

    @Override
    public void onChanged() {
        Objects.requireNonNull(recycleView);
    }
}
