/*
 * Shows a header for one folder, whose link path comes from the fragment arguments, and drives
 * that folder's action menu. bindHeader picks the icon, title and info lines from the SyncCache
 * listing, the cached item's status and the share task for the path. It runs when the view is
 * created and again from onFolderChanged, then asks the activity to rebuild the options menu.
 * onPrepareOptionsMenu decides which actions show from the path, the network state, the share
 * permission and the offline flags. onMenuItemClick reports the chosen action through the two
 * callback interfaces attached in onAttach, while applyOfflineFlags changes the folder's flags and
 * pushes them down the cached subtree.
 */
package net.evvotec.sync.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import net.evvotec.sync.model.IntEnums;
import androidx.fragment.app.Fragment;

import java.util.List;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.ui.widgets.actionbar.ToolbarController;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;

public class FolderViewFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    public static final String TAG = FolderViewFragment.class.getSimpleName();

    /**
     * Set to the host activity in onAttach and cleared in onDetach; only the email-link action
     * uses it, and that path checks it for null first.
     */
    private ActivityFeedCallback structureCallback;

    /**
     * The same host activity as structureCallback, seen as FileViewCallbacks; it receives the
     * title in onAttach and the delete and offline menu actions, and is null after onDetach.
     */
    private FileViewCallbacks folderCallback;

    /**
     * Picks one of twelve drawables from three inputs: the ordinal group (0 or 1, or anything
     * else), whether the path's cached listing is empty (grey variants), and the folderDescription
     * flag (offline variants). Within groups 0 and 1, read-only paths get the visible icons and
     * the rest get the shared ones. For example, a non-empty folder with the flag true, ordinal 1
     * and no read-only flag gives folder_big_shared_offline.
     */
    private int getFolderIcon(final String path, final boolean folderDescription, int folderStatus) {
        final boolean isReadOnly = SyncItem.isReadOnly(path);
        final List<SyncItem> entries = SyncCache.getInstance().getEntries(path);
        // A null listing from the cache counts as empty, so a path the cache does not know gets a
        // grey icon.
        final boolean isEmptyFolder = entries == null || entries.isEmpty();
        // A status of zero is mapped to 3 before the ordinal lookup; bindHeader applies the same
        // mapping to its info text, so the icon and the text follow one rule.
        if (folderStatus == 0) {
            folderStatus = 3;
        }
        switch (IntEnums.ordinal(folderStatus)) {
            case 0:
            case 1:
                if (isReadOnly) {
                    return !isEmptyFolder ? folderDescription ? R.drawable.folder_big_visible_offline : R.drawable.folder_big_visible : folderDescription ? R.drawable.folder_big_grey_visible_offline : R.drawable.folder_big_grey_visible;
                }
                return !isEmptyFolder ? folderDescription ? R.drawable.folder_big_shared_offline : R.drawable.folder_big_shared : folderDescription ? R.drawable.folder_big_grey_shared_offline : R.drawable.folder_big_grey_shared;
            default:
                return !isEmptyFolder ? folderDescription ? R.drawable.folder_big_offline : R.drawable.folder_big : folderDescription ? R.drawable.folder_big_grey_offline : R.drawable.folder_big_grey;
        }
    }

    /**
     * The checks run in a fixed order: the offline root first, then the named user folders, each
     * with a localized string. Any other path uses the cached item's name, or the last path
     * segment when the cache has no FolderItem.
     */
    private String getFolderTitle(final Context context) {
        final String folderPath = getFolderLinkPath();
        if (PathUtils.isOfflinePath(folderPath)) {
            return context.getString(R.string.offline_files_folder_name);
        }
        if (PathUtils.isPathOfUser(folderPath, "FEED")) {
            return context.getString(R.string.activity_folder_name);
        }
        if (PathUtils.isPathOfUser(folderPath, "filesync")) {
            return context.getString(R.string.drawer_main);
        }
        if (PathUtils.isPathOfUser(folderPath, "documents")) {
            return context.getString(R.string.documents_folder_name);
        }
        if (PathUtils.isPathOfUser(folderPath, "pictures")) {
            return context.getString(R.string.pictures_folder_name);
        }
        if (PathUtils.isPathOfUser(folderPath, "desktop")) {
            return context.getString(R.string.desktop_folder_name);
        }
        final SyncItem folderEntry = getFolderItem();
        if (folderEntry != null) {
            return folderEntry.getName();
        }
        return PathUtils.getFileName(folderPath);
    }

    /**
     * Reads the path from the arguments bundle, so the fragment must be given arguments holding
     * this key before any method that needs the path runs, onAttach included; without arguments
     * getArguments() is null and this throws.
     */
    private String getFolderLinkPath() {
        return getArguments().getString("folder_link_path");
    }

    /**
     * Fills the header views found by id in the given view. Special folders get fixed icons and
     * leave the info and updating rows as they are. The generic branch hides both rows when the
     * cache has no FolderItem for the path, and otherwise builds them from the item and its share
     * task.
     */
    private void bindHeader(final View view) {
        // onFolderChanged passes getView(), which is null before onCreateView and after the view
        // is destroyed, so a refresh at those times is skipped.
        if (view == null) {
            return;
        }
        final String folderPath = this.getFolderLinkPath();
        final ImageView folderImage = (ImageView) view.findViewById(R.id.folder_image);
        final TextView folderTitle = (TextView) view.findViewById(R.id.folder_title);
        final TextView folderInfo = (TextView) view.findViewById(R.id.folder_info);
        final TextView updating = (TextView) view.findViewById(R.id.folder_updating);
        folderTitle.setText(this.getFolderTitle(view.getContext()));
        if (PathUtils.isOfflinePath(folderPath)) {
            folderImage.setImageResource(R.drawable.offline_empty);
        } else if (PathUtils.isPathOfUser(folderPath, "FEED")) {
            folderImage.setImageResource(R.drawable.ic_feed);
        } else if (PathUtils.isPathOfUser(folderPath, "filesync")) {
            folderImage.setImageResource(this.getFolderIcon(folderPath, false, 0));
        } else if (PathUtils.isPathOfUser(folderPath, "documents")) {
            folderImage.setImageResource(this.getFolderIcon(folderPath, false, 0));
        } else if (PathUtils.isPathOfUser(folderPath, "pictures")) {
            folderImage.setImageResource(this.getFolderIcon(folderPath, false, 0));
        } else if (PathUtils.isPathOfUser(folderPath, "desktop")) {
            folderImage.setImageResource(this.getFolderIcon(folderPath, false, 0));
        } else {
            final FolderItem item = this.getFolderItem();
            if (item == null) {
                folderImage.setImageResource(this.getFolderIcon(folderPath, false, 0));
                folderInfo.setVisibility(View.GONE);
                updating.setVisibility(View.GONE);
            } else {
                // The item's hasStatus flag selects the offline icon variants, and its file count
                // is passed as the status that picks the icon group.
                folderImage.setImageResource(this.getFolderIcon(folderPath, item.hasStatus(), item.getFileCount()));
                final Context context = folderInfo.getContext();
                final boolean offline = item.hasStatus();
                final int status = item.getFileCount();
                // The share task for this exact path supplies the read-only flag and the note for
                // the shared-by line; with no task the note is an empty string and the non-view
                // wording is used.
                final SharePermission task = SyncCache.getInstance().getTask(folderPath);
                final boolean readOnly = task != null && task.getPermission() == PermissionLevel.PERMISSION_READ;
                final String note = (task == null) ? "" : task.getNote();
                int state = status;
                if (status == 0) {
                    state = 3;
                }
                final StringBuilder info = new StringBuilder();
                // Ordinal 0 adds the shared-by-you line. Ordinal 1 adds a shared-by-user line
                // formatted with the note, in its view-only wording when the task grants only
                // read. Other ordinals add no share line.
                switch (IntEnums.ordinal(state)) {
                    case 0:
                        info.append(context.getString(R.string.folder_shared_by_you)).append("\n");
                        break;
                    case 1:
                        if (readOnly) {
                            info.append(context.getString(R.string.folder_shared_by_user_view, new Object[]{note})).append("\n");
                            break;
                        }
                        info.append(context.getString(R.string.folder_shared_by_user, new Object[]{note})).append("\n");
                        break;
                }
                // The offline line follows the share line, so a folder that is both shared and
                // offline shows two lines.
                if (offline) {
                    info.append(context.getString(R.string.folder_added_to_offline));
                }
                final String text = info.toString();
                // Hides the info row when neither the share line nor the offline
                // line was added.
                if (TextUtils.isEmpty(text)) {
                    folderInfo.setVisibility(View.GONE);
                } else {
                    folderInfo.setVisibility(View.VISIBLE);
                    folderInfo.setText(text);
                }
                // 0 and 8 are View.VISIBLE and View.GONE, so the row shows only when the item has
                // status and hasUpdatingChild finds a match somewhere below it.
                updating.setVisibility((item.hasStatus() && this.hasUpdatingChild(this.getFolderLinkPath())) ? 0 : 8);
            }
        }
        // Rebuilds the options menu so onPrepareOptionsMenu reads the cache again after the header
        // changes; this is skipped while the fragment is not attached.
        if (this.getActivity() != null) {
            this.getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Only entries with a status count. Folder entries are searched recursively through the path
     * from getLinkPath(). Any other entry counts when its subtitle is 1 or 3. A null listing
     * yields false.
     */
    private boolean hasUpdatingChild(final String folderPath) {
        final List<SyncItem> entries = SyncCache.getInstance().getEntries(folderPath);
        if (entries != null) {
            // The search is depth-first and returns true at the first match. Entries without
            // status are skipped along with any subfolders they hold.
            for (final SyncItem entry : entries) {
                if (entry.hasStatus()) {
                    if (entry.isFolder()) {
                        if (this.hasUpdatingChild(entry.getLinkPath())) {
                            return true;
                        }
                        continue;
                    } else {
                        final int status = entry.getSubtitle();
                        if (status == 1 || status == 3) {
                            return true;
                        }
                        continue;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets the paused flag on every child, but only descends into folder children that are not
     * offline. An offline subfolder keeps its own subtree unchanged.
     */
    private void propagateOfflineFlag(final String parentPath, final boolean active) {
        final List<SyncItem> entries = SyncCache.getInstance().getEntries(parentPath);
        if (entries != null) {
            for (final SyncItem entry : entries) {
                final OfflineStatus flags = entry.getTimestamp();
                // The paused flag is set on the child before the folder check, so an offline
                // subfolder still gets the flag itself while its descendants are left alone.
                flags.updatePaused(active);
                if (entry.isFolder()) {
                    if (flags.isOffline()) {
                        continue;
                    }
                    this.propagateOfflineFlag(entry.getLinkPath(), active);
                }
            }
        }
    }

    /**
     * Looks up the argument path in SyncCache and returns the entry only when it is a FolderItem;
     * a missing path or a non-folder entry gives null.
     */
    public FolderItem getFolderItem() {
        final String folderPath = this.getFolderLinkPath();
        final SyncItem rootEntry = SyncCache.getInstance().findEntryByPath(folderPath);
        if (rootEntry instanceof FolderItem) {
            return (FolderItem) rootEntry;
        }
        return null;
    }

    /**
     * Toggles the folder's offline state, as the cache's flags for its path give it (the flags that
     * onMenuItemClick picks the question by), and pushes the result down to its children. Calling it
     * changes state every time, so it is not a plain getter. Returns null when the path has no
     * FolderItem in the cache.
     */
    public FolderItem applyOfflineFlags() {
        final FolderItem entry = this.getFolderItem();
        if (entry != null) {
            final OfflineStatus syncFlags = SyncCache.getInstance().getSyncFlagsFor(this.getFolderLinkPath());
            final boolean wasOffline = syncFlags.isOffline();
            // The old flags map to new ones like this: neither offline nor paused gives offline;
            // offline and paused gives paused only; offline alone gives neither; paused alone
            // gives offline and paused.
            boolean offline = true;
            boolean paused = false;
            if (wasOffline || syncFlags.isPaused()) {
                if (syncFlags.isPaused() && syncFlags.isOffline()) {
                    paused = true;
                    offline = false;
                } else if (syncFlags.isOffline()) {
                    offline = false;
                } else {
                    paused = true;
                }
            }
            // A new OfflineStatus replaces the item's status, and the children receive
            // flags.isActive() through updatePaused, not the new paused value.
            final OfflineStatus flags = new OfflineStatus(offline, paused);
            entry.setStatus(flags);
            this.propagateOfflineFlag(entry.getLinkPath(), flags.isActive());
            return entry;
        }
        return null;
    }

    /**
     * Requires the host activity to implement both ActivityFeedCallback and FileViewCallbacks; a
     * failed cast is rethrown as a ClassCastException carrying the activity's description. On
     * success the activity receives the folder title, formatted into the search hint string.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            this.structureCallback = (ActivityFeedCallback) activity;
            this.folderCallback = (FileViewCallbacks) activity;
            this.folderCallback.onFileOpened(activity.getString(R.string.search_field_hint_full, new Object[]{this.getFolderTitle(activity)}));
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement StructureViewFragment.ICallback interface");
        }
    }

    @Override
    public void onCreate(final Bundle outState) {
        super.onCreate(outState);
        // Options-menu participation is turned on here so the system calls onPrepareOptionsMenu
        // for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.folder_view_layout, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both callbacks keeps a detached fragment from reaching the old activity;
        // onMenuItemClick checks them for null.
        this.structureCallback = null;
        this.folderCallback = null;
    }

    /**
     * Every handled id returns true, even when the callback is null or nothing is sent, so those
     * clicks are always consumed; unknown ids return false.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        switch (item.getItemId()) {
            default: {
                return false;
            }
            case R.id.menu_item_delete: {
                if (this.folderCallback != null) {
                    this.folderCallback.onPreviewOpened();
                }
                return true;
            }
            case R.id.menu_item_offline_add:
            case R.id.menu_item_offline_remove: {
                // Both offline items share one handler that branches on the cached flags. Not
                // active gives onPreviewClosed, offline and paused gives
                // onActionBarVisibilityChanged(false), offline alone gives onPreviewClosed, and
                // paused alone gives onActionBarVisibilityChanged(true). An active set that is
                // neither offline nor paused sends nothing.
                final OfflineStatus flags = SyncCache.getInstance().getSyncFlagsFor(this.getFolderLinkPath());
                if (this.folderCallback != null) {
                    if (!flags.isActive()) {
                        this.folderCallback.onPreviewClosed();
                    } else if (flags.isPaused() && flags.isOffline()) {
                        this.folderCallback.onActionBarVisibilityChanged(false);
                    } else if (flags.isOffline()) {
                        this.folderCallback.onPreviewClosed();
                    } else if (flags.isPaused()) {
                        this.folderCallback.onActionBarVisibilityChanged(true);
                    }
                }
                return true;
            }
            // Needs a cached FolderItem; the email intent is built from its link path, name and
            // isFile flag and started through the structure callback.
            case R.id.menu_item_email_link: {
                if (this.structureCallback != null) {
                    final SyncItem folderEntry = this.getFolderItem();
                    if (folderEntry != null) {
                        this.structureCallback.startFeedActivity(EmailLinkIntents.create(this.getActivity(), folderEntry.getLinkPath(), folderEntry.getName(), folderEntry.isFile()));
                    }
                }
                return true;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The menu is built only while the host's search is open; the cast assumes the activity is
        // a ToolbarController, and the title is blanked before the menu is inflated.
        final ToolbarController toolbarCallback = (ToolbarController) this.getActivity();
        if (toolbarCallback != null && toolbarCallback.isSearchOpen()) {
            toolbarCallback.setTitleText("", false);
            final Menu viewMenu = toolbarCallback.inflateMenu(R.menu.actionmode_file_menu, this, false);
            final String folderPath = this.getFolderLinkPath();
            // Folders in the user root get no actions at all.
            if (PathUtils.isInUserRoot(folderPath)) {
                viewMenu.findItem(R.id.menu_item_delete).setVisible(false);
                viewMenu.findItem(R.id.menu_item_offline_add).setVisible(false);
                viewMenu.findItem(R.id.menu_item_offline_remove).setVisible(false);
                viewMenu.findItem(R.id.menu_item_email_link).setVisible(false);
            } else {
                final SyncItem folderEntry = this.getFolderItem();
                final SharePermission task = SyncCache.getInstance().findNearestTask(folderPath);
                // Writing needs the network, plus either no share task on the path or its nearest
                // ancestor, or a task granting write or full control.
                final boolean canWrite = NetworkUtils.isOnline() && (task == null || task.getPermission() == PermissionLevel.PERMISSION_WRITE || task.getPermission() == PermissionLevel.PERMISSION_FULL_CONTROL);
                final OfflineStatus syncFlags = SyncCache.getInstance().getSyncFlagsFor(folderPath);
                // isOffline and isOnline are always opposites, so exactly one of the add-offline
                // and remove-offline items is visible.
                final boolean isOffline = !syncFlags.isActive();
                final boolean isOnline = syncFlags.isActive();
                // Email needs the network, a cached FolderItem, and one of: an external item, no
                // task, or full control; write permission alone does not qualify.
                final boolean canEmail = NetworkUtils.isOnline() && folderEntry != null && (folderEntry.isExternal() || task == null || task.getPermission() == PermissionLevel.PERMISSION_FULL_CONTROL);
                viewMenu.findItem(R.id.menu_item_delete).setVisible(canWrite);
                viewMenu.findItem(R.id.menu_item_offline_add).setVisible(isOffline);
                viewMenu.findItem(R.id.menu_item_offline_remove).setVisible(isOnline);
                viewMenu.findItem(R.id.menu_item_email_link).setVisible(canEmail);
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bindHeader(view);
    }

    /**
     * An empty path refreshes the header whatever this folder is; otherwise only a
     * case-insensitive match with this fragment's own path does.
     */
    public void onFolderChanged(final String folderPath) {
        if (TextUtils.isEmpty(folderPath) || PathUtils.equalsIgnoreCasePath(folderPath, this.getFolderLinkPath())) {
            this.bindHeader(this.getView());
        }
    }
}
