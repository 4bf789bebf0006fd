/*
 * Static helpers for the app's local files. They pick an icon resource from a file extension and
 * build paths under the app-specific external files folder: the app root, timestamped Temp_Storage
 * folders and Upload_Cache. They also turn content and file Uris or path strings into names, paths
 * and input streams, format byte counts, and delete cached downloads together with the SyncCache
 * and SyncDao records that point at them. The helpers keep no state of their own. Every path
 * helper starts from externalFilesDirPath, which reads the app context from SyncAppManager, so
 * that context must be available for the paths to land in app storage.
 */
package net.evvotec.sync.files;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import net.evvotec.sync.model.IntEnums;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.model.FileEntry;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;

public class FileUtils {

    /**
     * A negative filesize skips the length check, so only existence is tested; for example -1
     * accepts any existing file, while 0 accepts only an empty one.
     */
    public static boolean fileExistsWithSize(String path, long filesize) {
        File file = new File(path);
        return file.exists() && (filesize < 0 || file.length() == filesize);
    }

    public static void setFileIcon(ImageView iconView, String filename, boolean colored) {
        iconView.setImageResource(iconResourceForFile(filename, colored));
    }

    /**
     * Takes the text after the last dot, lower-cased, as the extension and maps it through the
     * switch; the colored flag picks the colored drawable of each pair. A name with no dot, a
     * trailing dot as in "report.", or an unlisted extension gives the unknown icon. For example
     * "Photo.JPG" becomes "jpg" and gets the image icon. A null filename throws
     * NullPointerException.
     */
    public static int iconResourceForFile(final String filename, boolean colored) {
        int unknown = colored ? R.drawable.ic_file_unknown_colored : R.drawable.ic_file_unknown;
        int icon;
        // lastIndexOf + 1 > 0 means a dot exists, and < length means at least one character
        // follows it.
        if ((filename.lastIndexOf('.') + 1 > 0) && (filename.lastIndexOf('.') + 1 < filename.length())) {
            String ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();

            switch (ext) {
                case "gif":
                case "png":
                case "jpg":
                case "jpeg":
                case "bmp":
                case "tif":
                case "tiff":
                case "odg":
                case "odi":
                    icon = colored ? R.drawable.ic_file_image_colored : R.drawable.ic_file_image;
                    break;
                case "doc":
                case "rtf":
                case "docx":
                case "odt":
                case "odm":
                    icon = colored ? R.drawable.ic_file_doc_colored : R.drawable.ic_file_doc;
                    break;
                case "pdf":
                    icon = colored ? R.drawable.ic_file_pdf_colored : R.drawable.ic_file_pdf;
                    break;
                case "xls":
                case "xlsx":
                case "csv":
                case "ods":
                    icon = colored ? R.drawable.ic_file_xls_colored : R.drawable.ic_file_xls;
                    break;
                case "numbers":
                    icon = colored ? R.drawable.ic_file_numbers_colored : R.drawable.ic_file_numbers;
                    break;
                case "mp4":
                case "qt":
                case "m4v":
                case "mov":
                case "mpeg":
                case "3gp":
                case "avi":
                case "wmv":
                    icon = colored ? R.drawable.ic_file_video_colored : R.drawable.ic_file_video;
                    break;
                case "txt":
                    icon = colored ? R.drawable.ic_file_txt_colored : R.drawable.ic_file_txt;
                    break;
                case "html":
                case "htm":
                    icon = colored ? R.drawable.ic_file_html_colored : R.drawable.ic_file_html;
                    break;
                case "pps":
                case "pptx":
                case "ppt":
                case "odp":
                    icon = colored ? R.drawable.ic_file_ppt_colored : R.drawable.ic_file_ppt;
                    break;
                case "pages":
                    icon = colored ? R.drawable.ic_file_pages_colored : R.drawable.ic_file_pages;
                    break;
                case "key":
                    icon = colored ? R.drawable.ic_file_key_colored : R.drawable.ic_file_key;
                    break;
                case "zip":
                case "rar":
                    icon = colored ? R.drawable.ic_file_zip_colored : R.drawable.ic_file_zip;
                    break;
                case "accdb":
                    icon = colored ? R.drawable.ic_file_accdb_colored : R.drawable.ic_file_accdb;
                    break;
                case "xml":
                    icon = colored ? R.drawable.ic_file_xml_colored : R.drawable.ic_file_xml;
                    break;
                case "exe":
                case "com":
                    icon = colored ? R.drawable.ic_file_exe_colored : R.drawable.ic_file_exe;
                    break;
                case "aiff":
                case "mp3":
                case "m4a":
                    icon = colored ? R.drawable.ic_file_audio_colored : R.drawable.ic_file_audio;
                    break;
                case "mpp":
                    icon = colored ? R.drawable.ic_file_mpp_colored : R.drawable.ic_file_mpp;
                    break;
                case "msg":
                    icon = colored ? R.drawable.ic_file_msg_colored : R.drawable.ic_file_msg;
                    break;
                case "one":
                    icon = colored ? R.drawable.ic_file_one_colored : R.drawable.ic_file_one;
                    break;
                case "pub":
                    icon = colored ? R.drawable.ic_file_pub_colored : R.drawable.ic_file_pub;
                    break;
                case "vsd":
                    icon = colored ? R.drawable.ic_file_vsd_colored : R.drawable.ic_file_vsd;
                    break;
                default:
                    icon = unknown;
            }
        } else {
            icon = unknown;
        }
        return icon;
    }

