/*
 * Starts photo and video capture and imports chosen files, then hands the results to the listener,
 * which must be a MainActivity because every callback casts to it. The capture methods create a
 * FileProvider Uri in a Media folder, keep it in imageUri or videoUri and launch the camera.
 * handleActivityResult then routes the result by request code: it either passes the kept Uri or a
 * looked-up path to the listener as a sort key, or starts an ImportTask with the chosen paths.
 * ImportTask matches names against the listener's file list and writes importedPaths, failedPaths
 * and pendingFiles back into this object, and notifyResults reads them later. saveState and
 * restoreState carry the capture Uris across activity recreation.
 */
package net.evvotec.sync.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.util.path.PathUtils;

public class ImportFilesManager {

    /**
     * Cast to MainActivity at each callback, here and in ImportTask.
     */
    ImportListener listener;
    /**
     * The running import, or null; startImport cancels the previous task, so only the latest
     * selection reports back.
     */
    ImportTask importTask;
    /**
     * Paths from the last import that had a match overall but no file of the same name themselves;
     * ImportTask replaces this list.
     */
    List failedPaths;
    /**
     * SyncItems whose names matched in the last import; notifyResults clears it.
     */
    List pendingFiles;
    /**
     * Every path of the last import that had at least one match.
     */
    List importedPaths;
    /**
     * Output Uri of the last photo capture, kept so it can be reported when the camera returns and
     * saved across recreation.
     */
    private Uri imageUri;
    private Uri videoUri;

    public ImportFilesManager(ImportListener listener) {
        this.importedPaths = new ArrayList();
        this.failedPaths = new ArrayList();
        this.pendingFiles = new ArrayList();
        this.listener = listener;
    }

