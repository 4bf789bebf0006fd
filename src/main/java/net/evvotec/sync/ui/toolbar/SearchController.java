/*
 * Phone-layout controller for the main activity's single toolbar. It inflates the structure menu
 * with a collapsible search action, turns submitted search text into navigator calls, shows search
 * results in a pager fragment and derives the drawer's lock state from the current section type.
 * Menu visibility follows a shared clearMode flag, which setSearchVisible and setSubtitleText
 * change and updateMenuItems applies. The create method returns TabletSearchController on tablet
 * resources, and that subclass fills in the layout and overlay hooks that are empty here. State is
 * package-visible so the listener classes can read and change it, and drawer calls do nothing
 * until initDrawer has found the drawer.
 */
package net.evvotec.sync.ui.toolbar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.model.listing.ListingItem;
import net.evvotec.sync.notification.NotificationHelper;
import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.fragments.DrawerContentFragment;
import net.evvotec.sync.ui.fragments.FragmentNavigator;
import net.evvotec.sync.ui.fragments.preview.FilePagerFragment;
import net.evvotec.sync.ui.fragments.preview.FileSelectionListener;
import net.evvotec.sync.ui.widgets.actionbar.ToolbarController;
import net.evvotec.sync.util.path.PathUtils;

public class SearchController implements Toolbar.OnMenuItemClickListener, ToolbarController, TextView.OnEditorActionListener, FileSelectionListener {

    private static final String TAG = SearchController.class.getSimpleName();
    /**
     * Drawer fragment found by initDrawer and null until then; every other method here skips its
     * drawer call while it is null.
     */
    DrawerContentFragment drawerContent;
    /**
     * Action view of the search item, assigned by setupSearchMenu only when clear mode is off; the
     * expand listener and its focus runnable use it.
     */
    android.widget.EditText searchEditText;
    MainActivity activity;
    /**
     * Shown or hidden by updateMenuItems, and hidden by the expand listener while search is open.
     */
    MenuItem refreshMenuItem;
    /**
     * When set, the next phone search collapse or tablet dismiss invalidates the activity menu and
     * clears this flag.
     */
    boolean pendingClose;
    /**
     * True while the search field is open; applyDrawerState locks the drawer whenever it is set.
     */
    boolean searchExpanded;
    private boolean fullWidth;
    /**
     * Last drawer item id accepted by setFragmentId; saveState writes it, and openDrawerItem
     * compares against it to detect a reselect.
     */
    private int fragmentId = 0;
    private MenuItem sortMenuItem;
    private MenuItem clearMenuItem;
    private MenuItem searchMenuItem;
    /**
     * When true the menu shows only the clear item, and sort, refresh and search are hidden.
     */
    private boolean clearMode;

