/*
 * Main screen of the sync client. It swaps content fragments into one frame by drawer item id and
 * owns the open dialog. It turns actions from fragments, dialogs and the toolbar into REST
 * requests run through restFragment. onRequestCompleted maps each request type and result code to
 * navigator refreshes, dialogs or snackbars. Two-step actions keep their target in fields
 * (selectedElement, the pendingDelete fields, sharedInfo, pendingShareLink): they are set when a
 * dialog opens and read in onPositiveClicked, onInputConfirmed or onOptionSelected. Toolbar,
 * drawer and search go through a lazily created SearchController, and fragment bookkeeping goes
 * through FragmentNavigator.
 */
package net.evvotec.sync.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.daldevo.gdprlibrary.ConsentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.util.PermissionManager;
import net.evvotec.sync.util.PermissionRequester;
import net.evvotec.sync.util.PermissionResultListener;
import net.evvotec.sync.intent.FileOpener;
import net.evvotec.sync.files.ImportFilesManager;
import net.evvotec.sync.files.ImportListener;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.notification.NotificationHelper;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.evvotec.sync.filelist.SortOrder;
import net.evvotec.sync.util.validation.InputValidator;
import net.evvotec.sync.storage.agreement.AgreementStorage;
import net.evvotec.sync.agreement.controller.AgreementController;
import net.evvotec.sync.database.DatabaseManager;
import net.evvotec.sync.gcm.PlayServicesHelper;
import net.evvotec.sync.model.User;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.listing.ListingItem;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.ShareInfo;
import net.evvotec.sync.restclient.RestFragment;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.requests.BaseRequest;
import net.evvotec.sync.restclient.requests.BatchPathRequest;
import net.evvotec.sync.restclient.requests.ClearDatabaseRequest;
import net.evvotec.sync.restclient.requests.ConnectRequest;
import net.evvotec.sync.restclient.requests.CreateLinkRequest;
import net.evvotec.sync.restclient.requests.UpdateOfflineItemRequest;
import net.evvotec.sync.restclient.requests.CreateFolderRequest;
import net.evvotec.sync.restclient.requests.FeedbackRequest;
import net.evvotec.sync.restclient.requests.FetchItemsRequest;
import net.evvotec.sync.restclient.requests.PendingFileSyncRequest;
import net.evvotec.sync.restclient.requests.FolderTreeSyncRequest;
import net.evvotec.sync.restclient.requests.GrantPermissionRequest;
import net.evvotec.sync.restclient.requests.ItemListRequest;
import net.evvotec.sync.restclient.requests.ListPermissionsRequest;
import net.evvotec.sync.restclient.requests.LoginRequest2;
import net.evvotec.sync.restclient.requests.MoveRequest;
import net.evvotec.sync.restclient.requests.RemoveItemRequest;
import net.evvotec.sync.restclient.requests.SearchContactsRequest;
import net.evvotec.sync.restclient.requests.SetPermissionTask;
import net.evvotec.sync.restclient.requests.SetSharePermissionsRequest;
import net.evvotec.sync.restclient.requests.SyncFoldersRequest;
import net.evvotec.sync.restclient.requests.SyncItemsRequest;
import net.evvotec.sync.restclient.requests.UnshareRequest;
import net.evvotec.sync.restclient.requests.UploadCheckRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.CountedResponse;
import net.evvotec.sync.restclient.response.IntResponse;
import net.evvotec.sync.restclient.response.ItemListResponse;
import net.evvotec.sync.restclient.response.KeyedResponse;
import net.evvotec.sync.restclient.response.ListResponse;
import net.evvotec.sync.restclient.response.UserResponse;
import net.evvotec.sync.services.FilesUploadService;
import net.evvotec.sync.services.JobExecutorService;
import net.evvotec.sync.ui.config.ClientConfiguration;
import net.evvotec.sync.ui.toolbar.SearchController;
import net.evvotec.sync.ui.dialogs.DialogHelper;
import net.evvotec.sync.ui.dialogs.EditTextResultListener;
import net.evvotec.sync.ui.dialogs.FeedbackResultListener;
import net.evvotec.sync.ui.dialogs.MessageBoxDialogFragment;
import net.evvotec.sync.ui.dialogs.SingleChoiceResultListener;
import net.evvotec.sync.ui.dialogs.StructureOptionListener;
import net.evvotec.sync.ui.dialogs.TwoButtonsResultListener;
import net.evvotec.sync.ui.drawer.ShareCallback;
import net.evvotec.sync.ui.fragments.ActivityFeedCallback;
import net.evvotec.sync.ui.fragments.DrawerStateListener;
import net.evvotec.sync.ui.fragments.FeedActionListener;
import net.evvotec.sync.ui.fragments.ActivityFeedFragment;
import net.evvotec.sync.ui.fragments.FileBrowserCallback;
import net.evvotec.sync.ui.fragments.FileEventListener;
import net.evvotec.sync.ui.fragments.FileViewCallbacks;
import net.evvotec.sync.ui.fragments.FragmentNavigator;
import net.evvotec.sync.ui.fragments.MainFragmentListener;
import net.evvotec.sync.ui.fragments.MainView;
import net.evvotec.sync.ui.fragments.SettingsFragment;
import net.evvotec.sync.ui.fragments.ShareFragment;
import net.evvotec.sync.ui.fragments.StructureViewFragment;
import net.evvotec.sync.ui.fragments.contacts.AddPermissionFragment;
import net.evvotec.sync.ui.fragments.contacts.ContactsSelectorCallback;
import net.evvotec.sync.ui.fragments.contacts.ServerContactsSearchCallback;
import net.evvotec.sync.ui.fragments.preview.FilePagerFragment;
import net.evvotec.sync.ui.fragments.preview.FileSelectionListener;
import net.evvotec.sync.ui.widgets.ToolbarContainer;
import net.evvotec.sync.ui.widgets.WidgetHelper;
import net.evvotec.sync.ui.widgets.actionbar.ToolbarController;
import net.evvotec.sync.util.ui.UiUtils;

/**
 * The activity passes itself as the listener to dialogs, REST requests, permission requests and
 * Play services checks, so each of these calls back into the methods below while the activity is
 * alive. Several callbacks are routed to handlers whose names differ from their own, so read each
 * callback's body to see what it does.
 */
