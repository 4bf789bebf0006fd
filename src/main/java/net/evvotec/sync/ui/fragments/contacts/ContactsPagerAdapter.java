/*
 * Supplies the two tabs of the contacts selector, with server contacts at position 0 and local
 * contacts at position 1, and gives the pager fragment access to the live tab fragments.
 * getFragmentAt goes through instantiateItem, so it returns the fragment the FragmentManager
 * already holds for that page rather than building a new one. refreshAll and getAllSelectedItems
 * loop over both pages to clear or merge their selections.
 */
package net.evvotec.sync.ui.fragments.contacts;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.intermedia.securisync.ui.R;

public class ContactsPagerAdapter extends FragmentStatePagerAdapter {

    final ContactsSelectorPagerFragment fragment;

    ContactsPagerAdapter(ContactsSelectorPagerFragment fragment, FragmentManager fm) {
        super(fm);

        this.fragment = fragment;
    }

    final BaseContactsSearchFragment getFragmentAt(int position) {
        if (fragment.viewPager != null) {
            // Returns null while the pager view has not been created yet.
            return (BaseContactsSearchFragment) instantiateItem(fragment.viewPager, position);
        }
        else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // Fixed at two, and the loops below hard-code the same count.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return fragment.getString(R.string.tab_server_contacts).toUpperCase();

            case 1:
                return fragment.getString(R.string.tab_local_contacts).toUpperCase();

        }
        // Positions other than 0 and 1 get an empty title.
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        // Both tabs receive the pager fragment's permission list, but newInstance passes it only
        // to the local tab.
        ArrayList currentPermissions = (ArrayList) fragment.getArguments()
                .getSerializable("arg_current_permissions");

        switch (position) {
            case 0:
                return BaseContactsSearchFragment.newInstance(true, currentPermissions);

            case 1:
                return BaseContactsSearchFragment.newInstance(false, currentPermissions);
        }
        return null;
    }

    public void refreshAll() {
        for (int position = 0; position < 2; position++) {
            BaseContactsSearchFragment fragment = getFragmentAt(position);
            if (fragment != null) {
                fragment.resetAdapter();
            }
        }
    }

    public List getAllSelectedItems() {
        List items = new ArrayList();
        for (int position = 0; position < 2; position++) {
            BaseContactsSearchFragment fragment = getFragmentAt(position);
            if (fragment != null) {
                // Server tab items come first, followed by local tab items.
                items.addAll(fragment.getSelectedItems());
            }
        }
        return items;
    }
}
