/*
 * Handles download broadcasts for the file picker and maps each result either to a dialog or to
 * the picker's own activity result. matchesPath limits handling to the entry the picker is waiting
 * on. onFinish then branches on the response code and stores any dialog it opens in the activity's
 * dialog field.
 */
package net.evvotec.sync.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.restclient.response.PromptResponse;
import net.evvotec.sync.util.broadcasts.DownloadBroadcastReceiver;

class DownloadResultReceiver extends DownloadBroadcastReceiver
{
    final FilePickerActivity activity;

    DownloadResultReceiver(FilePickerActivity activity, ConstructorMarker marker)
    {
        this.activity = activity;
    }

    @Override
    protected boolean matchesPath(String path)
    {
        // Paths are compared ignoring case, and with no pending entry nothing matches.
        return (this.activity.pendingEntry != null) &&
                (this.activity.pendingEntry.getRelativePath().equalsIgnoreCase(path));
    }

    @Override
    protected void onFinish(String path, BaseResponse response, boolean flag)
    {
        switch (response.getCode())
        {
            case 20:
                this.activity.dialog = this.activity.openDialog(11);
                break;
            case 15:
                this.activity.dialog = this.activity.openDialog(9);
                // Code 15 also marks the app manager ready after opening its dialog.
                SyncAppManager.getInstance().setReady(true);
                break;
            case 12:
                this.activity.dialog = this.activity.openDialog(105);
                break;
            case 21:
                this.activity.dialog = this.activity.openDialog(10);
                break;
            case 13:
                // Code 13 opens a dialog only when external storage is not in the shared state.
                if (!"shared".equals(Environment.getExternalStorageState()))
                {
                    this.activity.dialog =
                            this.activity.openDialog(2);
                }
                break;
            case 22:
                PromptResponse promptResponse = (PromptResponse)response;
                String prompt = promptResponse.getPrompt();
                // Code 22 carries a prompt that is read as a local file path; when the prompt is
                // required, a dialog opens and the picker stays open.
                if (!promptResponse.isRequired())
                {
                    File localFile = new File(prompt);
                    Intent result = new Intent();
                    if ((localFile.exists()) && (localFile.isFile()))
                    {
                        // The file is shared through a FileProvider URI with read and write grants
                        // and the MIME type the resolver reports.
                        Uri uri = FileProvider.getUriForFile(this.activity,
                                "net.intermedia.securisync.ui.fileprovider", localFile);
                        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        result.setDataAndType(uri, this.activity.getContentResolver()
                                .getType(uri));
                        this.activity.setResult(Activity.RESULT_OK, result);
                    }
                    else
                    {
                        // A missing path or a directory gives RESULT_CANCELED, and the picker
                        // finishes either way.
                        this.activity.setResult(Activity.RESULT_CANCELED, result);
                    }
                    this.activity.finish();
                }
                else
                {
                    this.activity.dialog = this.activity.openDialog(107);
                }
                break;
            // Code 18 does nothing, and any code not listed opens the default dialog.
            case 18:
                break;
            default:
                this.activity.dialog = this.activity.openDialog(5);
        }
    }
}
