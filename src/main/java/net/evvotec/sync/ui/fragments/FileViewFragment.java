/*
 * Shows one server file with its name, icon and download state, downloads it through a service,
 * previews images and text in a child fragment, and opens it in external apps, uploading the local
 * copy if it changed in the meantime. The file comes from the ListingItem in the arguments; its
 * database row (fileEntry) and download record (fileMetadata) come from SyncCache or from two
 * cursor loaders run in turn. The DownloadState field drives updateViewForState, which sets the
 * views, buttons and menu items, while applyState starts a download for LOADING or FILE_UPDATING.
 * A FileChangeTracker snapshot taken before an external open is checked on resume.
 */
package net.evvotec.sync.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.FileObserver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import net.evvotec.sync.intent.EmailLinkIntents;
import com.google.android.material.snackbar.Snackbar;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.ElementsContract;
import net.evvotec.sync.db.FilesContract;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.intent.FileOpener;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.listing.ListingItem;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.services.FilesUploadService;
import net.evvotec.sync.ui.fragments.preview.BaseMediaFragment;
import net.evvotec.sync.ui.fragments.preview.FragmentListener;
import net.evvotec.sync.ui.fragments.preview.ImagePreviewFragment;
import net.evvotec.sync.ui.fragments.preview.TextPreviewFragment;
import net.evvotec.sync.ui.widgets.WidgetHelper;
import net.evvotec.sync.ui.widgets.actionbar.ToolbarController;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;
import net.evvotec.sync.util.ui.UiUtils;

