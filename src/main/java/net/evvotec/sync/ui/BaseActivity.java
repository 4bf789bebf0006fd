/*
 * Decides when the passcode lock screen is shown and tracks whether the app is in front, using
 * shared state in the SyncAppManager singleton. onResume and onPause keep an active-screen count.
 * When the count falls to zero, the periodic check stops and the time is recorded. The first
 * resume after that restarts the check with a delay measured from the recorded time. onStart
 * compares the same recorded time with the passcode interval, while one-time flags set by finish,
 * back presses, startActivity and startActivityForResult make the next screen's onStart skip the
 * lock. Numbered message and confirmation dialogs are built here too, and their type codes come
 * back through onPositiveClicked, where the wipe dialog clears stored credentials.
 */
package net.evvotec.sync.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.restclient.RequestFragment;
import net.evvotec.sync.restclient.RequestListener;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.ui.dialogs.AboutDialogFragment;
import net.evvotec.sync.ui.dialogs.DialogHelper;
import net.evvotec.sync.ui.dialogs.FeedbackDialogFragment;
import net.evvotec.sync.ui.dialogs.MessageBoxDialogFragment;
import net.evvotec.sync.ui.dialogs.MessageBoxResultListener;
import net.evvotec.sync.ui.dialogs.StructureOptionsDialog;
import net.evvotec.sync.ui.dialogs.TwoButtonsDialogFragment;
import net.evvotec.sync.util.session.CredentialPrefs;

/**
 * Parent class for all sub activities
 */
public abstract class BaseActivity extends AppCompatActivity implements RequestListener, MessageBoxResultListener {
    /**
     * The dialog tracked for dismissal. dismissDialog closes and clears it, onPositiveClicked
     * clears it, and showWipeRequiredDialog stores into it. The show helpers and createDialog only
     * return their dialog, so a caller that wants it closed by dismissDialog later must assign the
     * result here.
     */
    protected androidx.fragment.app.DialogFragment dialog;
    protected androidx.fragment.app.DialogFragment secondaryDialog;
    /**
     * Headless request fragment set by initRestFragment, looked up under the subclass tag so an
     * instance already held by the fragment manager is reused.
     */
    protected RequestFragment restFragment;

    /**
     * Returns a unique tag identifying the fragment.
     */
    protected abstract String getFragmentTag();

    /**
     * Handle the onStart event
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Activities shown as floating windows, such as dialog-themed ones, skip the whole check.
        // They never launch the lock screen, and they leave the one-time flags for the next
        // full-screen start.
        if (!getWindow().isFloating()) {
            checkPasscodeOnStart();
        }
    }

    /**
     * Check if the passcode screen should be displayed
     */
    protected void checkPasscodeOnStart() {
        // The three flags are read into locals before the clears at the end of the method, so the
        // decision uses the values left by the previous screen. migrated is set when a non-login,
        // non-share screen finishes, and syncEnabled is set when a non-login screen starts
        // another.
        SyncAppManager sam = SyncAppManager.getInstance();
        boolean paused = sam.getPaused();
        boolean migrated = sam.getMigrated();
        boolean syncEnabled = sam.getSyncEnabled();

        boolean isLogin = this instanceof LoginActivity;
        boolean fromShare = this instanceof SelectUploadLocationActivity;
        boolean fromPicker = this instanceof FilePickerActivity;

        getFragmentTag();
        isPasscodeTimeoutExpired();
        long elapsedSinceLastSync = System.currentTimeMillis() - SyncAppManager.getInstance().getLastSyncTime();

        // LoginActivity never launches the lock screen. For other screens all three flags must be
        // false, so a finish or start by another screen suppresses the lock once even after the
        // timeout has passed.
        if (!isLogin) {
            //If the passcode timeout has not passed, don't display the passcode screen.
            if (isPasscodeTimeoutExpired() && !paused && !migrated && !syncEnabled) {
                //If passcode is set, go to PasscodeLockActivity.
                launchPasscodeActivity(null, fromShare, fromPicker);
            }
        }

        // Only non-login screens clear paused, so a pause flag that is set while login is showing
        // survives until the first other screen starts.
        if (!isLogin) {
            //Activities (other than LoginActivity) call this to clear the paused flag.
            sam.setPaused(false);
        }

        //One time flags that are always cleared.
        sam.setMigrated(false);
        // Both one-time flags are cleared after being read, so a suppression set by finish or
        // startActivity covers a single onStart; a later start, such as coming back from the
        // background, checks the timeout again.
        sam.setSyncEnabled(false);
    }

