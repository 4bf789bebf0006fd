/*
 * Clears the search field on click; the fragment's text watcher sees the change and runs a new
 * search with empty text.
 */
package net.evvotec.sync.ui.fragments.contacts;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {

    final BaseContactsSearchFragment fragment;

    ClearSearchClickListener(BaseContactsSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.searchEdit != null) {
            fragment.searchEdit.setText("");
        }
    }
}
