package net.evvotec.sync.ui.widgets;

import androidx.recyclerview.widget.t0;

import java.util.Objects;

class RecycleViewObserver extends t0 {
    final ExtendedRecycleView recycleView;

    RecycleViewObserver(ExtendedRecycleView recycleView, EmptyRecycleHelper helper) {
        this.recycleView = recycleView;
    }

    /**
     * Only checks the view reference, throwing NullPointerException if it is null.
     */
    @Override
    public void a() {
        Objects.requireNonNull(recycleView);
    }
}