    /**
     * Checks whether a passcode is set and its timeout has passed since the last recorded time.
     */
    protected boolean isPasscodeTimeoutExpired() {
        // Elapsed time is measured from the stamp written by onStop and recordBackgroundTime, so
        // it counts from when a screen last stopped, not from the start of this check.
        long elapsed = System.currentTimeMillis() - SyncAppManager.getInstance().getLastSyncTime();
        // A negative elapsed value, as after the clock is set backwards, also counts as expired.
        // With an interval of 60000 ms, a stamp 90000 ms old expires, one 30000 ms old does not,
        // and -5000 expires. With no passcode set the result is false whatever the time.
        return CredentialPrefs.hasPasscode() && (elapsed < 0L || elapsed >= CredentialPrefs.getPasscodeInterval());
    }

    /**
     * Show a dialog asking for deletion confirmation
     * @param single does the prompt apply to a single item (or multiple items)
     * @param copied is the prompt related to deleting copied items
     */
    protected androidx.fragment.app.DialogFragment showDeleteItemsDialog(boolean single, boolean copied) {
        // Any tracked dialog is closed first so two prompts do not stack.
        dismissDialog();

        // The type code depends on copied, so the result listener can tell deletion of copied
        // items from the normal case. The message switches between singular and plural wording
        // while the title stays the same.
        TwoButtonsDialogFragment dialog = TwoButtonsDialogFragment.create(
                copied ? 111 : 108,
                getString(R.string.delete_structure_confirmation_title),
                getString(single ? R.string.delete_structure_item_confirmation_text :
                        R.string.delete_structure_items_confirmation_text),
                getString(R.string.alert_dialog_ok),
                getString(R.string.alert_dialog_cancel),
                0);
        // The dialog is returned but not stored in the dialog field, so dismissDialog will not
        // close it unless the caller assigns it there.
        DialogHelper.showDialog(this, dialog);

        return dialog;
    }

    /**
     * Show folder not found error dialog
     */
    protected androidx.fragment.app.DialogFragment showFolderNotFoundDialog(boolean singleElement) {
        dismissDialog();

        // The null title gives a message-only box with a single OK button and type code 7, which
        // createDialog has no case for.
        MessageBoxDialogFragment dialog = MessageBoxDialogFragment.create(
                7,
                null,
                getString(R.string.folder_not_found_text),
                getString(R.string.alert_dialog_ok),
                0);
        DialogHelper.showDialog(this, dialog);

        return dialog;
    }

    /**
     * Show a dialog asking if the user wants to add or remove items to the offline cache
     * @param add is this dialog related to adding items to the cache
     * @param singleElement does the prompt apply to a single item (or multiple items)
     * @param copied is the prompt related to copied items
     */
    protected androidx.fragment.app.DialogFragment showOfflineFilesDialog(boolean add, boolean singleElement, boolean copied) {
        dismissDialog();

        // The type code again separates copied items. The message is a format string filled with
        // the singular or plural item label, and the confirm button reads add or remove to match
        // the message.
        TwoButtonsDialogFragment dialog = TwoButtonsDialogFragment.create(
                copied ? 26 : 24,
                getString(R.string.default_warning_dialog_title),
                getString(add ? R.string.add_element_to_offline_files_dialog_text : R.string.remove_file_from_offline_files_dialog_text,
                        getString(singleElement ? R.string.label_item: R.string.label_items)),
                getString(add ? R.string.label_add : R.string.label_remove),
                getString(R.string.alert_dialog_cancel),
                0);
        DialogHelper.showDialog(this, dialog);

        return dialog;
    }

