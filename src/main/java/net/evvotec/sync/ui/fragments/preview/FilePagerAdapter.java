/*
 * Supplies a FileViewFragment for each pager page from the host's element list, shifting positions
 * by one so the looping pager can wrap, and marks the selected page for priority loading.
 */
package net.evvotec.sync.ui.fragments.preview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.evvotec.sync.model.listing.ListingItem;
import net.evvotec.sync.ui.fragments.FileViewFragment;

class FilePagerAdapter extends FragmentStatePagerAdapter {

    final FilePagerFragment host;

    public FilePagerAdapter(final FilePagerFragment fragment, final FragmentManager fragmentManager) {
        super(fragmentManager);
        host = fragment;
    }

    @Override
    public int getCount() {
        return host.getElements().size();
    }

    @Override
    public Fragment getItem(final int position) {
        int selectedPosition;
        if (host.pager == null) {
            // Falls back to the requested start index when the host has no pager yet.
            selectedPosition = host.getArguments().getInt("argument_current_element");
        } else {
            selectedPosition = host.pager.getCurrentItem();
        }
        // Loop pager positions are shifted by one relative to the element list
        int count = getCount();
        int index = position - 1;
        // Wraps the shifted index into the list; with five elements, position 0 gives index -1 and
        // maps to 4, position 3 maps to 2, and position 6 maps to 0.
        boolean selected = (index < 0 ? count + index : index % count) == selectedPosition;
        int elementCount = getCount();
        ListingItem element = host.getElementAt(index < 0 ? index + elementCount : index % elementCount);
        FileViewFragment fragment = new FileViewFragment();
        Bundle arguments = fragment.getArguments();
        // A missing element becomes an empty placeholder item so the page can still be built.
        arguments.putSerializable("arg_file_element", element == null ? new ListingItem(null, null, null, 0L, false) : element);
        arguments.putBoolean("arg_is_priority_load", selected);
        arguments.putBoolean("arg_initial_fragment", false);
        arguments.putBoolean("arg_can_hide_actionbar", true);
        fragment.setArguments(arguments);
        fragment.setResultListener(host);
        fragment.setCanHideActionBar(false);
        return fragment;
    }
}
