/*
 * Supplies a UserFilter that returns false for every item; accepts throws NullPointerException if
 * the fragment reference is null.
 */
package net.evvotec.sync.ui.fragments;

import java.util.Objects;

import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.ui.drawer.UserFilter;

class NoOpLocationFilter implements UserFilter {
    final StructureViewFragment fragment;

    NoOpLocationFilter(StructureViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean accepts(SyncItem item) {
        StructureViewFragment owner = this.fragment;
        String tag = StructureViewFragment.TAG;
        Objects.requireNonNull(owner);
        return false;
    }
}
