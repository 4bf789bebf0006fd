/*
 * Lets the user browse a folder tree and pick a file, which is then downloaded behind a progress
 * dialog. fillEntries builds the visible list either from cached entries keyed by the current id
 * or, at the root, from a folder list made from the drawer constants, and refreshList pushes it
 * into the adapter. Tapping a folder pushes the current entry onto a history stack and calls
 * navigateTo, which calls startLoad; back pops that stack. Request results come back through
 * onRequestCompleted, which either refreshes the list or opens a numbered dialog, and dialog
 * button callbacks then act on those numbers.
 */
package net.evvotec.sync.ui;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.restclient.RestHelper;
import net.evvotec.sync.restclient.requests.ClearDatabaseRequest;
import net.evvotec.sync.restclient.requests.LoginRequest2;
import net.evvotec.sync.restclient.requests.PendingFileSyncRequest;
import net.evvotec.sync.restclient.requests.RemoveItemRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.KeyedResponse;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.support.drawer.DrawerConstants;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.support.network.NetworkUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.evvotec.sync.ui.dialogs.DialogHelper;
import net.evvotec.sync.ui.dialogs.DownloadCancelListener;
import net.evvotec.sync.ui.dialogs.DownloadProgressDialogFragment;
import net.evvotec.sync.ui.dialogs.TwoButtonsResultListener;
import net.evvotec.sync.ui.drawer.StructureElementAdapter;
import net.evvotec.sync.ui.tasks.ProgressFinishTask;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

import net.evvotec.sync.intent.EmailLinkIntents;

public class FilePickerActivity extends BaseActivity implements AdapterView.OnItemClickListener, TwoButtonsResultListener, DownloadCancelListener {

    /**
     * Returned by getFragmentTag.
     */
    private static final String TAG = FilePickerActivity.class.getSimpleName();
    public static final int initialLevel = 0;
    protected LinearLayout emptyLayout;
    private ListView listView;
    /**
     * An empty currentPath and currentId stand for the root; isBlankId on currentId picks the root
     * branch in fillEntries and startLoad.
     */
    private String currentPath = "";
    private String currentId = "";
    private SyncItem currentEntry;
    private List<SyncItem> entries = new ArrayList<>();
    /**
     * Holds the entry that was current before each folder tap; at the root that entry is null, so
     * popping null returns to the root.
     */
    private final Stack<SyncItem> history = new Stack<>();
    /**
     * Last file passed to openFile; a cancel request and the retry from dialog 107 both act on it.
     */
    SyncItem pendingEntry;
    /**
     * Root folder list, built lazily in fillEntries and reused afterwards.
     */
    private List rootEntries;
    /**
     * Registered in onResume and unregistered in onPause.
     */
    private final DownloadBroadcastReceiver downloadReceiver = new DownloadResultReceiver(this, null);