    /**
     * Only the exact state "mounted" passes; read-only or removed storage shows a short toast and
     * returns false.
     */
    private boolean checkStorageMounted(Activity activity) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            return true;
        }
        Toast.makeText(activity, R.string.media_storage_not_accessible_message, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Creates <external files dir>/Media and returns null, leaving the intent without an output
     * extra, if the folder still doesn't exist. Otherwise it gets a content Uri for the target
     * file from FileProvider, puts it in the intent's "output" extra, and grants read and write
     * access on it to every activity that can handle the intent, so the camera app can write
     * there. The file itself is not created here.
     */
    private Uri createMediaOutputUri(Context context, String filename, Intent intent) {
        File imagesDir = new File(FileUtils.externalFilesDirPath() + File.separator + "Media");
        imagesDir.mkdirs();
        if (!imagesDir.exists()) {
            return null;
        }
        File imageFile = new File(imagesDir, filename);
        // NOTE: FileProvider authority must match what is defined in the AndroidManifest.xml
        Uri imageUri = FileProvider.getUriForFile(context, "net.intermedia.securisync.ui.fileprovider", imageFile);
        intent.putExtra("output", imageUri);

        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, imageUri,  Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return imageUri;
    }

    /**
     * Cancelling first means a task from an older selection can't overwrite the lists, since
     * ImportTask's onPostExecute skips cancelled tasks.
     */
    private void startImport(String... filePaths) {
        if (importTask != null) {
            importTask.cancel(true);
            importTask = null;
        }
        importTask = new ImportTask(this, null);
        importTask.execute(filePaths);
    }

    /**
     * imageUri is set before launching so that handleActivityResult can report it under request
     * code 991. If no camera app exists, the ActivityNotFoundException is swallowed and nothing
     * starts.
     */
    public void captureImage(Activity context) {
        if (checkStorageMounted(context)) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            imageUri = createMediaOutputUri(context, "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg", intent);
            try {
                intent.putExtra("return-data", true);
                context.startActivityForResult(intent, 991);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Same flow as captureImage, with a VID_ .mp4 file, videoUri and request code 992.
     */
    public void captureVideo(Activity context) {
        if (checkStorageMounted(context)) {
            Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
            videoUri = createMediaOutputUri(context, "VID_" + String.valueOf(System.currentTimeMillis()) + ".mp4", intent);
            try {
                intent.putExtra("return-data", true);
                context.startActivityForResult(intent, 992);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Codes 990 and 993 import the "paths" string array
     * from the extras. Code 991 reports the kept image Uri, or null, as the sort key. Code 992
     * reports the kept video Uri, or without one a path looked up from the returned Uri. Code 994
     * imports the returned Uri plus every ClipData Uri. The method always returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            Uri data = intent != null ? intent.getData() : null;
            Bundle extras = intent != null ? intent.getExtras() : null;
            ClipData clipData;
            switch (requestCode) {
                case 990:
                case 993:
                    if (extras != null) {
                        startImport(extras.getStringArray("paths"));
                    }
                    break;
                case 991:
                    ((MainActivity) listener).setSortKey(imageUri != null ? imageUri.toString() : null);
                    break;
                case 992:
                    if (videoUri != null) {
                        ((MainActivity) listener).setSortKey(videoUri.toString());
                    } else if (data != null) {
                        ContentResolver contentResolver = SyncAppManager.getAppContext().getContentResolver();
                        String[] projection = new String[]{"_data"};
                        // A video with no preset output Uri is located through the returned Uri's
                        // _data column. When the provider returns no cursor, no such column or no
                        // row, the Uri string itself is used.
                        Cursor cursor = contentResolver.query(data, projection, null, null, null);
                        String path;
                        if (cursor == null) {
                            path = data.toString();
                        } else {
                            try {
                                int columnIndexOrThrow = cursor.getColumnIndex("_data");
                                path = columnIndexOrThrow >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndexOrThrow) : data.toString();
                            } finally {
                                cursor.close();
                            }
                        }
                        ((MainActivity) listener).setSortKey(path);
                    }
                    break;
                case 994:
                    // A set keeps a Uri that appears both as data and in the clip data from being
                    // imported twice; the order of the paths is not kept.
                    Set hashSet = new HashSet();
                    if (data != null) {
                        hashSet.add(data.toString());
                    }
                    if (intent != null) {
                        clipData = intent.getClipData();
                    } else {
                        clipData = null;
                    }
                    if (clipData != null && clipData.getItemCount() > 0) {
                        for (int index = 0; index < clipData.getItemCount(); index++) {
                            hashSet.add(clipData.getItemAt(index).getUri().toString());
                        }
                    }
                    startImport((String[]) hashSet.toArray(new String[hashSet.size()]));
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * With overwrite, the listener is pointed at the parent folder and name of each matched
     * SyncItem in turn, and then its file list is set to every imported path if there are any.
     * Without overwrite, the file list is set to the unmatched paths if there are any.
     * pendingFiles is cleared either way, so a repeated call with no new import makes no per-item
     * calls.
     */
    public void notifyResults(boolean overwrite) {
        if (overwrite) {
            Iterator it = pendingFiles.iterator();
            while (it.hasNext()) {
                SyncItem syncItem = (SyncItem) it.next();
                ((MainActivity) listener).setCurrentPath(PathUtils.getParentPath(syncItem.getLinkPath()), syncItem.getName());
            }
            if (!importedPaths.isEmpty()) {
                ((MainActivity) listener).setFileList(importedPaths);
            }
        } else if (!failedPaths.isEmpty()) {
            ((MainActivity) listener).setFileList(failedPaths);
        }
        pendingFiles.clear();
    }

    /**
     * Does nothing when no import is running.
     */
    public void cancelImport() {
        if (importTask != null) {
            importTask.cancel(true);
            importTask = null;
        }
    }

    /**
     * Without this the Uri of a capture started before recreation would be lost, and the result
     * would report null. A missing key sets the field to null, and a null bundle leaves both
     * fields as they are.
     */
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            imageUri = bundle.containsKey("ImportFilesManager_uploading_url_img") ? Uri.parse(bundle.getString("ImportFilesManager_uploading_url_img")) : null;
            videoUri = bundle.containsKey("ImportFilesManager_uploading_url_vid") ? Uri.parse(bundle.getString("ImportFilesManager_uploading_url_vid")) : null;
        }
    }

    /**
     * Only non-null Uris are written, so restoreState finds no key for an absent one and sets that
     * field to null.
     */
    public void saveState(Bundle bundle) {
        if (imageUri != null) {
            bundle.putString("ImportFilesManager_uploading_url_img", imageUri.toString());
        }
        if (videoUri != null) {
            bundle.putString("ImportFilesManager_uploading_url_vid", videoUri.toString());
        }
    }
}
