/*
 * Hosts the server and local contact search tabs in a ViewPager and runs one selection action mode
 * across both tabs. Each tab reports selection changes through updateActionMode, which counts the
 * selections in both tabs and then starts, retitles or finishes the action mode. The activity must
 * implement ContactsSelectorCallback to receive the final list when Done is pressed. Server search
 * responses come back through onSearchResult and are passed to the first tab.
 */
package net.evvotec.sync.ui.fragments.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.ui.widgets.ToolbarContainer;
import net.evvotec.sync.ui.widgets.actionbar.ToolbarController;

public class ContactsSelectorPagerFragment extends Fragment implements BaseContactsSearchCallback {

    public static final String TAG = ContactsSelectorPagerFragment.class.getSimpleName();
    /**
     * These fields are package-visible so that ContactsPagerAdapter and ContactsActionModeCallback
     * can read and reset them.
     */
    ViewPager viewPager;
    ContactsPagerAdapter pagerAdapter;
    ActionMode actionMode;
    ContactsSelectorCallback callback;
    private TabLayout tabLayout;
    /**
     * The same callback instance is reused for every action mode this fragment shows.
     */
    private final ActionMode.Callback actionModeCallback = new ContactsActionModeCallback(this);

    @Override
    public void updateActionMode() {
        // For example, two server contacts and one local contact selected give itemCount 3; the
        // first selection starts the mode, and later selections only change its title.
        int itemCount = pagerAdapter == null ? 0 : pagerAdapter.getAllSelectedItems().size();
        if (itemCount > 0) {
            if (actionMode == null) {
                Activity activity = getActivity();
                ActionMode.Callback callback = actionModeCallback;
                if (activity != null) {
                    // The mode is started through the activity's toolbar container, so if no view
                    // with that id exists, no mode is shown and the title is not set.
                    ToolbarContainer container = activity.findViewById(R.id.toolbar_container);
                    if (container != null) {
                        actionMode = container.showActionMode(callback);
                    }
                }
            }
            if (actionMode != null) {
                // invalidate makes the framework call onPrepareActionMode again after the title
                // change.
                actionMode.setTitle(getString(R.string.count_selected, String.valueOf(itemCount)));
                actionMode.invalidate();
            }
        }
        else if (actionMode != null) {
            // When the count drops to zero the mode is finished; onDestroyActionMode then also
            // clears the field and resets both tabs.
            actionMode.finish();
            actionMode = null;
        }
    }

    public void onSearchResult(BaseResponse response) {
        // Responses go to tab 0, which newInstance always creates as a
        // ServerContactsSearchFragment; they are ignored before the pager exists.
        if (pagerAdapter != null) {
            BaseContactsSearchFragment fragment = pagerAdapter.getFragmentAt(0);
            if (fragment != null) {
                ((ServerContactsSearchFragment)fragment).onPageLoaded(response);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement ContactsSelectorCallback; otherwise attaching throws.
        if (context instanceof ContactsSelectorCallback) {
            callback = (ContactsSelectorCallback) context;
        } else {
            throw new ClassCastException("Activity must implement ContactsSelectorPagerFragment.ICallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_selector_pager, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The activity is cast to ToolbarController, so the host must implement it; the
        // share_address_book item is disabled while the selector is shown.
        ToolbarController activity = (ToolbarController) getActivity();
        if (activity != null) {
            activity.setMenuItemEnabled(R.string.share_address_book, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);

        pagerAdapter = new ContactsPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both tabs alive, so getFragmentAt can reach both when counting or
        // clearing selections.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }
}