public class FileViewFragment extends ActivityLaunchTrackingFragment implements
        FragmentListener, androidx.loader.app.LoaderManager.LoaderCallbacks, Toolbar.OnMenuItemClickListener {


    /**
     * Both loader ids are this instance's hashCode plus 1 and plus 2, so the metadata and entry
     * loaders never share an id with each other in the activity's LoaderManager.
     */
    final int metadataLoaderId = hashCode() + 1;
    private final int fileEntryLoaderId = hashCode() + 2;
    /**
     * Built with this fragment; registered in onAttach and unregistered in onDetach.
     */
    private final DownloadBroadcastReceiver downloadReceiver = new DownloadErrorReceiver(this, null);

    /**
     * Download record for the file, read from SyncCache or the metadata loader; it stays null
     * until one of them supplies it, and getLocalPath returns null until then.
     */
    FileInfo fileMetadata;
    /**
     * Database row for the file; it can stay null when the entry loader finds no row, while
     * setOfflineStatus and toggleOffline need it loaded.
     */
    private FileItem fileEntry;
    /**
     * Progress snackbar for an update download; updateViewForState creates it only while this
     * field is null.
     */
    Snackbar progressSnackbar;

    /**
     * Watches the local copy after an external open; it is stopped on pause and before upload, and
     * restarted on resume when no change is found.
     */
    private FileObserver fileObserver;
    private BaseMediaFragment previewFragment;
    /**
     * Host activity cast in onAttach and cleared in onDetach, so each use checks it for null.
     */
    private FileEventListener callback;

    private MenuItem offlineMenuItem;
    private MenuItem openFileMenuItem;

    private ImageView fileIconView;
    private TextView fileNameLabel;
    private TextView errorTextView;
    private ProgressBar progressBar;
    private TextView progressText;
    private Button openButton;
    private Button reloadButton;
    private View previewContainer;
    private View fileContentView;

    /**
     * Set by scheduleRefresh; onResume then reruns applyState, and the metadata loader skips its
     * own applyState when this is already set.
     */
    private boolean needsRefresh;
    /**
     * String resource id of the error to show; 0 means no error and brings back the normal file
     * icon.
     */
    int errorMessageRes;
    FileMarker resultListener;
    /**
     * While true, each switch to READY_TO_OPEN shows the update confirmation snackbar;
     * markLoadFailed clears it.
     */
    boolean hasUpgrade;

    /**
     * Passed to the preview's setAutoHide only when the arguments allow hiding the action bar.
     */
    private boolean canHideActionBar = true;
    /**
     * Snapshot of the local file taken before an external open and compared in onResume to decide
     * on an upload; it is kept in the saved instance state.
     */
    FileChangeTracker fileState;
    /**
     * A new fragment starts as LOADING, so the first applyState starts a download unless saved
     * state restores another value.
     */
    DownloadState state = DownloadState.LOADING;

    public FileViewFragment() {
        super();

        // An empty Bundle is set here because the accessors read getArguments without a null
        // check; arg_file_element must be put into it before they are used.
        setArguments(new Bundle());
        fileState = new FileChangeTracker();
    }

    final String getFilePath() {
        // Link path of the element, used for SyncCache lookups, permission checks and email links.
        return getFileElement().getLinkPath();
    }

    final String getFileId() {
        // The element's path serves as the file id: download and cancel intents and both loaders'
        // lowercase queries key on it.
        return getFileElement().getPath();
    }

    final String getLocalPath() {
        if (fileMetadata == null) {
            return null;
        }
        // During an update the record's remote id holds the path of the updated copy, so that copy
        // is the one opened and uploaded; resetFileState later moves it into the path.
        if (state == DownloadState.FILE_UPDATING) {
            return fileMetadata.getRemoteId();
        }
        return fileMetadata.getPath();
    }

    final ListingItem getFileElement() {
        return (ListingItem) getArguments().getSerializable("arg_file_element");
    }

    private String getFileName() {
        return getFileElement().getName();
    }

    /**
     * Picks one of four strings: update or download, each with or without the element's size text.
     * For size "2 MB" and progress 40 in an update, it formats update_progress_message with ("2
     * MB", 40); with an empty size only the percentage is passed.
     */
    private String getProgressMessage(int progress, boolean forUpdate) {
        // getString needs an attached activity, so a detached fragment gets an empty message.
        if (getActivity() == null) {
            return "";
        }
        String size = getFileElement().getSizeText();

        if (forUpdate) {
            if (TextUtils.isEmpty(size)) {
                return getString(R.string.update_progress_message_no_size, progress);
            } else {
                return getString(R.string.update_progress_message, size, progress);
            }
        } else {
            if (TextUtils.isEmpty(size)) {
                return getString(R.string.download_progress_message_no_size, progress);
            } else {
                return getString(R.string.download_progress_message, size, progress);
            }
        }
    }

    final boolean isOffline() {
        OfflineStatus status;

        if (fileEntry == null) {
            // fileEntry may not be loaded yet, fall back to the cached flags
            status = SyncCache.getInstance().getSyncFlagsFor(getFilePath());
        } else {
            status = fileEntry.getTimestamp();
        }

        // Paused counts as offline too, so onPause skips its cancel request and the menu shows the
        // remove-from-offline title for paused files.
        return status.isOffline() || status.isPaused();
    }

    final void startUpload() {
        // Only users with full control or write permission upload; anyone else gets
        // requestFileFromServer(false, true), a priority download of the server copy.
        if (SyncItem.hasPermission(getFileId(), getFilePath(), PermissionLevel.PERMISSION_FULL_CONTROL,
                PermissionLevel.PERMISSION_WRITE)) {
            // The tracker is reset and the observer dropped before uploading; the next external
            // open in requestUploadStatus creates fresh ones.
            fileState.reset();

            if (fileObserver != null) {
                fileObserver.stopWatching();
                fileObserver = null;
            }
            if (fileEntry != null) {
                Intent intent = new Intent(getActivity(), FilesUploadService.class);
                intent.setAction("action_upload_file");
                // The service gets the parent folders of both the relative path and the link path
                // as the destination, and the local copy from getLocalPath as the only file to
                // send.
                intent.putExtra("upload_path",
                        PathUtils.getParentPath(fileEntry.getRelativePath()));
                intent.putExtra("upload_link_path",
                        PathUtils.getParentPath(fileEntry.getLinkPath()));
                intent.putExtra("paths", new String[]{getLocalPath()});
                getActivity().startService(intent);
            }
            if (previewFragment != null) {
                // The preview reloads so it shows the edited content.
                previewFragment.loadContent();
            }
        } else {
            requestFileFromServer(false, true);
        }
    }

    /**
     * Action 104 is the one the delete menu item passes; only it also calls onDeleteRequested
     * before the generic onMenuAction. Without a host nothing happens.
     */
    final void dispatchMenuAction(int actionId) {
        if (callback != null) {
            if (actionId == 104) {
                callback.onDeleteRequested(getFileId(), getFilePath());
            }
            callback.onMenuAction(actionId);
        }
    }

    private void applyState() {
        // LOADING and FILE_UPDATING each start the matching download; the priority flag is read
        // once and then cleared, so later reruns such as the one from onResume are not priority
        // loads.
        if (state == DownloadState.LOADING) {
            requestFileFromServer(false, getArguments().getBoolean("arg_is_priority_load"));
            getArguments().putBoolean("arg_is_priority_load", false);
        } else if (state == DownloadState.FILE_UPDATING) {
            requestFileFromServer(true, getArguments().getBoolean("arg_is_priority_load"));
            getArguments().putBoolean("arg_is_priority_load", false);
        } else {
            // Any other state only needs the views redrawn.
            updateViewForState(state);
        }
    }

    private void scheduleRefresh() {
        // Marks that applyState must run on resume and rebuilds the options menu so it reflects
        // what was loaded.
        needsRefresh = true;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * The bar and inline text use the download message and the snackbar uses the update message,
     * all from the same percentage; with setIndeterminate true the bar shows no number.
     */
    final void updateProgress(int updateProgress, boolean setIndeterminate) {
        if (getActivity() == null) {
            return;
        }

        if (progressBar != null) {
            progressBar.setIndeterminate(setIndeterminate);
            progressBar.setProgress(updateProgress);
        }
        if (progressText != null) {
            progressText.setText(getProgressMessage(updateProgress, false));
        }
        if (progressSnackbar != null) {
            progressSnackbar.setText(getProgressMessage(updateProgress, true));
        }
    }

    private void updateLayoutForConfiguration(Configuration newConfiguration) {
        // Two-pane layouts (the is_tablet resource) are left alone; on phones the content gets the
        // fixed top padding and is centered fully in landscape but only horizontally in portrait.
        boolean hasTwoPane = fileContentView != null && fileContentView.getResources().getBoolean(R.bool.is_tablet);
        if (newConfiguration != null && fileContentView != null && !hasTwoPane) {
            int paddingTop = getResources().getDimensionPixelSize(R.dimen.file_view_top_margin);
            fileContentView.setPadding(fileContentView.getPaddingLeft(),
                    paddingTop,
                    fileContentView.getPaddingRight(),
                    fileContentView.getPaddingBottom()
            );
            ((LinearLayout) fileContentView)
                    .setGravity(newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? Gravity.CENTER
                            : Gravity.CENTER_HORIZONTAL);
            // forceLayout and postInvalidate make the new padding and gravity apply on the next
            // layout and draw.
            fileContentView.forceLayout();
            fileContentView.postInvalidate();
        }
    }

    /**
     * Offers the update confirmation, whose button is handled by ApplyClickListener; skipped when
     * there is no activity or view to anchor the snackbar.
     */
    private void showConfirmationSnackbar() {
        FragmentActivity activity = getActivity();
        View coordinator = getView();
        if (activity != null && coordinator != null) {
            Snackbar snackbar = WidgetHelper.makeSnackbar(coordinator,
                    R.string.update_confirmation_title, null);
            snackbar.setAction(R.string.update_confirmation_button, new ApplyClickListener(this));
            WidgetHelper.showSnackbar(snackbar);
        }
    }

    /**
     * Uses the activity's LoaderManager; initLoader reuses an existing loader with the same id, so
     * a repeated call delivers its current result instead of starting a new query.
     */
    final void initLoader(int loaderId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            androidx.loader.app.LoaderManager.getInstance(activity).initLoader(loaderId, null, this);
        }
    }

    /**
     * Requires fileEntry. The file counts as available offline when it is marked or local (for
     * example marked false but local true still counts), which picks the menu icon, title and
     * toast; sync is then flagged as required and the host is told the entry changed.
     */
    private void setOfflineStatus(boolean isMarkedOffline, boolean isLocal) {
        boolean isAvailableOffline = isMarkedOffline || isLocal;
        OfflineStatus newStatus =  new OfflineStatus(isMarkedOffline, isLocal);
        fileEntry.setStatus(newStatus);

        if (offlineMenuItem != null) {
            offlineMenuItem.setIcon(isAvailableOffline ? R.drawable.action_bar_offline_file : R.drawable.action_bar_offline_file_empty);
            offlineMenuItem.setTitle(isAvailableOffline ? R.string.menu_remove_from_offline : R.string.menu_add_to_offline);
        }

        UiUtils.showToast(getActivity(), getString(isAvailableOffline ? R.string.offline_file_added : R.string.offline_file_removed), Toast.LENGTH_SHORT);

        SyncAppManager.getInstance().setSyncRequired(true);

        if (callback != null) {
            callback.onOfflineStatusChanged(fileEntry);
        }
    }

    /**
     * Central mapping from state to views; it needs onCreateView to have run, since the label,
     * icon, progress views and buttons are used without null checks.
     */
    private void updateViewForState(DownloadState newState) {
        // The preview area is used only for previewable elements whose file is ready or updating;
        // otherwise the plain content card stays visible.
        boolean mediaExists = getFileElement().isPreviewable();
        state = newState;

        fileNameLabel.setText(getFileName());

        if (errorMessageRes != 0) {
            fileIconView.setImageResource(R.drawable.ic_file_error);
            errorTextView.setText(errorMessageRes);
            errorTextView.setVisibility(View.VISIBLE);
        } else {
            FileUtils.setFileIcon(fileIconView, getFileName(), true);
            errorTextView.setVisibility(View.GONE);
        }

        // The menu is rebuilt so onPrepareOptionsMenu reads the new state.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
        boolean fileReady = mediaExists &&
                (state == DownloadState.READY_TO_OPEN || state == DownloadState.FILE_UPDATING);

        if (fileContentView != null && previewContainer != null) {
            fileContentView.setVisibility(fileReady ? View.GONE : View.VISIBLE);
            // The preview container becomes INVISIBLE rather than GONE, so it keeps its layout
            // space while hidden.
            previewContainer.setVisibility(fileReady ? View.VISIBLE : View.INVISIBLE);

            if (previewFragment != null) {
                previewFragment.setVisible(fileReady);
            }
        }

        if (openFileMenuItem != null) {
            boolean canOpenFile = mediaExists &&
                    (state == DownloadState.READY_TO_OPEN || state == DownloadState.FILE_UPDATING);

            openFileMenuItem.setVisible(canOpenFile);
        }

        // Progress shows only while LOADING, and its text follows the bar; Open appears when the
        // file is ready or updating, and Reload only after a recoverable failure.
        progressBar.setVisibility(state == DownloadState.LOADING ? View.VISIBLE : View.GONE);
        progressText.setVisibility(progressBar.getVisibility());
        openButton.setVisibility(state == DownloadState.READY_TO_OPEN ||
                state == DownloadState.FILE_UPDATING ? View.VISIBLE : View.GONE);
        reloadButton.setVisibility(state == DownloadState.FAIL_RECOVERABLE
                ? View.VISIBLE
                : View.GONE);

        // During an update, a snackbar with a Cancel action (CancelClickListener) carries the
        // progress instead of the bar; it is created once and kept in progressSnackbar for
        // updateProgress.
        if (state == DownloadState.FILE_UPDATING &&
                progressSnackbar == null) {
            FragmentActivity activity = getActivity();
            View coordinator = getView();
            if (activity != null && coordinator != null) {
                Snackbar snackbar =
                        WidgetHelper.makeSnackbarWithText(coordinator, getProgressMessage(0, true), null);

                snackbar.setAction(R.string.button_cancel, new CancelClickListener(this));
                progressSnackbar = WidgetHelper.showSnackbar(snackbar);
            }
        }

        // The upgrade confirmation comes back at every switch to READY_TO_OPEN while hasUpgrade
        // stays true.
        if (state == DownloadState.READY_TO_OPEN &&
                hasUpgrade) {
            showConfirmationSnackbar();
        }
    }

    /**
     * Static helper that takes the fragment explicitly. The preview type is chosen from the file
     * name, images first and then text; any other type gets no preview and the fragment just shows
     * READY_TO_OPEN. With no activity or no path it does nothing.
     */
    static void showPreview(FileViewFragment fragment, String previewFileFullPath) {
        if (fragment.getActivity() == null ||
                previewFileFullPath == null) {
            return;
        }

        if (ImagePreviewFragment.isImageFile(fragment.getFileName())) {
            fragment.previewFragment = new ImagePreviewFragment();
            Bundle arguments = new Bundle();
            arguments.putString("arg_file_path", previewFileFullPath);
            fragment.previewFragment.setArguments(arguments);

        } else if (TextPreviewFragment.isTextFile(fragment.getFileName())) {
            fragment.previewFragment = new TextPreviewFragment();
            Bundle arguments = new Bundle();
            arguments.putString("arg_file_path", previewFileFullPath);
            fragment.previewFragment.setArguments(arguments);

        } else {
            fragment.previewFragment = null;
        }

        if (fragment.previewFragment != null) {
            // Auto-hide follows canHideActionBar only when the arguments allow it; otherwise both
            // setAutoHide flags are false.
            if(fragment.getArguments().getBoolean("arg_can_hide_actionbar")) {
                fragment.previewFragment.setAutoHide(fragment.canHideActionBar, true);
            } else {
                fragment.previewFragment.setAutoHide(false, false);
            }
            // The fragment listens to the preview; requestFileFromServer detaches it again while a
            // new download runs.
            fragment.previewFragment.setListener(fragment);

            FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.preview_fragment_content, fragment.previewFragment, null);
            // commitAllowingStateLoss lets the swap go through even after instance state was
            // saved, though the swap is then not restored.
            transaction.commitAllowingStateLoss();
        } else {
            fragment.updateViewForState(DownloadState.READY_TO_OPEN);
        }
    }

    /**
     * Clears hasUpgrade so the failure shows no confirmation, stores the error text, and picks
     * FAIL_RECOVERABLE (Reload button) or FAIL_UNRECOVERABLE (menu actions hidden).
     */
    static void markLoadFailed(FileViewFragment fragment, int errorResourceId, boolean isRecoverable) {
        fragment.hasUpgrade = false;
        fragment.errorMessageRes = errorResourceId;
        fragment.updateViewForState(isRecoverable
                ? DownloadState.FAIL_RECOVERABLE
                : DownloadState.FAIL_UNRECOVERABLE);
    }

    /**
     * Fluent setter that can be chained after construction.
     */
    public FileViewFragment setResultListener(FileMarker listener) {
        resultListener = listener;
        return this;
    }

    public androidx.fragment.app.Fragment setCanHideActionBar(boolean canhideActionBar) {
        canHideActionBar = canhideActionBar;
        return this;
    }

    /**
     * Resets progress to an indeterminate 0, switches to FILE_UPDATING or LOADING, detaches the
     * old preview's listener, then asks the download service for the file id and link path.
     * Without an activity nothing is requested or redrawn.
     */
    public void requestFileFromServer(boolean isForUpdate, boolean isPriorityLoad) {
        Activity activity = getActivity();

        if (activity != null) {
            updateProgress(0, true);
            updateViewForState(isForUpdate ? DownloadState.FILE_UPDATING : DownloadState.LOADING);

            if (previewFragment != null) {
                previewFragment.setListener(null);
            }
            activity.startService(RestHelper.createDownloadIntent(
                    getFileId(), getFilePath(), isPriorityLoad, isForUpdate));
        }
    }

    /**
     * Resets progress to indeterminate and sends the download service a cancel intent for this
     * file id; it needs an attached activity.
     */
    public void requestFileInfo() {
        updateProgress(0, true);
        getActivity().startService(RestHelper.createCancelDownloadIntent(getFileId()));
    }

    /**
     * Opens the local copy outside the app. A new FolderFileObserver replaces any old one, and the
     * tracker records the file's current state. Users with write access open it through
     * FileOpener, others through the host's openReadOnly. The view then shows READY_TO_OPEN, and
     * onResume compares the snapshot to decide on an upload.
     */
    public void requestUploadStatus() {
        String fileToLock = getLocalPath();

        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        fileObserver = new FolderFileObserver(this, fileToLock);

        fileState.saveState(fileToLock);

        if (SyncItem.hasPermission(getFileId(), getFilePath(), PermissionLevel.PERMISSION_FULL_CONTROL, PermissionLevel.PERMISSION_WRITE)){
            FileOpener.openFile(getActivity(), fileToLock);
        } else {
            if (callback != null) {
                callback.openReadOnly(fileToLock);
            }
        }

        updateViewForState(DownloadState.READY_TO_OPEN);
    }

    /**
     * Cancels the running download, promotes the updated copy and asks the user to confirm. For
     * example, a remoteId "b" and parentId "h2" become the path and hash and both source fields
     * become null, so getLocalPath stops depending on FILE_UPDATING.
     */
    public void resetFileState() {
        requestFileInfo();
        // make the updated copy the current one
        if (fileMetadata != null && !TextUtils.isEmpty(fileMetadata.getRemoteId())) {
            fileMetadata.setPath(fileMetadata.getRemoteId());
            fileMetadata.setHash(fileMetadata.getParentId());
            fileMetadata.setRemoteId(null);
            fileMetadata.setParentId(null);
        }
        updateViewForState(DownloadState.READY_TO_OPEN);
        showConfirmationSnackbar();
    }

    /**
     * Marks the element locked and shows the no-application error; during an update the state is
     * left alone so the update view stays.
     */
    public void onLoadError(Exception ex) {
        if (ex != null) {
            ex.printStackTrace();
        }
        getFileElement().setLocked(true);
        errorMessageRes = R.string.no_application_available;
        if (state != DownloadState.FILE_UPDATING) {
            updateViewForState(DownloadState.READY_TO_OPEN);
        }
    }

    /**
     * Same guard as onLoadError: an update in progress keeps FILE_UPDATING.
     */
    public void onOpenReady() {
        if (state != DownloadState.FILE_UPDATING) {
            updateViewForState(DownloadState.READY_TO_OPEN);
        }
    }

    /**
     * Flips the marked flag and passes isLocal true; requires fileEntry.
     */
    public void toggleOffline() {
        boolean isOfflineNow = fileEntry.getTimestamp().isOffline();
        setOfflineStatus(!isOfflineNow, true);
    }

    @Override
    public androidx.loader.content.Loader onCreateLoader(int id, Bundle args) {
        // Both loaders match the lowercased file id: the elements table by path_lowercase and the
        // files table by server_filename. An unknown id returns null.
        if (id == fileEntryLoaderId) {
            return new androidx.loader.content.CursorLoader(SyncAppManager.getAppContext(),
                    ElementsContract.ELEMENTS_URI, null, "path_lowercase=?",
                    new String[]{PathUtils.toLowerCasePath(getFileId())}, null);

        } else if (id == metadataLoaderId) {
            return new androidx.loader.content.CursorLoader(SyncAppManager.getAppContext(), FilesContract.FILES_URI, null,
                    "server_filename=?",
                    new String[]{PathUtils.toLowerCasePath(getFileId())}, null);
        }

        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Entry result: reads the first row and copies its offline, paused and state flags into
        // SyncCache; an empty cursor leaves fileEntry as it was. It then loads metadata if that is
        // still missing, or else refreshes and applies the state.
        if (loader.getId() == fileEntryLoaderId) {
            if (cursor != null && cursor.moveToFirst()) {
                fileEntry = (FileItem) SyncDao.readElement(cursor);
                OfflineStatus lastStatus = fileEntry.getTimestamp();
                SyncCache.getInstance().updateSyncFlags(
                        getFilePath(),
                        lastStatus.isOffline(),
                        lastStatus.isPaused(),
                        lastStatus.getState()
                );

            }
            if (fileMetadata == null) {
                initLoader(metadataLoaderId);
            } else {
                scheduleRefresh();
                applyState();
            }
        } else if (loader.getId() == metadataLoaderId) {
            // Metadata result: reads and caches the download record for the link path; an empty
            // cursor leaves fileMetadata unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                fileMetadata = SyncDao.readFileRecord(cursor);
                SyncCache.getInstance().putDownload(fileMetadata, getFilePath());
            }
            // When a refresh is already pending, applyState is left to onResume instead of running
            // here as well.
            if (!needsRefresh) {
                applyState();
            }
            scheduleRefresh();
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
        //Do nothing
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fileEntry = (FileItem) SyncCache.getInstance().findEntry(getFilePath());
        fileMetadata = SyncCache.getInstance().getDownload(getFileId());

        if (fileEntry == null) {
            initLoader(fileEntryLoaderId);
        } else if (fileMetadata == null) {
            initLoader(metadataLoaderId);
        } else {
            scheduleRefresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement FileEventListener. The error is rethrown with the
            // context's description to show which host failed.
            callback = (FileEventListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString()
                    + " must implement FileViewFragment.ICallback interface");
        }
        // The receiver is tied to attachment: it is registered here with the host context and
        // unregistered in onDetach.
        downloadReceiver.register(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForConfiguration(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and can build the toolbar menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Views are kept in fields for updateViewForState, which uses several of them without null
        // checks.
        final View view = inflater.inflate(R.layout.fragment_file_view, container, false);

        previewContainer = view.findViewById(R.id.preview_fragment_content);
        fileContentView = view.findViewById(R.id.file_content);
        fileIconView = (ImageView) view.findViewById(R.id.file_icon);
        fileNameLabel = (TextView) view.findViewById(R.id.file_name_lable);
        errorTextView = (TextView) view.findViewById(R.id.file_error_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressText = (TextView) view.findViewById(R.id.progressbar_text);
        openButton = (Button) view.findViewById(R.id.button_open);
        reloadButton = (Button) view.findViewById(R.id.button_reload);

        updateLayoutForConfiguration(view.getContext().getResources().getConfiguration());

        // Shared-element transition names are set only when arg_initial_fragment is true.
        if (getArguments().getBoolean("arg_initial_fragment")) {
            fileIconView.setTransitionName(getString(R.string.transition_name_file_view_image));
            fileNameLabel.setTransitionName(getString(R.string.transition_name_file_view_title));
        }

        // The content card and the Open and Reload buttons each get a listener that holds this
        // fragment.
        fileContentView.setOnClickListener(new ButtonClickListener(this));
        openButton.setOnClickListener(new ForwardClickListener(this));
        reloadButton.setOnClickListener(new ResetClickListener(this));

        // Saved state replaces the defaults before the first redraw; without it the fragment
        // starts as LOADING with no error.
        if (savedInstanceState != null) {
            state = (DownloadState) savedInstanceState.getSerializable("state");
            errorMessageRes = savedInstanceState.getInt("state_error");
            hasUpgrade = savedInstanceState.getBoolean("has_upgrade");
            fileState = (FileChangeTracker) savedInstanceState.getSerializable("file_state");
        }
        // Draws an indeterminate bar and the current state at once; the download itself starts
        // later from applyState.
        updateProgress(0, true);
        updateViewForState(state);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later events do not reach a detached host.
        callback = null;
        downloadReceiver.unregister(getActivity());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            switch (item.getItemId()) {

                case R.id.menu_item_fullscreen:
                    if (callback != null) {
                        callback.onFullscreenRequested();
                    }
                    return true;

                case R.id.menu_item_offline: {
                    if (fileEntry != null) {
                        OfflineStatus status = fileEntry.getTimestamp();

                        // A paused file is left to the host to toggle; otherwise the marked flag
                        // is flipped here with isLocal false, so the icon shows the new marked
                        // value.
                        if (status.isPaused()) {
                            boolean nextValue = !status.isOffline();

                            if (callback != null) {
                                callback.onOfflineToggleRequested(nextValue);
                            }
                        } else {
                            setOfflineStatus(!status.isOffline(), false);
                        }
                        return true;
                    }
                }
                break;

                case R.id.menu_item_open_file: {
                    // Opening goes through requestUploadStatus, which also sets up change
                    // tracking.
                    requestUploadStatus();
                    return true;
                }

                case R.id.menu_item_email_link:
                    startActivity(EmailLinkIntents.createEmailLinkIntent(activity, getFilePath(),
                            getFileName(), true));
                    return true;

                case R.id.menu_item_delete:
                    // Delete sends action 104, which also triggers onDeleteRequested.
                    dispatchMenuAction(104);
                    return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        if (!isOffline()) {
            requestFileInfo();
        }
        WidgetHelper.dismissCurrent();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ToolbarController controller = (ToolbarController) getActivity();

        if (controller != null && controller.isSearchOpen()) {
            controller.setTitleText(getFileName(), false);
            Menu actionBarMenu = controller.inflateMenu(R.menu.file_view_menu, this, false);

            if (actionBarMenu == null) {
                return;
            }

            // Fullscreen is offered only on tablets for previewable files.
            actionBarMenu.findItem(R.id.menu_item_fullscreen)
                    .setVisible(controller.isTablet() && getFileElement().isPreviewable());

            // Items are kept in fields so setOfflineStatus and updateViewForState can change them
            // later.
            offlineMenuItem = actionBarMenu.findItem(R.id.menu_item_offline);
            openFileMenuItem = actionBarMenu.findItem(R.id.menu_item_open_file);
            MenuItem emailLinkMenuItem = actionBarMenu.findItem(R.id.menu_item_email_link);
            MenuItem attachMenuItem = actionBarMenu.findItem(R.id.menu_item_delete);

            if (state != DownloadState.FAIL_UNRECOVERABLE) {
                if (isOffline()) {
                    offlineMenuItem.setTitle(R.string.menu_remove_from_offline);
                    offlineMenuItem.setIcon(R.drawable.action_bar_offline_file);
                } else {
                    offlineMenuItem.setTitle(R.string.menu_add_to_offline);
                    offlineMenuItem.setIcon(R.drawable.action_bar_offline_file_empty);
                }
                boolean isShared = getFileElement().isShared();

                if (!isShared && NetworkUtils.isOnline() && SyncItem.hasPermission(getFileId(), getFilePath(),
                            PermissionLevel.PERMISSION_FULL_CONTROL)) {

                    emailLinkMenuItem.setVisible(true);
                }

                if (!isShared && NetworkUtils.isOnline() && SyncItem.hasPermission(getFileId(), getFilePath(),
                    PermissionLevel.PERMISSION_FULL_CONTROL, PermissionLevel.PERMISSION_WRITE)){
                     attachMenuItem.setVisible(true);
                }
                // Open follows the preview container's visibility, which updateViewForState sets.
                openFileMenuItem.setVisible(previewContainer != null &&
                        previewContainer.getVisibility() == View.VISIBLE);
            } else {
                offlineMenuItem.setVisible(false);
                emailLinkMenuItem.setVisible(false);
                attachMenuItem.setVisible(false);
                openFileMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            applyState();
        }
        if (fileState.hasChanged(getLocalPath())) {
            startUpload();
        } else {
            if (fileObserver != null) {
                fileObserver.startWatching();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Persists the four values that onCreateView restores; the tracker must stay Serializable
        // for this.
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
        outState.putSerializable("state_error", errorMessageRes);
        outState.putBoolean("has_upgrade", hasUpgrade);
        outState.putSerializable("file_state", fileState);
    }
}