    /**
     * Displays a dialog box with options to replace one, all, or none of the files in an upload.
     * @param filesRemaining The number of files yet to be uploaded.
     * @param filesLeftToUpload The overall count of files in the upload.
     */
    protected androidx.fragment.app.DialogFragment showReplaceFilesDialog(int filesRemaining, int filesLeftToUpload) {
        dismissDialog();

        String title;
        String message;
        String confirmText;
        String cancelText = getString(R.string.alert_dialog_cancel);

        // Three cases. One file of one gives the single-file prompt with Replace. Equal counts
        // above one, such as 3 and 3, give Replace all. Any other pair, such as 2 and 5, gives a
        // message starting "2 of 5" followed by the resource text, and the cancel button becomes
        // the do-not-replace label.
        if (filesRemaining == 1 && filesLeftToUpload == 1) {
            title = getString(R.string.update_existing_file_title);
            message = getString(R.string.update_existing_file_text);
            confirmText = getString(R.string.alert_dialog_replace);
        } else if (filesRemaining == filesLeftToUpload) {
            title = getString(R.string.update_existing_files_title);
            message = getString(R.string.update_existing_files_text);
            confirmText = getString(R.string.alert_dialog_replace_all);
        } else {
            title = getString(R.string.update_existing_files_title);
            message = filesRemaining + " of " + filesLeftToUpload + " "
                    + getString(R.string.update_existing_files_number_text);
            confirmText = getString(R.string.alert_dialog_replace_all);
            cancelText = getString(R.string.alert_dialog_not_replace);
        }

        // All three wordings share type code 109, so the listener sees one dialog type whichever
        // variant was shown.
        TwoButtonsDialogFragment dialog = TwoButtonsDialogFragment.create(
                109, title, message, confirmText, cancelText, 0);
        DialogHelper.showDialog(this, dialog);

        return dialog;
    }

    /**
     * Shows the dialog requiring a wipe.
     */
    public void showWipeRequiredDialog() {
        // Stored in the field so dismissDialog can close it. A positive click reaches
        // onPositiveClicked with type 2, which clears the stored user, client id and passcode.
        dialog = openDialog(2);
    }

    /**
     * Creates the dialog with the given type
     * @param type the type of dialog
     * @return a reference to the newly created dialog
     */
    protected androidx.fragment.app.DialogFragment openDialog(int type) { return createDialog(type, null); }

    /**
     * Launches Passcode activity
     */
    protected void launchPasscodeActivity(Intent nextIntent, boolean fromShare, boolean fromPicker) {
        getFragmentTag();
        // Extras give the lock screen a mode value and whether it was reached from the share
        // target or the file picker screen.
        Intent intent = new Intent(this, PasscodeLockActivity.class);
        intent.putExtra("passcode", 3);
        intent.putExtra("passcode_from_sharing", fromShare);
        intent.putExtra("passcode from_picker", fromPicker);
        // The call goes through this class's startActivityForResult override. Since this intent
        // has no view or capture action, launching the lock screen also sets syncEnabled for
        // non-login screens, raises the active count and sets the foreground flag. Request code 99
        // identifies the result.
        startActivityForResult(intent, 99);
    }

    /**
     * Dispatches the touch event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // The event is dispatched first, so any focus change caused by this touch is applied
            // before the focused field is examined.
            boolean isDispatched = super.dispatchTouchEvent(event);

            if (getCurrentFocus() instanceof EditText) {
                View currentFocus = getCurrentFocus();
                int[] location = new int[2];
                currentFocus.getLocationOnScreen(location);
                // Converts the raw screen position into the coordinate space of the view's parent
                // by offsetting from the view's on-screen origin. Example: left 20, on-screen x
                // 120 and rawX 150 give x = 20 + 150 - 120 = 50, which is inside when right is
                // above 50.
                float x = 0.0f + (float) currentFocus.getLeft() + event.getRawX() - (float) location[0];
                float y = 0.0f + (float) currentFocus.getTop() + event.getRawY() - (float) location[1];
                // Only a finger lift outside the focused field hides the keyboard. A drag that
                // starts outside but ends inside the field keeps it open, since only the final
                // position is tested.
                if (event.getAction() == MotionEvent.ACTION_UP && (x < (float) currentFocus.getLeft()
                        || x >= (float) currentFocus.getRight() || y < (float) currentFocus.getTop() ||
                        y > (float) currentFocus.getBottom())) {
                    hideKeyboard();
                }
            }

            return isDispatched;
        } catch (Exception ignored) {

        }

        // Any exception from dispatch or the focus checks is swallowed, and the event is then
        // reported as not handled.
        return false;
    }

    /**
     * Hides the keyboard
     */
    protected void hideKeyboard() {
        hideSoftInputWindow(null);
    }

