/*
 * Holds the fragments of the main file screen and routes actions from the activity to them.
 * Structure fragments live in a map keyed by tag, while the activity feed, file pager and folder
 * view fragments each have one reference. Two integer ids track the screen: currentFragment is the
 * screen shown, and lastFragment holds the last non-special id set through setCurrentItem.
 * lastFragment picks the structure fragment that most calls act on, or the feed fragment when it
 * is 9. saveState and restoreState carry the ids and fragments through a Bundle by way of the
 * FragmentManager.
 */
package net.evvotec.sync.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.listing.ListingItem;
import net.evvotec.sync.restclient.response.KeyedResponse;
import net.evvotec.sync.services.FilesUploadService;
import net.evvotec.sync.ui.fragments.preview.FilePagerFragment;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.util.path.PathUtils;

public class FragmentNavigator {

    /**
     * Structure fragments keyed by tag, such as "FEED" or the folder name PathUtils gives for a
     * screen id; getStructureFragment fills it lazily and saveState writes every entry.
     */
    private final HashMap<String, StructureViewFragment> fragmentsByTag = new HashMap<>();

    private FilePagerFragment searchFragment;

    private FolderViewFragment folderFragment;

    /**
     * Created lazily by getOfflineFragment; calls meant for it are routed there only when
     * lastFragment is 9.
     */
    private ActivityFeedFragment offlineFragment;

    private int currentFragment = 1;

    /**
     * Picks the structure fragment that most forwarding methods act on.
     */
    private int lastFragment = 1;

    /**
     * Id 13 returns to lastFragment when the current screen is special, and changes nothing
     * otherwise. Any other id becomes current, and non-special ids are also remembered as last.
     * For example, with current 10 and last 3, passing 13 makes current 3; passing 12 next makes
     * current 12 and keeps last at 3.
     */
    public void setCurrentItem(final int fragmentId) {
        final boolean isTogglePaths = fragmentId == 13;
        if (isTogglePaths) {
            if (isSpecialFragment(currentFragment)) {
                currentFragment = lastFragment;
            }
        } else {
            if (!isSpecialFragment(fragmentId)) {
                lastFragment = fragmentId;
            }
            currentFragment = fragmentId;
        }
    }

