/*
 * Shows feed entries in a ListView through a FeedListAdapter: the sorted SyncCache observers
 * first, then caller-supplied entries. refreshItems rebuilds that list and creates the adapter if
 * needed. onActivityCreated calls refreshItems and attaches the adapter to the ListView made in
 * onCreateView, so onCreateView must run first. Search state (isSearching, searchQuery,
 * filteredItems) decides which list the adapter holds, the subtitle, the menu item visibility and
 * the empty-view text. A long click starts an ActionMode selection. Host callbacks are set in
 * onAttach and cleared in onDetach, so each use checks for null.
 */
package net.evvotec.sync.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.model.activity.ActivityItem;
import net.evvotec.sync.model.activity.IncomingShareItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.listing.ListingItem;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.ui.drawer.FeedListAdapter;
import net.evvotec.sync.ui.drawer.InvitationListener;
import net.evvotec.sync.ui.drawer.ItemActionListener;
import net.evvotec.sync.ui.widgets.actionbar.ToolbarController;
import net.evvotec.sync.util.ui.UiUtils;

/**
 * Feed list fragment. The host activity must implement both ActivityFeedCallback and MainView, or
 * onAttach throws. It implements Toolbar.OnMenuItemClickListener so it can be passed to inflateOverflowMenu.
 */
public class ActivityFeedFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Toolbar.OnMenuItemClickListener {
    public static final String TAG = ActivityFeedFragment.class.getSimpleName();
    ListView listView;
    FeedListAdapter adapter;
    /**
     * Set from the host in onAttach and nulled in onDetach; each use is guarded by a null check.
     */
    ActivityFeedCallback activityCallback;
    MainView fragmentCallback;

    private MenuItem acceptAllItem;
    private MenuItem ignoreAllItem;
    /**
     * Full list: the sorted observers followed by the file entries passed to refreshItems; the
     * adapter shows it whenever no search is active.
     */
    private final List items = new ArrayList();
    /**
     * Entries of items that match searchQuery; rebuilt by applySearchQuery and shown by the
     * adapter while searching.
     */
    private final List filteredItems = new ArrayList();
    /**
     * After refreshItems, true when observers exist; while searching or after exitSearch, true
     * when the first shown entry has getType() 8. It gates the overflow menu together with
     * totalCount.
     */
    private boolean hasItems = false;
    private boolean isSearching = false;
    /**
     * Set through setMenuHidden or updateState; when true, both overflow items stay hidden.
     */
    private boolean menuHidden = false;
    /**
     * Observer count from the last refreshItems; the overflow menu needs more than one.
     */
    private int totalCount;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;

    private String searchQuery;
    /**
     * Non-null while selection mode runs; onItemLongClick will not start a second one, and
     * clearActionMode resets it.
     */
    ActionMode actionMode;
    /**
     * Objects built with this fragment; adapterListener and adapterCallback are handed to the
     * FeedListAdapter when refreshItems creates it.
     */
    private final ActionMode.Callback actionModeCallback = new SelectionActionCallback(this);
    private final InvitationListener adapterListener = new ItemSelectionListener(this);
    private final ItemActionListener adapterCallback = new SelectionChangeListener(this);

    /**
     * Only changes the subtitle when the host is a ToolbarController and this fragment is
     * user-visible. While searching, the subtitle is the query; otherwise it is the feed title.
     */
    private void refreshActionBarTitle() {
        final Activity activity = this.getActivity();
        if (!(activity instanceof ToolbarController) || !getUserVisibleHint()) {
            return;
        }
        if (this.isSearching) {
            ((ToolbarController) activity).setSubtitleText(this.searchQuery, true, true);
        } else {
            ((ToolbarController) activity).setSubtitleText(activity.getString(R.string.feed_actionbar_title), true, false);
        }
    }

    /**
     * Asks the host to show loading; does nothing once detached.
     */
    static void refreshFromCallback(final ActivityFeedFragment fragment) {
        if (fragment.fragmentCallback != null) {
            fragment.fragmentCallback.setLoading(true);
        }
    }

    /**
     * The items are null until onPrepareOptionsMenu inflates the menu. They are visible only when
     * neither hidden nor searching.
     */
    private void updateMenuItems() {
        if (this.acceptAllItem != null) {
            this.acceptAllItem.setVisible(!this.menuHidden && !this.isSearching);
        }
        if (this.ignoreAllItem != null) {
            this.ignoreAllItem.setVisible(!this.menuHidden && !this.isSearching);
        }
    }

