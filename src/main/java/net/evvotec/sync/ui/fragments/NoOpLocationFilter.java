package net.evvotec.sync.ui.fragments;

import java.util.Objects;

import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.ui.drawer.UserFilter;

class NoOpLocationFilter implements UserFilter {
    final FileSelectionFragment fragment;

    NoOpLocationFilter(FileSelectionFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Always returns false. requireNonNull only makes a null owner fail with NullPointerException.
     */
    @Override
    public boolean accepts(SyncItem<?> item) {
        FileSelectionFragment owner = this.fragment;
        String tag = FileSelectionFragment.TAG;
        Objects.requireNonNull(owner);
        return false;
    }
}