    public void clearCache() {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            fragment.showEmptyState();
        }
    }

    public boolean isEmptyState() {
        final StructureViewFragment fragment = getFragmentById(lastFragment);
        return (fragment != null) && fragment.isCurrentElementSpecial();
    }

    /**
     * setCurrentItem never stores these four ids as lastFragment.
     */
    public static boolean isSpecialFragment(final int fragmentId) {
        return (fragmentId == 10) ||
                (fragmentId == 12) ||
                (fragmentId == 14) ||
                (fragmentId == 15);
    }

    /**
     * Uses lastFragment rather than currentFragment, so while a special screen is shown, actions
     * still reach the last structure fragment; a fragment without a view counts as absent.
     */
    private StructureViewFragment getVisibleFileFragment() {
        final StructureViewFragment fragment = getFragmentById(lastFragment);
        return ((fragment != null) && (fragment.getView() != null)) ? fragment : null;
    }

    public void setFeedItems(final List listElements) {
        if (offlineFragment != null) {
            offlineFragment.refreshItems(listElements);
        }
    }

    public void openPath(final String filter, final String rootPath) {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            fragment.cancelUpload(filter, rootPath);
        }
    }

    public void onSyncFinished() {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            // The second argument is true when the cache holds entries.
            fragment.fetchElements(false, !SyncCache.getInstance().isEntriesEmpty(), 30, 1);
        }
    }

    /**
     * The response's key item becomes the back-navigation target and the current element, and its
     * label is used as both paths before loadFolder runs with both flags false.
     */
    public void onLinkResolved(final KeyedResponse item) {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            final SyncItem entry = item.getKey();
            fragment.navigateBackTo(entry);
            fragment.setCurrentElement(entry);
            final String label = item.getLabel();
            fragment.setCurrentPaths(label, label);
            fragment.loadFolder(false, false);
        }
    }

    /**
     * Asks FilesUploadService to cancel every upload through an intent action, then hides the
     * upload indicator; the indicator is hidden even when the fragment has no context and no
     * intent is sent.
     */
    public void cancelAllUploads() {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            final Context context = fragment.getContext();
            if (context != null) {
                final Intent intent = new Intent(context, FilesUploadService.class);
                intent.setAction("action_cancel_all");
                context.startService(intent);
            }
            fragment.setUploadIndicatorVisible(false);
        }
    }

    public void goToRoot() {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            fragment.resetToRoot();
        }
    }

    public void sync(final boolean isSelected, final boolean selectAll) {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            fragment.loadFolder(isSelected, selectAll);
        }
    }

    public ActivityFeedFragment getOfflineFragment() {
        if (this.offlineFragment == null) {
            this.offlineFragment = new ActivityFeedFragment();
        }
        return this.offlineFragment;
    }

    /**
     * When lastFragment is 9 the path goes to the feed fragment as a search query; otherwise the
     * visible structure fragment opens it as a folder.
     */
    public void openItem(final String folderPath) {
        if (lastFragment == 9) {
            if (offlineFragment != null) {
                offlineFragment.applySearchQuery(folderPath);
            }
        } else {
            final StructureViewFragment fragment = getVisibleFileFragment();
            if (fragment != null) {
                fragment.openFolder(folderPath);
            }
        }
    }

    public void reloadItems() {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            fragment.reload();
        }
    }

    public void onFeedLoadFailed() {
        if (offlineFragment != null) {
            offlineFragment.updateEmptyState();
        }
    }

    /**
     * Both steps can run: the feed's action mode ends when the feed is the last screen, and the
     * structure fragment leaves selection mode when it has a view.
     */
    public void notifyContentChanged() {
        if (lastFragment == 9 && this.offlineFragment != null) {
            this.offlineFragment.finishActionMode();
        }
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            fragment.exitSelectionMode();
        }
    }

    public void setPath(final String path) {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            fragment.uploadFile(path);
        }
    }

    public void setSelection(final List items) {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            fragment.uploadFiles(items);
        }
    }

    public void stopRefreshing() {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            fragment.reloadAndScroll();
        }
    }

    public void onTransferUpdate(final ListingItem item) {
        if (lastFragment == 9 && this.offlineFragment != null) {
            this.offlineFragment.setFilter(item);
        }
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            fragment.onItemUpdated(item);
        }
    }

    /**
     * Covers every stored structure fragment, not only the visible one, and skips null entries.
     */
    public void clear() {
        for (final StructureViewFragment fragment : fragmentsByTag.values()) {
            if (fragment != null) {
                fragment.cancelAllUploads();
            }
        }
    }

    public void refresh(final boolean updated, final boolean syncInProgress) {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if ((fragment != null)) {
            fragment.reloadFromStart(updated, syncInProgress);
        }
    }

    public void setSyncSucceeded(final boolean enabled) {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment != null) {
            fragment.updateState(enabled);
        }
    }

    /**
     * getOfflineFragment creates the feed fragment when it is absent, so this call can create it
     * while lastFragment is 9.
     */
    public void setOfflineFlag(final boolean enabled) {
        if (lastFragment == 9 && getOfflineFragment() != null) {
            getOfflineFragment().updateState(enabled);
        }
    }

    /**
     * The parameter shadows the field, so the caller's id decides the route; the result is true
     * only when the target fragment exists and consumes the back press.
     */
    public boolean navigateBack(final int currentFragment) {
        if (currentFragment == 9) {
            return offlineFragment != null && offlineFragment.handleBack();
        } else {
            final StructureViewFragment viewFragment = getVisibleFileFragment();
            return (viewFragment != null) && viewFragment.onBackPressed();
        }
    }

    /**
     * Routes like navigateBack, except that the feed fragment leaves its search; structure
     * fragments still handle it as a back press.
     */
    public boolean clearSelection(final int currentFragment) {
        if (currentFragment == 9) {
            return offlineFragment != null && offlineFragment.exitSearch();
        } else {
            final StructureViewFragment viewFragment = getVisibleFileFragment();
            return (viewFragment != null) && viewFragment.onBackPressed();
        }
    }

    /**
     * An empty path returns the stored "FEED" fragment, which can be null; otherwise a new
     * fragment replaces whatever was stored under that tag.
     */
    public StructureViewFragment createActivityFeedFragment(final String fullPath, final String displayPath) {
        StructureViewFragment fileFragment;
        if (TextUtils.isEmpty(fullPath)) {
            fileFragment = fragmentsByTag.get("FEED");
        } else {
            final String tag = "FEED";
            fileFragment = StructureViewFragment.newInstance(tag, fullPath, displayPath);
            fragmentsByTag.put(tag, fileFragment);
        }
        return fileFragment;
    }

    /**
     * The folder view fragment rebinds its header only when the path is empty or matches its own.
     */
    public void setSyncingPath(final String folderPath) {
        if (this.folderFragment != null) {
            this.folderFragment.onFolderChanged(folderPath);
        }
    }

    /**
     * Expects a bundle written by saveState: ids missing from it keep their current values, a null
     * bundle changes nothing, and the nested fragment bundle must be present because its keys are
     * read without a null check.
     */
    public void restoreState(final FragmentManager fragmentManager, final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        currentFragment = savedInstanceState.getInt("currentFragment", currentFragment);
        lastFragment = savedInstanceState.getInt("lastFragment", lastFragment);
        final Bundle bundle = savedInstanceState.getBundle("fragmentsStates");
        for (final String key : bundle.keySet()) {
            try {
                final Fragment fragment = fragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    // Restored fragments are sorted by runtime type, not by key, so structure
                    // fragments go back into the map under their saved tags.
                    if (fragment instanceof StructureViewFragment) {
                        fragmentsByTag.put(key, (StructureViewFragment) fragment);
                    } else if (fragment instanceof ActivityFeedFragment) {
                        offlineFragment = (ActivityFeedFragment) fragment;
                    } else if (fragment instanceof FilePagerFragment) {
                        searchFragment = (FilePagerFragment) fragment;
                    } else if (fragment instanceof FolderViewFragment) {
                        folderFragment = (FolderViewFragment) fragment;
                    }
                }
            } catch (Exception e) {
                // An entry that fails to restore is logged and skipped, so the remaining keys are
                // still read.
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes both ids and a nested bundle that holds each stored fragment under its tag, plus the
     * three single fragments under their class TAG constants. Each putFragment call is wrapped on
     * its own, so a fragment that cannot be saved is left out while the rest are kept.
     */
    public void saveState(final FragmentManager manager, final Bundle bundle) {
        bundle.putInt("currentFragment", currentFragment);
        bundle.putInt("lastFragment", lastFragment);
        final Bundle fragmentsState = new Bundle();
        for (final Map.Entry<String, StructureViewFragment> entry : fragmentsByTag.entrySet()) {
            final Fragment fragment = entry.getValue();
            final String tag = entry.getKey();
            try {
                manager.putFragment(fragmentsState, tag, fragment);
            } catch (Exception ignored) {
            }
        }
        final String tag2 = ActivityFeedFragment.TAG;
        try {
            manager.putFragment(fragmentsState, tag2, offlineFragment);
        } catch (Exception ignored) {
        }
        final String tag3 = FilePagerFragment.TAG;
        try {
            manager.putFragment(fragmentsState, tag3, searchFragment);
        } catch (Exception ignored) {
        }
        final String tag4 = FolderViewFragment.TAG;
        try {
            manager.putFragment(fragmentsState, tag4, folderFragment);
        } catch (Exception ignored) {
        }
        bundle.putBundle("fragmentsStates", fragmentsState);
    }

    /**
     * Both references are cleared first, so switching to any other fragment type leaves them null.
     * Immersive mode is on only for a file pager with a pending element.
     */
    public void setCurrentFragment(final AppCompatActivity activity, final Fragment fragment) {
        searchFragment = null;
        folderFragment = null;
        if (fragment != null) {
            if (fragment instanceof FilePagerFragment) {
                searchFragment = (FilePagerFragment) fragment;
            } else if (fragment instanceof FolderViewFragment) {
                folderFragment = (FolderViewFragment) fragment;
            }
        }
        ActivityHelper.setImmersiveMode(activity, (fragment instanceof FilePagerFragment) && ((FilePagerFragment) fragment).hasPendingElement());
    }

    public List getCurrentItems() {
        final StructureViewFragment fragment = getVisibleFileFragment();
        return (fragment == null) ? null : fragment.getCurrentFolderItems();
    }

    public List getItemsToDelete() {
        if (lastFragment == 9) {
            if (offlineFragment != null) {
                return offlineFragment.getSelectedKeys();
            }
        } else {
            final StructureViewFragment viewFragment = getVisibleFileFragment();
            if (viewFragment != null) {
                return viewFragment.getCheckedItems();
            }
        }
        return null;
    }

    /**
     * Only ids 1 to 8 and 11 collect a selection; any other id, such as 9 or a special id, gives
     * null.
     */
    public List getSelectedItems() {
        switch (lastFragment) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 1:
            case 2: {
                final StructureViewFragment viewFragment = getVisibleFileFragment();
                if (viewFragment != null) {
                    return viewFragment.collectSelection();
                }
                break;
            }
        }
        return null;
    }

    /**
     * Maps the id to a tag through PathUtils; an id without a folder name gives null.
     */
    public StructureViewFragment getFragmentById(final int fragmentId) {
        final String tag = PathUtils.getFolderNameForType(fragmentId);
        if (tag != null) {
            return fragmentsByTag.get(tag);
        }
        return null;
    }

    public FilePagerFragment getSearchFragment() {
        return this.searchFragment;
    }

    /**
     * Returns null when no structure fragment is visible or it shows the offline root; otherwise
     * the name is joined onto its current path.
     */
    public String buildNewFolderPath(final String path) {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if ((fragment != null) && !fragment.isOfflineRoot()) {
            return PathUtils.join(null, new String[]{fragment.getCurrentPath(), path});
        }
        return null;
    }

    public Stack getBackStack() {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment == null) {
            return null;
        }
        return fragment.getFolderHistory();
    }

    public int getLastDrawerItem() {
        return lastFragment;
    }

    public String getCurrentDisplayPath() {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment == null) {
            return null;
        }
        return fragment.getCurrentLinkPath();
    }

    /**
     * Creates and stores a fragment with no paths the first time a tag is asked for, then returns
     * that same instance.
     */
    public StructureViewFragment getStructureFragment(final String tag) {
        StructureViewFragment viewFragment = fragmentsByTag.get(tag);
        if (viewFragment == null) {
            viewFragment = StructureViewFragment.newInstance(tag, null, null);
            fragmentsByTag.put(tag, viewFragment);
        }
        return viewFragment;
    }

    public int getCurrentFragmentId() {
        return currentFragment;
    }

    public String getSyncMode() {
        final StructureViewFragment fragment = getVisibleFileFragment();
        if (fragment == null) {
            return null;
        }
        return fragment.getStructureRoot();
    }

    public String getCurrentFolderPath() {
        // Goes through getFragmentById, so unlike the forwarding methods it works even when the
        // fragment has no view.
        final StructureViewFragment fragment = getFragmentById(lastFragment);
        if (fragment == null) {
            return null;
        }
        return fragment.getCurrentPath();
    }

    public Fragment getCurrentFragment() {
        // The folder-name mapping for currentFragment is tried first. Only ids without one reach
        // the switch, where 11 gives the "FEED" fragment, 9 the feed fragment and 12 the search
        // fragment.
        final String fragmentFolder = PathUtils.getFolderNameForType(this.currentFragment);
        if (fragmentFolder != null) {
            return this.fragmentsByTag.get(fragmentFolder);
        }
        switch (this.currentFragment) {
            default: {
                return null;
            }
            case 11: {
                return this.fragmentsByTag.get("FEED");
            }
            case 9: {
                return this.offlineFragment;
            }
            case 12: {
                return this.searchFragment;
            }
        }
    }

    public SyncItem getOpenedElement() {
        return (this.folderFragment == null) ? null : this.folderFragment.getFolderItem();
    }

    /**
     * Each call goes through applyOfflineFlags and so changes the folder's offline flags; the
     * one-element list holds null when the folder has no cached FolderItem.
     */
    public List getPagerSelection() {
        if (this.folderFragment != null) {
            final FolderItem listingItem = this.folderFragment.applyOfflineFlags();
            final List<FolderItem> items = new ArrayList<>();
            items.add(listingItem);
            return items;
        }
        return null;
    }
}
