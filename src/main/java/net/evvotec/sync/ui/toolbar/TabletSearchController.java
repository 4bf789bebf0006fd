/*
 * Tablet search controller that manages two toolbars and two content frames beside a narrow
 * drawer, plus an overlay that can cover the content. applyLayout derives contentVisible and
 * toolbarVisible from orientation and section, shows or hides the frames and their fragments'
 * visible hints, sets the sliding pane's margin and schedules a toolbar width reset; initDrawer,
 * setOverlayVisible and configuration changes all call it. Search uses a separate bar with its own
 * EditText, opened from the menu and closed through the dismiss listener. initDrawer must run
 * first, since it looks up every view the other methods use.
 */
package net.evvotec.sync.ui.toolbar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.model.listing.ListingItem;
import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.fragments.DrawerContentFragment;
import net.evvotec.sync.ui.fragments.FolderViewFragment;
import net.evvotec.sync.ui.fragments.FragmentNavigator;
import net.evvotec.sync.ui.fragments.preview.FilePagerFragment;
import net.evvotec.sync.util.ActivityHelper;

class TabletSearchController extends SearchController {

    /**
     * Shared by the dim background, the back item and handleBackPress, so every way of closing the
     * search bar runs the same steps.
     */
    private final View.OnClickListener dismissListener = new SearchDismissListener(this);
    /**
     * Orientation from the last applyLayout. Starting as portrait makes getSectionType use the
     * base rule until a landscape layout is applied.
     */
    private int layoutMode = Configuration.ORIENTATION_PORTRAIT;
    private View contentFrame;
    private View slidingContent;
    private View contentFrameContent;
    EditText searchInput;
    View searchBar;
    /**
     * Set only by setOverlayVisible. While it is true, the content frame and content toolbar are
     * hidden, the pane margin drops to zero and the main toolbar spans the full width.
     */
    private boolean overlayVisible;
    /**
     * Both flags are recomputed by each applyLayout call and also answer canShowSearch and
     * isSearchOpen.
     */
    private boolean contentVisible;
    private boolean toolbarVisible;
    private Toolbar mainToolbar;
    private Toolbar contentToolbar;
    /**
     * Collapsed drawer width in pixels, read in initDrawer and used as the pane's left margin when
     * no overlay is shown.
     */
    private int smallWidth;

    TabletSearchController(MainActivity activity) {
        super(activity);
    }

