/*
 * Forwards two menu ids from a selection listener to static notifications on the wrapped
 * StructureViewFragment; any other id is ignored.
 */
package net.evvotec.sync.ui.fragments;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.ui.widgets.OnIdSelectedListener;

class MenuActionListener implements OnIdSelectedListener {

    final StructureViewFragment fragment;

    MenuActionListener(final StructureViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelected(long itemId) {
        // The long id is narrowed to int to compare it with the int resource ids.
        switch ((int) itemId) {
            case R.id.menu_item_add_folder: {
                StructureViewFragment.notifyCreateFolderRequested(this.fragment);
                break;
            }
            case R.id.menu_item_upload: {
                StructureViewFragment.notifyUploadRequested(this.fragment);
                break;
            }
        }
    }
}