    /**
     * Programmatically hide the SoftInputWindow
     */
    public void hideSoftInputWindow(View alternate) {
        // An explicit view supplies the window token. With null, the window's focused view is used
        // instead, and if there is none nothing happens.
        View currentFocus = alternate;
        if (alternate == null) {
            currentFocus = getWindow().getCurrentFocus();
        }

        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Handles the MessageBoxDialog button click events
     */
    @Override
    public void onPositiveClicked(int dialogType, Bundle data) {
        // Cleared for every dialog type, including ones without a case below, so a later
        // dismissDialog has nothing left to close.
        dialog = null;
        switch (dialogType) {
            // Type 2 is the wipe-required box opened by showWipeRequiredDialog. All other types
            // have no action here.
            case 2:
                // Wipe required: forget the stored user and credentials
                SyncAppManager.getInstance().setUsername(null);
                CredentialPrefs.clearClientId();
                CredentialPrefs.clearPasscode();
                break;

            default:
                break;
        }
    }

    /**
     * Finishes the activity and resets the passcode flags.
     */
    @Override
    public void finish() {
        // Flags are set after super.finish, so the screen uncovered next reads them in its
        // onStart.
        super.finish();

        /**
         * When an activity finishes, reset the passcode state to defaults.
         */
        resetPasscodeFlags();
    }

    /**
     * Resets the flags that control whether or not the passcode activity is launched.
     */
    private void resetPasscodeFlags() {
        SyncAppManager sam = SyncAppManager.getInstance();

        // Login and the share screen clear both flags, so whatever starts next runs the timeout
        // check. Any other screen sets migrated, so the screen it uncovers skips the lock once.
        if ((this instanceof LoginActivity) || (this instanceof SelectUploadLocationActivity)) {
            sam.setMigrated(false);
            sam.setSyncEnabled(false);
        } else {
            sam.setMigrated(true);
        }
    }

    /**
     * Suppresses the passcode check in the Activity Manager.
     */
    private void suppressPasscodeCheck() {
        SyncAppManager sam = SyncAppManager.getInstance();

        // Starting a screen from login clears both flags, so the new screen may still show the
        // lock. From any other screen, syncEnabled is set so the started screen's onStart skips
        // it.
        if (this instanceof LoginActivity) {
            sam.setMigrated(false);
            sam.setSyncEnabled(false);
        } else {
            sam.setSyncEnabled(true);
        }
    }

    /**
     * Handles hitting the back key.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The flags are reset only when the back press has led to this activity finishing.
        if (isFinishing()) {
            resetPasscodeFlags();
        }
    }

    /**
     * Handles the onCreate event
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * When the activity is brought to front, finish it again unless an exit was requested.
         */
        if ((getIntent().getFlags() &
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Only a launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT reaches here. The finish goes
            // through this class's finish override, so a screen closed this way also sets the
            // passcode flags.
            if (!getIntent().hasExtra("extra_exit")) {
                finish();
            }
        }
    }

    /**
     * Handles the new intent start
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        getFragmentTag();
        boolean paused = SyncAppManager.getInstance().getCameraUploadPaused();
        boolean fromShare = this instanceof SelectUploadLocationActivity;
        boolean fromPicker = this instanceof FilePickerActivity;

        // While the camera upload paused flag is set, a new intent to an existing screen shows the
        // lock whenever a passcode exists, without checking the timeout. onStart reads a different
        // flag, paused, for its decision.
        if (SyncAppManager.getInstance().getCameraUploadPaused()) {
            if (CredentialPrefs.hasPasscode()) {
                launchPasscodeActivity(null, fromShare, fromPicker);
            }
        }
    }

    /**
     * Handles the onOptionsItemSelected event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button closes the screen through finish, so the passcode flags are set as for
            // any other close.
            case android.R.id.home:
                finish();
                return true;
        }

        return false;
    }

    /**
     * Handles the onPause event
     */
    @Override
    protected void onPause() {
        getFragmentTag();
        super.onPause();

        /**
         * Tell the Activity Manager that the activity is no longer active.
         */
        SyncAppManager.getInstance().decrementActiveCount();
        getFragmentTag();
        int count = SyncAppManager.getInstance().getActiveCount();
        // The count is raised in onResume and startActivityForResult and lowered here. Zero means
        // no counted screen is resumed, so the periodic check stops, the app is marked
        // backgrounded and the current activity is cleared before the background time is recorded.
        if (SyncAppManager.getInstance().getActiveCount() == 0) {
            SyncAppManager.getInstance().stopPeriodicCheck();
            SyncAppManager.getInstance().setBackgrounded(true);
            SyncAppManager.getInstance().setCurrentActivity(null);
            onAppBackgrounded();
        }
    }

    /**
     * Called when the last active activity is paused; records the background time
     * unless the activity is finishing.
     */
    protected void onAppBackgrounded() {
        getFragmentTag();

        // A screen that is finishing when the count reaches zero leaves the time stamp unchanged,
        // although onPause has already set the backgrounded flag.
        if (isFinishing()) {
            return;
        }

        recordBackgroundTime();
    }

    /**
     * Records the time the app went to the background.
     */
    protected void recordBackgroundTime() {
        getFragmentTag();
        // The stamp is left alone while camera upload is paused, so elapsed time keeps counting
        // from the earlier stamp. The backgrounded flag is set either way.
        if (!SyncAppManager.getInstance().getCameraUploadPaused()) {
            SyncAppManager.getInstance().setLastSyncTime(System.currentTimeMillis());
        }
        SyncAppManager.getInstance().setBackgrounded(true);
    }

    /**
     * Handles the onPostResume events
     */
    @Override
    protected void onPostResume() {
        getFragmentTag();
        // onPostResume runs after onResume, so the foreground flag set by startActivityForResult
        // has already been read there. Clearing it here limits the skipped increment to one
        // resume.
        SyncAppManager.getInstance().setForeground(false);
        super.onPostResume();
    }

    /**
     * Handles the onResume event
     */
    @Override
    protected void onResume() {
        getFragmentTag();
        super.onResume();

        /**
         * Remember this activity as the current one in the Activity Manager.
         */
        SyncAppManager.getInstance().setCurrentActivity(this);
        // syncEnabled is also cleared here, which covers floating windows whose onStart skips the
        // check, so a suppression cannot carry over to a later start.
        SyncAppManager.getInstance().setSyncEnabled(false);

        // When startActivityForResult has already counted a launch and set the foreground flag,
        // the increment is skipped so the launch is not counted twice.
        if (!SyncAppManager.getInstance().getForeground()) {
            SyncAppManager.getInstance().incrementActiveCount();
        }
        getFragmentTag();
        int count = SyncAppManager.getInstance().getActiveCount();
        // The count is 1 only on the first resume after it had dropped to zero. The backgrounded flag
        // set when the count reached zero marks that the periodic check was stopped. Clearing it here
        // means the periodic check restarts only once per return.
        if (SyncAppManager.getInstance().getActiveCount() == 1) {
            if (SyncAppManager.getInstance().getBackgrounded()) {
                SyncAppManager.getInstance().setBackgrounded(false);
                long elapsed = System.currentTimeMillis() - SyncAppManager.getInstance().getLastSyncTime();
                // The delay fills the time up to 300000 ms after the stamp. An elapsed time of
                // 120000 ms gives a delay of 180000 ms. An elapsed time of 400000 gives 0, so the
                // check starts at once. A negative elapsed time from a clock moved back gives a
                // delay above 300000.
                long delay = elapsed < 300000 ? (300000 - elapsed) : 0;
                SyncAppManager.getInstance().startPeriodicCheck(delay);
            }
        }
    }

    /**
     * Saved instance state keys
     */
    private static final String STATE_CLIENT_ID = "clientId";
    private static final String STATE_DISPLAY_NAME = "displayName";
    private static final String STATE_FILESTORAGE_SIZE = "filestorageSize";
    private static final String STATE_NEED_STRUCTURE_REFRESH = "needStructureRefresh";
    private static final String STATE_USER_EMAIL = "userEmail";
    private static final String STATE_LOGOUT = "logout";
    private static final String STATE_LOGOUT_WITHOUT_ERASE = "logoutWithoutErase";
    private static final String STATE_FILE_PATH = "filePath";
    private static final String STATE_USER_GUID = "userGuid";
    private static final String STATE_USER_ORGANISATION_ID = "STATE_USER_ORGANISATION_ID";

    /**
     * Handles the onSaveInstanceState event
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Values are read from the two singletons at save time. Any reader of this bundle must
        // match the key-to-getter pairing exactly as written here: for example, STATE_FILE_PATH
        // holds the auth token, STATE_USER_ORGANISATION_ID holds the cache's last sync time as a
        // long, and STATE_DISPLAY_NAME holds the cache's user id.
        outState.putLong(STATE_FILESTORAGE_SIZE, SyncAppManager.getInstance().getMaxUploadSize());
        outState.putString(STATE_USER_EMAIL, SyncAppManager.getInstance().getUsername());
        outState.putBoolean(STATE_NEED_STRUCTURE_REFRESH, SyncAppManager.getInstance().getReady());
        outState.putBoolean(STATE_LOGOUT, SyncAppManager.getInstance().getDataWiped());
        outState.putBoolean(STATE_LOGOUT_WITHOUT_ERASE, SyncAppManager.getInstance().getLoggedIn());
        outState.putString(STATE_FILE_PATH, SyncAppManager.getInstance().getAuthToken());
        outState.putString(STATE_USER_GUID, SyncCache.getInstance().getCurrentAccount());
        outState.putLong(STATE_USER_ORGANISATION_ID, SyncCache.getInstance().getLastSyncTime());
        outState.putString(STATE_DISPLAY_NAME, SyncCache.getInstance().getUserId());
        outState.putString(STATE_CLIENT_ID, SyncCache.getInstance().getDeviceId());
    }

    /**
     * Initializes the REST manager instance
     */
    protected void initRestFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The tag comes from the subclass, so each screen has its own request fragment. One still
        // held by the fragment manager after recreation is found and reused rather than added
        // again.
        restFragment = (RequestFragment) fm.findFragmentByTag(getFragmentTag());

        if (restFragment == null) {
            restFragment = new RequestFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(restFragment, getFragmentTag());
            // commit is asynchronous, so the fragment attaches later, but restFragment already
            // holds the reference for immediate use.
            ft.commit();
        }
    }