    /**
     * Needs a non-null adapter. The query pushed to the adapter is searchQuery while searching and
     * an empty string otherwise; menu visibility follows.
     */
    private void setSearching(final boolean searching) {
        isSearching = searching;
        if (isSearching) {
            adapter.setQuery(searchQuery);
        } else {
            adapter.setQuery("");
        }
        updateMenuItems();
    }

    /**
     * Callers pass show as "the adapter holds no more entries than there are observers". For
     * example, 3 entries and 3 observers gives 3 <= 3, so it is shown. loading picks the loading
     * label over both empty labels.
     */
    private void updateEmptyView(final boolean show, boolean loading) {
        if (!show) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // the image differs while searching
            if (isSearching) {
                emptyImage.setImageResource(R.drawable.ic_empty_search);
            } else {
                emptyImage.setImageResource(R.drawable.ic_feed);
            }
            if(loading) {
                emptyText.setText(R.string.loading_activity_feed_label);
            } else {
                if(isSearching) {
                    emptyText.setText(R.string.empty_search_results_label);
                } else {
                    emptyText.setText(R.string.empty_activity_label);
                }
            }
        }
    }

    /**
     * The result depends only on entry being non-null and on NetworkUtils.isOnline(); the fragment
     * argument is not read.
     */
    static boolean isItemSelectable(final ActivityFeedFragment fragment, final ActivityItem entry) {
        return entry != null && NetworkUtils.isOnline();
    }

    /**
     * Needs at least one selected entry, which it casts to ActivityItem and converts with
     * toItem().
     */
    static SyncItem getFirstSelectedItem(final ActivityFeedFragment fragment) {
        return ((ActivityItem) fragment.adapter.getFirstSelected()).toItem();
    }

    /**
     * Clears the fragment's actionMode and always returns null.
     */
    static ActionMode clearActionMode(final ActivityFeedFragment fragment, final ActionMode mode) {
        fragment.actionMode = null;
        return null;
    }

    /**
     * Forwards the key to the host; it is dropped when detached.
     */
    static void acceptItem(final ActivityFeedFragment fragment, final String key) {
        if (fragment.fragmentCallback != null) {
            fragment.fragmentCallback.acceptInvitation(key);
        }
    }

    /**
     * Forwards the key to the host; it is dropped when detached.
     */
    static void ignoreItem(final ActivityFeedFragment fragment, final String key) {
        if (fragment.fragmentCallback != null) {
            fragment.fragmentCallback.ignoreInvitation(key);
        }
    }

    /**
     * Rebuilds items as the sorted observers followed by fileItems. fileItems is changed in place:
     * an entry is removed when its getItemId() starts, ignoring case, with a non-empty observer getItemId(). The
     * adapter is created here so this can run before onActivityCreated attaches it.
     */
    public void refreshItems(final List fileItems) {
        if (null == this.adapter) {
            this.adapter = new FeedListAdapter(getActivity(), this.items, adapterListener, adapterCallback);
        }
        // Resets search before the rebuild, so the adapter query is cleared and the menu
        // visibility is updated.
        this.items.clear();
        setSearching(false);
        refreshActionBarTitle();

        final List observableActivity = SyncCache.getInstance().getObservers();
        this.totalCount = observableActivity.size();
        hasItems = !observableActivity.isEmpty();
        if (hasItems) {
            // Collections.sort needs the observers to be mutually Comparable, or it throws
            // ClassCastException.
            Collections.sort(observableActivity);
            this.items.addAll(observableActivity);

            // drop passed entries whose key starts with the key of an incoming share
            for (final IncomingShareItem item : (List<IncomingShareItem>) observableActivity) {
                if (!TextUtils.isEmpty(item.getItemId())) {
                    final String incomingName = item.getItemId();
                    final Iterator iter = fileItems.iterator();
                    while (iter.hasNext()) {
                        final ActivityItem pendingItem = (ActivityItem) iter.next();
                        // Example: observer key "Docs/Team" removes a passed entry keyed
                        // "docs/team/a.txt" but keeps "docs/other".
                        if (PathUtils.startsWithIgnoreCase(pendingItem.getItemId(), incomingName)) {
                            iter.remove();
                        }
                    }
                }
            }
        }
        // File entries are appended after the observers whether or not observers exist.
        this.items.addAll(fileItems);
        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();
        updateEmptyView(adapter.getCount() <= observableActivity.size(), false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        if(this.isSearching) {
            listView.setAdapter(adapter);
        } else {
            // A copy is needed because refreshItems clears items before appending fileItems;
            // passing items itself would append an already-emptied list.
            List fregment_args = new ArrayList(items);
            refreshItems(fregment_args);
            listView.setAdapter(adapter);
            if (fragmentCallback != null) {
                fragmentCallback.setSyncProgress(true, 1);
            }
            // Shows the empty view again with the loading label, replacing the non-loading text
            // refreshItems just set.
            updateEmptyView(adapter.getCount() <= SyncCache.getInstance().getObservers().size(), true);
        }
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);

        // A host missing either interface makes the cast fail, and it is rethrown with a message
        // naming the host.
        try {
            this.activityCallback = (ActivityFeedCallback) activity;
            this.fragmentCallback = (MainView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActivityFeedFragment.ICallback interface");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_activity_feed, container, false);

        this.listView = rootView.findViewById(R.id.activity_feed);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        this.emptyView = rootView.findViewById(R.id.empty_activity_layout);
        this.emptyImage = rootView.findViewById(R.id.empty_activity_image);
        this.emptyText = rootView.findViewById(R.id.empty_activity_text_label);

        final Activity activity = this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.feed_actionbar_title);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        // After this, the host-calling paths skip their host calls.
        activityCallback = null;
        fragmentCallback = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        final ActivityItem item = this.adapter.getItem(position);
        // Entries whose getType() is 8 ignore plain clicks.
        if (item.getType() == 8) {
            return;
        }

        // When isFlagged() is true, the item is added to SyncCache and sent as single-element lists. A
        // null getSize() is sent as size 0.
        if (item.isFlagged()) {
            if (this.fragmentCallback != null) {
                SyncCache.getInstance().addEntryIfAbsent(item);
                final Long size = item.getSize();

                final ArrayList keys = new ArrayList();
                keys.add(item.getItemId());
                final ArrayList hrefs = new ArrayList();
                hrefs.add(item.getRelativePath());
                final ArrayList paths = new ArrayList();
                paths.add(item.getPath());
                final ArrayList sizes = new ArrayList();
                sizes.add(size == null ? 0L : size.longValue());
                final ArrayList covers = new ArrayList();
                // Each list holds one element; covers is passed empty and the flag/int pair is
                // fixed at false, 0.
                this.fragmentCallback.updateItems(keys, hrefs, paths, sizes, false, 0, covers);
            }
        } else {
            // Unflagged entries pass their key and path to showTitledMessage.
            final String key = item.getItemId();
            final String name = item.getPath();
            if (this.fragmentCallback != null) {
                this.fragmentCallback.showTitledMessage(key, name);
            }
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView parent, final View view, final int position, final long id) {
        // Returns false so the long click is not consumed while a selection is already active.
        if (this.actionMode != null) {
            return false;
        }
        final Activity activity = this.getActivity();
        if (activity != null) {
            final ActivityItem item = this.adapter.getItem(position);

            if (item.getType() != 8) {
                // With both listeners removed, taps during selection reach neither onItemClick nor
                // this method.
                this.listView.setOnItemClickListener(null);
                this.listView.setOnItemLongClickListener(null);
                this.adapter.selectItem(item);
                this.adapter.setSelectionMode(true);
                this.actionMode = activity.startActionMode(this.actionModeCallback);
            } else {
                // getType() 8 entries cannot be selected; returning false leaves the long click
                // unconsumed.
                UiUtils.showToast(activity, "Cannot select this item", Toast.LENGTH_SHORT);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        final int id = item.getItemId();
        // Both menu actions send the keys from collectSelectedKeys. Any other id goes to the host
        // if it implements Toolbar.OnMenuItemClickListener.
        if (id == R.id.menu_item_accept_all) {
            if (this.fragmentCallback != null) {
                this.fragmentCallback.showFiles(collectSelectedKeys());
            }
            return true;
        }
        if (id == R.id.menu_item_ignore_all) {
            if (this.fragmentCallback != null) {
                this.fragmentCallback.showFolders(collectSelectedKeys());
            }
            return true;
        }
        // Returns false when the host is no Toolbar.OnMenuItemClickListener or does not handle the
        // item.
        final Activity parentActivity = this.getActivity();
        if (parentActivity instanceof Toolbar.OnMenuItemClickListener) {
            if (((Toolbar.OnMenuItemClickListener) parentActivity).onMenuItemClick(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects getItemId() from the leading run of entries whose getType() is 8, taken from filteredItems while
     * searching. It stops at the first other entry. Example: getType() values 8, 8, 3, 8 give two keys.
     */
    private List collectSelectedKeys() {
        final List selectedItems = new ArrayList();
        for (final ActivityItem playableItem : (List<ActivityItem>) (this.isSearching ? this.filteredItems : this.items)) {
            if (playableItem.getType() == 8) {
                selectedItems.add(playableItem.getItemId());
            } else {
                break;
            }
        }
        return selectedItems;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Assumes actionMode is non-null whenever the adapter is in selection mode.
        if (this.adapter.isSelectionMode()) {
            this.actionMode.finish();
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The cast happens before the null check, so a host that is no ToolbarController throws
        // here.
        final ToolbarController activity = (ToolbarController) this.getActivity();
        if (activity == null || !getUserVisibleHint()) {
            return;
        }
        this.refreshActionBarTitle();
        if (this.activityCallback != null && this.activityCallback.hasActiveFeed()) {
            // The menu is inflated only when the host reports an active feed, hasItems holds, and
            // the last refresh counted at least two observers. For example, totalCount 1 gives no
            // menu.
            if (hasItems && totalCount > 1) {
                Menu mMenu = activity.inflateOverflowMenu(R.menu.activity_feed_menu, this, true);
                this.acceptAllItem = mMenu.findItem(R.id.menu_item_accept_all);
                this.ignoreAllItem = mMenu.findItem(R.id.menu_item_ignore_all);
                updateMenuItems();
            }
        }
    }

    public void setMenuHidden(boolean hidden) {
        menuHidden = hidden;
        updateMenuItems();
    }

    /**
     * Holds at most one element, the first selected entry as a SyncItem from toItem(). Any running
     * selection is then ended.
     */
    public List getSelectedKeys() {
        final List selectedKeys = new ArrayList();
        if (this.adapter.getSelectedCount() > 0) {
            selectedKeys.add(((ActivityItem) this.adapter.getFirstSelected()).toItem());
        }
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        return selectedKeys;
    }

    public void finishActionMode() {
        if (this.adapter != null && this.adapter.isSelectionMode()) {
            this.actionMode.finish();
        }
    }

    /**
     * Recomputes the empty view from the current observer count, never with the loading label.
     */
    public void updateEmptyState() {
        updateEmptyView(adapter.getCount() <= SyncCache.getInstance().getObservers().size(), false);
    }

    public void setFilter(final ListingItem selectedItem) {
        if (this.adapter != null) {
            // Ignored until refreshItems has created the adapter.
            this.adapter.setFocusedItem(selectedItem);
        }
    }

    /**
     * Keeps items whose getRelativePath() or getSubtitle() contains the query, ignoring case. hasItems then depends on
     * whether the first match has getType() equal to 8.
     */
    public void applySearchQuery(final String query) {
        searchQuery = query;
        // The query reaches the adapter before filteredItems is rebuilt.
        setSearching(true);
        filteredItems.clear();
        for (final ActivityItem item : (List<ActivityItem>) this.items) {
            // Example: query "doc" keeps an entry whose relative path is "Docs/report" through the
            // case-insensitive match.
            if (PathUtils.containsIgnoreCase(item.getRelativePath(), query) || PathUtils.containsIgnoreCase(item.getSubtitle(), query)) {
                filteredItems.add(item);
            }
        }
        // Example: matches of types 8 then 3 give true; types 3 then 8 give false; no matches give
        // false.
        hasItems = !filteredItems.isEmpty() && ((ActivityItem) filteredItems.get(0)).getType() == 8;
        if (this.fragmentCallback != null) {
            this.fragmentCallback.refresh();
        }

        refreshActionBarTitle();
        // The adapter now holds filteredItems until exitSearch or refreshItems puts items back.
        adapter.setItems(this.filteredItems);
        adapter.notifyDataSetChanged();
        // Unlike the full list, the empty view here shows only when no entry matched.
        updateEmptyView(adapter.getCount() == 0, false);
    }

    public boolean isSearchActive() {
        return this.isSearching;
    }

    /**
     * Ending a selection takes priority over leaving search. Returns false when neither applies.
     */
    public boolean handleBack() {
        if (this.adapter != null && this.adapter.isSelectionMode()) {
            this.actionMode.finish();
            return true;
        }
        return this.exitSearch();
    }

    public boolean exitSearch() {
        if (!this.isSearching) {
            return false;
        }

        setSearching(false);
        refreshActionBarTitle();
        // The same first-entry rule as in applySearchQuery, applied to items; it differs from
        // refreshItems, which uses whether observers exist.
        hasItems = !this.items.isEmpty() && ((ActivityItem) this.items.get(0)).getType() == 8;
        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();
        updateEmptyView(adapter.getCount() <= SyncCache.getInstance().getObservers().size(), false);
        return true;
    }

    // Names the navigator and the toolbar call; each is one of the members above.

    public void updateState(boolean hidden) {
        setMenuHidden(hidden);
    }

    public boolean isInSubfolder() {
        return isSearchActive();
    }
}