    /**
     * Same as createTempFile, using the application context held by SyncAppManager.
     */
    public static File createTempFileForApp(String filename) {
        return createTempFile(SyncAppManager.getAppContext(),filename);
    }

    /**
     * Builds <app root>/Temp_Storage/<current millis>/<filename> and creates the timestamped
     * folder so each call normally gets a fresh directory; two calls in the same millisecond share
     * it. The full path is passed through shortenFileName. A file already at that path is deleted,
     * and the returned File itself is not created, so the caller must write it.
     */
    public static File createTempFile(Context context, String filename) {
        String path = appRootPath() + File.separator + "Temp_Storage"+File.separator+System.currentTimeMillis();
        File file = new File(path);
        file.mkdirs();
        path = file.getAbsolutePath() + File.separator + filename;
        path = FileUtils.shortenFileName(path);
        File tempFile = new File(path);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        return tempFile;
    }

    /**
     * The app root is a fixed folder name inside the app-specific external files directory; if
     * that directory is unavailable the result begins with the separator.
     */
    public static String appRootPath() {
        return externalFilesDirPath() + File.separator + "SecuriSync";
    }

    public static String tempStorageRoot() {
        SyncAppManager.getAppContext();
        return appRootPath();
    }

    @TargetApi(19)
    public static String resolveDisplayName(Context context, Uri uri) {
        String filename = null;
        String[] projection = {"_display_name", "mime_type"};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor;
        try {
            cursor = cr.query(uri, projection, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Retry without the MIME type column
            String[] projection2 = {"_display_name"};
            try {
                cursor = cr.query(uri, projection2, null, null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
                cursor = null;
            }
        }
        if (cursor != null) {
            final int nameIdx = cursor.getColumnIndex("_display_name");
            if (cursor.moveToFirst()) {
                filename = (nameIdx >= 0 && cursor.getString(nameIdx) != null) ? cursor.getString(nameIdx) : "";
                // Append an extension derived from the MIME type when the name has none
                if (!filename.contains(".")) {
                    final int mimeIdx = cursor.getColumnIndex("mime_type");
                    // After the retry without mime_type the index is -1, so an empty type is
                    // looked up and the isEmpty check below keeps anything unmapped from being
                    // appended.
                    String mimeType = mimeIdx >= 0 ? cursor.getString(mimeIdx) : "";
                    String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    if (!TextUtils.isEmpty(ext)) {
                        filename += "." + ext;
                    }
                }
            }
            // Closed after the row is read, whether or not moveToFirst found a row.
            cursor.close();
        }
        if (TextUtils.isEmpty(filename)) {
            String uriPath = uri.toString();
            // cut is 0 when the Uri string has no separator, and equals the length when it ends
            // with one; both leave filename unchanged.
            int cut = uriPath.lastIndexOf(File.separatorChar) + 1;
            if (cut > 0 && cut < uriPath.length()) {
                filename = uriPath.substring(cut);
            }
        }
        return filename;
    }

    /**
     * Free space on the volume that holds the app root, computed as available blocks times block
     * size; for example 1,000 blocks of 4,096 bytes give 4,096,000. StatFs throws
     * IllegalArgumentException for a path it can't stat, so the external storage root is tried
     * next, and 0 is returned if that fails too.
     */
    public static long availableStorageBytes() {
        StatFs stat;
        try {
            stat = new StatFs(tempStorageRoot());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            try {
                stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
                return 0;
            }
        }
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static InputStream openInputStreamFor(String filepath) throws FileNotFoundException {
        if (filepath.startsWith("content://")) {
            return SyncAppManager.getAppContext().getContentResolver().openInputStream(Uri.parse(filepath));
        } else {
            File fileToUpload = FileUtils.toFile(filepath);
            if (fileToUpload != null && fileToUpload.exists()) {
                return new FileInputStream(fileToUpload);
            }
            throw new FileNotFoundException();
        }
    }

    public static File toFile(String filepath) {
        File fileToUpload = null;
        if (filepath.startsWith("file://")) {
            try {
                fileToUpload = new File(new URI(filepath));
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            fileToUpload = new File(filepath);
        }
        return fileToUpload;
    }

    /**
     * Returns the app-specific external files directory, or "" when SyncAppManager has no context
     * or getExternalFilesDir returns null, as it does when shared storage is unavailable.
     */
    public static String externalFilesDirPath() {
        String path = "";
        Context context = SyncAppManager.getAppContext();
        if (context != null) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                path = file.getPath();
            }
        }
        return path;
    }

    /**
     * Creates the folders named by everything before the last "/", then copies the whole stream
     * into filepath through a buffered file output. A path without "/" throws
     * StringIndexOutOfBoundsException before anything is written.
     */
    public static void writeStreamToFile(String filepath, InputStream is) throws IOException {
        File outputFile = new File(filepath.substring(0, filepath.lastIndexOf("/")));
        InputStream in = is;
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(filepath));
        // The finally block closes the caller's input stream and the output even when the copy
        // fails, so the caller must not reuse the stream.
        try {
            EmailLinkIntents.copy(in, outputStream);
        } finally {
            in.close();
            outputStream.close();
        }
    }

    /**
     * Produces <host>_<month>_<day>_<4-digit year>_<24-hour hh_mm_ss>.txt in local time, with
     * month and day unpadded. A URL that has no host gives a name starting with "null_".
     */
    public static String buildLogFileName(String url) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("M_d_yyyy_HH_mm_ss");
        String stringDate = dateFormat.format(new Date(System.currentTimeMillis()));
        Uri uri = Uri.parse(url);
        String domain = uri.getHost();
        return domain + "_" + stringDate + ".txt";
    }