    /**
     * Handles onStop activity event
     */
    @Override
    protected void onStop() {
        super.onStop();

        // This stamp is what the passcode timeout and the periodic-check delay in onResume measure
        // from. While camera upload is paused, the stamp is not moved.
        if (!SyncAppManager.getInstance().getCameraUploadPaused()) {
            /**
             * Record the time the activity was stopped.
             */
            SyncAppManager.getInstance().setLastSyncTime(System.currentTimeMillis());
        }
    }

    /**
     * Sets the layout and installs the toolbar as action bar when the layout has one.
     */
    @Override
    public void setContentView(int layoutResId) {
        // The layout is set through the AppCompat delegate. When it contains a view with id
        // toolbar, that view becomes the action bar; otherwise the theme's action bar is left as
        // it is.
        getDelegate().setContentView(layoutResId);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            getDelegate().setSupportActionBar(toolbar);
        }
    }

    /**
     * The flags are set after the launch call returns, which is still before the new screen's
     * onStart runs on the main thread, so that screen skips the passcode check.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        suppressPasscodeCheck();
    }

    /**
     * Sets the passcode suppression flags before launching. For most intents it then counts the
     * launched screen as active in advance and sets the foreground flag, so the next onResume does
     * not count it again.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        getFragmentTag();
        suppressPasscodeCheck();
        // Viewers and camera captures do not keep the app in the foreground
        if (!Intent.ACTION_VIEW.equals(intent.getAction())
                && !MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
                && !MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
            // View, image capture and video capture intents are not counted in advance. While they
            // are open the count can drop to zero, which marks the app backgrounded and stamps the
            // time, and returning then restarts the periodic check.
            SyncAppManager.getInstance().incrementActiveCount();
            SyncAppManager.getInstance().setForeground(true);
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Default no-op request callbacks; a subclass that starts requests overrides the ones it
     * needs.
     */
    @Override
    public void onRequestStarted(int tag) { }

    @Override
    public void onRequestProgress(int tag, int bytes) { }

    @Override
    public void onRequestCompleted(int tag, BaseResponse result) { }

    /**
     * Creates the dialog with the given type
     * @param type the type of dialog
     * @return a reference to the newly created dialog
     */
    protected androidx.fragment.app.DialogFragment createDialog(int type, Bundle data) {
        // Closes the dialog held in the field. The local variable below shadows that field, so the
        // new dialog is only returned, and callers such as showWipeRequiredDialog store it
        // themselves.
        dismissDialog();

        androidx.fragment.app.DialogFragment dialog;
        // Each case passes its own case value as the type code, so the listener callbacks receive
        // the same number. Types 6 and 30 use one helper with a different boolean argument. Codes
        // without a case, including 7 and 109 used by the show helpers, return null and show
        // nothing.
        switch (type) {
            case 1:
            {
                // The permission message is a format string filled with the action and object
                // labels. Type 23 reuses it with the link label instead of the folder label.
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(1,
                        getString(R.string.not_enough_permissions_title),
                        getString(R.string.not_enough_permissions,
                                getString(R.string.action_create),
                                getString(R.string.object_folder)),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 2:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(2,
                        getString(R.string.wipe_required_dialog_title),
                        getString(R.string.wipe_required_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 3:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(3,
                        getString(R.string.authorization_error_dialog_title),
                        getString(R.string.authorization_error_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 4:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(4,
                        getString(R.string.incorrect_login_password_title),
                        getString(R.string.incorrect_login_password),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 5:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(5,
                        getString(R.string.network_problems_dialog_title),
                        getString(R.string.network_problems_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 6:
                dialog = DialogHelper.createIncorrectNameDialog(this, true, data);
                break;

            case 8:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(8,
                        getString(R.string.folder_not_found_title),
                        getString(R.string.folder_open_not_found_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 9:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(9,
                        getString(R.string.file_not_found_dialog_title),
                        getString(R.string.file_not_found_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 10:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(10,
                        getString(R.string.storage_not_available_dialog_title),
                        getString(R.string.storage_not_available_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 12:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(12,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.delete_web_link_failed_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 13:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(13,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.obtain_web_link_request_failed_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 14:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(14,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.delete_web_link_password_request_failed_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 15:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(15,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.set_web_link_password_request_failed_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 16:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(16,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.send_feedback_request_failed_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 17:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(17,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.download_file_failed_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 18:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(18,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.folder_creation_failed_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 19:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(19,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.activity_feed_update_failed_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 20:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(20,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.accept_sharing_invitation_failed_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 21:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(21,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.ignore_sharing_invitation_failed_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 23:
            {
                MessageBoxDialogFragment noPermissions = MessageBoxDialogFragment.create(23,
                        getString(R.string.not_enough_permissions_title),
                        getString(R.string.not_enough_permissions,
                                getString(R.string.action_create),
                                getString(R.string.object_link)),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, noPermissions);
                dialog = noPermissions;
                break;
            }

            case 25:
                dialog = DialogHelper.createUneditableFileDialog(this);
                break;

            case 27:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(27,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.internal_error),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 28:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(28,
                        getString(R.string.incorrect_login_password_title),
                        getString(R.string.invalid_email_address_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 29:
            {
                MessageBoxDialogFragment messageBox = MessageBoxDialogFragment.create(29,
                        getString(R.string.incorrect_login_password_title),
                        getString(R.string.password_required_text),
                        getString(R.string.alert_dialog_ok),
                        0);
                DialogHelper.showDialog(this, messageBox);
                dialog = messageBox;
                break;
            }

            case 30:
                dialog = DialogHelper.createIncorrectNameDialog(this, false, data);
                break;

            // Cases 101 to 115 build two-button confirmations whose answers carry the case value
            // back. Most use OK and Cancel; 106 and 113 use their own confirm labels.
            case 101:
            {
                TwoButtonsDialogFragment unprotectDialog = TwoButtonsDialogFragment.create(
                        101,
                        getString(R.string.unprotect_link_confirmation_title),
                        getString(R.string.unprotect_link_confirmation_message),
                        getString(R.string.alert_dialog_ok),
                        getString(R.string.alert_dialog_cancel),
                        0);
                DialogHelper.showDialog(this, unprotectDialog);
                dialog = unprotectDialog;
                break;
            }

            case 102:
            {
                TwoButtonsDialogFragment unshareItemDialog = TwoButtonsDialogFragment.create(
                        102,
                        getString(R.string.stop_share_confirmation_title),
                        getString(R.string.stop_share_confirmation_message),
                        getString(R.string.alert_dialog_ok),
                        getString(R.string.alert_dialog_cancel),
                        0);
                DialogHelper.showDialog(this, unshareItemDialog);
                dialog = unshareItemDialog;
                break;
            }

            case 103:
            {
                TwoButtonsDialogFragment signOutDialog = TwoButtonsDialogFragment.create(
                        103,
                        getString(R.string.logout_confirmation_title),
                        getString(R.string.logout_confirmation),
                        getString(R.string.alert_dialog_ok),
                        getString(R.string.alert_dialog_cancel),
                        0);
                DialogHelper.showDialog(this, signOutDialog);
                dialog = signOutDialog;
                break;
            }

            case 104:
            {
                TwoButtonsDialogFragment deleteFileDialog = TwoButtonsDialogFragment.create(
                        104,
                        getString(R.string.delete_file_confirmation_title),
                        getString(R.string.delete_file_confirmation_text),
                        getString(R.string.alert_dialog_ok),
                        getString(R.string.alert_dialog_cancel),
                        0);
                DialogHelper.showDialog(this, deleteFileDialog);
                dialog = deleteFileDialog;
                break;
            }

            case 105:
            {
                TwoButtonsDialogFragment upgradeDialog = TwoButtonsDialogFragment.create(
                        105,
                        getString(R.string.upgrade_warning_dialog_title),
                        getString(R.string.upgrade_warning_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        getString(R.string.alert_dialog_cancel),
                        0);
                DialogHelper.showDialog(this, upgradeDialog);
                dialog = upgradeDialog;
                break;
            }

            case 106:
            {
                TwoButtonsDialogFragment stopUploadDialog = TwoButtonsDialogFragment.create(
                        106,
                        getString(R.string.stop_upload_title),
                        getString(R.string.stop_upload_text),
                        getString(R.string.stop_uploading_confirm_button_text),
                        getString(R.string.alert_dialog_cancel),
                        0);
                DialogHelper.showDialog(this, stopUploadDialog);
                dialog = stopUploadDialog;
                break;
            }

            case 107:
            {
                TwoButtonsDialogFragment updateDialog = TwoButtonsDialogFragment.create(
                        107,
                        getString(R.string.update_confirmation_title),
                        getString(R.string.update_confirmation_text),
                        getString(R.string.alert_dialog_ok),
                        getString(R.string.alert_dialog_cancel),
                        0);
                DialogHelper.showDialog(this, updateDialog);
                dialog = updateDialog;
                break;
            }

            case 110:
            {
                // Types 110 and 115 pass a null title, giving confirmations that show only a
                // message.
                TwoButtonsDialogFragment clearDialog = TwoButtonsDialogFragment.create(
                        110,
                        null,
                        getString(R.string.clear_offline_cache_dialog_text),
                        getString(R.string.alert_dialog_ok),
                        getString(R.string.alert_dialog_cancel),
                        0);
                DialogHelper.showDialog(this, clearDialog);
                dialog = clearDialog;
                break;
            }

            case 112:
                dialog = DialogHelper.createUnshareDialog(this, null);
                break;

            case 113:
            {
                TwoButtonsDialogFragment leaveShare = TwoButtonsDialogFragment.create(
                        113,
                        getString(R.string.leave_share_confirmation_title),
                        getString(R.string.leave_share_confirmation_text),
                        getString(R.string.leave_share_confirmation_button_ok),
                        getString(R.string.alert_dialog_cancel),
                        0);
                DialogHelper.showDialog(this, leaveShare);
                dialog = leaveShare;
                break;
            }

            case 115:
            {
                TwoButtonsDialogFragment discardDialog = TwoButtonsDialogFragment.create(
                        115,
                        null,
                        getString(R.string.discard_changes_confirmation_title),
                        getString(R.string.alert_dialog_ok),
                        getString(R.string.alert_dialog_cancel),
                        0);
                DialogHelper.showDialog(this, discardDialog);
                dialog = discardDialog;
                break;
            }

            case 501:
            {
                // The about and feedback fragments are built with their default constructors and
                // carry no type code from this method.
                AboutDialogFragment about = new AboutDialogFragment();
                DialogHelper.showDialog(this, about);
                dialog = about;
                break;
            }

            case 502:
            {
                FeedbackDialogFragment feedback = new FeedbackDialogFragment();
                DialogHelper.showDialog(this, feedback);
                dialog = feedback;
                break;
            }

            case 1001:
                dialog = DialogHelper.createAddFolderDialog(this);
                break;

            case 10002:
                dialog = DialogHelper.createUploadDialog(this);
                break;

            case 10003:
                dialog = DialogHelper.createSortDialog(this);
                break;

            case 10004:
            {
                StructureOptionsDialog options = new StructureOptionsDialog();
                // The caller's bundle becomes the fragment arguments, so the fragment keeps it
                // across recreation. Among the other types, only 6 and 30 use data.
                options.setArguments(data);
                DialogHelper.showDialog(this, options);
                dialog = options;
                break;
            }

            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    /**
     * Dismiss the current dialog
     */
    public void dismissDialog() {
        // Only the dialog in the field is closed, through dismissIfAdded, and the field is cleared
        // so a second call does nothing.
        if (dialog != null) {
            DialogHelper.dismissIfAdded(dialog);
            dialog = null;
        }
    }
}