    public SearchController(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Selects the tablet subclass when the is_tablet boolean resource is true, so callers need no
     * device check of their own.
     */
    public static SearchController create(MainActivity activity) {

        if (activity.getResources().getBoolean(R.bool.is_tablet)) {
            return new TabletSearchController(activity);
        }
        return new SearchController(activity);
    }

    void refreshActivityMenu() {
        if (this.activity != null) {
            this.activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Clears the navigator's current fragment, pops one back stack entry and reselects the drawer
     * item the navigator last recorded, then rebuilds the menu and the drawer lock.
     */
    public void reload() {
        if (currentFragment() != null) {
            currentFragment().setCurrentFragment(activity, null);
            this.setOverlayVisible(false);
            this.activity.getSupportFragmentManager().popBackStack();
            activity.selectDrawerItem(currentFragment().getLastDrawerItem());
            this.refreshActivityMenu();
            updateDrawerState();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Phone menu clicks are not handled here; returning false reports the click as not
        // consumed.
        return false;
    }

    public void showSearchResults(
            ArrayList<String> paths,
            ArrayList<String> names,
            ArrayList<String> folders,
            ArrayList<Long> sizes,
            boolean mShareMode,
            int selectedIndex,
            List shareData
    ) {
        if (this.activity == null)
            return;

        // Builds one ListingItem per name, taking the entry at the same index from paths, folders
        // and sizes, so those lists must be at least as long as names. For example, three names
        // need three entries in each list, and a shorter list throws IndexOutOfBoundsException.
        ArrayList<ListingItem> elements = new ArrayList<ListingItem>(names.size());

        for (int i = 0; i < names.size(); i++) {
            elements.add(new ListingItem(names.get(i), paths.get(i), folders.get(i), sizes.get(i), mShareMode));
        }

        // Always creates a new pager and passes true for both flags below, whereas the tablet
        // version reuses an open pager when it already holds every element.
        FilePagerFragment fragment = FilePagerFragment.newInstance(
                elements,
                selectedIndex
        );

        // 12: search preview section
        activity.replaceFragment(
                fragment,
                12,
                FilePagerFragment.TAG,
                true,
                true,
                shareData
        );
    }

    /**
     * Consumes only the home item. The drawer gets the first chance to handle it, and if there is
     * no drawer or the drawer declines, the press acts as Back; any other item returns false.
     */
    public boolean handleHomeItem(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerContent == null || !drawerContent.onOptionsItemSelected(item)) {
                if (this.activity != null) {
                    this.activity.onBackPressed();
                }
            }

            return true;
        }

        return false;
    }

    public void collapseSearch() {
        if (this.searchMenuItem != null)
            this.searchMenuItem.collapseActionView();
    }

    public void setupSearchMenu() {

        // Reset before the early return, so a special section or a screen where search cannot be
        // shown never keeps the drawer locked by a stale expanded flag.
        this.searchExpanded = false;

        final DrawerContentFragment fragment = this.drawerContent;

        if (FragmentNavigator.isSpecialFragment(getSectionType()) || !canShowSearch()) {
            return;
        }

        // Inflating clears the toolbar menu first and registers the activity as click listener;
        // the items below are looked up in the freshly inflated menu.
        this.inflateMenu(
                R.menu.sturcture_menu,
                this.activity,
                true
        );

        this.refreshMenuItem = this.getMenu(true).findItem(R.id.menu_item_refresh);
        this.searchMenuItem = this.getMenu(true).findItem(R.id.menu_item_search);

        this.clearMenuItem = this.getMenu(true).findItem(R.id.menu_item_clear);
        this.sortMenuItem = this.getMenu(true).findItem(R.id.menu_item_sort);

        this.updateMenuItems();

        // updateMenuItems has already applied clearMode, so this block runs only in normal mode.
        // It shows refresh and search again and hooks the action view, which means the expand
        // listener is installed only when the menu is set up outside clear mode.
        if (!this.clearMode) {
            this.refreshMenuItem.setVisible(true);
            this.getMenu(true).findItem(R.id.menu_item_clear).setVisible(false);
            this.searchMenuItem.setVisible(true);
            // The action view is cast to EditText, and both listeners are attached only when it is
            // present.
            this.searchEditText = (EditText) this.searchMenuItem.getActionView();
            if (this.searchEditText != null) {
                this.searchEditText.setOnEditorActionListener(this);
                androidx.core.view.MenuItemCompat.setOnActionExpandListener(this.searchMenuItem, new SearchActionExpandListener(this));
            }
        }
    }

    public void saveState(Bundle outState) {
        outState.putInt("state_fragment_id", this.fragmentId);
    }

    @Override
    public Menu inflateMenu(int resId, Toolbar.OnMenuItemClickListener listener, boolean adapterMenu) {

        Toolbar view = this.createCustomView(adapterMenu);
        if (view != null) {
            view.getMenu().clear();
            view.inflateMenu(resId);
            view.setOnMenuItemClickListener(listener);
            return view.getMenu();
        }

        return null;
    }

    @Override
    public Menu inflateOverflowMenu(int resId, Toolbar.OnMenuItemClickListener listener, boolean adapterMenu) {
        Toolbar view = this.createCustomView(adapterMenu);
        if (view != null) {
            view.inflateMenu(resId);
            view.setOnMenuItemClickListener(listener);
            return view.getMenu();
        }

        return null;
    }

    /**
     * Maps the section type to a drawer lock. Listing sections lock the drawer once the user is
     * below the root, section 9 locks while its offline fragment is in a subfolder, and sections
     * 12, 14 and 15 stay unlocked with the overlay flag set; other types change nothing.
     */
    public void updateDrawerState() {
        FragmentNavigator fragment = this.currentFragment();
        switch (this.getSectionType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
                if (fragment != null) {
                    // An empty listing locks the drawer whatever the path.
                    if (fragment.isEmptyState()) {
                        this.applyDrawerState(true, false);
                    } else {
                        String folderPath = fragment.getCurrentFolderPath();
                        boolean isRoot = (folderPath == null || PathUtils.isInUserRoot(folderPath));

                        // A non-empty back stack with a non-null top also counts as below root.
                        // For example, a path at the user root with one stacked entry gives isRoot
                        // false and a locked drawer.
                        Stack backStack = fragment.getBackStack();
                        if (backStack != null && backStack.size() > 0 && backStack.peek() != null) {
                            isRoot = false;
                        }

                        this.applyDrawerState(!isRoot, false);
                    }
                }
                break;
            case 9:
                if (fragment != null) {
                    this.applyDrawerState(fragment.getOfflineFragment().isInSubfolder(), false);
                }
                break;
            case 12:
            case 14:
            case 15:
                this.applyDrawerState(false, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void setNavigationVisible(boolean mode) {
        fullWidth = mode;
    }

    public void openDrawerItem(int sectionId) {
        if (sectionId != 0 && this.activity != null) {
            // Id 0 is ignored. Reselecting the shown section asks the activity to reset it instead
            // of switching, except for types 10, 14 and 15, which always switch; for example, id
            // 12 switches to section 1. The drawer collapses in both cases.
            boolean isSameSection = false;

            if (sectionId == this.fragmentId) {
                int currentType = this.getSectionType();
                isSameSection = currentType != 10 && currentType != 14 && currentType != 15;
            }

            if (isSameSection) {
                this.activity.resetDrawerItem(this.getSectionType());
            } else {
                // Sections 2..10 map to themselves, anything else falls back to 1.
                int sectionType = 1;
                switch (sectionId) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        sectionType = sectionId;
                        break;
                    default:
                        break;
                }
                this.activity.setCurrentFragment2(sectionType);

                // The share notification is cancelled only when section 9 is actually switched to,
                // not when it is reselected.
                if (sectionId == 9)
                    NotificationHelper.cancelShareNotification();
            }

            if (this.drawerContent != null) {
                this.drawerContent.collapseDrawer();
            }
        }
    }

    /**
     * Negative ids are ignored entirely. Valid ids update the drawer selection if the drawer
     * exists and are always remembered for saveState and openDrawerItem.
     */
    public void setFragmentId(int fragmentId) {
        if (fragmentId >= 0) {
            if (this.drawerContent != null)
                this.drawerContent.setSelectedItem(fragmentId);
            this.fragmentId = fragmentId;
        }
    }

    /**
     * An open search forces the lock on whatever lockDrawer says; the tablet override replaces
     * isOverlayVisible with its own flag.
     */
    public void applyDrawerState(boolean lockDrawer, boolean isOverlayVisible) {
        if (this.drawerContent != null) {
            this.drawerContent.setDrawerState(lockDrawer || searchExpanded, isOverlayVisible);
        }
    }

    public void restoreDrawer() {
        if (this.drawerContent != null) {
            this.drawerContent.updateNotificationCount();
        }
    }

    public void resetDrawer() {
        if (this.drawerContent != null)
            this.drawerContent.syncDrawerState();
    }

    public void refreshDrawer() {
        if (this.drawerContent != null)
            this.drawerContent.collapseDrawer();
    }

    /**
     * Pushes the remembered fragmentId into the drawer, so a selection made before the drawer
     * existed is applied now.
     */
    public void initDrawer() {
        this.drawerContent = (DrawerContentFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
        this.drawerContent.setSelectedItem(this.fragmentId);
    }

    public boolean isDrawerAttached() {
        return true;
    }

    /**
     * Only stores the flag; the menu changes on the next updateMenuItems call, for example from
     * setupSearchMenu or setSubtitleText.
     */
    public void setSearchVisible(boolean mode) {
        clearMode = mode;
    }

    @Override
    public boolean isTablet() {
        return this.activity.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * On phones, search counts as open when the navigator holds a search pager. canShowSearch is
     * the exact opposite when a navigator exists, and both return false without one.
     */
    @Override
    public boolean isSearchOpen() {
        return (this.currentFragment() != null && this.currentFragment().getSearchFragment() != null);
    }

    public boolean isSearchExpanded() {
        return this.searchExpanded;
    }

    public boolean canShowSearch() {
        return this.currentFragment() != null &&
                this.currentFragment().getSearchFragment() == null;
    }

    public void updateMenuItems() {
        if (this.sortMenuItem != null) {
            // Sorting is not offered in clear mode or in section 9.
            this.sortMenuItem.setVisible(!this.clearMode && this.getSectionType() != 9);
        }
        // Refresh goes on the bar only when it is visible and sort is hidden. For example, in
        // section 9 outside clear mode sort is hidden, so refresh shows if there is room, while in
        // other sections refresh goes to the overflow.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setVisible(!this.clearMode);
            if (this.refreshMenuItem.isVisible() && !this.sortMenuItem.isVisible()) {
                this.refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                this.refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        if (this.searchMenuItem != null) {
            this.searchMenuItem.setVisible(!this.clearMode);
        }
        if (this.clearMenuItem != null) {
            this.clearMenuItem.setVisible(this.clearMode);
        }
    }

    public void setPendingClose(boolean mode) {
        this.pendingClose = mode;
    }

    /**
     * Phone layout has no folder-link view; the tablet override opens one as section 13.
     */
    public void openFolder(String folderPath) {
    }

    public void setSearchHint(String hint) {
        // ignore.
    }

    public void toggleOverlay() {
        // ignore
    }

    public void setOverlayVisible(boolean isVisible) {
        // ignore.
    }

    /**
     * On phones both ids name the same frame; the tablet override sends main content to a second
     * frame.
     */
    public int getMainContentId() {
        return this.getFrameContentId();
    }

    public int getFrameContentId() {
        return R.id.content_frame;
    }

    public int getSectionType() {
        // Falls back to 1 when there is no navigator, the same default openDrawerItem uses.
        return this.currentFragment() == null ? 1 : this.currentFragment().getCurrentFragmentId();
    }

    public boolean handleBackPress() {
        return (this.drawerContent != null && this.drawerContent.handleBackPressed());
    }

    /**
     * Null when the activity is null or returns no navigator; the section type then falls back to
     * 1.
     */
    FragmentNavigator currentFragment() {
        return this.activity == null ? null : this.activity.getNavigator();
    }

    @Override
    public void setMenuItemEnabled(int itemId, boolean adapterMenu) {
        this.setSubtitleText(
                this.activity.getString(itemId),
                adapterMenu,
                this.clearMode
        );
    }

    @Override
    public void setTitleText(String title, boolean adapterMenu) {
        this.setSubtitleText(
                title,
                adapterMenu,
                this.clearMode
        );
    }

    @Override
    public Toolbar createCustomView(boolean useAdapterToolbar) {
        return (Toolbar) this.activity.findViewById(R.id.toolbar);
    }

    public Menu getMenu(boolean useAdapterToolbar) {

        Toolbar view = this.createCustomView(useAdapterToolbar);

        return view != null ? view.getMenu() : null;
    }

    @Override
    public void setSubtitleText(String title, boolean useAdapterToolbar, boolean clearMode) {

        Toolbar view = createCustomView(useAdapterToolbar);

        if (view != null) view.setTitle(title);

        this.clearMode = clearMode;
        this.updateMenuItems();

        if (this.activity != null) {
            this.activity.syncDrawerState();
        }
    }

    @Override
    public boolean isHomeEnabled() {
        return this.fullWidth;
    }

    @Override
    public void onFileSelected(ListingItem element) {
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean result = false;
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                String searchString = view.getText().toString();
                if (!"".equals(searchString) && this.currentFragment() != null) {
                    this.currentFragment().openItem(searchString);
                    this.activity.hideSoftInputWindow(null);

                }
                result = true;
            }
        }
        return result;
    }

    /**
     * These layout hooks do nothing on phones; only the tablet subclass reacts to drawer slides
     * and configuration changes.
     */
    public void onDrawerSlide(float offset) {
        // ignore.
    }

    public void onConfigurationChanged(Configuration newConfiguration) {
        // ignore.
    }

    public void resetLayout() {
        // ignore.
    }

    public void restoreLayout() {
        // ignore.
    }
}
