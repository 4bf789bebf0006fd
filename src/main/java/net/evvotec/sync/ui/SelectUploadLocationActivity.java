/*
 * Lets the user choose a remote folder for files shared into the app and hands those files to the
 * upload service. A fresh start launches login first; once login returns, storage permission is
 * requested and the fragment is refreshed. handleIncomingIntent turns the intent's streams or text
 * into upload paths and background copy jobs. The upload menu item splits those paths into names
 * already present as files in the current folder and new ones, then either waits on unfinished
 * copies or requests permission. SelectLocationFragment handles folder browsing; REST results
 * return through onRequestCompleted and dialog answers through onPositiveClicked and
 * onNegativeClick, where startUploadService sends all paths or only new ones.
 */
package net.evvotec.sync.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.requests.ClearDatabaseRequest;
import net.evvotec.sync.restclient.requests.CreateFolderRequest;
import net.evvotec.sync.restclient.requests.LoginRequest2;
import net.evvotec.sync.restclient.requests.PendingFileSyncRequest;
import net.evvotec.sync.restclient.requests.RemoveItemRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.KeyedResponse;
import net.evvotec.sync.services.FilesUploadService;
import net.evvotec.sync.transfer.UriFileCopier;
import net.evvotec.sync.ui.dialogs.EditTextResultListener;
import net.evvotec.sync.ui.dialogs.TwoButtonsResultListener;
import net.evvotec.sync.ui.fragments.SelectLocationCallback;
import net.evvotec.sync.ui.fragments.SelectLocationFragment;
import net.evvotec.sync.ui.tasks.ProgressFinishTask;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.util.PermissionManager;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.evvotec.sync.util.ui.UiUtils;
import net.evvotec.sync.util.validation.InputValidator;
import net.evvotec.sync.intent.EmailLinkIntents;