public class MainActivity extends BaseActivity implements ActivityFeedCallback, FileBrowserCallback, FeedActionListener,
    MainView, DrawerStateListener, SingleChoiceResultListener, TwoButtonsResultListener,
    EditTextResultListener, ImportListener, FileEventListener, ToolbarController,
    Toolbar.OnMenuItemClickListener, MainFragmentListener, FeedbackResultListener,
    PermissionRequester, StructureOptionListener, ShareCallback,
    ContactsSelectorCallback, ServerContactsSearchCallback, FileSelectionListener, FileViewCallbacks {
    /**
     * Used as the request code for every PasscodeLockActivity start in onCountChanged;
     * onActivityResult reads passcode_result only when requestCode is 0, which is this value.
     */
    public static final int RESULT_NONE = 0;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * requestPermission registers the listener, and onRequestPermissionsResult forwards the grant
     * results back to it; the listener only fires if that forwarding runs.
     */
    private final PermissionManager permissionRequester = new PermissionManager();
    /**
     * Gets every activity result except request 9000, the saved state, the onPause cancel and the
     * import dialog answers (dialog 109: true on positive, false on negative).
     */
    final ImportFilesManager lifecycleHelper = new ImportFilesManager(this);
    /**
     * Registered in onCreate for the drawer item update broadcast and unregistered in onDestroy;
     * the two calls must stay paired.
     */
    private final BroadcastReceiver drawerItemReceiver = new MainReceiver(this);
    /**
     * Holds the current fragment, drawer item, item list, selection and syncing path; it is
     * restored in onCreate and saved in onSaveInstanceState together with the fragment manager
     * state.
     */
    private final FragmentNavigator navigator = new FragmentNavigator();
    /**
     * Item the last structure menu action was opened for. Rename, unshare, leave share, permission
     * edits and contact search read it later. It must be set before dialogs 112 and 113 are
     * confirmed and before onServerSearch runs. It survives recreation under
     * state_selected_element.
     */
    private SyncItem selectedElement;
    /**
     * Target of a pending single delete, set by the delete menu option or onDeleteRequested and
     * consumed by positive clicks 104, 107 and 108; a null link path falls back to this relative
     * path.
     */
    private String pendingDeletePath;
    private String pendingDeleteLinkPath;
    private boolean pendingDeleteIsFile;
    /**
     * Created on the first getToolbarDelegate call; always read through that getter.
     */
    private SearchController toolbarDelegate;
    /**
     * One-shot flag: replaceFragment sets it when a FilePagerFragment is shown, so the next
     * onCurrentPathUpdated keeps the current sort order instead of resetting it to alphabetical.
     */
    private boolean skipSortOnResume;
    /**
     * Collaborator being edited or removed. When null, the permission chosen in dialog 10005 goes
     * to the ShareFragment as the level for new shares. It is cleared after responses of types 4
     * and 45.
     */
    private User sharedInfo;
    /**
     * Link path of the read-only file offered by openReadOnly; positive click 25 opens it.
     */
    private String pendingShareLink;
    /**
     * Checked on every onResume, accepted when request 1 returns OK, and reset by
     * clearSessionData, so after a logout the consent screen is shown again.
     */
    private AgreementController consentManager = new AgreementController(new AgreementStorage());

    /**
     * Returns to the last drawer item. It only has an effect when the current section is 14 or 11,
     * because resetToFragmentState switches on the current section.
     */
    private void refreshCurrentFragment() {
        if(navigator != null) {
            resetToFragmentState(navigator.getLastDrawerItem());
        }
    }

    /**
     * drawerId is where to go back to, while the switch reads the section now shown. Example: the
     * share screen (14) was opened from section 3 and getLastDrawerItem returns 3. Action mode
     * ends, a refresh is flagged, the back stack entry pushed by showFragment is popped, item 3 is
     * set and highlighted, and the display path is restored. Section 11 does the same without the
     * refresh flag and the path. Any other section leaves everything unchanged.
     */
    private void resetToFragmentState(int drawerId) {
        switch(getCurrentDrawerItem()) {
            case 14:
                setActionModeState(false, false);
                SyncAppManager.getInstance().setNeedsRefresh(true);
                getSupportFragmentManager().popBackStack();
                navigator.setCurrentItem(drawerId);
                updateDrawerSelection(drawerId);
                if (navigator != null) {
                    setDisplayPath(navigator.getCurrentDisplayPath());
                }
                break;
            case 11:
                setActionModeState(false, false);
                getSupportFragmentManager().popBackStack();
                navigator.setCurrentItem(drawerId);
                updateDrawerSelection(drawerId);
                break;
        }
    }

    /**
     * Sends one cancel-sync intent per item: the folder variant for folders and the file
     * variant otherwise. Folders are not walked.
     */
    private void startFileServices(List<SyncItem> items) {
        // Only the items passed are cancelled; a folder gets one batch cancel and its children are
        // not visited, unlike startServicesRecursive.
        for (SyncItem item : items) {
            if (item.isFolder()) {
                startService(RestHelper.createCancelBatchIntent(item.getRelativePath()));
            } else {
                startService(RestHelper.createCancelDownloadIntent(item.getRelativePath()));
            }
        }
    }

    /**
     * Cancels file sync for every item under the given ones, descending into folders through
     * their database children. An item with an empty timestamp is skipped together with everything
     * below it. A null list does nothing, and getTimestamp must not return null.
     */
    private void startServicesRecursive(List<SyncItem> items) {
        if (items != null) {
            for (SyncItem item : items) {
                if (item.getTimestamp().isEmpty()) {
                    continue;
                }
                if (item.isFolder()) {
                    // Recursion depth equals the folder nesting depth, and each folder level costs
                    // one database query for its children.
                    startServicesRecursive(
                        DatabaseManager.getInstance().getChildren(item.getRelativePath()));
                } else {
                    startService(RestHelper.createCancelDownloadIntent(item.getRelativePath()));
                }
            }
        }
    }

    /**
     * Two checks, in order. An invalid name opens the incorrect-name dialog with duplicateId
     * stored as arg_result_dialog_id, so its positive click (6 or 30) reopens the create-folder
     * (1001) or rename (1002) dialog. A name matching any current item ignoring case is rejected
     * with a toast. For example, "Report.txt" is refused when "report.TXT" exists, and renaming
     * "a.txt" to "A.txt" is refused because the item matches itself.
     */
    private boolean validateNewName(String name, boolean isFolder, int duplicateId) {
        if (!InputValidator.isValidFileName(name)) {
            Bundle args = new Bundle();
            args.putInt("arg_result_dialog_id", duplicateId);
            dialog = DialogHelper.createIncorrectNameDialog(this, isFolder, args);
            return false;
        }

        List<SyncItem> items = navigator.getCurrentItems();
        if (items != null) {
            for (SyncItem item : items) {
                if (item.getName().equalsIgnoreCase(name)) {
                    UiUtils.showToast(this, getString(R.string.duplicate_item_name_text), Toast.LENGTH_SHORT);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every toolbar, drawer and search call goes through here, so the delegate exists from the
     * first use on; onCreate reaches it through restoreState's follow-up initDrawer call.
     */
    final SearchController getToolbarDelegate() {
        if (toolbarDelegate == null) {
            toolbarDelegate = SearchController.create(this);
        }
        return toolbarDelegate;
    }

    /**
     * Ends the session, forgets navigator state and consent, and asks the transfer services to
     * cancel all downloads and all uploads. Positive click 103 and an expired session in onResume
     * both use it before going to LoginActivity.
     */
    private void clearSessionData() {
        SyncAppManager.getInstance().clearSession();
        navigator.clear();
        consentManager.reset();
        startService(RestHelper.createCancelAllDownloadsIntent(true));
        startService(RestHelper.createCancelAllUploadsIntent(true));
    }

    /**
     * Called from onCreate on a fresh start and from onNewIntent. A null intent, an unknown
     * action, or ACTION_OPEN_PATH without a link path all fall through to opening drawer item 1.
     */
    private void handleIntent(Intent intent) {
        boolean isHandled = false;
        if (intent != null) {
            String action = intent.getAction();

            // The feed and offline actions reset the navigator's current fragment and open drawer
            // items 9 and 8.
            if ("net.intermedia.securisync.ui.ACTION_ACTIVITY_FEED".equals(action)) {
                navigator.setCurrentFragment(this, null);
                getToolbarDelegate().updateMenuItems();
                getToolbarDelegate().openDrawerItem(9);

                isHandled = true;
            } else if ("net.intermedia.securisync.ui.OFFLINE_FILES".equals(action)) {
                navigator.setCurrentFragment(this, null);
                getToolbarDelegate().openDrawerItem(8);

                isHandled = true;
            } else if ("net.intermedia.securisync.ui.ACTION_OPEN_PATH".equals(action)) {
                // Clearing the action means that handling this same Intent object again opens item
                // 1 instead of repeating the path navigation.
                intent.setAction(null);

                String restPath = intent.getStringExtra("extra_open_path");
                String linkPath = intent.getStringExtra("extra_open_link_path");

                if (!TextUtils.isEmpty(linkPath)) {
                    // The section is chosen from the link path's top user folder, with 1 as the
                    // fallback. Example: a link under buildUserPath("music") selects 5, and a link
                    // under no listed folder stays 1.
                    int drawerId = 1;
                    if (!TextUtils.isEmpty(linkPath)) {
                        if (PathUtils.isSubPath(linkPath, PathUtils.buildUserPath("desktop"))) {
                            drawerId = 2;
                        } else if (PathUtils.isSubPath(linkPath, PathUtils.buildUserPath("documents"))) {
                            drawerId = 3;
                        } else if (PathUtils.isSubPath(linkPath, PathUtils.buildUserPath("downloads"))) {
                            drawerId = 4;
                        } else if (PathUtils.isSubPath(linkPath, PathUtils.buildUserPath("music"))) {
                            drawerId = 5;
                        } else if (PathUtils.isSubPath(linkPath, PathUtils.buildUserPath("pictures"))) {
                            drawerId = 6;
                        } else if (PathUtils.isSubPath(linkPath, PathUtils.buildUserPath("videos"))) {
                            drawerId = 7;
                        }
                    }

                    // When that section is already shown as a StructureViewFragment, it navigates
                    // in place to a FolderItem built from the two paths. Otherwise the navigator's
                    // fragment is reset and the section is opened with the paths.
                    if (drawerId == navigator.getCurrentFragmentId() && navigator.getCurrentFragment() != null) {
                        if (navigator.getCurrentFragment() instanceof StructureViewFragment) {
                            final StructureViewFragment fragment = (StructureViewFragment) navigator.getCurrentFragment();
                            fragment.navigateToElement(new FolderItem(restPath, linkPath,
                                PathUtils.getFileName(linkPath), 3));
                        }
                    } else {
                        navigator.setCurrentFragment(this, null);
                        setCurrentFragment(drawerId, restPath, linkPath);
                    }

                    isHandled = true;
                } else {
                    isHandled = false;
                }
            }
        }

        if (!isHandled) {
            getToolbarDelegate().openDrawerItem(1);
        }
    }

    /**
     * Ids 1 to 8 map to themselves. The feed detail (11) maps to 9 so the feed entry stays
     * selected. Every other id, such as settings (10), share (14) and add permission (15), passes
     * -1 to the delegate.
     */
    private void updateDrawerSelection(int itemId) {
        SearchController delegate = getToolbarDelegate();
        int drawerItem;
        switch(itemId) {
            case 1: {
                drawerItem = 1;
                break;
            }
            case 2: {
                drawerItem = 2;
                break;
            }
            case 3: {
                drawerItem = 3;
                break;
            }
            case 4: {
                drawerItem = 4;
                break;
            }
            case 5: {
                drawerItem = 5;
                break;
            }
            case 6: {
                drawerItem = 6;
                break;
            }
            case 7: {
                drawerItem = 7;
                break;
            }
            case 8: {
                drawerItem = 8;
                break;
            }
            case 9:
            case 11: {
                drawerItem = 9;
                break;
            }
            default: {
                drawerItem = -1;
                break;
            }
        }

        delegate.setFragmentId(drawerItem);
    }

    /**
     * Placeholders are skipped only for the transfer cancel. The delete request itself gets the
     * full list. A null or empty list sends nothing.
     */
    private void deleteElements(List<SyncItem> items) {
        if (items != null && !items.isEmpty()) {
            ArrayList<SyncItem> toBeDeletedFromService = new ArrayList<>();
            for (SyncItem item : items) {
                if (!item.isPlaceholder()) {
                    toBeDeletedFromService.add(item);
                }
            }
            startServicesRecursive(toBeDeletedFromService);

            restFragment.executeWithDialog(this, new ItemListRequest(items),
                R.string.progress_dialog_text);
        }
    }

    @Override
    public void ignoreInvitation(String relPath) {
        restFragment.executeWithDialog(this,
            new GrantPermissionRequest(CredentialPrefs.getToken(), relPath),
            R.string.progress_dialog_text);
    }

    @Override
    public boolean closeActionMode() {
        getToolbarDelegate().collapseSearch();
        return true;
    }

    @Override
    public void refresh() {
        updateToolbar();
    }

    @Override
    public void onStructureOptionSelected(SyncItem element, int menuItemId) {
        // Any dialog showing from the menu is dismissed first, so the next dialog is not stacked
        // on it.
        dismissDialog();

        // Share pushes a ShareFragment as item 14 with a back stack entry; back from it is handled
        // in onBackPressed case 14.
        if (menuItemId == R.id.file_menu_item_share || menuItemId == R.id.file_menu_item_share_2) {
            selectedElement = element;

            Bundle args = new Bundle();
            args.putSerializable("arg_share_element", element);

            ShareFragment newFragment = new ShareFragment();
            newFragment.setArguments(args);

            showFragment(newFragment, 14, ShareFragment.TAG, true, true);
        } else if (menuItemId == R.id.file_menu_item_unshare) {
            selectedElement = element;
            dialog = openDialog(112);
        } else if (menuItemId == R.id.file_menu_item_leave_share) {
            selectedElement = element;
            dialog = openDialog(113);
        } else if (menuItemId == R.id.file_menu_item_get_link) {
            Intent intent = EmailLinkIntents.createGetLinkIntent(this, element.getLinkPath(), element.getName(),
                element.isFile());
            startActivity(intent);
        } else if (menuItemId == R.id.file_menu_item_delete) {
            String relPath = element.getRelativePath();
            String linkPath = element.getLinkPath();
            boolean isfile = element.isFile();

            pendingDeletePath = relPath;
            pendingDeleteLinkPath = linkPath;
            pendingDeleteIsFile = isfile;

            dialog = showDeleteItemsDialog(true, false);
        } else if (menuItemId == R.id.file_menu_item_rename) {
            selectedElement = element;
            dismissDialog();
            dialog = DialogHelper.createRenameDialog(this, element.getName(), element.isFolder());
        } else if (menuItemId == R.id.file_menu_item_move) {
            Intent moveIntent = new Intent(this, SelectMoveLocationActivity.class);
            moveIntent.putExtra("extra_element", element);
            startActivity(moveIntent);
        }
    }

    @Override
    public void onLoadComplete() {
        // Dialog 103's positive click clears session data and goes to LoginActivity.
        dialog = openDialog(103);
    }

    @Override
    public void onSelectionFinished() {
        // Also reached from positive click 26.
        deleteElements(navigator.getSelectedItems());
    }

    @Override
    public void showAddPermission(ArrayList<User> currentPermissions) {
        Bundle args = new Bundle();
        args.putSerializable("arg_current_permissions", currentPermissions);

        AddPermissionFragment newFragment = new AddPermissionFragment();
        newFragment.setArguments(args);

        showFragment(newFragment, 15, AddPermissionFragment.TAG, true, true);
    }

    @Override
    public void onMenuAction(int messageId) {
        dialog = createDialog(messageId, null);
    }

    @Override
    public void showEditCollaboratorDialog(User user) {
        sharedInfo = user;
        PermissionLevel permission = user.getPermission();

        dismissDialog();

        dialog = DialogHelper.createPermissionDialog(this, permission);
    }

    @Override
    public void onCurrentPathUpdated() {
        updateToolbar();
        syncDrawerState();
        if (skipSortOnResume) {
            skipSortOnResume = false;
        } else {
            SyncAppManager.getInstance().setSortOrder(SortOrder.BY_ALPHABET);
        }
    }

    @Override
    public void openReadOnly(String openLinkPath) {
        pendingShareLink = openLinkPath;
        DialogHelper.createUneditableFileDialog(this);
    }

    @Override
    public void onPreviewClosed() {
        deleteElements(navigator.getPagerSelection());
    }

    @Override
    public void onInsufficientStorage(boolean singleItemUpload) {
        dismissDialog();
        MessageBoxDialogFragment dialogFragment = MessageBoxDialogFragment.create(
            11,
            getString(R.string.not_enough_space_dialog_title),
            getString((singleItemUpload) ? (R.string.not_enough_space_dialog_text)
                : (R.string.not_enough_space_for_multiple_files_dialog_text)),
            getString(R.string.alert_dialog_ok), 0);
        DialogHelper.showDialog(this, dialogFragment);
        dialog = dialogFragment;
    }

    @Override
    public void onInputConfirmed(int dialogId, String name) {
        name = name.trim();

        switch (dialogId) {
            // Create folder: an empty name shows a toast, a name failing validateNewName stops
            // there, and a null path from buildNewFolderPath sends nothing.
            case 1001: {
                if (TextUtils.isEmpty(name)) {
                    UiUtils.showToast(this, getString(R.string.empty_folder_name_text), Toast.LENGTH_SHORT);
                } else if (validateNewName(name, true, dialogId)) {
                    String newFolderRelPath = navigator.buildNewFolderPath(name);

                    if (newFolderRelPath != null) {
                        restFragment.executeWithDialog(this, new CreateFolderRequest(CredentialPrefs.getToken(),
                            newFolderRelPath), R.string.progress_dialog_text);
                    }
                }
                break;
            }
            // Rename needs selectedElement. The toast text names a folder or a file to match the
            // item.
            case 1002: {
                if (selectedElement != null) {
                    if (TextUtils.isEmpty(name)) {
                        int strId = R.string.empty_file_name_text;
                        if (selectedElement.isFolder()) {
                            strId = R.string.empty_folder_name_text;
                        }
                        UiUtils.showToast(this, getString(strId), Toast.LENGTH_SHORT);
                    } else if (validateNewName(name, selectedElement.isFolder(), dialogId)) {
                        // Transfers of the item are cancelled before the move. A folder also
                        // cancels uploads of its children, matched by the folder's link path.
                        List<SyncItem> list = new ArrayList<>();
                        list.add(selectedElement);
                        startFileServices(list);
                        if (selectedElement.isFolder()) {
                            String parentPath = selectedElement.getLinkPath();
                            Intent cancelIntent = new Intent(this, FilesUploadService.class);
                            cancelIntent.setAction("action_cancel_child_uploads");
                            cancelIntent.putExtra("path", parentPath);
                            startService(cancelIntent);
                        }

                        // Both new paths keep the parent of the old path and replace the last
                        // segment with the typed name. For example, renaming old.txt inside folder
                        // b joins b's path with the new name, once for the relative path and once
                        // for the link path.
                        restFragment.executeWithDialog(this, new MoveRequest(
                                CredentialPrefs.getToken(),
                                selectedElement.getRelativePath(),
                                selectedElement.getLinkPath(),
                                PathUtils.join(null, new String[]{
                                    PathUtils.getParentPath(selectedElement.getRelativePath()), name}),
                                PathUtils.join(null, new String[]{
                                    PathUtils.getParentPath(selectedElement.getLinkPath()), name}),
                                selectedElement.isFolder()),
                            R.string.progress_dialog_rename_text);
                    }
                }
                break;
            }
        }
        dialog = null;
    }

    @Override
    public void showFiles(List selectedPaths) {
        restFragment.executeWithDialog(this,
            new BatchPathRequest(CredentialPrefs.getToken(), selectedPaths, true),
            R.string.progress_dialog_text);
    }

    @Override
    public boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    public void onNeedsInitialLoad() {
        navigator.setSyncingPath(null);
        restFragment.executeWithDialog(this, new ClearDatabaseRequest(),
            R.string.progress_dialog_text);
    }

    @Override
    public void setNavigationVisible(boolean leavingCurrentItem) {
        getToolbarDelegate().setNavigationVisible(leavingCurrentItem);
    }

    @Override
    public void onCurrentPathSynced(String elementPath, String linkPath) {
        navigator.setSyncingPath(linkPath);
        if (PathUtils.isSyncRoot(elementPath)) {
            restFragment.execute(this, new SyncFoldersRequest());
        } else {
            restFragment.execute(this, new FolderTreeSyncRequest(CredentialPrefs.getToken(), elementPath, linkPath));
        }
    }

    @Override
    public void onClearAll() {
        dialog = openDialog(110);
    }

    @Override
    public void onFeedbackSubmitted(String title, String message, String relPath) {
        restFragment.executeWithDialog(this, new FeedbackRequest(CredentialPrefs.getToken(), title, message,
                SyncAppManager.getInstance().getCurrentAccount(), relPath),
            R.string.progress_dialog_text);
    }

    @Override
    public boolean handleFatalError(int errorCode) {
        if (errorCode == 12) {
            dialog = openDialog(105);
            return true;
        } else if (errorCode == 13) {
            if (!Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
                dialog = openDialog(2);
            }
            return true;
        }

        return false;
    }

    @Override
    public void openFile(String fileLinkPath, boolean metadataOnly, boolean isTaskWaiting) {
        getToolbarDelegate().openFolder(fileLinkPath);
    }

    @Override
    public void onRefreshCleared() {
        navigator.setSyncingPath(null);
    }

    /**
     * replaceFragment, showSnackbar and onPostCreate use this frame; setCurrentFragment places its
     * fragments through getFrameContentId instead.
     */
    protected int getContentFrameId() {
        return getToolbarDelegate().getMainContentId();
    }

    @Override
    public void onRefresh() {
        PlayServicesHelper.ensurePlayServices(this, new MainFragmentSuccessListener(this));
    }

    @Override
    public void showFolders(List selectedPaths) {
        restFragment.executeWithDialog(this,
            new BatchPathRequest(CredentialPrefs.getToken(), selectedPaths, false),
            R.string.progress_dialog_text);
    }

    /**
     * The section comes from the toolbar delegate, not from the navigator; most branches in this
     * class read it to decide what a callback means.
     */
    public int getCurrentDrawerItem() {
        return getToolbarDelegate().getSectionType();
    }

    @Override
    public void onOfflineToggleRequested(boolean cancelable) {
        dialog = showOfflineFilesDialog(cancelable, true, false);
    }

    @Override
    public void loadFeed(boolean refresh, int pageNumber) {
        if (getCurrentDrawerItem() == 9) {
            NotificationHelper.cancelShareNotification();

            if (refresh) {
                restFragment.execute(this, new FetchItemsRequest(CredentialPrefs.getToken(), pageNumber));
            } else {
                restFragment.executeWithDialog(this,
                    new FetchItemsRequest(CredentialPrefs.getToken(), pageNumber),
                    R.string.progress_dialog_text);
            }
        }
    }

    public List<SyncItem> getFileList() {
        return navigator.getCurrentItems();
    }

    @Override
    public boolean isHomeEnabled() {
        return getToolbarDelegate().isHomeEnabled();
    }

    public FragmentNavigator getNavigator() {
        return navigator;
    }

    @Override
    public void showTitledMessage(String elementPath, String linkPath) {
        setCurrentFragment(11, elementPath, linkPath);
    }

    @Override
    public void onCreateFolderRequested() {
        if (NetworkUtils.isOnline()) {
            dialog = openDialog(1001);
        } else {
            dialog = openDialog(5);
        }
    }

    @Override
    public void onUploadRequested() {
        dialog = openDialog(10002);
    }

    public void setSortKey(String newPath) {
        navigator.setPath(newPath);
    }

    public void setFileList(List<SyncItem> newSelection) {
        navigator.setSelection(newSelection);
    }

    @Override
    public Menu inflateMenu(int menuId, Toolbar.OnMenuItemClickListener listener,
        boolean useExternalParent) {
        return getToolbarDelegate().inflateMenu(menuId, listener, useExternalParent);
    }

    public void setCurrentPath(String elementPath, String linkPath) {
        navigator.openPath(elementPath, linkPath);
    }

    @Override
    public void onNegativeClick(int dialogResultCode) {
        switch (dialogResultCode) {
            case 105:
                finish();
                break;
            case 109:
                lifecycleHelper.notifyResults(false);
                break;
        }

        dialog = null;
    }

    public void showDialogResult(int messageId, int additionalId) {
        dialog = showReplaceFilesDialog(messageId, additionalId);
    }

    @Override
    public void onContactsSelected(List freshList) {
        ShareFragment fragment = (ShareFragment) getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);

        if (fragment != null) {
            fragment.setUsers(freshList);
        }
    }

    @Override
    public void requestPermission(String permission, PermissionResultListener requestResult) {
        permissionRequester.requestPermission(this, permission, requestResult);
    }

    @Override
    public void onServerSearch(String searchPhrase, int requestId) {
        restFragment.execute(this,
            new SearchContactsRequest(CredentialPrefs.getToken(), selectedElement.getRelativePath(),
                searchPhrase, requestId));
    }

    @Override
    public void onPreviewOpened() {
        dialog = showDeleteItemsDialog(true, true);
    }

    public void showFragment(Fragment fragment, int drawerItem, String tag, boolean useBrowserTitle,
        boolean animatedSwitch) {
        replaceFragment(fragment, drawerItem, tag, useBrowserTitle, animatedSwitch, null);
    }

    @Override
    public void cancelRequest() {
        restFragment.cancel();
    }

    @Override
    public void onCountChanged(int petValue) {
        switch (petValue) {
            case 1: {
                if (isTablet()) {
                    if (secondaryDialog != null) {
                        DialogHelper.dismissIfAdded(secondaryDialog);
                        secondaryDialog = null;
                    }
                    secondaryDialog = openDialog(502);
                } else {
                    Intent i = new Intent(this, FeedbackActivity.class);
                    startActivity(i);
                }
                break;
            }
            case 2: {
                if (isTablet()) {
                    dialog = openDialog(501);
                } else {
                    Intent i = new Intent(this, AboutActivity.class);
                    startActivity(i);
                }
                break;
            }
            case 3: {
                Intent i = new Intent(this, PasscodeLockActivity.class);
                startActivityForResult(i, RESULT_NONE);
                break;
            }
            case 4: {
                Intent i = new Intent(this, PasscodeLockActivity.class);
                i.putExtra("passcode", 1);
                startActivityForResult(i, RESULT_NONE);
                break;
            }
            case 5: {
                Intent i = new Intent(this, PasscodeLockActivity.class);
                i.putExtra("passcode", 2);
                startActivityForResult(i, RESULT_NONE);
                break;
            }
            default:
                break;
        }
    }

    public void replaceFragment(Fragment fragment, int drawerItem, String tag, boolean useBrowserTitle,
        boolean animatedSwitch, List<SyncItem> data) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(getContentFrameId(), fragment, tag);
        if (animatedSwitch) {
            setActionModeState(false, (drawerItem == 12 || drawerItem == 14 || drawerItem == 15));
        }

        // Hitting back cancels current fragment and show previous
        if (useBrowserTitle) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();

        navigator.setCurrentFragment(this, fragment);
        navigator.setCurrentItem(drawerItem);
        updateDrawerSelection(drawerItem);
        updateToolbar();
        getToolbarDelegate().resetDrawer();
        // Only a FilePagerFragment sets the flag, so the pager keeps the sort order for the next
        // path update.
        skipSortOnResume = fragment instanceof FilePagerFragment;

        getToolbarDelegate().updateDrawerState();
    }

    @Override
    public void onDelete(boolean isPlaceholder) {
        dialog = showDeleteItemsDialog(isPlaceholder, false);
    }

    public void setCurrentFragment2(int drawerId) {
        setCurrentFragment(drawerId, null, null);
    }

    @Override
    public void onPositiveClicked(int requestCode, Bundle resultData) {
        super.onPositiveClicked(requestCode, resultData);

        switch (requestCode) {
            // Logs out: the session is cleared and set to null, navigator state is dropped, and
            // the login screen replaces this activity.
            case 2: {
                SyncAppManager.getInstance().setSession(null);
                SyncAppManager.getInstance().clearSession();

                navigator.clear();

                Intent i = new Intent(this, LoginActivity.class);
                startActivity(i);
                finish();
                break;
            }
            // Drops the current account's stored credentials instead of only the session, then
            // goes to login.
            case 3: {
                SyncAppManager.getInstance().resetAccount();
                CredentialPrefs.removeAccount(SyncAppManager.getInstance().getCurrentAccount());
                navigator.clear();

                Intent i = new Intent(this, LoginActivity.class);
                startActivity(i);
                finish();
                break;
            }
            // After these dialogs the feed is reloaded, but only when it is showing, a refresh is
            // flagged and the device is online.
            case 5:
            case 20:
            case 21: {
                if (getCurrentDrawerItem() == 9 && SyncAppManager.getInstance().needsRefresh()
                    && NetworkUtils.isOnline()) {
                    loadFeed(false, 1);
                }
                break;
            }
            // Reopens the dialog the incorrect-name dialog came from. Without result data it
            // assumes create folder (1001). 1002 reopens rename only while selectedElement is set.
            case 6:
            case 30: {
                int resultDialogId;
                if (resultData != null) {
                    resultDialogId = resultData.getInt("arg_result_dialog_id");
                } else {
                    resultDialogId = 1001;
                }

                if (resultDialogId == 1001) {
                    dialog = openDialog(1001);
                } else if (resultDialogId == 1002) {
                    if (selectedElement != null) {
                        dismissDialog();
                        dialog = DialogHelper.createRenameDialog(this, selectedElement.getName(),
                            selectedElement.isFolder());
                    }
                }
                break;
            }
            // Syncs the pending files of the navigator's back stack with its sync mode; nothing is
            // sent if there is no stack.
            case 7: {
                Stack stack = navigator.getBackStack();
                if (stack != null) {
                    restFragment.executeWithDialog(this, new PendingFileSyncRequest(CredentialPrefs.getToken(),
                        stack, navigator.getSyncMode()), R.string.progress_dialog_text);
                }
                break;
            }
            // In the feed detail, a refresh is flagged, the view returns to the feed and reloads
            // it; elsewhere action mode ends and the structure goes to its root.
            case 8: {
                if (getCurrentDrawerItem() == 11) {
                    SyncAppManager.getInstance().setNeedsRefresh(true);
                    resetToFragmentState(9);
                    loadFeed(false, 1);
                } else {
                    setActionModeState(false, false);
                    navigator.goToRoot();
                }
                break;
            }
            // The pager selection is deleted first, then the pager preloads its next item, if a
            // pager exists.
            case 24: {
                deleteElements(navigator.getPagerSelection());
                FilePagerFragment pagerFragment = navigator.getSearchFragment();
                if (pagerFragment != null) {
                    pagerFragment.preloadNext();
                }
                break;
            }
            case 25: {
                FileOpener.openFile(this, pendingShareLink);
                break;
            }
            case 26: {
                onSelectionFinished();
                break;
            }
            case 103: {
                clearSessionData();

                Intent i = new Intent(this, LoginActivity.class);
                startActivity(i);
                finish();
                break;
            }
            // Single delete from the pending fields. The download is cancelled, then the item is
            // synced away. Without a link path the relative path is sent as both.
            case 104:
            case 107: {
                String filePath = pendingDeletePath;
                if (filePath != null) {
                    startService(RestHelper.createCancelDownloadIntent(filePath));
                    String relPath = pendingDeletePath;
                    String linkPath = pendingDeleteLinkPath;

                    if (linkPath == null) {
                        linkPath = relPath;
                    }

                    boolean isFile = pendingDeleteIsFile;
                    restFragment.executeWithDialog(this, new SyncItemsRequest(CredentialPrefs.getToken(),
                        relPath, linkPath, isFile), R.string.progress_dialog_text);
                }
                break;
            }
            case 105: {
                startActivity(EmailLinkIntents.createSupportIntent());
                finish();
                break;
            }
            case 106: {
                navigator.clearCache();
                break;
            }
            // The navigator's batch wins. When it holds items, their transfers are cancelled and
            // one request removes them all, and the pending single target is ignored. Otherwise a
            // non-empty pending path is handled as in 104/107, with a batch cancel for a folder
            // and a download cancel for a file.
            case 108: {
                List<SyncItem> itemsToDelete = navigator.getItemsToDelete();
                if (itemsToDelete != null && !itemsToDelete.isEmpty()) {
                    startFileServices(itemsToDelete);
                    restFragment.executeWithDialog(this, new SyncItemsRequest(CredentialPrefs.getToken(),
                        itemsToDelete), R.string.progress_dialog_text);
                    break;
                }

                if (!TextUtils.isEmpty(pendingDeletePath)) {
                    String filePath = pendingDeletePath;
                    if (!pendingDeleteIsFile) {
                        startService(RestHelper.createCancelBatchIntent(filePath));
                    } else {
                        startService(RestHelper.createCancelDownloadIntent(filePath));
                    }
                    startService(RestHelper.createCancelDownloadIntent(pendingDeletePath));
                    String relPath = pendingDeletePath;
                    String linkPath = pendingDeleteLinkPath;

                    if (linkPath == null) {
                        linkPath = relPath;
                    }

                    boolean isFile = pendingDeleteIsFile;
                    restFragment.executeWithDialog(this, new SyncItemsRequest(CredentialPrefs.getToken(),
                        relPath, linkPath, isFile), R.string.progress_dialog_text);
                }
                break;
            }
            case 109: {
                lifecycleHelper.notifyResults(true);
                break;
            }
            case 110: {
                // Once the offline question is confirmed, the settings screen clears the offline
                // files and the last structure list is refreshed.
                SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager()
                    .findFragmentByTag(SettingsFragment.TAG);
                if (fragment != null) {
                    fragment.clearOfflineCache();
                }

                FragmentNavigator navigator = this.navigator;
                if (navigator != null) {
                    StructureViewFragment structureFragment =
                        navigator.getFragmentById(navigator.getLastDrawerItem());
                    if (structureFragment != null) {
                        structureFragment.refreshList();
                    }
                }
                break;
            }
            // The current fragment navigates back before the opened element is deleted.
            case 111: {
                SyncItem openedElement = navigator.getOpenedElement();
                navigator.navigateBack(navigator.getCurrentFragmentId());
                if (openedElement != null) {
                    List<SyncItem> itemsToDelete = new ArrayList<>();
                    itemsToDelete.add(openedElement);
                    restFragment.executeWithDialog(this, new SyncItemsRequest(CredentialPrefs.getToken(),
                        itemsToDelete), R.string.progress_dialog_text);
                }
                break;
            }
            // Unshares only when no share info is stored for the link path or its share type is 1;
            // any other type does nothing. A null user removes the whole share, which response
            // type 4 reports.
            case 112: {
                String linkPath = selectedElement.getLinkPath();
                ShareInfo shareInfo = DatabaseManager.getInstance().getShareInfo(linkPath);
                if (shareInfo != null && shareInfo.getShareType() != 1) {
                    break;
                }
                restFragment.executeWithDialog(this, new UnshareRequest(CredentialPrefs.getToken(),
                    selectedElement.getRelativePath(), null), R.string.unshare_progress_dialog_text);
                break;
            }
            // Leaving a share is an unshare for the current user id.
            case 113: {
                restFragment.executeWithDialog(this, new UnshareRequest(CredentialPrefs.getToken(),
                        selectedElement.getRelativePath(), DatabaseManager.getInstance().getCurrentUserId()),
                    R.string.unshare_progress_dialog_text);
                break;
            }
            // Removes one collaborator, the one stored by showEditUsersDialog; nothing is sent
            // without it.
            case 114: {
                if (sharedInfo != null) {
                    restFragment.executeWithDialog(this, new UnshareRequest(CredentialPrefs.getToken(),
                        selectedElement.getRelativePath(), sharedInfo.getUsername()), R.string.unshare_progress_dialog_text);
                }
                break;
            }
            // Confirms leaving a ShareFragment with unsaved changes by returning to the last
            // section.
            case 115: {
                refreshCurrentFragment();
                break;
            }
        }

        dialog = null;
    }

    @Override
    public void syncDrawerState() {
        getToolbarDelegate().updateDrawerState();
    }

    public void selectDrawerItem(int drawerId) {
        // Only bookkeeping and highlight change; the shown fragment stays.
        navigator.setCurrentItem(drawerId);

        updateDrawerSelection(drawerId);
    }

    @Override
    public void onItemSelected(SyncItem elementToRestore, boolean removeHistory) {
        Bundle data = new Bundle();
        data.putSerializable("arg_element", elementToRestore);
        data.putSerializable("arg_can_modify", removeHistory);

        dialog = createDialog(10004, data);
    }

    @Override
    public void setDisplayPath(String pathToDisplay) {
        getToolbarDelegate().openFolder(pathToDisplay);
    }

    public void resetDrawerItem(int drawerItem) {
        // The feed detail returns to the feed, and sections 1 to 8 go to their root. Every id then
        // leaves action mode, hides search, clears the last section's selection and refreshes the
        // toolbar.
        switch (drawerItem) {
            case 11:
                setCurrentFragment(9, null, null);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                navigator.goToRoot();
                break;
            default:
                break;
        }
        setActionModeState(false, false);
        getToolbarDelegate().setSearchVisible(false);
        navigator.clearSelection(navigator.getLastDrawerItem());
        updateToolbar();
    }

    @Override
    public void onLoadFolderRequested(boolean isPlaceholder, String relPath, String hashedPath) {
        RemoveItemRequest removeFromVaultRequest = new RemoveItemRequest(CredentialPrefs.getToken(),
            relPath, hashedPath);

        if (isPlaceholder) {
            restFragment.execute(this, removeFromVaultRequest);
        } else {
            restFragment.executeWithDialog(this, removeFromVaultRequest,
                R.string.progress_dialog_text);
        }
    }

    public void notifyContentChanged() {
        navigator.notifyContentChanged();
    }

    @Override
    public void onLoadSyncRequested(boolean isPlaceholder, String relPath, String restorePath) {
        BaseRequest request;
        // With Play services a ConnectRequest is built; without them, a LoginRequest2 with an
        // empty last argument.
        if (PlayServicesHelper.checkPlayServices(this)) {
            request = new ConnectRequest(CredentialPrefs.getToken(), relPath, restorePath);
        } else {
            request = new LoginRequest2(CredentialPrefs.getToken(), relPath, restorePath, "");
        }

        if (isPlaceholder) {
            restFragment.execute(this, request);
        } else {
            restFragment.executeWithDialog(this, request, R.string.progress_dialog_text);
        }
    }

    protected void showSnackbar(int msgId, Object... opts) {
        // The snackbar anchors to the content frame; if that view is missing, nothing is shown.
        // opts fill the string's format arguments.
        View v = findViewById(getContentFrameId());
        if (v != null) {
            Snackbar.make(v, getString(msgId, opts), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void showClearCacheDialog() {
        dialog = openDialog(106);
    }

    @Override
    public void onRequestCompleted(int requestType, BaseResponse response) {
        int result = response.getCode();
        boolean fatalError = handleFatalError(result);

        if (!fatalError) {
            switch (requestType) {
                // Success refreshes the list. Error 6 opens dialog 5, 11 opens 6, 15 shows
                // folder-not-found, 16 opens 3, 17 opens 1, and any other opens 18.
                case 2: {
                    if (result == 0) {
                        navigator.refresh(false, true);
                    } else {
                        switch (result) {
                            case 6: {
                                dialog = openDialog(5);
                                break;
                            }
                            case 11: {
                                dialog = openDialog(6);
                                break;
                            }
                            case 15: {
                                dialog = showFolderNotFoundDialog(false);
                                break;
                            }
                            case 16: {
                                dialog = openDialog(3);
                                break;
                            }
                            case 17: {
                                dialog = openDialog(1);
                                break;
                            }
                            default: {
                                dialog = openDialog(18);
                                break;
                            }
                        }
                    }
                    break;
                }
                // Unshare result. sharedInfo set means one collaborator was removed. If that was
                // the current user, a refresh is flagged, the share screen is left and the list
                // refreshed; otherwise the permission list reloads. A null sharedInfo means the
                // whole share ended. On errors the share screen is left only when sharedInfo is
                // null. sharedInfo is cleared in every outcome.
                case 4: {
                    if (result == 0) {
                        if (sharedInfo != null) {
                            showSnackbar(R.string.folder_unshared_for,
                                TextUtils.isEmpty(sharedInfo.getDisplayName()) ? sharedInfo.getEmail()
                                    : sharedInfo.getDisplayName());

                            if (sharedInfo.isCurrentUser()) {
                                SyncAppManager.getInstance().setNeedsRefresh(true);
                                refreshCurrentFragment();

                                navigator.refresh(true, false);
                            } else {
                                loadPermissions(selectedElement.getRelativePath());
                            }
                        } else {
                            showSnackbar(R.string.folder_unshared);
                            SyncAppManager.getInstance().setNeedsRefresh(true);
                            navigator.refresh(true, false);
                        }
                    } else if (result == 6) {
                        if (sharedInfo == null) {
                            refreshCurrentFragment();
                        }
                        dialog = openDialog(5);
                    } else if (result == 15) {
                        SyncAppManager.getInstance().setNeedsRefresh(true);
                        if (sharedInfo == null) {
                            refreshCurrentFragment();
                        }
                        showSnackbar(R.string.error_folder_not_found);
                    } else {
                        SyncAppManager.getInstance().setNeedsRefresh(true);
                        if (sharedInfo == null) {
                            refreshCurrentFragment();
                        }
                        showSnackbar(R.string.error_folder_no_permission);
                    }
                    sharedInfo = null;

                    break;
                }
                // The items and menu reload whatever the result. The switch only picks a dialog.
                // 18 changes nothing, and 0, 14 and other codes stop the refresh indicator.
                // Success covers 0 and 14, and the syncing path is cleared last.
                case 8:
                case 13:
                case 30:
                case 38: {
                    navigator.reloadItems();
                    getToolbarDelegate().updateMenuItems();

                    switch (result) {
                        case 6:
                            dialog = openDialog(5);
                            break;
                        case 7:
                        case 9:
                            dialog = openDialog(27);
                            break;
                        case 15:
                            dialog = showFolderNotFoundDialog(true);
                            break;
                        case 16:
                            dialog = openDialog(3);
                            break;
                        case 17:
                            dialog = openDialog(8);
                            break;
                        case 18:
                            break;
                        default:
                            navigator.stopRefreshing();
                            break;
                    }
                    navigator.setSyncSucceeded(result == 0 || result == 14);

                    // On a tablet a pending close is set to reflect the new state. Otherwise the
                    // toolbar is updated.
                    if (getToolbarDelegate().isTablet()) {
                        getToolbarDelegate().setPendingClose(true);
                    } else {
                        updateToolbar();
                    }

                    navigator.setSyncingPath(null);
                    break;
                }
                // Success toasts and dismisses the tablet feedback dialog; error 6 opens dialog 5
                // and anything else opens 16.
                case 14: {
                    if (result == 0) {
                        Toast.makeText(this, R.string.feedback_sent_message, Toast.LENGTH_SHORT)
                            .show();

                        if (secondaryDialog != null) {
                            DialogHelper.dismissIfAdded(secondaryDialog);
                            secondaryDialog = null;
                        }
                    } else if (result == 6) {
                        dialog = openDialog(5);
                    } else {
                        dialog = openDialog(16);
                    }
                    break;
                }
                // The IntResponse value counts items that failed to delete. For example, 2 shows
                // the failure text formatted with 2. A pager reloads the toolbar when its current
                // element was removed, or else refreshes the menu. The feed reloads page 1, and
                // any other view refreshes its list.
                case 17: {
                    if (result == 0) {
                        IntResponse folderResponse = (IntResponse) response;

                        int errorCount = folderResponse.getValue();
                        if (errorCount > 0) {
                            String msg = String.format(
                                getString(R.string.deletion_failed_for_some_elements_text),
                                errorCount);
                            UiUtils.showToast(this, msg, Toast.LENGTH_SHORT);
                        }

                        if (navigator.getSearchFragment() != null) {
                            if (navigator.getSearchFragment().removeCurrentElement()) {
                                getToolbarDelegate().reload();
                            } else {
                                invalidateOptionsMenu();
                            }

                            navigator.refresh(false, true);
                        } else if (getCurrentDrawerItem() == 9) {
                            SyncAppManager.getInstance().setNeedsRefresh(true);
                            loadFeed(false, 1);
                        } else {
                            navigator.refresh(false, false);
                        }
                    } else {
                        dialog = openDialog(5);
                    }
                    break;
                }
                // A null key with a label in the user root sets isCasauth. In the feed detail that
                // case returns to the feed and reloads it. Otherwise action mode shows loading
                // unless isCasauth is set, and the navigator gets the response.
                case 18: {
                    if (result == 0) {
                        KeyedResponse fileResponse = (KeyedResponse) response;
                        boolean isCasauth = false;
                        if (fileResponse.getKey() == null &&
                            PathUtils.isInUserRoot(fileResponse.getLabel())) {
                            isCasauth = true;
                        }

                        if (isCasauth && getCurrentDrawerItem() == 11) {
                            SyncAppManager.getInstance().setNeedsRefresh(true);
                            resetToFragmentState(9);
                            loadFeed(false, 1);
                        } else {
                            setActionModeState(!isCasauth, false);
                            navigator.onLinkResolved(fileResponse);
                        }
                    } else {
                        dialog = openDialog(5);
                    }
                    break;
                }
                // Sync state in the database is reset before the navigator is told the sync ended.
                case 23: {
                    DatabaseManager.getInstance().resetSyncState();
                    navigator.onSyncFinished();
                    navigator.setSyncingPath(null);
                    break;
                }
                case 25: {
                    SyncAppManager.getInstance().setNeedsRefresh(true);
                    navigator.refresh(true, false);
                    break;
                }
                // The menu is updated for any result, but items or errors only apply while the
                // feed is still showing; a failure also tells the navigator the feed load failed.
                case 32: {
                    getToolbarDelegate().updateMenuItems();
                    if (getCurrentDrawerItem() == 9) {
                        if (result == 0) {
                            ListResponse listResponse = (ListResponse) response;
                            navigator.setFeedItems(listResponse.getList());
                            updateToolbar();
                        } else {
                            if (result == 6) {
                                dialog = openDialog(5);
                            } else {
                                dialog = openDialog(19);
                            }
                            navigator.onFeedLoadFailed();
                        }
                    }
                    break;
                }
                // Success flags a refresh and reloads the feed if it is shown. On failure 35
                // counts as a folder and 36 reads it from the response. For 36, a positive count
                // also flags a refresh. Error 6 opens dialog 5, others 20 for a folder or 21 for a
                // file.
                case 33:
                case 35:
                case 36: {
                    if (result == 0) {
                        SyncAppManager.getInstance().setNeedsRefresh(true);
                        if (getCurrentDrawerItem() == 9) {
                            loadFeed(false, 1);
                        }
                    } else {
                        boolean isFolder = false;

                        if (requestType == 35) {
                            isFolder = true;
                        }
                        if (requestType == 36) {
                            CountedResponse folderResponse = (CountedResponse) response;
                            isFolder = folderResponse.isEnabled();

                            if (folderResponse.getCount() > 0) {
                                SyncAppManager.getInstance().setNeedsRefresh(true);
                            }
                        }

                        if (result == 6) {
                            dialog = openDialog(5);
                        } else {
                            dialog = openDialog(isFolder ? 20 : 21);
                        }
                    }
                    break;
                }
                case 39: {
                    navigator.refresh(true, false);
                    navigator.setSyncingPath(null);
                    break;
                }
                // 16 opens dialog 3, 18 leaves the sync running, and any other result finishes the
                // sync; the syncing path is cleared in all cases.
                case 41:
                case 42: {
                    if (result == 16) {
                        dialog = openDialog(3);
                    } else if (result != 18) {
                        navigator.onSyncFinished();
                    }
                    navigator.setSyncingPath(null);
                    break;
                }
                // A permission list only reaches an attached ShareFragment. On errors other than 6
                // a refresh is flagged, the share screen is left and a snackbar explains.
                case 44: {
                    if (result == 0) {
                        ItemListResponse listResponse = (ItemListResponse) response;
                        ShareFragment fragment = (ShareFragment) getSupportFragmentManager()
                            .findFragmentByTag(ShareFragment.TAG);
                        if (fragment != null) {
                            fragment.setPermissions(listResponse.getItems());
                        }
                    } else if (result == 6) {
                        refreshCurrentFragment();
                        dialog = openDialog(5);
                    } else if (result == 15) {
                        SyncAppManager.getInstance().setNeedsRefresh(true);
                        refreshCurrentFragment();
                        showSnackbar(R.string.error_folder_not_found);
                    } else {
                        SyncAppManager.getInstance().setNeedsRefresh(true);
                        refreshCurrentFragment();
                        showSnackbar(R.string.error_folder_no_permission);
                    }
                    break;
                }
                // Results 0 and 31 both count as success, and the updated user goes to the
                // ShareFragment with the old sharedInfo. Other errors show the no-permission
                // snackbar only on the share screen. sharedInfo is cleared afterwards.
                case 45: {
                    if (result == 6) {
                        dialog = openDialog(5);
                    } else if (result == 15) {
                        SyncAppManager.getInstance().setNeedsRefresh(true);
                        refreshCurrentFragment();
                        showSnackbar(R.string.error_folder_not_found);
                    } else if (result != 0 && result != 31) {
                        SyncAppManager.getInstance().setNeedsRefresh(true);
                        if (getCurrentDrawerItem() == 14) {
                            refreshCurrentFragment();
                            showSnackbar(R.string.error_folder_no_permission);
                        }
                    } else {
                        UserResponse userResponse = (UserResponse) response;
                        ShareFragment fragment = (ShareFragment) getSupportFragmentManager()
                            .findFragmentByTag(ShareFragment.TAG);
                        if (fragment != null) {
                            fragment.onPermissionUpdated(sharedInfo, userResponse.getUser());
                        }
                    }
                    sharedInfo = null;
                    break;
                }
                // On success (0 or 31) a refresh is flagged, the ShareFragment is told, and the
                // permissions of selectedElement are reloaded.
                case 46: {
                    if (result == 6) {
                        dialog = openDialog(5);
                    } else if (result == 15) {
                        SyncAppManager.getInstance().setNeedsRefresh(true);
                        refreshCurrentFragment();
                        showSnackbar(R.string.error_folder_not_found);
                    } else if (result != 0 && result != 31) {
                        SyncAppManager.getInstance().setNeedsRefresh(true);
                        if (getCurrentDrawerItem() == 14) {
                            refreshCurrentFragment();
                            showSnackbar(R.string.error_folder_no_permission);
                        }
                    } else {
                        SyncAppManager.getInstance().setNeedsRefresh(true);
                        ShareFragment fragment = (ShareFragment) getSupportFragmentManager()
                            .findFragmentByTag(ShareFragment.TAG);
                        if (fragment != null) {
                            fragment.onPermissionsGranted();
                        }

                        loadPermissions(selectedElement.getRelativePath());
                    }
                    break;
                }
                // The response is handed over whole; AddPermissionFragment reads its code itself.
                case 47: {
                    AddPermissionFragment fragment = (AddPermissionFragment) getSupportFragmentManager()
                        .findFragmentByTag(AddPermissionFragment.TAG);
                    if (fragment != null) {
                        fragment.onResponse(response);
                    }
                    break;
                }
                // Renaming inside the camera uploads path enqueues the job service again. 31 only
                // shows a snackbar; 0, 15 and other errors refresh the list first, while 6 opens
                // dialog 5.
                case 49: {
                    if (selectedElement != null && PathUtils.isInside(PathUtils.getCameraUploadsPath(),
                        selectedElement.getRelativePath())) {
                        JobExecutorService.Companion.enqueue(this);
                    }

                    switch (result) {
                        case 0:
                            navigator.refresh(false, true);
                            showSnackbar(R.string.rename_success);
                            break;
                        case 6:
                            dialog = openDialog(5);
                            break;
                        case 15:
                            navigator.refresh(false, true);
                            showSnackbar(R.string.file_folder_not_found_error_text);
                            break;
                        case 31:
                            showSnackbar(R.string.update_existing_file_text);
                            break;
                        default:
                            navigator.refresh(false, true);
                            showSnackbar(R.string.error_folder_no_permission);
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * isLoading and cancelActionMode go straight to the delegate's drawer state.
     */
    protected void setActionModeState(boolean isLoading, boolean cancelActionMode) {
        getToolbarDelegate().applyDrawerState(isLoading, cancelActionMode);
    }

    @Override
    public void onFileClicked(List<String> relativePaths,
        List<String> names, List<String> linkPaths,
        List<Long> sizes, boolean offline, int selectedPosition,
        List extras) {

        // Each list is copied into a new ArrayList, so none may be null; the delegate gets its own
        // copies.
        getToolbarDelegate().showSearchResults(new ArrayList<>(relativePaths), new ArrayList<>(names), new ArrayList<>(linkPaths), new ArrayList<>(sizes), offline,
            selectedPosition, extras);
    }

    @Override
    public void onDrawerOpened() {
        // An open dialog is dismissed when the drawer opens.
        dismissDialog();
    }

    @Override
    public void onDrawerStateChanged(int drawerItem) {
        getToolbarDelegate().openDrawerItem(drawerItem);
    }

    @Override
    public void dismissSnackbar() {
        WidgetHelper.dismissCurrent();
    }

    @Override
    public boolean isSearchOpen() {
        return getToolbarDelegate().isSearchOpen();
    }

    @Override
    public void onLoadElementRequested(boolean isPlaceholder, String relativePath, String hashedPath, String fileName,
        int restoreStatus, boolean isFolder) {

        // restoreStatus is sent as its decimal string.
        UploadCheckRequest actionRequest = new UploadCheckRequest(relativePath, hashedPath,
            fileName, String.valueOf(restoreStatus), isFolder);

        if (isPlaceholder) {
            restFragment.execute(this, actionRequest);
        } else {
            restFragment.executeWithDialog(this, actionRequest, R.string.progress_dialog_text);
        }
    }

    @Override
    public void onActionBarVisibilityChanged(boolean cancelable) {
        dialog = showOfflineFilesDialog(cancelable, true, false);
    }

    @Override
    public void onOptionSelected(int dialogId, int actionType) {
        switch (dialogId) {
            // The permission defaults to full control when actionType matches none of the three
            // strings. Without sharedInfo the level goes to the ShareFragment for new shares.
            // Otherwise a SetPermissionTask for that user on selectedElement runs without a
            // progress dialog.
            case 10005: {
                PermissionLevel permission = PermissionLevel.PERMISSION_FULL_CONTROL;

                if (actionType == R.string.permission_full_control) {
                    permission = PermissionLevel.PERMISSION_FULL_CONTROL;
                } else if (actionType == R.string.permission_write) {
                    permission = PermissionLevel.PERMISSION_WRITE;
                } else if (actionType == R.string.permission_read) {
                    permission = PermissionLevel.PERMISSION_READ;
                }

                if (sharedInfo == null) {
                    ShareFragment fragment = (ShareFragment) getSupportFragmentManager()
                        .findFragmentByTag(ShareFragment.TAG);
                    if (fragment != null) {
                        fragment.setPermissionLevel(permission);
                    }
                } else {
                    User updatedShareData = sharedInfo;

                    SetPermissionTask addTask = new SetPermissionTask(CredentialPrefs.getToken(),
                        selectedElement.getRelativePath(), updatedShareData.getUsername(), null, permission);
                    restFragment.execute(this, addTask);
                }
                break;
            }
            // Sort choice changes the shared sort order, then items reload; an unknown actionType
            // keeps the order but still reloads.
            case 10003: {
                if (actionType == R.string.sort_option_alphabet) {
                    SyncAppManager.getInstance().setSortOrder(SortOrder.BY_ALPHABET);
                } else if (actionType == R.string.sort_option_modification_date) {
                    SyncAppManager.getInstance().setSortOrder(SortOrder.BY_MODIFICATION_DATE);
                }

                navigator.reloadItems();
                break;
            }
            // Upload needs the network and then READ_EXTERNAL_STORAGE. MediaOptionTask continues
            // with actionType once the permission result arrives.
            case 10002: {
                if (NetworkUtils.isOnline()) {
                    permissionRequester
                        .requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                            new MediaOptionTask(this, this, actionType));
                } else {
                    dialog = openDialog(5);
                }
                break;
            }
        }

        dialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9000 re-checks Play services. The stored flag and the push-settings change are only
        // updated when availability differs from what was stored.
        if (requestCode == 9000) {
            boolean playServicesAvailable = PlayServicesHelper.checkPlayServices(this);
            if (CredentialPrefs.isGooglePlayServiceAvailable() != playServicesAvailable) {
                CredentialPrefs.setGooglePlayServiceAvailable(playServicesAvailable);
                SyncAppManager.getInstance().setPushSettingsChanged(true);
            }
        } else {
            // The import manager sees every other result, including cancelled ones, before non-OK
            // results stop here.
            lifecycleHelper.handleActivityResult(requestCode, resultCode, data);
            if (resultCode != RESULT_OK) {
                return;
            }

            Bundle extras = (data != null) ? data.getExtras() : null;

            if (requestCode == 0 && extras != null) {
                // passcode_result defaults to 0 when missing. 0 tells settings the passcode was
                // cancelled, and 1 calls resetToFragmentState(10), which only acts from sections
                // 14 or 11. 2 shows a toast.
                switch (extras.getInt("passcode_result", 0)) {
                    case 0:
                        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager()
                            .findFragmentByTag(SettingsFragment.TAG);
                        if (fragment != null) {
                            fragment.onPasscodeCanceled();
                        }
                        break;
                    case 1:
                        resetToFragmentState(10);
                        break;
                    case 2:
                        Toast.makeText(this, R.string.passcode_changed_message,
                            Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            // Request 1 is the consent screen started in onResume.
            if (requestCode == 1) {
                consentManager.accept();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open action mode takes the back press first; nothing else runs then.
        ToolbarContainer container = (ToolbarContainer) findViewById(R.id.toolbar_container);
        if (container != null) {
            boolean intercepted = container.closeActionMode();
            if (intercepted) {
                return;
            }
        }

        getToolbarDelegate().setSearchVisible(false);

        // The delegate may consume back. Otherwise the section decides, and the drawer state is
        // synced after any section branch.
        if (!getToolbarDelegate().handleBackPress()) {
            switch (getToolbarDelegate().getSectionType()) {
                case 1:
                    // At the root of section 1 there is nowhere left to go, so the login is reset,
                    // the session and account are dropped, the app manager shuts down and the
                    // activity finishes.
                    if (!navigator.navigateBack(getCurrentDrawerItem())) {
                        // Reset login in case we went back from failed session
                        CredentialPrefs.resetLogin(SyncAppManager.getInstance().getCurrentAccount());

                        SyncAppManager.getInstance().setExitRequested(true);
                        SyncAppManager.getInstance().setSession(null);
                        SyncAppManager.getInstance().resetAccount();
                        SyncAppManager.getInstance().shutdown();
                        EmailLinkIntents.configure(new ClientConfiguration(this, false, false));
                        finish();
                    }

                    getToolbarDelegate().resetLayout();
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9: {
                    // Sections 2 to 9 go back within themselves; at their root the running request
                    // is cancelled and section 1 opens.
                    if (!navigator.navigateBack(getCurrentDrawerItem())) {
                        restFragment.cancel();
                        getToolbarDelegate().openDrawerItem(1);
                    }
                    break;
                }
                case 10: {
                    SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager()
                        .findFragmentByTag(SettingsFragment.TAG);
                    // Settings may handle back internally. Otherwise the settings entry is popped
                    // and the last drawer item is reselected with the FEED display path.
                    if (fragment != null && fragment.handleBackPressed()) {
                        break;
                    }

                    super.onBackPressed();
                    selectDrawerItem(navigator.getLastDrawerItem());
                    setDisplayPath(PathUtils.buildUserPath("FEED"));
                    break;
                }
                case 11: {
                    // Feed detail goes back within itself first, then pops to the feed and selects
                    // 9.
                    if (!navigator.navigateBack(getCurrentDrawerItem())) {
                        super.onBackPressed();
                        selectDrawerItem(9);
                        setDisplayPath(PathUtils.buildUserPath("FEED"));
                    }
                    break;
                }
                case 12: {
                    getToolbarDelegate().reload();
                    break;
                }
                case 14: {
                    ShareFragment fragment = (ShareFragment) getSupportFragmentManager()
                        .findFragmentByTag(ShareFragment.TAG);
                    // Unsaved share changes ask for confirmation through dialog 115 instead of
                    // leaving.
                    if (fragment != null && fragment.hasUnsavedChanges()) {
                        dialog = openDialog(115);
                        break;
                    }

                    super.onBackPressed();
                    SyncAppManager.getInstance().setNeedsRefresh(true);
                    selectDrawerItem(navigator.getLastDrawerItem());
                    setDisplayPath(navigator.getCurrentDisplayPath());
                    break;
                }
                case 15: {
                    // Pops the add-permission screen and reselects the share screen.
                    super.onBackPressed();
                    selectDrawerItem(14);
                    break;
                }
                default:
                    break;
            }

            syncDrawerState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The delegate gets the new configuration after the activity's own handling.
        getToolbarDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.fragment_main);

        // Navigator state is restored before the drawer is set up and before handleIntent, which
        // reads the navigator's current fragment.
        navigator.restoreState(getSupportFragmentManager(), savedInstanceState);
        getToolbarDelegate().initDrawer();

        initRestFragment();

        // A fresh start handles the launch intent. A recreated activity restores session, toolbar
        // and selectedElement instead, and the intent is not handled again.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            ActivityHelper.restoreSession(this, savedInstanceState);

            updateToolbar();

            selectedElement = (SyncItem) savedInstanceState.getSerializable("state_selected_element");
        }

        syncDrawerState();

        registerReceiver(drawerItemReceiver,
            new IntentFilter("net.intermedia.securisync.ui.BROADCAST_ACTION_UPDATE_ACTIVITY_DRAWER_ITEM"));

        // Marks this as the active screen and clears an exit request left by a back-out from
        // section 1.
        SyncAppManager.getInstance().setActiveScreen(1);
        SyncAppManager.getInstance().setExitRequested(false);

        CredentialPrefs.setAppStarted(true);

        // A null bundle on a fresh start is passed through as well.
        lifecycleHelper.restoreState(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        // Unregistered before the app manager is told, then super runs last.
        unregisterReceiver(drawerItemReceiver);
        SyncAppManager.getInstance().onMainActivityDestroyed();

        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The delegate gets the item first; only items it leaves are handled here.
        if (!getToolbarDelegate().onMenuItemClick(item)) {
            int itemId = item.getItemId();

            if (itemId == R.id.menu_item_sort) {
                dialog = openDialog(10003);
                return true;
            } else if (itemId == R.id.menu_item_refresh) {
                dismissSnackbar();

                // Sections 1 to 7 and the feed detail sync only online, and offline they toast.
                // The offline section (8) syncs without a check. The feed reloads page 1.
                switch (getCurrentDrawerItem()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 11:
                        if (NetworkUtils.isOnline()) {
                            navigator.sync(false, false);
                        } else {
                            Toast.makeText(this, R.string.no_internet_connection_text, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 8:
                        navigator.sync(false, false);
                        break;
                    case 9:
                        loadFeed(false, 1);
                        break;
                    default:
                        break;
                }

                return true;
            } else if (itemId == R.id.menu_item_clear) {
                // Clear hides search and drops the last section's selection.
                getToolbarDelegate().setSearchVisible(false);
                navigator.clearSelection(navigator.getLastDrawerItem());
                updateToolbar();

                return true;
            }
        }

        return false;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is offered to the delegate before the default handling.
        return getToolbarDelegate().handleHomeItem(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A running import is cancelled whenever the activity pauses.
        lifecycleHelper.cancelImport();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        int contentId = getContentFrameId();

        // Removes restored pager and settings fragments that are not attached to the content frame
        boolean somethingRemoved = false;
        // After recreation, pager and settings fragments whose view is not inside the content
        // frame are removed. The whole back stack is popped first. executePendingTransactions
        // applies each removal before the next index is read. If any was removed, the last drawer
        // item is reselected.
        for (int i = fm.getFragments().size() - 1; i >= 0; i--) {
            Fragment fragment = fm.getFragments().get(i);
            if (fragment instanceof FilePagerFragment || fragment instanceof SettingsFragment) {
                int parentId = 0;
                if (fragment != null && fragment.getView() != null
                    && fragment.getView().getParent() != null) {
                    parentId = ((View) fragment.getView().getParent()).getId();
                }

                if (parentId != contentId) {
                    somethingRemoved = true;

                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                    fm.executePendingTransactions();
                }
            }
        }

        if (somethingRemoved) {
            selectDrawerItem(navigator.getLastDrawerItem());
        }

        getToolbarDelegate().restoreLayout();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // updateToolbar's invalidateOptionsMenu leads here, so search and menu items are rebuilt
        // on each toolbar refresh.
        getToolbarDelegate().setupSearchMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Without this forwarding, permission listeners registered through requestPermission would
        // not run.
        permissionRequester.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        boolean performedRedirect = false;

        // No current user id clears all credentials and accounts and goes to login.
        if (TextUtils.isEmpty(DatabaseManager.getInstance().getCurrentUserId())) {
            CredentialPrefs.clear();
            CredentialPrefs.clearAccounts();

            performedRedirect = true;
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        } else {
            // With a user, an expired session clears session data and a removed account drops its
            // credentials, each then going to login. The pending action is set to MAIN in this
            // branch even after a redirect.
            if (SyncAppManager.getInstance().isSessionExpired()) {
                clearSessionData();

                performedRedirect = true;
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                finish();
            } else if (SyncAppManager.getInstance().isAccountRemoved()) {
                SyncAppManager.getInstance().resetAccount();
                CredentialPrefs.removeAccount(SyncAppManager.getInstance().getCurrentAccount());

                performedRedirect = true;
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                finish();
            }

            SyncAppManager.getInstance().setPendingAction(Intent.ACTION_MAIN);
        }

        // Play services and push setup only run when no redirect happened and push is enabled.
        if (!performedRedirect && CredentialPrefs.arePushNotificationsEnabled()) {
            PlayServicesHelper.ensurePlayServices(this, new MainSuccessListener(this));
        }

        // Consent is asked on every resume until accepted, even when a redirect was started.
        // Request code 1 is matched in onActivityResult.
        if(!consentManager.isAccepted()) {
            String appName = getString(R.string.app_name);

            final Intent intent = new Intent(this, ConsentActivity.class);
            intent.putExtra("arg_name_of_running_app", appName);
            intent.putExtra("arg_license_agreement_url", "https://legal.example/eula.pdf");
            intent.putExtra("arg_privacy_policy_url", "https://legal.example/privacy.pdf");
            intent.putExtra("arg_detailed_explanation", true);
            intent.putExtra("arg_open_agreement_in_app", false);

            this.startActivityForResult(intent, 1);
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The link intents are configured again before state is saved.
        EmailLinkIntents.configure(new ClientConfiguration(this, false, false));

        getToolbarDelegate().saveState(outState);
        lifecycleHelper.saveState(outState);
        navigator.saveState(getSupportFragmentManager(), outState);

        // selectedElement is stored only when set; onCreate reads the same key on recreation.
        if (selectedElement != null) {
            outState.putSerializable("state_selected_element", selectedElement);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The job service is enqueued on every start.
        JobExecutorService.Companion.enqueue(this);
    }

    @Override
    public void setSharePermissions(List<User> contactPaths, PermissionLevel permission) {
        // Nothing is sent without selectedElement, whose relative path the permissions apply to.
        if (selectedElement != null) {
            restFragment.executeWithDialog(this,
                new SetSharePermissionsRequest(CredentialPrefs.getToken(), selectedElement.getRelativePath(),
                    permission, contactPaths), R.string.updating_permissions_label);
        }
    }

    @Override
    public void onFileSelected(ListingItem e) {
        getToolbarDelegate().onFileSelected(e);
    }

    @Override
    public void acceptInvitation(String relPath) {
        // Accepting an invitation sends a CreateLinkRequest for the path, with a progress dialog.
        restFragment.executeWithDialog(this, new CreateLinkRequest(CredentialPrefs.getToken(), relPath),
            R.string.progress_dialog_text);
    }

    @Override
    public void onFileOpened(String query) {
        getToolbarDelegate().setSearchHint(query);
    }

    @Override
    public void setMenuItemEnabled(int actionId, boolean isVisible) {
        getToolbarDelegate().setMenuItemEnabled(actionId, isVisible);
    }

    @Override
    public void loadPermissions(String relPath) {
        // Runs without a progress dialog; the list arrives as response type 44 and goes to the
        // ShareFragment.
        restFragment.execute(this, new ListPermissionsRequest(CredentialPrefs.getToken(), relPath));
    }

    protected void setCurrentFragment(int itemId, String elementPath, String linkPath) {
        String fragmentTag;
        // The first switch only picks the tag; an unknown id leaves it null and returns in the
        // second switch after the drawer highlight was updated.
        updateDrawerSelection(itemId);
        switch (itemId) {
            case 1: {
                fragmentTag = StructureViewFragment.TAG;
                break;
            }
            case 2: {
                fragmentTag = "DesktopStructure";
                break;
            }
            case 3: {
                fragmentTag = "DocumentsStructure";
                break;
            }
            case 4: {
                fragmentTag = "DownloadsStructure";
                break;
            }
            case 5: {
                fragmentTag = "MusicStructure";
                break;
            }
            case 6: {
                fragmentTag = "PicturesStructure";
                break;
            }
            case 7: {
                fragmentTag = "VideosStructure";
                break;
            }
            case 8: {
                fragmentTag = "OfflineStructure";
                break;
            }
            case 9: {
                fragmentTag = ActivityFeedFragment.TAG;
                break;
            }
            case 10: {
                fragmentTag = SettingsFragment.TAG;
                break;
            }
            case 11: {
                fragmentTag = "ActivityFeedStructure";
                break;
            }
            default: {
                fragmentTag = null;
                break;
            }
        }

        boolean isLoading = true;
        boolean isSkipAnimation;

        // Every section switch flags a refresh before the fragment is chosen.
        SyncAppManager.getInstance().setNeedsRefresh(true);
        Fragment displayedFragment;
        switch (itemId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                // Structure sections reuse the navigator's fragment for the folder type. Its
                // current path is used, or the user folder root when it has none. The path update
                // resets the sort, and no back stack entry is added.
                String structureTag = PathUtils.getFolderNameForType(itemId);
                StructureViewFragment structureFragment = navigator.getStructureFragment(structureTag);

                String currentPath = structureFragment.getCurrentPath();
                if (currentPath == null) {
                    currentPath = PathUtils.buildUserPath(structureTag);
                }
                onCurrentPathUpdated();
                isSkipAnimation = true;
                linkPath = currentPath;
                displayedFragment = structureFragment;
                break;
            }
            case 9: {
                // The feed shows the navigator's fragment with the FEED display path.
                displayedFragment = navigator.getOfflineFragment();

                linkPath = PathUtils.buildUserPath("FEED");
                isSkipAnimation = true;
                break;
            }
            case 10: {
                // Settings go through showFragment, which adds a back stack entry, and return
                // before the transaction below.
                showFragment(new SettingsFragment(), 10, SettingsFragment.TAG, true, true);
                return;
            }
            case 11: {
                // Feed detail uses the given paths. If no fragment can be made, it falls back to
                // the feed.
                displayedFragment = navigator
                    .createActivityFeedFragment(elementPath, linkPath);
                if (displayedFragment == null) {
                    setCurrentFragment(9, null, null);
                    return;
                }
                isSkipAnimation = false;
                break;
            }
            default:
                return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(getToolbarDelegate().getFrameContentId(), displayedFragment, fragmentTag);
        if (displayedFragment != null) {
            // Loading stays on for sections 1 to 7 unless the structure has not navigated and sits
            // at an empty or user-root path. The feed shows loading only while its search is
            // active, and the detail always does. Section 8 falls to the default and shows no
            // loading.
            switch (itemId) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    if (displayedFragment instanceof StructureViewFragment) {
                        StructureViewFragment structureFragment = (StructureViewFragment) displayedFragment;

                        boolean isNavigated = structureFragment.isNavigated();
                        String currentPath = structureFragment.getCurrentPath();
                        if (!isNavigated && (TextUtils.isEmpty(currentPath)
                            || PathUtils.isInUserRoot(currentPath))) {
                            isLoading = false;
                        }
                    } else {
                        isLoading = false;
                    }
                    break;
                }
                case 9: {
                    if (displayedFragment instanceof ActivityFeedFragment) {
                        isLoading = ((ActivityFeedFragment) displayedFragment).isSearchActive();
                    } else {
                        isLoading = false;
                    }
                    break;
                }
                case 11: {
                    break;
                }
                default: {
                    isLoading = false;
                    break;
                }
            }
        } else {
            isLoading = false;
        }

        setActionModeState(isLoading, false);

        // Sections opened without animation pop the back stack instead of adding to it, so back
        // does not return to the previous section; feed detail adds an entry.
        if (isSkipAnimation) {
            fm.popBackStack();
        } else {
            ft.addToBackStack(null);
        }

        ft.commit();
        navigator.setCurrentItem(itemId);
        updateDrawerSelection(itemId);
        updateToolbar();
        // Structures and the feed set linkPath above; feed detail keeps the caller's link path,
        // which may be null and then is not shown.
        if (linkPath != null) {
            getToolbarDelegate().openFolder(linkPath);
        }
        getToolbarDelegate().refreshDrawer();
    }

    @Override
    public void setTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(String.valueOf(title));
        }
    }

    @Override
    public void onSelectionChanged(boolean isPlaceholder, boolean isCancelable) {
        // The third flag is true here, unlike the offline toggle callbacks.
        dialog = showOfflineFilesDialog(isPlaceholder, isCancelable, true);
    }

    @Override
    public void onDeleteRequested(String elementPath, String linkPath) {
        // Records a file deletion for the next delete confirmation.
        pendingDeletePath = elementPath;
        pendingDeleteLinkPath = linkPath;
        pendingDeleteIsFile = true;
    }

    @Override
    public void showEditUsersDialog(User shareData) {
        // The user is kept for positive click 114 and for the unshare response (type 4).
        sharedInfo = shareData;

        dismissDialog();

        dialog = DialogHelper.createUnshareDialog(this, shareData);
    }

    @Override
    public void startFeedActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void setTitleText(String toastMessage, boolean useBrowserTitle) {
        getToolbarDelegate().setTitleText(toastMessage, useBrowserTitle);
    }

    @Override
    public void onFullscreenRequested() {
        getToolbarDelegate().toggleOverlay();
    }

    @Override
    protected String getFragmentTag() {
        return MainActivity.TAG;
    }

    @Override
    public void onOfflineStatusChanged(SyncItem element) {
        // Updates the item's offline state without a progress dialog.
        restFragment.execute(this, new UpdateOfflineItemRequest(element));
    }

    @Override
    public Menu inflateOverflowMenu(int menuId, Toolbar.OnMenuItemClickListener listener,
        boolean useExternalParent) {
        // Returns null when the delegate cannot create a toolbar, so callers must check the menu.
        Toolbar toolbar = getToolbarDelegate().createCustomView(useExternalParent);
        if (toolbar != null) {
            toolbar.inflateMenu(menuId);
            toolbar.setOnMenuItemClickListener(listener);
            return toolbar.getMenu();
        }
        return null;
    }

    @Override
    public void onDrawerSlide(float alpha) {
        getToolbarDelegate().onDrawerSlide(alpha);
    }

    @Override
    public void showEditPermissionDialog(PermissionLevel permission) {
        // Clearing sharedInfo makes option 10005 set the level in the ShareFragment instead of
        // updating a user.
        sharedInfo = null;

        dismissDialog();

        dialog = DialogHelper.createPermissionDialog(this, permission);
    }

    @Override
    public View createCustomView(boolean useExternalParent) {
        return getToolbarDelegate().createCustomView(useExternalParent);
    }

    /**
     * Refreshes the options menu, which also rebuilds the toolbar's search and sort items.
     */
    public void updateToolbar() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean hasActiveFeed() {
        // True only while the feed itself (9) is showing; the feed detail (11) does not count.
        return getCurrentDrawerItem() == 9;
    }

    @Override
    public void setSubtitleText(String text, boolean needAnimate, boolean noType) {
        getToolbarDelegate().setSubtitleText(text, needAnimate, noType);
    }

    @Override
    public void onDrawerClosed() {
        syncDrawerState();
    }

    /**
     * Feed delete: the same confirmation as a single-item delete in a structure.
     */
    @Override
    public void setLoading(boolean isLoading) {
        onDelete(isLoading);
    }

    @Override
    public void setSyncProgress(boolean show, int progress) {
        // show is passed as loadFeed's refresh flag and progress as its page number, so it only
        // acts while the feed is showing.
        loadFeed(show, progress);
    }

    /**
     * A feed entry opens in the file pager like a file clicked in a structure.
     */
    @Override
    public void updateItems(ArrayList<SyncItem> selectedFolders, ArrayList<SyncItem> selectedFiles,
        ArrayList<FileItem> folders, ArrayList<FileItem> files, boolean hasNewFiles, int fileCount,
        List<Object> syncItems) {
        onFileClicked((List) selectedFolders, (List) selectedFiles, (List) folders, (List) files, hasNewFiles,
            fileCount, syncItems);
    }

    @Override
    public void onFileUpdated(SyncItem item, boolean enableActions) {
        // Opens dialog 10004 with the item and the flag.
        onItemSelected(item, enableActions);
    }

    @Override
    public void onPathChanged(String linkPath) {
        // The new link path is shown in the toolbar.
        setDisplayPath(linkPath);
    }

    /**
     * Dismissing the upload indicator cancels all uploads.
     */
    @Override
    public void onDismiss() {
        navigator.cancelAllUploads();
    }

    /**
     * Asks the upload service to report its state again, which redraws the upload indicator.
     */
    @Override
    public void onRetry() {
        Intent intent = new Intent(this, FilesUploadService.class);
        intent.setAction("action_request_upload_status");
        startService(intent);
    }

    /**
     * An upload answered with a fatal code (12, 13) gets the same dialogs as any other request.
     */
    @Override
    public void onUploadFinished(int code) {
        handleFatalError(code);
    }

    /**
     * Loading a folder below the section root shows the toolbar as loading, as in
     * setCurrentFragment.
     */
    @Override
    public void onLoadingStarted() {
        setActionModeState(true, false);
    }

    @Override
    public void onOfflineCountsChanged() {
        updateToolbar();
    }

    /**
     * An item moved inside the offline view changes the list shown, so it is reloaded.
     */
    @Override
    public void onFolderChanged(boolean offline, String oldParentPath, String newParentPath) {
        navigator.reloadItems();
    }
}
