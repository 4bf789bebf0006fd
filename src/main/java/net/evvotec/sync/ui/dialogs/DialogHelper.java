/*
 * Builds and shows the app's standard dialogs. Each create method resolves its strings from the
 * activity and stores them with a numeric dialog id in the fragment's arguments. It then adds the
 * fragment through showDialog and returns it; dismissIfAdded closes such a dialog while it is
 * still added. The fragment hands the dialog id back to the host's listener, which is how dialogs
 * are told apart. In the list dialogs the string resource ids also serve as option ids, so a
 * choice is reported as the resource id of its label, not its position.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.filelist.SortOrder;
import net.evvotec.sync.model.User;
import net.evvotec.sync.model.permission.PermissionLevel;

public class DialogHelper {
    /**
     * Null-safe: a dialog that was never added, or was already removed, is left alone. State loss
     * is allowed, so this also runs after the activity has saved its state.
     */
    public static void dismissIfAdded(DialogFragment dialog) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private static String[] resolveStrings(Context context, int[] resIds) {
        // The result is index-aligned with resIds, which lets a single-choice dialog map a
        // selected position back to the matching id.
        String[] results = new String[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            results[i] = context.getString(resIds[i]);
        }

        return results;
    }

    public static void showDialog(FragmentActivity activity, DialogFragment dialog) {
        // Every dialog is added under the same tag and without a container view.
        // commitAllowingStateLoss lets the add go through even after state was saved, but the
        // transaction can then be lost if the activity is restored from that state.
        FragmentTransaction tr = activity.getSupportFragmentManager().beginTransaction();
        tr.add(dialog, "dialog_tag");
        tr.commitAllowingStateLoss();
    }

    public static DialogFragment createAddFolderDialog(final FragmentActivity activity) {
        final String title = activity.getString(R.string.add_folder_dialog_title);
        final String message = activity.getString(R.string.add_folder_dialog_text);
        final String positiveButtonText = activity.getString(R.string.alert_dialog_ok);
        final String negativeButtonText = activity.getString(R.string.alert_dialog_cancel);

        final EditTextDialogFragment dialog = new EditTextDialogFragment();
        // Uses dialog id 1001 and no icon; the message and the OK/Cancel texts go under the
        // standard argument keys.
        final Bundle args = BaseDialogFragment.buildArguments(
                1001, title, message, positiveButtonText,
                negativeButtonText, 0);
        dialog.setArguments(args);
        showDialog(activity, dialog);
        return dialog;
    }

    public static DialogFragment createPermissionDialog(final FragmentActivity activity,
            final PermissionLevel permission) {
        final int[] resIds = { R.string.permission_full_control, R.string.permission_write,
                R.string.permission_read };
        final String[] options = resolveStrings(activity, resIds);

        // Maps the permission's ordinal to a list position. Ordinal 0 preselects index 2
        // (permission_read), ordinal 1 preselects index 1 (permission_write), and any other
        // ordinal preselects index 0 (permission_full_control).
        int currentIndex;
        switch (permission.ordinal()) {
            case 0:
                currentIndex = 2;
                break;
            case 1:
                currentIndex = 1;
                break;
            default:
                currentIndex = 0;
                break;
        }

        // Null button texts make this a no-button list, so tapping an entry reports its string
        // resource id at once and closes the dialog.
        final SingleChoiceDialogFragment dialog = SingleChoiceDialogFragment.newInstance(
                10005,
                activity.getString(R.string.dialog_permission_title), options, resIds, null,
                null, currentIndex);

        showDialog(activity, dialog);
        return dialog;
    }

    public static DialogFragment createUploadDialog(final FragmentActivity activity) {
        // The list depends on whether the device reports a camera: three entries with one, two
        // without. Because the reported option is the resource id rather than the position, the
        // caller recognises upload_other_files_item whether it sits at index 2 or index 1.
        final boolean hasCamera = SyncAppManager.getAppContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA);
        final int[] resIds;
        if (hasCamera) {
            resIds = new int[3];
            resIds[0] = R.string.take_picture_item;
            resIds[1] = R.string.take_video_item;
            resIds[2] = R.string.upload_other_files_item;
        } else {
            resIds = new int[2];
            resIds[0] = R.string.import_media_item;
            resIds[1] = R.string.upload_other_files_item;
        }

        final String[] options = resolveStrings(activity, resIds);

        // Preselects the first entry; with OK and Cancel present, the choice is reported only when
        // OK is pressed.
        final SingleChoiceDialogFragment dialog = SingleChoiceDialogFragment.newInstance(
                10002, activity.getString(R.string.upload_dialog_title),
                options, resIds, activity.getString(R.string.alert_dialog_ok),
                activity.getString(R.string.alert_dialog_cancel), 0);

        showDialog(activity, dialog);
        return dialog;
    }

    public static DialogFragment createRenameDialog(final FragmentActivity activity, final String oldName,
            final boolean isFolder) {
        final String title = activity.getString(isFolder ? R.string.dialog_title_rename_folder
                : R.string.dialog_title_rename_file);
        final String positiveButtonText = activity.getString(R.string.dialog_button_rename);
        final String negativeButtonText = activity.getString(R.string.alert_dialog_cancel);
        // Reads a static field of FileNameDialogFragment; the value is not used
        final int initialValue = FileNameDialogFragment.DEFAULT_ID;

        // Uses dialog id 1002 with no message; the current name and the folder flag travel as
        // extra arguments.
        final Bundle args = BaseDialogFragment.buildArguments(1002,
                title, null, positiveButtonText, negativeButtonText, 0);
        args.putString("arg_file_name", oldName);
        args.putBoolean("arg_is_folder", isFolder);

        final FileNameDialogFragment dialog = new FileNameDialogFragment();
        dialog.setArguments(args);
        showDialog(activity, dialog);
        return dialog;
    }

    public static DialogFragment createIncorrectNameDialog(final FragmentActivity activity, boolean isFolder,
            final Bundle dialogArgs) {
        final MessageBoxDialogFragment dialog;
        if (isFolder) {
            // Folder and file naming errors use different dialog ids, 6 and 30, so the host can
            // tell which case it is answering.
            dialog = MessageBoxDialogFragment.create(6,
                    activity.getString(R.string.incorrect_folder_name_title),
                    activity.getString(R.string.incorrect_folder_name_text),
                    activity.getString(R.string.alert_dialog_ok), 0);
        } else {
            dialog = MessageBoxDialogFragment.create(30,
                    activity.getString(R.string.incorrect_file_name_title),
                    activity.getString(R.string.incorrect_file_name_text),
                    activity.getString(R.string.alert_dialog_ok), 0);
        }

        if (dialogArgs != null) {
            // The caller's arguments are merged in after create has filled its own. Any key that
            // appears in both is overwritten by the value from dialogArgs.
            dialog.getArguments().putAll(dialogArgs);
        }
        showDialog(activity, dialog);
        return dialog;
    }

    public static DialogFragment createSortDialog(final FragmentActivity activity) {
        final int[] resIds = { R.string.sort_option_alphabet, R.string.sort_option_modification_date };
        final String[] options = resolveStrings(activity, resIds);
        // Any sort order other than BY_ALPHABET preselects the modification-date entry.
        final int currentIndex = SyncAppManager.getInstance().getSortOrder() == SortOrder.BY_ALPHABET
                ? 0 : 1;
        final SingleChoiceDialogFragment dialog = SingleChoiceDialogFragment.newInstance(
                10003, activity.getString(R.string.sort_dialog_title),
                options, resIds, activity.getString(R.string.alert_dialog_ok),
                activity.getString(R.string.alert_dialog_cancel), currentIndex);

        showDialog(activity, dialog);
        return dialog;
    }

    public static DialogFragment createUneditableFileDialog(final FragmentActivity activity) {
        final MessageBoxDialogFragment dialog = MessageBoxDialogFragment.create(25,
                null, activity.getString(R.string.open_uneditable_file_dialog_text),
                activity.getString(R.string.alert_dialog_ok), 0);
        showDialog(activity, dialog);
        return dialog;
    }

    public static DialogFragment createUnshareDialog(final FragmentActivity activity,
            final User user) {

        // Without a user this uses id 112 and a generic title. With a user it uses id 114 and a
        // title naming the user's display name. The text and buttons are the same in both cases.
        final TwoButtonsDialogFragment dialog = TwoButtonsDialogFragment.create(
                user == null ? 112
                        : 114, user == null
                        ? activity.getString(R.string.unshare_confirmation_title)
                        : activity.getString(R.string.unshare_user_confirmation_title,
                                user.getDisplayName()),
                activity.getString(R.string.unshare_confirmation_text),
                activity.getString(R.string.unshare_confirmation_button_ok),
                activity.getString(R.string.alert_dialog_cancel), 0);
        showDialog(activity, dialog);
        return dialog;
    }
}
