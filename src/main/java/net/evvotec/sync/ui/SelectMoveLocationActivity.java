/*
 * Lets the user pick a destination folder for the SyncItem passed in "extra_element" and moves the
 * item there. A SelectLocationFragment, reused by tag across recreation, does the browsing and
 * calls back through onPathChanged and the other SelectLocationCallback methods. shouldDisableMove
 * turns each location into the enabled state of the bottom-bar move button and the phone menu
 * item. Requests go through the inherited restFragment, and their answers return to
 * onRequestCompleted keyed by request code, where they reload the browser, open a numbered dialog
 * or finish. Dialog ids come back through onPositiveClicked and onNegativeClick, so ids passed to
 * openDialog and those handled there must stay in step.
 */
package net.evvotec.sync.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.evvotec.sync.util.validation.InputValidator;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.requests.ClearDatabaseRequest;
import net.evvotec.sync.restclient.requests.CreateFolderRequest;
import net.evvotec.sync.restclient.requests.LoginRequest2;
import net.evvotec.sync.restclient.requests.MoveRequest;
import net.evvotec.sync.restclient.requests.RemoveItemRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.KeyedResponse;
import net.evvotec.sync.services.FilesUploadService;
import net.evvotec.sync.services.JobExecutorService;
import net.evvotec.sync.ui.dialogs.EditTextResultListener;
import net.evvotec.sync.ui.dialogs.TwoButtonsResultListener;
import net.evvotec.sync.ui.fragments.SelectLocationCallback;
import net.evvotec.sync.ui.fragments.SelectLocationFragment;
import net.evvotec.sync.util.ui.UiUtils;

/**
 * SelectMoveLocationActivity glue activity between file browsing fragment (SelectLocationFragment), activity
 * element in background fragment (RequestFragment), and action bar.<br/>
 * Handles operations like moving items to different locations.
 *
 * @see SelectLocationFragment
 */
public class SelectMoveLocationActivity extends BaseActivity implements SelectLocationCallback, TwoButtonsResultListener, EditTextResultListener {

    public static final String TAG = SelectMoveLocationActivity.class.getSimpleName();

    /**
     * Dialog id for the new-folder name prompt. onOptionsItemSelected opens it, onInputConfirmed
     * handles its input, and the positive button of dialog 6 reopens it.
     */
    private static final int NEW_FOLDER = 1001;
    private static final int DIALOG_NO_SD_CARD = 2;
    private static final int DIALOG_SESSION_EXPIRED = 3;
    private static final int DIALOG_SLOW_CONNECTION = 5;
    private static final int DIALOG_WRONG_VERSION = 8;
    private static final int SYNC_ERROR_DIALOG = 18;