public class SelectUploadLocationActivity extends BaseActivity implements TwoButtonsResultListener,
        EditTextResultListener, SelectLocationCallback
{
    /**
     * Returned by getFragmentTag as this screen's tag.
     */
    private static final String TAG = SelectUploadLocationActivity.class.getSimpleName();

    @Override
    protected String getFragmentTag()
    {
        return TAG;
    }

    private SelectLocationFragment fragment;

    private MenuItem addFolderItem;
    private MenuItem uploadItem;

    /**
     * Set when the shared intent had no stream and its text was used instead; it is passed on to
     * the upload service.
     */
    private boolean linkToUpload;
    /**
     * Set just before login is launched from onCreate; a recreated activity also skips the launch
     * because savedInstanceState is non-null.
     */
    private boolean loginStarted;

    /**
     * Keys of the files copied in, or one generated name for shared text. While this is null, the
     * upload item skips splitting the paths.
     */
    private List uploadPaths;

    /**
     * Runs the UriFileCopier tasks off the main thread, creating threads as needed and reusing
     * idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Futures of the copies submitted by handleIncomingIntent; the upload item checks them before
     * uploading.
     */
    final Collection pendingFutures = new LinkedList();
    /**
     * Every upload path; the positive answer to dialog 109 uploads this list.
     */
    final List allPaths = new ArrayList();
    /**
     * Only the paths with no same-named file in the current folder; the negative answer to dialog
     * 109 uploads these.
     */
    private final List newPaths = new ArrayList();
    /**
     * How many upload paths matched an existing file in the current folder during the last split.
     */
    int selectedCount;
    private final PermissionManager permissions =
            new PermissionManager();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On a fresh start, camera upload is paused and login is launched for a result under
        // request 101, which onActivityResult picks up. Otherwise, while no upload paths are
        // known, storage permission is requested with an UploadFinishTask.
        if (!this.loginStarted && savedInstanceState == null)
        {
            this.loginStarted = true;
            SyncAppManager.getInstance().setCameraUploadPaused(true);
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.setAction(Intent.ACTION_SEND);
            startActivityForResult(loginIntent, 101);
        }
        else if (this.uploadPaths == null)
        {
            this.permissions.requestPermission(this,
                    "android.permission.READ_EXTERNAL_STORAGE", new UploadFinishTask(this, this));
        }

        if (savedInstanceState != null)
        {
            ActivityHelper.restoreSession(this, savedInstanceState);
        }

        getWindow().setSoftInputMode(3);
        setContentView(R.layout.activity_with_fragment);

        FragmentManager fm = getSupportFragmentManager();
        String tag = SelectLocationFragment.TAG;
        // Reuses the fragment restored under the same tag, so recreation does not add a second
        // one.
        this.fragment = (SelectLocationFragment)fm.findFragmentByTag(tag);
        if (this.fragment == null)
        {
            this.fragment = new SelectLocationFragment();
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_fragment, this.fragment, tag);
            // Allows the commit even if the activity state has already been saved.
            ft.commitAllowingStateLoss();
        }

        ActivityHelper.setTitleOrDefault(this, null);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initRestFragment();
        SyncAppManager.getInstance().setActiveCount(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_upload, menu);

        this.addFolderItem = menu.findItem(R.id.menu_item_add_folder);
        this.uploadItem = menu.findItem(R.id.menu_item_upload);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch (itemId)
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_item_upload:
                if (this.uploadPaths != null)
                {
                    // A copy of the cached entries for the current link path, or an empty list
                    // when none are cached.
                    List folderItems = getFolderItems();
                    this.selectedCount = 0;
                    this.newPaths.clear();
                    this.allPaths.clear();
                    this.allPaths.addAll(this.uploadPaths);
                    // Split the paths into those already present as files in the folder and new ones
                    for (String path : (List<String>)this.uploadPaths)
                    {
                        boolean found = false;
                        for (SyncItem item2 : (List<SyncItem>)folderItems)
                        {
                            // Compares the text after the last '/', so a/b/report.pdf matches a
                            // file named report.pdf. With no slash, lastIndexOf gives -1 and the
                            // whole path is used. Folders with that name do not count.
                            if ((item2.isFile()) && (item2.getName()
                                    .equals(path.substring(path.lastIndexOf('/') + 1))))
                            {
                                this.selectedCount += 1;
                                found = true;
                                // Stops at the first match, so each path is counted once even if
                                // several items share its name.
                                break;
                            }
                        }
                        if (!found)
                        {
                            this.newPaths.add(path);
                        }
                    }
                }

                // If any copy is still running, UploadWaitTask runs instead of the permission
                // request. With none pending, or an empty collection, permission is requested with
                // UploadStartTask.
                boolean futuresDone = true;
                for (Object f : this.pendingFutures)
                {
                    if (!((Future)f).isDone())
                    {
                        futuresDone = false;
                        break;
                    }
                }

                if (!futuresDone)
                {
                    EmailLinkIntents.execute(new UploadWaitTask(this, this));
                }
                else
                {
                    this.permissions.requestPermission(this,
                            "android.permission.READ_EXTERNAL_STORAGE", new UploadStartTask(this,
                                    this));
                }
                return true;
            case R.id.menu_item_add_folder:
                // The entered name comes back through onInputConfirmed under the same code 1001.
                this.dialog = openDialog(1001);
                return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Both items are disabled at the root and in read-only link paths; this assumes
        // onCreateOptionsMenu has already set both fields.
        boolean enabled = (!this.fragment.isRoot()) &&
                (!SyncItem.isReadOnly(this.fragment.getLinkPath()));

        this.addFolderItem.setEnabled(enabled);
        this.uploadItem.setEnabled(enabled);

        return true;
    }

    @Override
    protected void onAppBackgrounded()
    {
        recordBackgroundTime();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the codes and results to the PermissionManager that made the request.
        this.permissions.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onResume()
    {
        // The pending action is set before the base onResume runs.
        SyncAppManager.getInstance().setPendingAction("android.intent.action.SEND");

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 99 only matters on failure: any non-OK result closes the screen.
        if (requestCode == 99)
        {
            if (resultCode != RESULT_OK)
            {
                finish();
            }
        }
        else if (requestCode == 101)
        {
            // Without a successful login there is no folder to upload into, so the screen closes.
            if (resultCode != RESULT_OK)
            {
                finish();
            }
            else
            {
                // After login, the screen starts from the root and requests storage permission
                // with UploadFinishTask. It then resets the fragment and forces a refresh.
                onNavigateToRoot();
                this.permissions.requestPermission(this,
                        "android.permission.READ_EXTERNAL_STORAGE", new UploadFinishTask(this,
                                this));

                this.fragment.resetState();
                this.fragment.refresh(true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        EmailLinkIntents.execute(new ProgressFinishTask(this, false, false));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Offline mode is on only between onStart and onStop.
        SyncAppManager.getInstance().setOfflineMode(true);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        SyncAppManager.getInstance().setOfflineMode(false);
    }

    @Override
    public void onNavigateToRoot()
    {
        // A ClearDatabaseRequest is sent only while the config has not been checked.
        if (!SyncAppManager.getInstance().getConfigChecked())
        {
            this.restFragment.sendWithProgress(this, new ClearDatabaseRequest(),
                                                      R.string.progress_dialog_text);
        }
    }

    @Override
    public void onRequestCompleted(int requestId, BaseResponse response)
    {

        // Branches on the request id, then on the response code. Dialogs opened here report back
        // through onPositiveClicked and onNegativeClick with the same number.
        switch (requestId)
        {
            case 2:
                // For request 2, only code 0 reloads the folder; any code not listed opens dialog
                // 18.
                switch (response.getCode())
                {
                    case 0:
                        this.fragment.loadFolder(false, true, 8);
                        break;
                    case 15:
                        this.dialog =
                                showFolderNotFoundDialog(false);
                        break;
                    case 16:
                        this.dialog = openDialog(3);
                        break;
                    case 17:
                        this.dialog = openDialog(1);
                        break;
                    case 6:
                        this.dialog = openDialog(5);
                        break;
                    case 11:
                        this.dialog = openDialog(6);
                        break;
                    default:
                        this.dialog = openDialog(18);
                }
                break;
            case 13:
            case 8:
            case 30:
                // Requests 13, 8 and 30 share handling. Listed codes open dialogs, and any other
                // code, success included, force-refreshes the list.
                switch (response.getCode())
                {
                    case 15:
                        this.dialog = showFolderNotFoundDialog(true);
                        break;
                    case 16:
                        this.dialog = openDialog(3);
                        break;
                    case 17:
                        this.dialog = openDialog(8);
                        break;
                    case 13:
                        // Dialog 2 opens only when external storage is not in the shared state;
                        // otherwise nothing is shown.
                        if (!"shared".equals(Environment.getExternalStorageState()))
                        {
                            this.dialog = openDialog(2);
                        }
                        break;
                    case 12:
                        this.dialog = openDialog(105);
                        break;
                    default:
                        this.fragment.refresh(true);
                }
                break;
            case 18:
                if (response.getCode() == 0)
                {
                    // On success the response carries the key of the folder to open.
                    KeyedResponse fileResponse = (KeyedResponse)response;
                    this.fragment.openFolder(fileResponse.getKey(), false,
                            false);
                }
                else
                {
                    this.dialog = openDialog(5);
                }
                break;
            case 23:
                // Reloads the folder, telling it whether the cache holds any entries.
                boolean hasChildItems = !SyncCache.getInstance().isEntriesEmpty();
                this.fragment.loadFolder(false, hasChildItems, 30);
                break;
        }
    }

    @Override
    public void onFolderRefreshRequested(boolean notify, String password, String podId)
    {

        // Combines the stored token and push id with the given password and pod id. notify picks a
        // silent send; otherwise a progress dialog shows.
        LoginRequest2 loginRequest = new LoginRequest2(
                CredentialPrefs.getToken(), password,
                podId, CredentialPrefs.getDevicePushId());
        if (notify)
        {
            this.restFragment.sendSilently(this, loginRequest);
        }
        else
        {
            this.restFragment.sendWithProgress(this, loginRequest,
                    R.string.progress_dialog_text);
        }
    }

    // Nothing to do here for uploads.
    @Override
    public void onPathChanged(String type, String path)
    {

    }

    @Override
    public void onFolderRequested(boolean quiet, String path, String name)
    {
        // Sends a RemoveItemRequest for the given path and name; quiet picks a silent send over
        // one with a progress dialog.
        RemoveItemRequest removeRequest = new RemoveItemRequest(CredentialPrefs.getToken(), path,
                name);
        if (quiet)
        {
            this.restFragment.sendSilently(this, removeRequest);
        }
        else
        {
            this.restFragment.sendWithProgress(this, removeRequest,
                    R.string.progress_dialog_text);
        }
    }

    @Override
    public boolean accepts(SyncItem item)
    {
        // Accepts files, and accepts folders only when their link path is read-only.
        return (item.isFile()) || ((item.isFolder()) &&
                (SyncItem.isReadOnly(item.getLinkPath())));
    }

    /**
     * Returns a new list, empty when the cache has nothing for the link path, so callers can
     * iterate without a null check and adding or removing entries leaves the cache alone.
     */
    public List getFolderItems()
    {
        List list = new ArrayList();
        SyncCache cache = SyncCache.getInstance();
        List cachedList = cache.getEntries(this.fragment.getLinkPath());
        if (cachedList != null)
        {
            list.addAll(cachedList);
        }
        return list;
    }

    @Override
    public void onInputConfirmed(int requestCode, String text)
    {
        if (requestCode == 1001)
        {
            // The name is trimmed first, so a name made only of spaces counts as empty and shows a
            // toast.
            text = text.trim();
            if (TextUtils.isEmpty(text))
            {
                UiUtils.showToast(this, getString(R.string.empty_folder_name_text), Toast.LENGTH_SHORT);
            }
            else if (!InputValidator.isValidFileName(text))
            {
                // An invalid name opens dialog 6, whose positive answer reopens the name dialog.
                this.dialog = openDialog(6);
            }
            else
            {
                boolean isDuplicate = false;
                for (SyncItem folderItem : (List<SyncItem>)getFolderItems())
                {
                    // Duplicates are checked ignoring case and only against folders, so a file
                    // with the same name does not block creation.
                    if (folderItem.isFolder() && folderItem.getName().equalsIgnoreCase(text))
                    {
                        isDuplicate = true;
                        break;
                    }
                }

                if (isDuplicate)
                {
                    UiUtils.showToast(this, getString(R.string.duplicate_item_name_text), Toast.LENGTH_SHORT);
                }
                else
                {
                    String remoteFolder = this.fragment.getUploadPath();
                    String[] folderPath = {remoteFolder, text};
                    // Joins the upload path and the new name into the path sent in the
                    // CreateFolderRequest.
                    remoteFolder = PathUtils.join(null, folderPath);
                    this.restFragment.sendWithProgress(this, new CreateFolderRequest(
                                    CredentialPrefs.getToken(), remoteFolder),
                                                              R.string.progress_dialog_text);
                }
            }
        }
        // Cleared for any request code, including a rejected name.
        this.dialog = null;
    }

    @Override
    public void onPositiveClicked(int id, Bundle data)
    {
        super.onPositiveClicked(id, data);

        // Codes 2 and 3 close the screen, and 105 launches the restart intent and then closes.
        // Code 8 reloads the fragment, and 109 uploads all paths, including names already in the
        // folder.
        switch (id)
        {
            case 2:
                finish();
                break;
            case 3:
                finish();
                break;
            case 105:
                startActivity(EmailLinkIntents.getRestartIntent());
                finish();
                break;
            case 8:
                this.fragment.reload();
                break;
            case 6:
                this.dialog = openDialog(1001);
                break;
            case 7:
                this.restFragment.sendWithProgress(this, new PendingFileSyncRequest(CredentialPrefs.getToken(),
                        this.fragment.getSelectedPath(), null), R.string.progress_dialog_text);
                break;
            case 109:
                startUploadService(this.allPaths);
        }
    }

    @Override
    public void onNegativeClick(int id)
    {
        // Declining dialog 109 uploads only the new paths, and declining 105 closes the screen.
        // The dialog reference is cleared for any id.
        switch (id)
        {
            case 109:
                startUploadService(this.newPaths);
                break;
            case 105:
                finish();
        }

        this.dialog = null;
    }

    @Override
    public void onBackAtRoot()
    {
        this.restFragment.cancelRequests();
    }

    @Override
    public void onBackPressed()
    {
        // Only when the fragment does not consume the back press are the flags reset, a
        // ProgressFinishTask run and the screen finished.
        if (!this.fragment.navigateBack())
        {
            SyncAppManager.getInstance().resetFlags();
            EmailLinkIntents.execute(new ProgressFinishTask(this, false, false));

            // When no items are reported, files in Upload_Cache under temp storage are deleted,
            // except those the database still lists.
            if (!SyncAppManager.getInstance().hasItems())
            {
                String cachePath = FileUtils.tempStorageRoot() + File.separator +
                        "Upload_Cache";
                List activePaths = SyncDao.listFilePaths();
                FileUtils.deleteFilesExcept(cachePath, activePaths);
            }

            finish();
        }
    }

    /**
     * Sends the paths, the upload and link paths, the link flag and any extras of the launching
     * intent to FilesUploadService. A null or empty list skips the service, but the screen
     * finishes in every case.
     */
    final void startUploadService(List paths)
    {
        if ((paths != null) && (!paths.isEmpty()))
        {
            Intent uploadIntent = new Intent(this, FilesUploadService.class);
            if ((getIntent() != null) && (getIntent().getExtras() != null))
            {
                // The launching extras go in first, so the keys set below replace any of the same
                // name.
                uploadIntent.putExtras(getIntent().getExtras());
            }
            uploadIntent.setAction("action_upload_file");
            uploadIntent.putExtra("upload_path", this.fragment.getUploadPath());
            uploadIntent.putExtra("upload_link_path", this.fragment.getLinkPath());
            uploadIntent.putExtra("paths",
                    (String[])paths.toArray(new String[paths.size()]));
            uploadIntent.putExtra("link_to_upload", this.linkToUpload);
            startService(uploadIntent);
        }

        finish();
    }

    /**
     * Static entry point that requests storage permission with an UploadStartTask through the
     * activity's private permission manager.
     */
    static void requestStoragePermission(SelectUploadLocationActivity activity)
    {
        activity.permissions.requestPermission(activity,
                "android.permission.READ_EXTERNAL_STORAGE", new UploadStartTask(activity, activity));
    }

    /**
     * Builds uploadPaths from the launching intent. It takes the stream list for SEND_MULTIPLE and
     * a single stream otherwise; with no stream, the TEXT extra is turned into a file name and
     * linkToUpload is set. Each URI gets a UriFileCopier whose key is recorded before the copy is
     * submitted to the executor. Without extras nothing changes.
     */
    static void handleIncomingIntent(SelectUploadLocationActivity activity)
    {
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            activity.uploadPaths = new ArrayList();

            ArrayList<UriFileCopier> tasks = new ArrayList();
            ArrayList uris = null;
            String action = intent.getAction();

            if ("android.intent.action.SEND_MULTIPLE".equals(action))
            {
                uris = extras.getParcelableArrayList("android.intent.extra.STREAM");
            }
            else
            {
                Uri file = (Uri)extras.getParcelable("android.intent.extra.STREAM");
                if (file != null)
                {
                    uris = new ArrayList();
                    uris.add(file);
                }
                else
                {
                    String content = "" + extras.getString("android.intent.extra.TEXT");
                    activity.linkToUpload = true;
                    activity.uploadPaths.add(FileUtils.buildLogFileName(content));
                }
            }

            if (uris != null)
            {
                for (Iterator iterator = uris.iterator(); iterator.hasNext(); )
                {
                    Uri uri = (Uri)iterator.next();
                    try
                    {
                        ParcelFileDescriptor pfd = null;
                        UriFileCopier task;
                        if (uri != null)
                        {
                            String content = uri.toString();
                            // content URIs are opened read-only first so the copier gets a
                            // descriptor; if opening fails, the copier is built without one.
                            if (content.startsWith("content"))
                            {
                                try
                                {
                                    pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
                                    task = new UriFileCopier(
                                            FileUtils.resolveFilePath(activity, uri), uri, pfd);
                                }
                                catch (FileNotFoundException e)
                                {
                                    e.printStackTrace();
                                    task = new UriFileCopier(
                                            FileUtils.resolveFilePath(activity, uri), uri);
                                }

                            }
                            else
                            {
                                task = new UriFileCopier(FileUtils.resolveFilePath(activity, uri),
                                        uri);
                            }
                        }
                        else
                        {
                            task = new UriFileCopier(FileUtils.resolveFilePath(activity, uri), uri);
                        }

                        // Keys are recorded before any copy runs, which is why the upload item
                        // checks pendingFutures.
                        activity.uploadPaths.add(task.getKey());
                        tasks.add(task);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Old futures are dropped before the new copies go in, so only this batch is waited
            // on.
            activity.pendingFutures.clear();
            for (UriFileCopier t : tasks)
            {
                activity.pendingFutures.add(activity.executor.submit(t));
            }
        }
    }
}
