/*
 * Creates, edits, sends and stops a public web link for one file or folder, whose path, name and
 * file flag come from the launching intent. Startup sends a merged policy request, and the
 * request-id handlers in onRequestCompleted chain further requests through restFragment. Each
 * answer is merged into one serializable ShareState, which decides whether the password screen or
 * the link screen is shown. The two fragments report user actions back through the listener
 * interfaces, and those actions end in requestLink or in confirmation dialogs whose positive
 * answers are handled in onPositiveClicked. ShareState is saved across recreation, so a restored
 * activity with a link already known skips the startup request.
 */
package net.evvotec.sync.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.util.ActivityHelper;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.evvotec.sync.restclient.requests.CreateWeblinkTask;
import net.evvotec.sync.restclient.requests.GetExplicitPermissionsRequest;
import net.evvotec.sync.restclient.requests.GetMergedPolicyRequest;
import net.evvotec.sync.restclient.requests.PermissionsRequest;
import net.evvotec.sync.restclient.requests.SharedLinkRequest;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.FileInfoResponse;
import net.evvotec.sync.restclient.response.InviteResponse;
import net.evvotec.sync.ui.dialogs.ExpireDateCallback;
import net.evvotec.sync.ui.dialogs.ExpireDateDialogBuilder;
import net.evvotec.sync.ui.dialogs.ProgressDialogFragment;
import net.evvotec.sync.ui.dialogs.TwoButtonsResultListener;
import net.evvotec.sync.ui.fragments.externalshare.ExternalShareFragment;
import net.evvotec.sync.ui.fragments.externalshare.LinkFragmentArgs;
import net.evvotec.sync.ui.fragments.externalshare.SharePasswordData;
import net.evvotec.sync.ui.fragments.externalshare.SharePasswordFragment;
import net.evvotec.sync.ui.fragments.externalshare.SharePasswordListener;
import net.evvotec.sync.ui.fragments.externalshare.ShareActionListener;
import net.evvotec.sync.util.ui.UiUtils;