    /**
     * In portrait, regular sections show only contentFrame and special ones only
     * contentFrameContent. In landscape both are shown, except sections 10, 14 and 15, which get
     * only contentFrameContent. For example, landscape section 3 with no overlay shows both frames
     * and the content toolbar.
     */
    private void applyLayout(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!FragmentNavigator.isSpecialFragment(this.currentFragment().getCurrentFragmentId())) {
                this.contentVisible = true;
                this.toolbarVisible = false;
            } else {
                this.contentVisible = false;
                this.toolbarVisible = true;
            }
        } else {
            switch (this.currentFragment().getCurrentFragmentId()) {
                case 10:
                case 14:
                case 15:
                    this.contentVisible = false;
                    this.toolbarVisible = true;
                    break;
                default:
                    this.contentVisible = true;
                    this.toolbarVisible = true;
                    break;
            }
        }

        // The overlay hides contentFrame, and its fragment's user-visible hint follows the same
        // condition.
        this.contentFrame.setVisibility(this.contentVisible && !this.overlayVisible
                ? View.VISIBLE
                : View.GONE);
        int id = this.contentFrame.getId();
        boolean userVisibleHint = this.contentVisible && !this.overlayVisible;
        if (activity != null) {
            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(id);
            if (fragment != null) {
                fragment.setUserVisibleHint(userVisibleHint);
            }
        }
        // The overlay forces contentFrameContent visible; for example, a regular portrait section
        // with the overlay open shows only this frame.
        this.contentFrameContent.setVisibility(this.toolbarVisible || this.overlayVisible
                ? View.VISIBLE
                : View.GONE);
        int id2 = this.contentFrameContent.getId();
        userVisibleHint = this.toolbarVisible || this.overlayVisible;
        if (activity != null) {
            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(id2);
            if (fragment != null) {
                fragment.setUserVisibleHint(userVisibleHint);
            }
        }
        this.contentToolbar.setVisibility(this.contentVisible && this.toolbarVisible && !this.overlayVisible
                ? View.VISIBLE
                : View.GONE);

        // With the overlay the pane starts at the left edge; otherwise it leaves room for the
        // collapsed drawer. The params are reassigned only when the margin changes.
        int leftMargin = this.overlayVisible ? 0 : this.smallWidth;

        if (this.slidingContent != null) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) this.slidingContent.getLayoutParams();
            if (params.leftMargin != leftMargin) {
                params.leftMargin = leftMargin;
                this.slidingContent.setLayoutParams(params);
            }
        }
        // layoutMode is stored before the reset is scheduled, so onDrawerSlide, run 400 ms later,
        // sizes the toolbar for the new orientation.
        this.layoutMode = orientation;
        if (this.mainToolbar != null) {
            this.mainToolbar.postDelayed(new ToolbarWidthResetRunnable(this), 400L);
        }
    }

    @Override
    public void reload() {
        if (this.currentFragment() != null) {
            this.activity.setCurrentFragment2(
                    this.currentFragment().getLastDrawerItem()
            );
        }
    }

    @Override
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

        ArrayList<ListingItem> elements = new ArrayList<ListingItem>(names.size());

        for (int i = 0; i < names.size(); i++) {
            elements.add(new ListingItem(names.get(i), paths.get(i), folders.get(i), sizes.get(i), mShareMode));
        }

        FilePagerFragment fragment;

        fragment = this.currentFragment() == null ? null : this.currentFragment().getSearchFragment();
        // If the open search pager already holds every new element, it only moves to
        // selectedIndex. Otherwise a new pager replaces it as section 12 with both flags false,
        // unlike the phone version.
        if (fragment != null && fragment.containsAllElements(elements)) {
            fragment.setCurrentElement(selectedIndex);
        } else {
            fragment = FilePagerFragment.newInstance(
                    elements,
                    selectedIndex
            );

            activity.replaceFragment(
                    fragment,
                    12,
                    FilePagerFragment.TAG,
                    false,
                    false
                    , shareData
            );
        }
    }

    @Override
    public void openFolder(String folderPath) {
        Bundle bundle = new Bundle();
        bundle.putString("folder_link_path", folderPath);
        Fragment folderFragment = new FolderViewFragment();
        folderFragment.setArguments(bundle);
        this.activity.showFragment(
                folderFragment,
                13,
                FolderViewFragment.TAG,
                false,
                false
        );
    }

    @Override
    public boolean isHomeEnabled() {
        return super.isHomeEnabled() && this.overlayVisible;
    }

    @Override
    public void updateDrawerState() {
        switch (this.getSectionType()) {
            case 12:
            case 14:
            case 15:
                super.applyDrawerState(true, this.overlayVisible);
                break;
            default:
                super.updateDrawerState();
                break;
        }
    }

    @Override
    public void applyDrawerState(boolean lockDrawer, boolean isOverlayVisible) {
        super.applyDrawerState(lockDrawer, this.overlayVisible);
    }

    @Override
    public void setOverlayVisible(boolean isVisible) {
        this.overlayVisible = isVisible;

        FilePagerFragment fragment = this.currentFragment() == null ?
                null : this.currentFragment().getSearchFragment();
        if (fragment != null) {
            ActivityHelper.setImmersiveMode(this.activity, isVisible && fragment.hasPendingElement());
        } else {
            ActivityHelper.setImmersiveMode(this.activity, false);
        }
        DrawerContentFragment drawerFragment = this.drawerContent;
        if (drawerFragment != null) {
            drawerFragment.setDrawerVisible(isVisible);
        }
        this.refreshActivityMenu();
        applyLayout(this.activity.getResources().getConfiguration().orientation);
    }

    @Override
    public void setSearchHint(String hint) {
        if (this.searchInput != null) {
            this.searchInput.setHint(hint);
        }
    }

    @Override
    public void toggleOverlay() {
        this.setOverlayVisible(!this.overlayVisible);
    }

    @Override
    public int getMainContentId() {
        return R.id.content_frame_content;
    }

    @Override
    public int getFrameContentId() {
        return R.id.content_frame;
    }

    @Override
    public int getSectionType() {
        if (this.layoutMode != Configuration.ORIENTATION_PORTRAIT && this.activity != null) {
            return this.currentFragment() == null ? 1 :
                    this.currentFragment().getCurrentFragmentId() == 12
                            ? this.currentFragment().getLastDrawerItem()
                            : this.currentFragment().getCurrentFragmentId();
        }

        return super.getSectionType();
    }

    @Override
    public Toolbar createCustomView(boolean useAdapterToolbar) {

        return !useAdapterToolbar && this.toolbarVisible && this.contentVisible && !this.overlayVisible
                ? this.contentToolbar
                : this.mainToolbar;
    }

    @Override
    public void initDrawer() {
        super.initDrawer();

        this.smallWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.drawer_small_width);

        this.mainToolbar = (Toolbar) this.activity.findViewById(R.id.toolbar);
        this.contentToolbar = (Toolbar) this.activity.findViewById(R.id.toolbar_content);
        this.searchBar = this.activity.findViewById(R.id.toolbar_search);
        this.slidingContent = this.activity.findViewById(R.id.sliding_content_layout);
        this.contentFrame = this.activity.findViewById(R.id.content_frame);
        this.contentFrameContent = this.activity.findViewById(R.id.content_frame_content);
        // Applies the layout with the views just found, before the search views and listeners are
        // wired.
        this.applyLayout(this.activity.getResources().getConfiguration().orientation);

        View view0 = this.activity.findViewById(R.id.search_dim_bg);
        view0.setOnClickListener(this.dismissListener);

        view0 = this.activity.findViewById(R.id.menu_item_back);
        view0.setOnClickListener(this.dismissListener);

        view0 = this.activity.findViewById(R.id.menu_item_clear);
        view0.setOnClickListener(new ClearTextListener(this));

        // Submitted searches come to this controller, whose onEditorAction override also closes
        // the bar.
        searchInput = (EditText) this.activity.findViewById(R.id.search_edit_text);
        searchInput.setOnEditorActionListener(this);
    }

    @Override
    public boolean isSearchOpen() {
        return this.toolbarVisible;
    }

    @Override
    public boolean canShowSearch() {
        return this.contentVisible;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean result = super.onEditorAction(view, actionId, event);
        this.searchExpanded = false;
        this.searchBar.setVisibility(View.GONE);
        return result;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_search) {
            this.searchInput.setText("");
            this.searchExpanded = true;
            this.searchBar.setVisibility(View.VISIBLE);
            // Open keyboard
            this.searchInput.post(new SearchViewFocusRunnable(this));

            return true;
        }

        return false;
    }

    @Override
    public void onFileSelected(ListingItem element) {
        if (this.currentFragment() != null) {
            this.currentFragment().onTransferUpdate(element);
        }
    }

    @Override
    public boolean handleBackPress() {
        if (this.searchExpanded) {
            this.dismissListener.onClick(this.searchBar);
            return true;
        } else if (this.overlayVisible) {
            this.setOverlayVisible(false);
            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // The layout follows the new orientation before the menu is invalidated, so the rebuilt
        // menu targets the updated toolbars.
        this.applyLayout(newConfiguration.orientation);
        this.refreshActivityMenu();
    }

    @Override
    public void resetLayout() {
        // Reapplies the layout and then closes the overlay, which lays the frames out again;
        // restoreLayout does the same.
        this.applyLayout(this.activity.getResources().getConfiguration().orientation);
        this.setOverlayVisible(false);
    }

    @Override
    public void restoreLayout() {
        this.applyLayout(this.activity.getResources().getConfiguration().orientation);
        this.setOverlayVisible(false);
    }

    /**
     * In landscape without overlay, narrows the main toolbar to end at the right edge
     * of the content frame; otherwise it matches its parent.
     */
    @Override
    public void onDrawerSlide(float slideOffset) {
        if (this.mainToolbar != null) {
            ViewGroup.LayoutParams params = this.mainToolbar.getLayoutParams();
            int parentRelativeTranslation;
            if (this.contentFrame != null && this.layoutMode == Configuration.ORIENTATION_LANDSCAPE
                    && !this.overlayVisible) {
                switch (this.getSectionType()) {
                    case 14:
                    case 15:
                        parentRelativeTranslation = ViewGroup.LayoutParams.MATCH_PARENT;
                        break;
                    default:
                        // Width ends at the content frame's right edge. For example, a parent left
                        // of 80 px and a frame width of 600 px give a width of 680.
                        parentRelativeTranslation = ((View) this.contentFrame.getParent()).getLeft()
                                + this.contentFrame.getWidth();
                        break;
                }
            } else {
                parentRelativeTranslation = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // Reassigned only on change: setLayoutParams requests a new layout, which calls this
            // again through the sliding pane's layout listener.
            if (params.width == parentRelativeTranslation) {
                return;
            }
            params.width = parentRelativeTranslation;
            this.mainToolbar.setLayoutParams(params);
        }
    }
}