    /**
     * Rebuilds entries and hands them to the adapter, so listView must already have a
     * StructureElementAdapter. When z is true the scroll position is kept; when false a non-empty
     * list jumps to the top.
     */
    private void refreshList(boolean z) {
        try {
            fillEntries();
            ((StructureElementAdapter) listView.getAdapter()).setItems(entries);
            ((StructureElementAdapter) listView.getAdapter()).notifyDataSetChanged();
            boolean empty = entries.isEmpty();
            // With no entries the empty-folder layout replaces the list.
            if (empty) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            if (!empty && !z) {
                listView.setSelection(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * True for a null or empty id.
     */
    private boolean isBlankId(String str) {
        return TextUtils.isEmpty(str) || str.equalsIgnoreCase("");
    }

    private void startLoad(boolean z, boolean z2, int i) {
        // Cancels any earlier request first, so only the latest load delivers results.
        restFragment.cancelPending();
        // Offline and below the root, only the cached entries are shown and no request is sent;
        // the root still goes through the request path.
        if (!NetworkUtils.isOnline() && !isBlankId(currentId)) {
            refreshList(z);
            return;
        }
        // When z2 is true the cached list is shown at once and the request runs silently;
        // otherwise a progress dialog covers the request. For example, a folder tap calls
        // startLoad(false, true, 8): the list refreshes and scrolls to the top, then a
        // RemoveItemRequest is sent without a dialog.
        if (z2) {
            refreshList(z);
        }
        // Only codes 8 and 30 send a request; any other value sends nothing.
        if (i == 8) {
            RemoveItemRequest browseRequest = new RemoveItemRequest(CredentialPrefs.getToken(), currentPath, currentId);
            if (z2) {
                restFragment.executeSilently(this, browseRequest);
            } else {
                restFragment.executeWithProgress(this, browseRequest, R.string.progress_dialog_text);
            }
        } else if (i == 30) {
            LoginRequest2 entryInfoRequest = new LoginRequest2(CredentialPrefs.getToken(), currentPath, currentId, CredentialPrefs.getClientId());
            if (z2) {
                restFragment.executeSilently(this, entryInfoRequest);
            } else {
                restFragment.executeWithProgress(this, entryInfoRequest, R.string.progress_dialog_text);
            }
        }
    }

    /**
     * A null item means the root. currentPath comes from the relative path and currentId from the
     * link path.
     */
    private void navigateTo(SyncItem syncItem, boolean z, boolean z2) {
        currentEntry = syncItem;
        if (syncItem == null) {
            currentPath = "";
            currentId = "";
        } else {
            String path = syncItem.getRelativePath();
            String id = syncItem.getLinkPath();
            currentPath = path;
            currentId = id;
        }
        // Only the root or a folder starts a load; a file item updates the current fields without
        // loading anything.
        if (currentEntry == null || currentEntry.isFolder()) {
            startLoad(z, z2, 8);
        }
    }

    /**
     * Sets the action bar title, then refills entries for the current location.
     */
    private void fillEntries() {
        entries.clear();
        String str = "";
        if (PathUtils.isOfflinePath(currentPath)) {
            ActivityHelper.setActionBarTitle(this, getString(R.string.offline_files_folder_name));
        } else if (PathUtils.isInUserRoot(currentPath) || isBlankId(currentId)) {
            String d = PathUtils.getFileName(currentPath);
            int i = 0;
            while (true) {
                // drawerKeys and drawerTitles are indexed in parallel, so drawerTitles must be at
                // least as long. With no key matching, the login title is used.
                String[] strArr = DrawerConstants.drawerKeys;
                if (i >= strArr.length) {
                    str = getString(R.string.login_actionbar_title);
                    break;
                } else if (d.equals(strArr[i])) {
                    str = getString(DrawerConstants.drawerTitles[i]);
                    break;
                } else {
                    i++;
                }
            }
            ActivityHelper.setActionBarTitle(this, str);
        } else {
            // Elsewhere the title is the current entry's name, or empty when there is none.
            SyncItem syncItem = currentEntry;
            if (syncItem != null) {
                str = syncItem.getName();
            }
            ActivityHelper.setActionBarTitle(this, str);
        }
        List arrayList = null;
        // At the root each drawer key becomes a FolderItem whose path and link are both the built
        // user path, with the matching drawer title as its name.
        if (isBlankId(currentId)) {
            List<SyncItem> list = rootEntries;
            if (list == null) {
                arrayList = new ArrayList<>();
                for (int i2 = 0; i2 < DrawerConstants.drawerKeys.length; i2++) {
                    String k = PathUtils.buildUserPath(DrawerConstants.drawerKeys[i2]);
                    arrayList.add(new FolderItem(k, k, getString(DrawerConstants.drawerTitles[i2]), 3));
                }
                rootEntries = arrayList;
            } else {
                arrayList = list;
            }
        } else {
            // Below the root the entries come from the cache for currentId; a null result leaves
            // the list empty.
            arrayList = SyncCache.getInstance().getEntries(currentId);
        }
        if (arrayList != null) {
            entries.addAll(arrayList);
        }
        ListView listView = this.listView;
        boolean z = true;
        // Fast scroll is turned on only above 50 entries: 51 enables it, 50 does not.
        if (entries == null || entries.size() <= 50) {
            z = false;
        }
        listView.setFastScrollEnabled(z);
    }

    @Override
    protected void onAppBackgrounded() {
        recordBackgroundTime();
    }

    @Override
    public void onCancelRequested() {
        // Does nothing until a file has been opened.
        SyncItem syncItem = pendingEntry;
        if (syncItem != null) {
            startService(RestHelper.createCancelDownloadIntent(syncItem.getRelativePath()));
        }
    }

    /**
     * Records the file, replaces any open dialog with a download progress dialog (id 22) showing
     * the file name, and keeps it in dialog so it can be dismissed later. It then starts the
     * download service with the relative and link paths; z is false from a list tap and true from
     * the dialog 107 retry.
     */
    public void openFile(SyncItem syncItem, boolean z) {
        pendingEntry = syncItem;
        dismissDialog();
        String path = syncItem.getRelativePath();
        int initialProgress = DownloadProgressDialogFragment.INITIAL_PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putInt("dialog_id", 22);
        bundle.putString("message", PathUtils.getFileName(path));
        bundle.putString("arg_filepath", path);
        DownloadProgressDialogFragment progressDialog = new DownloadProgressDialogFragment();
        progressDialog.setArguments(bundle);
        DialogHelper.showDialog(this, progressDialog);
        this.dialog = progressDialog;
        startService(RestHelper.createDownloadIntent(syncItem.getRelativePath(), syncItem.getLinkPath(), true, z));
    }

    @Override
    public void onNegativeClick(int i) {
        // Dialog 105 closes the activity; whichever dialog it was, the reference is cleared.
        if (i == 105) {
            finish();
        }
        dialog = null;
    }

    @Override
    public void onPositiveClicked(int i, Bundle bundle) {
        super.onPositiveClicked(i, bundle);
        switch (i) {
            case 2:
            case 3:
                finish();
                return;
            // Sends the history stack with a PendingFileSyncRequest under a progress dialog.
            case 7:
                restFragment.executeWithProgress(this, new PendingFileSyncRequest(CredentialPrefs.getToken(), history, null), R.string.progress_dialog_text);
                return;
            // Drops all history and reloads the root silently.
            case 8:
                history.clear();
                navigateTo(null, false, true);
                return;
            default:
                return;
            // Starts the login intent, then closes this screen.
            case 105:
                startActivity(EmailLinkIntents.createLoginIntent());
                finish();
                return;
            case 107:
                openFile(pendingEntry, true);
                return;
        }
    }

    @Override
    public void onRequestCompleted(int i, BaseResponse baseResponse) {
        // Requests 8, 13 and 30 share one response-code table: 12 opens dialog 105, 15 opens 7, 16
        // opens 3, 17 opens 8, and any other code refreshes the list while keeping its scroll
        // position.
        if (i == 8 || i == 13 || i == 30) {
            switch (baseResponse.getCode()) {
                case 12:
                    dialog = openDialog(105);
                    return;
                case 13:
                    // A storage error opens dialog 2 unless external storage is in the shared
                    // state, in which case nothing is shown.
                    if (!"shared".equals(Environment.getExternalStorageState())) {
                        dialog = openDialog(2);
                        return;
                    } else {
                        return;
                    }
                case 15:
                    dialog = openDialog(7);
                    return;
                case 16:
                    dialog = openDialog(3);
                    return;
                case 17:
                    dialog = openDialog(8);
                    return;
                default:
                    refreshList(true);
                    return;
            }
        }
        if (i == 18) {
            if (baseResponse.getCode() == 0) {
                // A successful response navigates to the returned key without pushing history, so
                // back does not return to the previous folder.
                navigateTo(((KeyedResponse) baseResponse).getKey(), false, false);
            } else {
                dialog = openDialog(5);
            }
        } else if (i == 23) {
            // Uses code 30, running silently when the cache already has entries and with a
            // progress dialog when it is empty.
            startLoad(false, SyncCache.getInstance().isEntriesEmpty() ? false : true, 30);
        }
    }

    @Override
    public void onBackPressed() {
        // With history, back goes up one level silently. With none, it cancels pending work,
        // resets flags, runs the finish task and closes the activity.
        boolean empty = history.isEmpty();
        if (empty) {
            restFragment.cancelPending();
        } else {
            navigateTo(history.pop(), false, true);
        }
        if (!empty) {
            return;
        }
        SyncAppManager.getInstance().resetFlags();
        EmailLinkIntents.execute(new ProgressFinishTask(this, false, false));
        // The Upload_Cache folder under temp storage is wiped only when the manager holds no
        // items.
        if (!SyncAppManager.getInstance().hasItems()) {
            FileUtils.deleteFilesExcept(FileUtils.tempStorageRoot() + File.separator + "Upload_Cache", null);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Defaults to a cancelled result, so leaving without a pick reports cancel.
        setResult(RESULT_CANCELED, null);
        if (bundle != null) {
            ActivityHelper.restoreSession(this, bundle);
        }
        getWindow().setSoftInputMode(3);
        setContentView(R.layout.activity_select_file);
        ActivityHelper.setTitleOrDefault(this, null);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_structure_layout);
        ImageView imageView = (ImageView) findViewById(R.id.empty_structure_image);
        TextView textView = (TextView) findViewById(R.id.empty_structure_text_label);
        if (imageView != null && textView != null) {
            imageView.setImageResource(R.drawable.ic_empty_folder);
            textView.setText(R.string.empty_folder_label);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        listView = (ListView) findViewById(R.id.structure_list);
        listView.setOnItemClickListener(this);
        initRestFragment();
        SyncAppManager.getInstance().setActiveCount(1);
        // The adapter wraps this fresh list before the first refreshList, which casts the adapter
        // and fails without it.
        entries = new ArrayList<>();
        listView.setAdapter(new StructureElementAdapter(this, entries, false, null, null, null, null));
        refreshList(true);
        currentId = "";
        currentPath = "";
        // The ClearDatabaseRequest is sent only while the config has not been checked.
        if (!SyncAppManager.getInstance().getConfigChecked()) {
            restFragment.executeWithProgress(this, new ClearDatabaseRequest(), R.string.progress_dialog_text);
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // A folder tap records the current entry (null at the root) before moving down; a file tap
        // starts its download instead.
        SyncItem syncItem = entries.get(i);
        if (syncItem.isFolder()) {
            history.push(currentEntry);
            navigateTo(syncItem, false, true);
            return;
        }
        openFile(syncItem, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Item 16908332 is handled like the back button, stepping up one folder or leaving; every
        // other item is reported as unhandled.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clears the menu each time, so no option items are shown.
        menu.clear();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        downloadReceiver.unregister(this);
    }

    @Override
    protected void onResume() {
        // The pending action is set before the base class resumes.
        SyncAppManager.getInstance().setPendingAction("android.intent.action.GET_CONTENT");
        super.onResume();
        downloadReceiver.register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Runs the same finish task that is used when leaving from the root.
        EmailLinkIntents.execute(new ProgressFinishTask(this, false, false));
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }
}