public class ExternalShareActivity extends BaseActivity implements TwoButtonsResultListener, ShareActionListener,
        SharePasswordListener, ExpireDateCallback {

    private static final String TAG = ExternalShareActivity.class.getSimpleName();

    /**
     * Single source of truth for the link, password, expiry date, policy limits and share id. It
     * starts non-null so callbacks can read it before any response arrives, and it is replaced by
     * the saved copy on recreation.
     */
    private ShareState shareState = new ShareState(null);
    /**
     * Server path of the item being shared, sent with every share request.
     */
    private String sharePath;
    private String shareName = "";
    /**
     * Chooses the file or folder wording of the email subject and body.
     */
    private boolean isFile;

    /**
     * Non-null only while a progress dialog is pending or showing, so repeated show calls do not
     * stack dialogs.
     */
    private ProgressDialogFragment progressDialog;

    //region: Actions

    private void requestLink(String password, long expireDate) {
        // A positive maxExpireDays sets a policy cap of today plus that many days. With 30 days,
        // an expireDate of 0 (no expiry) or one beyond today+30 is replaced by today+30; an
        // earlier date is kept.
        long policyExpireDate = 0;
        if (shareState.maxExpireDays > 0) {
            Calendar policyDate = Calendar.getInstance();
            policyDate.add(Calendar.DAY_OF_MONTH, shareState.maxExpireDays);
            policyExpireDate = policyDate.getTimeInMillis();
        }
        if (policyExpireDate > 0 && (expireDate <= 0 || expireDate > policyExpireDate)) {
            expireDate = policyExpireDate;
        }
        // An existing share is updated only when the password or the clamped date differs from the
        // stored state. If neither differs, no request is sent and the current screen stays.
        if (shareState.shareId != null) {
            boolean isPasswordChanged = !TextUtils.equals(shareState.password, password);
            boolean isExpireDateChanged = shareState.expireDate != expireDate;
            if (isPasswordChanged || isExpireDateChanged) {
                SharedLinkRequest request = new SharedLinkRequest(CredentialPrefs.getToken(), sharePath,
                        shareState.shareId, password, expireDate);
                // Access level encodes what changed: 1 means only the password, 2 only the expiry
                // date, 3 both.
                int accessLevel;
                if (isPasswordChanged && isExpireDateChanged) {
                    accessLevel = 3;
                } else if (isPasswordChanged) {
                    accessLevel = 1;
                } else {
                    accessLevel = 2;
                }
                request.setAccessLevel(accessLevel);
                restFragment.executeWithDialog(this, request, R.string.generating_link_progress_dialog_text);
            }
        } else {
            // With no share id yet, a new link is created. It runs without the request's own
            // dialog because the caller has already shown the progress dialog.
            restFragment.execute(this, new CreateWeblinkTask(CredentialPrefs.getToken(), sharePath,
                    password, expireDate));
        }
    }

    /**
     * Mails go to no direct recipient. The sender's own address travels in CC, as passed by
     * onSendClicked.
     */
    private void sendEmail(String[] to, String[] cc, String subject, String message) {
        try {
            Intent sendEmail = new Intent(Intent.ACTION_SEND);
            sendEmail.setType("message/rfc822");
            sendEmail.putExtra(Intent.EXTRA_EMAIL, to);
            sendEmail.putExtra(Intent.EXTRA_CC, cc);
            sendEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendEmail.putExtra(Intent.EXTRA_TEXT, message);
            // A chooser always opens the picker. When no app can handle the intent, a short toast
            // replaces the crash.
            startActivity(Intent.createChooser(sendEmail, getString(R.string.send_feedback_title)));
        } catch (ActivityNotFoundException e) {
            UiUtils.showToast(this, getString(R.string.no_email_clients_installed_text), Toast.LENGTH_SHORT);
        }
    }

    //endregion

    //region Customization

    private void showLinkFragment() {
        // The progress dialog is dismissed first so it does not cover the link screen once data is
        // ready.
        setProgressVisible(false);
        FragmentManager fm = getSupportFragmentManager();
        // 1: pop the password screen itself as well
        fm.popBackStack(SharePasswordFragment.TAG, 1);
        // An existing link fragment is reused and refreshed in place. Otherwise a new one is built
        // from the current state, passed under the "data" key.
        ExternalShareFragment lf = (ExternalShareFragment) fm.findFragmentByTag(ExternalShareFragment.TAG);
        if (lf == null) {
            FragmentTransaction ft = fm.beginTransaction();
            LinkFragmentArgs args = new LinkFragmentArgs(shareState.password, shareState.expireDate,
                    shareState.shareInfo, shareState.status, shareState.passwordRequired);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", args);
            lf = new ExternalShareFragment();
            lf.setArguments(bundle);
            ft.replace(R.id.content_fragment, lf, ExternalShareFragment.TAG);
            // Committing with state loss allowed lets a response that arrives after the state was
            // saved still switch screens without throwing.
            ft.commitAllowingStateLoss();
        } else {
            lf.setShareData(new LinkFragmentArgs(shareState.password, shareState.expireDate,
                    shareState.shareInfo, shareState.status, shareState.passwordRequired));
        }
    }

    /**
     * The password fragment is built with the current password and the policy's required flag, or
     * refreshed if it already exists.
     */
    private void showPasswordFragment() {
        setProgressVisible(false);
        FragmentManager fm = getSupportFragmentManager();
        SharePasswordFragment pf = (SharePasswordFragment) fm.findFragmentByTag(SharePasswordFragment.TAG);
        if (pf == null) {
            SharePasswordData args = new SharePasswordData(shareState.password, shareState.passwordRequired);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", args);
            pf = new SharePasswordFragment();
            pf.setArguments(bundle);
        } else {
            pf.setPasswordData(new SharePasswordData(shareState.password, shareState.passwordRequired));
        }
        // The fragment is added only once. It goes on the back stack under its own tag, which is
        // the name showLinkFragment pops inclusively to return to the link.
        if (!pf.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_fragment, pf, SharePasswordFragment.TAG);
            ft.addToBackStack(SharePasswordFragment.TAG);
            ft.commitAllowingStateLoss();
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            if (progressDialog == null) {
                progressDialog = ProgressDialogFragment.newInstance(R.string.generating_link_progress_dialog_text);
                // The dialog is handed a 500 ms delay and a cancel listener bound to this
                // activity.
                progressDialog.showAfterDelay(this, 500L, new ExternalShareCancelListener(this));
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }
        }
    }

    //endregion

    //region Callbacks

    @Override
    public void onUnshareClicked() {
        // Dialog 102 asks for confirmation. Its positive answer sends the stop-sharing request in
        // onPositiveClicked.
        dialog = openDialog(102);
    }

    @Override
    public void onPasswordSet(String password) {
        // Re-entering the stored password needs no request, so the activity just returns to the
        // link screen.
        if (TextUtils.equals(password, shareState.password)) {
            showLinkFragment();
        } else {
            // Clearing the password first asks for confirmation with dialog 101. Its positive
            // answer calls requestLink with a null password.
            if (TextUtils.isEmpty(password)) {
                dialog = openDialog(101);
            } else {
                requestLink(password, shareState.expireDate);
            }
        }
    }

    @Override
    public void onCopyClicked() {
        // Copies only the link text, with a label from resources, then confirms with a toast.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.shared_element_clipboard_label),
                shareState.link);
        clipboard.setPrimaryClip(clip);
        UiUtils.showToast(this, getText(R.string.link_copied_label), Toast.LENGTH_SHORT);
    }

    @Override
    public void onLinkExpiresClicked() {
        // The dialog opens on the current date and is bounded by the policy's maximum days. The
        // choice comes back through onExpireDateSelected.
        ExpireDateDialogBuilder builder = new ExpireDateDialogBuilder(this);
        builder.setExpireDate(shareState.expireDate);
        builder.setMaxDays(shareState.maxExpireDays);
        builder.build();
    }

    @Override
    public void onPasswordProtectionClicked() {
        showPasswordFragment();
    }

    @Override
    public void onNegativeClick(int requestId) {
        dialog = null;
    }

    @Override
    public void onExpireDateSelected(Long date) {
        // A null choice becomes 0, meaning no expiry. requestLink may still replace it with the
        // policy cap.
        long expireDate = date != null ? date : 0;
        requestLink(shareState.password, expireDate);
    }

    //endregion

    //region: Responses

    @Override
    public void onPositiveClicked(int requestId, Bundle requestArgs) {
        // The base class handles the answer first. The ids below are dialog ids passed earlier to
        // openDialog.
        super.onPositiveClicked(requestId, requestArgs);
        switch(requestId) {
            case 2:
            case 3:
                finish();
                break;
            case 5:
                // Dialog 5 closes the activity only when no share exists yet. With a live share,
                // the user stays on the link screen.
                if (!ShareState.isShared(shareState)) {
                    finish();
                }
                break;
            case 13:
            case 23:
                finish();
                return;
            case 102:
                // Stopping the share needs both the path and the current share id.
                restFragment.executeWithDialog(this,
                        new GetExplicitPermissionsRequest(CredentialPrefs.getToken(), sharePath, shareState.shareId),
                        R.string.stopping_share_progress_dialog_text);
                break;
            case 101:
                // Confirmed removal of the password keeps the current expiry date.
                requestLink(null, shareState.expireDate);
                break;
        }
    }

    @Override
    public void onRequestCompleted(int requestId, BaseResponse response) {
        boolean isHandled = true;
        // Certain response codes open a dialog whatever request produced them: 6 opens 5, 13 opens
        // 2, 16 opens 3 and 17 opens 23. For example, code 13 on any request shows dialog 2, whose
        // positive answer finishes the activity.
        switch (response.getCode()) {
            case 6:
                dialog = openDialog(5);
                break;
            case 13:
                dialog = openDialog(2);
                break;
            case 16:
                dialog = openDialog(3);
                break;
            case 17:
                dialog = openDialog(23);
                break;
            default:
                isHandled = false;
        }
        // A handled code ends the flow here, so the progress dialog is dismissed. Any other code
        // is passed to the per-request handlers.
        if (isHandled) {
            setProgressVisible(false);
        } else {
            switch (requestId) {
                case 52:
                    if (response.getCode() == 0) {
                        ShareState.applyInfo(shareState, (FileInfoResponse) response);
                        // After this request, a policy that requires a password but has none
                        // stored sends the user to the password screen. Otherwise an existing link
                        // is shown, or a new link is requested with the stored password and date.
                        if (shareState.passwordRequired && TextUtils.isEmpty(shareState.password)) {
                            showPasswordFragment();
                        } else if (!TextUtils.isEmpty(shareState.link)) {
                            showLinkFragment();
                        } else {
                            requestLink(shareState.password, shareState.expireDate);
                        }
                    } else {
                        setProgressVisible(false);
                        dialog = openDialog(13);
                    }
                    break;
                case 53:
                    if (response.getCode() == 0) {
                        ShareState.applyInfo(shareState, (FileInfoResponse) response);
                        if (ShareState.isShared(shareState)) {
                            showLinkFragment();
                        }
                    } else {
                        setProgressVisible(false);
                        dialog = openDialog(13);
                    }
                    break;
                case 55:
                    // Request 55 closes the activity on success. On failure it shows dialog 12 and
                    // the activity stays open.
                    if (response.getCode() == 0) {
                        finish();
                    } else {
                        dialog = openDialog(12);
                    }
                    break;
                case 54:
                    if (response.getCode() == 0) {
                        // The password is kept before merging so the handler can detect that a
                        // change removed protection and show a toast.
                        String oldPassword = shareState.password;
                        ShareState.applyInfo(shareState, (FileInfoResponse) response);
                        if (ShareState.isShared(shareState)) {
                            if (!TextUtils.equals(oldPassword, shareState.password)
                                    && !ShareState.isPasswordProtected(shareState)) {
                                UiUtils.showToast(this, getText(R.string.link_unprotected_label), Toast.LENGTH_SHORT);
                            }
                            showLinkFragment();
                        }
                    } else {
                        setProgressVisible(false);
                        dialog = openDialog(13);
                    }
                    break;
                case 51:
                    if (response.getCode() == 0) {
                        InviteResponse invite = (InviteResponse) response;
                        // The invite response supplies the policy fields read later: the
                        // password-required flag, the maximum expiry days and the status. After
                        // they are stored, a permissions request for the path continues the chain.
                        shareState.passwordRequired = invite.isEnabled();
                        shareState.maxExpireDays = invite.getLevel();
                        shareState.status = invite.getStatus();
                        restFragment.execute(this, new PermissionsRequest(CredentialPrefs.getToken(), sharePath));
                    } else {
                        setProgressVisible(false);
                        dialog = openDialog(13);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSendClicked() {
        // Password-protected links use templates that also carry the password in the mail body.
        // Every template receives the user id, the item name and the link.
        boolean hasPassword = ShareState.isPasswordProtected(shareState);
        if (!isFile) {
            String subject = getString(hasPassword ? R.string.email_folder_link_password_message_subject
                    : R.string.email_folder_link_message_subject, shareName);
            String message;
            if (hasPassword) {
                message = getString(R.string.email_folder_link_password_message, SyncCache.getInstance().getUserId(),
                        shareName, shareState.link, shareState.password);
            } else {
                message = getString(R.string.email_folder_link_message, SyncCache.getInstance().getUserId(),
                        shareName, shareState.link);
            }
            sendEmail(new String[] {}, new String[] {SyncAppManager.getInstance().getUsername()},
                    subject, message);
        } else {
            String subject = getString(hasPassword ? R.string.email_file_link_password_message_subject
                    : R.string.email_file_link_message_subject, shareName);
            String message;
            if (hasPassword) {
                message = getString(R.string.email_file_link_password_message, SyncCache.getInstance().getUserId(),
                        shareName, shareState.link, shareState.password);
            } else {
                message = getString(R.string.email_file_link_message, SyncCache.getInstance().getUserId(),
                        shareName, shareState.link);
            }
            sendEmail(new String[] {}, new String[] {SyncAppManager.getInstance().getUsername()},
                    subject, message);
        }
    }

    //endregion

    @Override
    public void onBackPressed() {
        // When the policy requires a password but the link has none, Back closes the activity
        // rather than returning to the unprotected link screen.
        if (shareState.passwordRequired && !ShareState.isPasswordProtected(shareState)) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_link);
        ActivityHelper.setTitleOrDefault(this, getString(R.string.send_link_actionbar_title));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent data = getIntent();
        // These extras identify the shared item for every request and email. A missing name extra
        // leaves shareName null.
        sharePath = data.getStringExtra("share_path");
        shareName = data.getStringExtra("name");
        isFile = data.getBooleanExtra("is_file", false);

        // The session is restored before the saved ShareState is read. A missing saved state keeps
        // the fresh, empty one.
        if (savedInstanceState != null) {
            ActivityHelper.restoreSession(this, savedInstanceState);
            ShareState savedState = (ShareState) savedInstanceState.getSerializable("state_data");
            if (savedState != null) {
                shareState = savedState;
            }
        }

        initRestFragment();
        // The rest fragment must exist before any execute call. A restored state that already has
        // a link skips the startup request, because the fragment manager restores the screens.
        if (savedInstanceState == null || TextUtils.isEmpty(shareState.link)) {
            setProgressVisible(true);
            restFragment.execute(this, new GetMergedPolicyRequest(CredentialPrefs.getToken()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Without a current account no request can be authorized, so the activity closes.
        if (TextUtils.isEmpty(SyncCache.getInstance().getCurrentAccount())) {
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "state_data" key that onCreate reads back.
        outState.putSerializable("state_data", shareState);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }
}
