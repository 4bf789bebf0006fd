/*
 * Keeps the fragment's empty view in step with the adapter: it is shown when there are no items
 * and hidden otherwise, and it is checked again only on whole-data changes because onChanged is
 * the only method overridden.
 */
package net.evvotec.sync.ui.fragments.contacts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class EmptyViewObserver extends RecyclerView.AdapterDataObserver {

    final BaseContactsSearchFragment fragment;

    EmptyViewObserver(BaseContactsSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        if (fragment.emptyView != null && fragment.adapter != null) {
            fragment.emptyView.setVisibility(fragment.adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