    /**
     * Uses 1024-based units with at most two decimals and picks the largest unit the size reaches:
     * 512 gives "512 Bytes", 1536 gives "1.5 KB" and 1048576 gives "1 MB". DecimalFormat uses the
     * default locale, so grouping and decimal separators can differ by device. Negative sizes fall
     * through to Bytes.
     */
    public static String formatSize(long size) {
        final double megaByte = 1024 * 1024;
        final double gigaByte = megaByte * 1024;
        StringBuilder builder = new StringBuilder();
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);

        if (size >= gigaByte) {
            builder.append(decimalFormat.format(size / gigaByte)).append(" GB");
        } else if (size >= megaByte) {
            builder.append(decimalFormat.format(size / megaByte)).append(" MB");
        } else if (size >= 1024) {
            builder.append(decimalFormat.format(size / 1024.0)).append(" KB");
        } else {
            builder.append(size).append(" Bytes");
        }
        return builder.toString();
    }

    /**
     * Maps a Uri to a local path by scheme. file Uris are decoded and lose their prefix. content
     * Uris become an Upload_Cache path named after the provider's display name; only the location
     * is computed, and nothing is copied here. Any other Uri, including one with no scheme, is the
     * decoded Uri string.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        String filepath;
        String path = uri.getScheme();
        String strUri = uri.toString();

        switch (path == null ? "" : path) {
            case "file":
                filepath = Uri.decode(strUri).substring(7);//"file:///mnt/sdcard/FileName.mp3"
                break;
            case "content":
                String filename = resolveDisplayName(context, uri);
                filepath = uploadCachePath(filename);
                break;
            default:
                filepath = Uri.decode(strUri);//"/mnt/sdcard/FileName.mp3"
                break;
        }
        // This is reached in the content case when no display name could be resolved; the name
        // then falls back to the text after the Uri's last separator.
        if (filepath == null) {
            String filename = uri.toString().substring(uri.toString().lastIndexOf(File.separator) + 1);
            filepath = uploadCachePath(filename);
        }
        String.format("Filepath from uri: %s", filepath);
        return filepath;
    }

    /**
     * Builds <app root>/Upload_Cache/<last name segment>; because string concatenation turns null
     * into text, a null filename yields a path that ends in "null".
     */
    public static String uploadCachePath(String filename) {
        return tempStorageRoot() + File.separator + "Upload_Cache" + File.separator + lastNameSegment(filename);
    }

    /**
     * Returns null for null input.
     */
    private static String lastNameSegment(String filename) {
        if (filename == null) {
            return null;
        }
        // Keeps only what follows the last / or \, so "a/b\c.txt" becomes "c.txt" and the name
        // stays a single segment inside the cache folder.
        String name = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        // "." and ".." would name the folder itself or its parent, so they become "_" and "__".
        if (name.equals(".") || name.equals("..")) {
            name = name.replace('.', '_');
        }
        return name;
    }

    /**
     * Selects a folder status icon from IntEnums.ordinal of the item's file count. A value of 0
     * gives the plain status icon. A value of 1 gives the read-only icon when SyncItem.isReadOnly
     * holds for the link path, and the plain icon otherwise. Any other value gives the "other"
     * icon.
     */
    public static int statusIconFor(FolderItem item) {
        int iconResId;
        switch (IntEnums.ordinal(item.getFileCount())) {
            case 0:
                iconResId = R.drawable.ic_folder_status;
                break;
            case 1:
                if (SyncItem.isReadOnly(item.getLinkPath())) {
                    iconResId = R.drawable.ic_folder_status_read_only;
                } else {
                    iconResId = R.drawable.ic_folder_status;
                }
                break;
            default:
                iconResId = R.drawable.ic_folder_status_other;
                break;
        }
        return iconResId;
    }

    /**
     * Removes both local copies of a remote file. The first is a finished download known to
     * SyncCache; its file goes, and so does its SyncDao file record. The second is an in-progress
     * download recorded in SyncDao; its file goes, and so does its downloading entry. Each file
     * deletion also removes the file's parent folder.
     */
    public static void deleteAllCachedFor(String filepath) {
        FileInfo cached = SyncCache.getInstance().getDownload(filepath);
        if (cached != null) {
            FileUtils.deleteFile(cached.getPath(), false);
            SyncDao.deleteFileRecord(cached.getRemotePath());
        }
        FileEntry downloading = SyncDao.getDownloadingFile(filepath);
        if (downloading != null) {
            FileUtils.deleteFile(downloading.getPath(), false);
            SyncDao.removeDownloadingFile(downloading.getRemotePath());
        }
    }

    /**
     * Touches only the in-progress download entry; a finished download held in SyncCache stays.
     */
    public static void deleteCachedFile(String remoteFilePath) {
        FileEntry cachedFile = SyncDao.getDownloadingFile(remoteFilePath);
        if (cachedFile != null) {
            FileUtils.deleteFile(cachedFile.getPath(), false);
            SyncDao.removeDownloadingFile(cachedFile.getRemotePath());
        }
    }

    /**
     * Deletes the file and, when recursive is false, its parent folder as well; that folder is
     * first renamed to deleting_<millis> beside itself and then deleted. File.delete removes only
     * an empty folder, so the folder goes only if nothing else is in it, and if the rename fails
     * the folder stays. Returns true only when every deletion attempted succeeds. A path without
     * "/" throws once it reaches the folder step.
     */
    private static boolean deleteFile(String path, boolean recursive) {
        boolean success = false;
        File toDelete = new File(path);
        success = toDelete.delete();
        // We delete the parent directory created for the file too
        if (!recursive) {
            File dir = new File(path.substring(0, path.lastIndexOf('/')));
            // Rename then delete
            File dead = new File(dir.getParentFile(), "deleting_" + System.currentTimeMillis());
            dir.renameTo(dead);
            boolean deletedDir = dead.delete();
            success = success && deletedDir;
        }
        return success;
    }

    /**
     * Passes the item's remote id to deleteFile as a local path, which also takes its parent
     * folder; a null item or id does nothing.
     */
    public static void deleteFileOf(FileInfo item) {
        if (item != null && item.getRemoteId() != null) {
            FileUtils.deleteFile(item.getRemoteId(), false);
        }
    }

    /**
     * Only paths longer than 255 characters that contain a "/" change. The limit is checked
     * against the whole path, not the name. The folder part is kept and the file name becomes the
     * absolute value of its String hash code, so the extension is lost: "/dir/<long name>.pdf"
     * becomes "/dir/<hash digits>". Other paths, including empty or null ones, come back
     * unchanged.
     */
    public static String shortenFileName(String path) {
        String altPath = path;
        String filename = null;
        if (!TextUtils.isEmpty(altPath) && altPath.lastIndexOf("/") >= 0 && altPath.length() > 255) {
            filename = altPath.substring(altPath.lastIndexOf("/") + 1);
            String parentPath = altPath.substring(0, altPath.lastIndexOf("/") + 1);
            altPath = parentPath + String.valueOf(Math.abs(filename.hashCode()));
        }
        return altPath;
    }

    /**
     * Builds the same <app root>/Temp_Storage/<current millis>/<path> layout as createTempFile,
     * but creates no folders and does not shorten the result.
     */
    public static String tempStoragePath(String path) {
        String tempStoragePath = tempStorageRoot();
        String tempStorageFolder = File.separator + "Temp_Storage";
        String tempStorageTimestamp = File.separator + System.currentTimeMillis();
        String tempPathForFile = tempStoragePath + tempStorageFolder + tempStorageTimestamp + File.separator + path;
        return tempPathForFile;
    }

    /**
     * Deletes only plain files directly inside path whose absolute path is not in exceptionPaths;
     * subfolders and their contents are left. Matching is exact string equality on absolute paths.
     * A null list deletes every file, and a missing folder or an unreadable listing does nothing.
     */
    public static void deleteFilesExcept(String path, List exceptionPaths) {
        File quarentineFolder = new File(path);
        if (quarentineFolder.exists()) {
            File[] quarantinedFiles = quarentineFolder.listFiles();
            if (quarantinedFiles != null) {
                for (File file : quarantinedFiles) {
                    if (file.isFile()) {
                        if (exceptionPaths == null || !exceptionPaths.contains(file.getAbsolutePath())) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }
}