    private SelectLocationFragment browserFragment;
    /**
     * Item being moved, read once from the intent; shouldDisableMove, accepts and moveItem all
     * read its paths.
     */
    private SyncItem element;
    private View moveButton;
    /**
     * Set only in onCreateOptionsMenu, which is why moveMenuItem is null-checked where it is
     * toggled.
     */
    private MenuItem moveMenuItem;
    private MenuItem addFolderMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the saved session only when the activity is being recreated.
            ActivityHelper.restoreSession(this, savedInstanceState);
        }

        Intent intent = getIntent();
        element = (SyncItem) intent.getSerializableExtra("extra_element");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_select_move_location);
        ActivityHelper.setTitleOrDefault(this, null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // On recreation the fragment manager has already restored the browser under this tag, so a
        // new fragment is added only when none is found.
        browserFragment = (SelectLocationFragment) fragmentManager.findFragmentByTag(SelectLocationFragment.TAG);
        if (browserFragment == null) {
            browserFragment = new SelectLocationFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_fragment, browserFragment, SelectLocationFragment.TAG);

            // commitAllowingStateLoss lets the commit run even after state was saved, at the cost
            // of losing it if that state is later restored.
            transaction.commitAllowingStateLoss();
        }

        // Phones hide the bottom button bar and rely on the move menu item; tablets keep the bar
        // and hide that item in onPrepareOptionsMenu.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            findViewById(R.id.buttons_bottom_bar).setVisibility(View.GONE);
        }

        moveButton = findViewById(R.id.button_move);
        moveButton.setOnClickListener(new MoveLocationClickListener(this));

        findViewById(R.id.button_cancel).setOnClickListener(new CancelClickListener(this));

        // Move starts disabled until onPathChanged reports a location that passes
        // shouldDisableMove.
        moveButton.setEnabled(false);
        if (moveMenuItem != null) {
            moveMenuItem.setEnabled(false);
        }

        initRestFragment();
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a re-inflation from duplicating items. Both items are cached for
        // onPrepareOptionsMenu and onPathChanged.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_move, menu);

        moveMenuItem = menu.findItem(R.id.menu_item_move);
        addFolderMenuItem = menu.findItem(R.id.menu_item_add_folder);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // Up first walks back through browsed folders and closes the activity only when the
            // fragment reports nowhere to go back.
            if (!browserFragment.navigateBack()) {
                finish();
            }
            return true;
        } else if (itemId == R.id.menu_item_move) {
            moveItem();
            return true;
        } else if (itemId == R.id.menu_item_add_folder) {
            dialog = openDialog(NEW_FOLDER);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on onCreateOptionsMenu having cached both items. A folder can be added only while
        // online, not loading, and outside a special location.
        addFolderMenuItem.setEnabled(NetworkUtils.isOnline() && !browserFragment.isLoading()
                && !SyncItem.isSpecialLocation(browserFragment.getCurrentTitle()));

        if (getResources().getBoolean(R.bool.is_tablet)) {
            moveMenuItem.setVisible(false);
        } else {
            // Phones use the same rule as the bottom-bar button, so the button and the menu item
            // agree.
            moveMenuItem.setEnabled(!shouldDisableMove(browserFragment.getCurrentPath(), browserFragment.getCurrentTitle()));
        }
        return true;
    }

    /**
     * Callback from fragment, notify activity about new browsing location and fragment state. Using this data
     * Activity can enable/disable actions (like move button)
     *
     * @param path      newly browsed path
     * @param fragTitle fragment title. used to combine with path if needed
     */
    @Override
    public void onPathChanged(String path, String fragTitle) {
        boolean enableMove = !shouldDisableMove(path, fragTitle);
        moveButton.setEnabled(enableMove);
        if (moveMenuItem != null) {
            moveMenuItem.setEnabled(enableMove);
        }
    }

    /**
     * Checks whether the element may be moved into the browsed location
     *
     * @param path browsed path
     * @param frag fragment title. used to combine with path if needed
     * @return false if move is enabled, true if move is disabled
     */
    private boolean shouldDisableMove(String path, String frag) {
        // Any one condition disables the move: a restricted path, the element's current parent,
        // the element itself or anything below it, a different first segment, or a special
        // location. The trailing slash keeps siblings with a shared prefix allowed. For element
        // /A/B, path /A/B/C becomes /A/B/C/, which starts with /A/B/ and is blocked, while /A/BC
        // becomes /A/BC/ and is not.
        return browserFragment.isRestrictedPath(path) ||
                PathUtils.equalsIgnoreCasePath(path, PathUtils.getParentPath(element.getRelativePath())) ||
                (path + "/").startsWith(element.getRelativePath() + "/") ||
                !PathUtils.isSameFirstSegment(path, element.getRelativePath()) ||
                SyncItem.isSpecialLocation(frag);
    }

    /**
     * Anchored to the fragment container and skipped when that view is absent; duration 0 is
     * Snackbar.LENGTH_LONG.
     */
    protected void showSnackbar(int errorMessageResourceId, Object... parameters) {
        View fragment = findViewById(R.id.content_fragment);
        if (fragment != null) {
            Snackbar.make(fragment, getString(errorMessageResourceId, parameters), 0).show();
        }
    }

    /**
     * Validate and save from dialog
     *
     * @param result id of dialog when given result was fetched
     * @param name   to create
     */
    @Override
    public void onInputConfirmed(int result, String name) {
        switch (result) {
            case NEW_FOLDER:
                // Trimming first makes whitespace-only input count as empty.
                name = name.trim();
                if (TextUtils.isEmpty(name)) {
                    UiUtils.showToast(this, getString(R.string.empty_folder_name_text), Toast.LENGTH_SHORT);
                } else {
                    boolean validatedFolderName = false;

                    if (InputValidator.isValidFileName(name)) {
                        ArrayList<SyncItem> currentFolderContents = new ArrayList<>();
                        // Only cached entries of the browsed folder are checked, keyed by its
                        // title. With no cache entry the list stays empty, so any valid name
                        // passes. Only folders count and names are compared ignoring case, so a
                        // file with the same name does not block.
                        List<SyncItem> folderContents = SyncCache.getInstance().getEntries(browserFragment.getCurrentTitle());
                        if (folderContents != null) {
                            currentFolderContents.addAll(folderContents);
                        }
                        boolean duplicates = false;
                        for (SyncItem item : currentFolderContents) {
                            if (item.isFolder() && item.getName().equalsIgnoreCase(name)) {
                                duplicates = true;
                                break;
                            }
                        }
                        if (duplicates) {
                            UiUtils.showToast(this, getString(R.string.duplicate_item_name_text), Toast.LENGTH_SHORT);
                        } else {
                            validatedFolderName = true;
                        }
                    } else {
                        // Invalid names open dialog 6, whose positive button reopens the
                        // new-folder prompt.
                        dialog = openDialog(6);
                    }

                    if (validatedFolderName) {
                        // The new folder's path is the browsed path joined with the trimmed name,
                        // and the answer returns to onRequestCompleted.
                        String pathToCreate = PathUtils.join(null, new String[]{browserFragment.getCurrentPath(), name});
                        restFragment.executeWithProgress(this,
                                new CreateFolderRequest(CredentialPrefs.getToken(), pathToCreate), R.string.progress_dialog_text);
                    }
                }
                break;
        }
        dialog = null;
    }

    /**
     * Callback from background fragment. Depending on request type and received response parameters we take
     * appropriate action. (update fragment browser data, show some info messages or dialogs, close activity)
     *
     * @param requestCode original request code, used to identify which request this response is for
     * @param data        response with operation result
     */
    @Override
    public void onRequestCompleted(int requestCode, BaseResponse data) {
        switch (requestCode) {
            case 8:
            case 13:
            case 30:
                // Requests 8, 13 and 30 share one mapping. Code 12 opens dialog 105, whose
                // negative button closes the activity and whose positive button opens the
                // email-link start intent. Codes 15, 16 and 17 open folder-not-found,
                // session-expired and wrong-version dialogs. Any other code only flags an error on
                // the browser.
                switch (data.getCode()) {
                    case 12:
                        dialog = openDialog(105);
                        break;
                    case 13:
                        // "shared" is Environment.MEDIA_SHARED; in that state the no-SD-card
                        // dialog is not opened.
                        if (!"shared".equals(Environment.getExternalStorageState())) {
                            dialog = openDialog(DIALOG_NO_SD_CARD);
                        }
                        break;
                    case 15:
                        dialog = showFolderNotFoundDialog(true);
                        break;
                    case 16:
                        dialog = openDialog(DIALOG_SESSION_EXPIRED);
                        break;
                    case 17:
                        dialog = openDialog(DIALOG_WRONG_VERSION);
                        break;
                    default:
                        browserFragment.setError(true);
                        break;
                }
                break;
            case 18:
                // A non-zero code opens the slow-connection dialog. Only code 0 casts the response
                // to KeyedResponse and hands its key to the browser as items.
                if (data.getCode() != 0) {
                    dialog = openDialog(DIALOG_SLOW_CONNECTION);
                    break;
                }
                KeyedResponse syncData = (KeyedResponse) data;
                browserFragment.setItems(syncData.getKey(), false, false);
                break;
            case 23:
                // Reloads the browser, passing whether the cache already holds entries, with 30 as
                // the last argument.
                browserFragment.reload(false, !SyncCache.getInstance().isEntriesEmpty(), 30);
                break;
            case 2:
                // Code 0 reloads the browser with 8 as the last argument, and 11 opens dialog 6,
                // which leads back to the new-folder prompt. Codes not listed open the sync error
                // dialog.
                switch (data.getCode()) {
                    case 0:
                        browserFragment.reload(false, true, 8);
                        break;
                    case 6:
                        dialog = openDialog(DIALOG_SLOW_CONNECTION);
                        break;
                    case 11:
                        dialog = openDialog(6);
                        break;
                    case 15:
                        dialog = showFolderNotFoundDialog(false);
                        break;
                    case 16:
                        dialog = openDialog(DIALOG_SESSION_EXPIRED);
                        break;
                    case 17:
                        dialog = openDialog(1);
                        break;
                    default:
                        dialog = openDialog(SYNC_ERROR_DIALOG);
                        break;
                }
                break;
            case 49: {
                // When the element is the camera uploads folder itself, jobs are rescheduled
                // before the result code is checked, so this runs on failure too.
                if (element != null && PathUtils.equalsIgnoreCasePath(PathUtils.getCameraUploadsPath(), element.getRelativePath())) {
                    JobExecutorService.Companion.scheduleJobs(this);
                }
                switch (data.getCode()) {
                    // Code 0 is the only branch that closes the activity. It shows the
                    // move-success text and flags a refresh. Code 31 and the default keep the
                    // screen open, and the default reloads the browser first.
                    case 0:
                        UiUtils.showToast(this, getString(R.string.move_success, element.getName()), Toast.LENGTH_SHORT);
                        SyncAppManager.getInstance().setRefreshRequired(true);
                        finish();
                        break;
                    case 6:
                        dialog = openDialog(DIALOG_SLOW_CONNECTION);
                        break;
                    case 15:
                        dialog = showFolderNotFoundDialog(true);
                        break;
                    case 31:
                        showSnackbar(R.string.update_existing_file_text);
                        break;
                    default:
                        // all else failed, refresh screen
                        browserFragment.reload(false, true, 8);
                        showSnackbar(R.string.error_folder_no_permission);
                        break;
                }
                break;
            }
        }
    }


    /**
     * Sends a remove item request for the given paths, silently or with a progress dialog.
     */
    @Override
    public void onFolderRequested(boolean silent, String remove, String what) {
        RemoveItemRequest request = new RemoveItemRequest(CredentialPrefs.getToken(), remove, what);
        if (silent) {
            restFragment.executeSilently(this, request);
        } else {
            restFragment.executeWithProgress(this, request, R.string.progress_dialog_text);
        }
    }

    /**
     * Sends a request for the given values together with the device push id, silently or with a progress dialog.
     */
    @Override
    public void onFolderRefreshRequested(boolean silent, String option, String s) {
        LoginRequest2 request2 = new LoginRequest2(CredentialPrefs.getToken(), option, s, CredentialPrefs.getDevicePushId());
        if (silent) {
            restFragment.executeSilently(this, request2);
        } else {
            restFragment.executeWithProgress(this, request2, R.string.progress_dialog_text);
        }
    }

    /**
     * Requests user data from the server unless it is already loaded.
     */
    @Override
    public void onNavigateToRoot() {
        if (!SyncAppManager.getInstance().getConfigChecked()) {
            // Sends a ClearDatabaseRequest with progress only while the config-checked flag is
            // false; once it is set, this does nothing.
            restFragment.executeWithProgress(this, new ClearDatabaseRequest(), R.string.progress_dialog_text);
        }
    }

    @Override
    public boolean accepts(SyncItem item) {
        // Inside the user root, the result is true only when the element also starts with the user
        // root and the item is not a path of the "filesync" user. Elsewhere, any non-folder gives
        // true, as do folders in a different first segment from the element, the element itself,
        // and folders whose link path is a special location. A folder in the same segment that is
        // none of these gives false.
        if (PathUtils.isInUserRoot(item.getRelativePath())) {
            return !(!PathUtils.startsWithUserRoot(element.getRelativePath())
                    || PathUtils.isPathOfUser(item.getRelativePath(), "filesync"));
        } else {
            return !item.isFolder()
                    || !PathUtils.isSameFirstSegment(item.getRelativePath(), element.getRelativePath())
                    || PathUtils.equalsIgnoreCasePath(item.getRelativePath(), element.getRelativePath())
                    || SyncItem.isSpecialLocation(item.getLinkPath());
        }
    }

    /**
     * Cancels pending transfers of the element and sends the move request.
     */
    final void moveItem() {
        // Pending transfers of the element are cancelled first: a batch for a folder or a download
        // for a file. A folder also has its child uploads cancelled by link path.
        if (element != null) {
            if (element.isFolder()) {
                startService(RestHelper.createCancelBatchIntent(element.getRelativePath()));
            } else {
                startService(RestHelper.createCancelDownloadIntent(element.getRelativePath()));
            }
        }

        if (element.isFolder()) {
            Intent intent = new Intent(this, FilesUploadService.class);
            intent.setAction("action_cancel_child_uploads");
            intent.putExtra("path", element.getLinkPath());
            startService(intent);
        }

        // The destination path and link are the browsed path and title, each joined with the
        // element's name, so the item keeps its name. The answer returns to onRequestCompleted.
        restFragment.executeWithProgress(this,
                new MoveRequest(CredentialPrefs.getToken(), element.getRelativePath(), element.getLinkPath(),
                        PathUtils.join(null, new String[]{browserFragment.getCurrentPath(), element.getName()}),
                        PathUtils.join(null, new String[]{browserFragment.getCurrentTitle(), element.getName()}), element.isFolder()),
                R.string.progress_dialog_move_text);
    }

    /**
     * Cancels the running request
     */
    @Override
    public void onBackAtRoot() {
        restFragment.cancel();
    }

    /**
     * Closes the activity only for dialog 105
     */
    @Override
    public void onNegativeClick(int tag) {
        if (tag == 105) {
            finish();
        }
        dialog = null;
    }

    /**
     * Handle dialogs events. usually manage activity life cycle
     */
    @Override
    public void onPositiveClicked(int tag, Bundle data) {
        // Base handling runs first; only the ids below add behaviour here. Ids 2 and 3 close the
        // activity, 6 reopens the new-folder prompt, 7 flags a refresh and closes, 8 refreshes the
        // browser, and 105 opens the email-link start intent and closes.
        super.onPositiveClicked(tag, data);

        switch (tag) {
            case DIALOG_NO_SD_CARD:
            case DIALOG_SESSION_EXPIRED:
                finish();
                break;
            case 6:
                dialog = openDialog(NEW_FOLDER);
                break;
            case 7:
                SyncAppManager.getInstance().setRefreshRequired(true);
                finish();
                break;
            case DIALOG_WRONG_VERSION:
                browserFragment.refresh();
                break;
            case 105:
                startActivity(EmailLinkIntents.createStartIntent());
                finish();
                break;
        }
    }
}
