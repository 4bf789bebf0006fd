/*
 * Moves sync data between the app's content provider, the in-memory SyncCache and change
 * broadcasts. Reads turn cursor rows into model objects through readElement, readFileRecord,
 * readDownloadState, readUploadRecord and readContact. getFileRecord and getDownloadingFile check
 * SyncCache before querying; getFileRecord and the offline record queries put what they load back
 * into the cache. loadAllIntoCache rebuilds the cache's structure, offline-flag, folder-sharing
 * and file-record maps from the element and file tables. Some writes run on the caller's thread;
 * the rest are handed to a single-thread executor as task objects, so those tasks run one at a
 * time in the order they were submitted.
 */
package net.evvotec.sync.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.text.TextUtils;

import net.evvotec.sync.model.IntEnums;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.filelist.FileListUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.model.FileEntry;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.model.FilePath;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.model.User;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.util.broadcasts.FileRecordChangeReceiver;
import net.evvotec.sync.util.broadcasts.StrucutreElementChangeReceiver;

public class SyncDao {

    static final String LOG_TAG = SyncDao.class.getSimpleName();

    /**
     * This one worker thread serves renameFile, saveElement, saveChildren, updateElement,
     * saveFileRecords, saveUploadRecord, removeFileRecordAsync and resetContacts. Their tasks
     * never overlap and run in queue order, and each of these methods returns before its work is
     * done.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * readContact looks up all three of these columns by name, so a contacts query whose rows go
     * to readContact needs every one of them.
     */
    public static final String[] CONTACT_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Email.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA1};

    /**
     * Runs synchronously and returns the local file path of each uploading-files row in cursor
     * order. The list is empty when the query returns null or no rows.
     */
    public static List<String> listFilePaths() {
        ContentResolver contentResolver = SyncAppManager.getAppContext().getContentResolver();
        Cursor cursor = null;
        List<String> paths = new ArrayList<>();
        try {
            cursor = contentResolver.query(
                    UploadingFilesContract.UPLOADING_FILES_URI,
                    new String[]{
                            UploadingFilesContract.UPLOADING_FILES_COL_FILE_PATH
                    },
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String filePath = cursor.getString(0);

                    paths.add(filePath);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return paths;
    }

    /**
     * Reads the element table, then the file table, building all four maps locally. The cache
     * receives them only after both cursors are read, so an exception while reading leaves the
     * cache as it was.
     */
    public static void loadAllIntoCache() {
        SyncCache cache = SyncCache.getInstance();

        Map<String, List<SyncItem>> structureMap = new ConcurrentHashMap<>();
        List<SyncItem> rootStructureList = new ArrayList<>();
        String rootPath = PathUtils.toLowerCasePath(PathUtils.getOfflinePath());
        // Rows whose structure path lower-cases to this offline root are added to this same list
        // during the scan. The sorted offline items are appended after them.
        structureMap.put(rootPath, rootStructureList);

        List<SyncItem> rootFolders = new ArrayList<>();
        List<SyncItem> rootFiles = new ArrayList<>();
        Map<String, OfflineStatus> syncFlagMap = new ConcurrentHashMap<>();
        Map<String, SharePermission> tasksMap = new ConcurrentHashMap<>();

        ContentResolver contentResolver = SyncAppManager.getAppContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    ElementsContract.ELEMENTS_URI,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SyncItem item = readElement(cursor);

                    String lowerCasePath = PathUtils.toLowerCasePath(item.getLinkPath());
                    // Folders are taken to be FolderItems. The cast below depends on it, as does
                    // the same cast in buildInsertOperation.
                    if (item.isFolder()) {
                        // The permission column must hold a name PermissionLevel.valueOf accepts.
                        // Any other string throws IllegalArgumentException and null throws
                        // NullPointerException, which aborts the whole load.
                        String permStr = cursor.getString(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_PERMISSION));
                        PermissionLevel permission = PermissionLevel.valueOf(permStr);
                        FolderItem folderItem = (FolderItem) item;
                        String note = cursor.getString(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_OWNER_NAME));
                        // The sharing record is keyed by the lower-cased link path. It takes the
                        // owner_name column as its note and the folder's file count, and passes
                        // two empty strings as they are.
                        SharePermission folderSharing = new SharePermission(
                                folderItem.getRelativePath(),
                                folderItem.getLinkPath(),
                                "",
                                "",
                                note,
                                folderItem.getFileCount(),
                                permission
                        );

                        tasksMap.put(lowerCasePath, folderSharing);
                    }

                    // The grouping key is the stored parent path lower-cased, so children whose
                    // parent paths differ only in case share one list.
                    String parentPath = PathUtils.toLowerCasePath(
                            cursor.getString(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_STRUCTURE_PATH))
                    );
                    List<SyncItem> structureList = structureMap.get(parentPath);
                    if (structureList == null) {
                        structureList = new ArrayList<>();
                        structureMap.put(parentPath, structureList);
                    }
                    structureList.add(item);

                    // Every row's OfflineStatus is recorded under its lower-cased link path. Only
                    // rows where isOffline is true also go into the root folders or root files.
                    OfflineStatus syncFlag = item.getTimestamp();

                    syncFlagMap.put(lowerCasePath, syncFlag);

                    if (syncFlag.isOffline()) {
                        if (item.isFolder()) {
                            rootFolders.add(item);
                        } else {
                            rootFiles.add(item);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Final root order: direct root rows in cursor order, then offline folders sorted by name,
        // then offline files sorted by name.
        FileListUtils.sortByName(rootFolders);
        rootStructureList.addAll(rootFolders);
        FileListUtils.sortByName(rootFiles);
        rootStructureList.addAll(rootFiles);

        Map<String, FileInfo> downloadsMap = new ConcurrentHashMap<>();

        // Reuses the cursor variable; the first cursor was already closed in the finally block
        // above.
        try {
            cursor = contentResolver.query(
                    FilesContract.FILES_URI,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileInfo fileInfo = readFileRecord(cursor);

                    // Keyed by getRemotePath as returned. A later row with the same remote path
                    // replaces an earlier one.
                    downloadsMap.put(fileInfo.getRemotePath(), fileInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Runs only after both tables are fully read; any earlier exception skips all four cache
        // updates.
        cache.replaceEntries(structureMap);
        cache.setSyncFlags(syncFlagMap);
        cache.setTasks(tasksMap);
        cache.setDownloads(downloadsMap);
    }

    /**
     * Queued, so it returns before the rename runs; it stays ordered with other queued writes.
     */
    public static void renameFile(String oldPath, String newPath) {
        EXECUTOR.execute(new FilePrefixRenameTask(oldPath, newPath));
    }

    /**
     * Turns one SyncItem into an insert operation on the element table without applying it. The
     * parent path comes from the link path. Folders take their permission and owner name from the
     * cached sharing record for their link path, falling back to PERMISSION_READ and an empty
     * owner. Files always get PERMISSION_READ plus their size and modification time.
     */
    static ContentProviderOperation buildInsertOperation(SyncItem item) {
        PermissionLevel defaultPermission = PermissionLevel.PERMISSION_READ;
        ContentValues values = new ContentValues();
        values.put(
                ElementsContract.ELEMENTS_COL_STRUCTURE_PATH,
                PathUtils.getParentPath(item.getLinkPath())
        );
        values.put(ElementsContract.ELEMENTS_COL_LINK_PATH, item.getLinkPath());
        values.put(ElementsContract.ELEMENTS_COL_ABSOLUTE_PATH, item.getRelativePath());
        values.put(
                ElementsContract.ELEMENTS_COL_ABSOLUTE_PATH_LOWERCASE,
                PathUtils.toLowerCasePath(item.getRelativePath())
        );
        values.put(ElementsContract.ELEMENTS_COL_PATH, item.getName());

        OfflineStatus syncFlag = item.getTimestamp();

        // isOffline is stored in root_offline_mark and isPaused in child_offline_mark, each as 1
        // or 0; readElement treats only 1 as true.
        values.put(
                ElementsContract.ELEMENTS_COL_ROOT_OFFLINE_MARK,
                syncFlag.isOffline() ? 1 : 0
        );

        values.put(
                ElementsContract.ELEMENTS_COL_CHILD_OFFLINE_MARK,
                syncFlag.isPaused() ? 1 : 0
        );

        // The cast relies on every folder item being a FolderItem.
        if (item.isFolder()) {
            FolderItem folder = (FolderItem) item;

            SyncCache cache = SyncCache.getInstance();
            // The permission and owner name come from the cache, not the table, so they reflect
            // the last sharing record cached for this link path.
            SharePermission folderSharing = cache.getTask(folder.getLinkPath());

            values.put(ElementsContract.ELEMENTS_COL_TYPE, ElementsContract.TYPE_FOLDER);

            // Sharing is stored as the name IntEnums gives for the file count; readElement and
            // getFolderInfo turn it back with sharingStateOf.
            values.put(ElementsContract.ELEMENTS_COL_SHARING, IntEnums.sharingStateName(folder.getFileCount()));
            values.put(ElementsContract.ELEMENTS_COL_PERMISSION, String.valueOf(
                    folderSharing == null ? defaultPermission : folderSharing.getPermission()
            ));
            values.put(ElementsContract.ELEMENTS_COL_OWNER_NAME, folderSharing == null ? "" : folderSharing.getNote());
        } else {
            // Every item that is not a folder is cast to FileItem, so any other SyncItem type
            // would throw ClassCastException here.
            FileItem file = (FileItem) item;
            values.put(ElementsContract.ELEMENTS_COL_TYPE, ElementsContract.TYPE_FILE);
            values.put(ElementsContract.ELEMENTS_COL_SIZE, file.getFileSize());
            values.put(
                    ElementsContract.ELEMENTS_COL_MOFIFICATION_DATE_MILLIS,
                    file.getModifiedTime()
            );
            values.put(ElementsContract.ELEMENTS_COL_PERMISSION, String.valueOf(
                    defaultPermission
            ));
        }

        return ContentProviderOperation.newInsert(ElementsContract.ELEMENTS_URI)
                .withValues(values)
                .build();
    }

    /**
     * Queued on the executor; the row is written later, on the worker thread.
     */
    public static void saveElement(SyncItem item) {
        EXECUTOR.execute(new StructureElementSaveTask(item));
    }

    public static void saveChildren(String parentPath, List<SyncItem> children) {
        // The copy is queued, not the caller's list, so later changes to children do not reach the
        // task.
        ArrayList<SyncItem> list = new ArrayList<>(children);

        EXECUTOR.execute(new StructureReplaceTask(parentPath, list));
    }

    /**
     * Queued like saveElement, so it runs after any element saves submitted before it.
     */
    public static void updateElement(SyncItem item) {
        EXECUTOR.execute(new StructureMarkUpdateTask(item));
    }

    /**
     * Combines a downloading-files row with an already loaded FileInfo. The cursor must include
     * the salt, last-block and three length columns.
     */
    private static FileEntry readDownloadState(Cursor cursor, FileInfo fileInfo) {
        return new FileEntry(
                fileInfo,
                cursor.getString(cursor.getColumnIndex(DownloadingFilesContract.DOWNLOADING_FILES_SALT)),
                cursor.getBlob(cursor.getColumnIndex(DownloadingFilesContract.DOWNLOADING_FILES_LAST_DOWNLOADED_BLOCK)),
                cursor.getLong(cursor.getColumnIndex(DownloadingFilesContract.DOWNLOADING_FILES_TOTAL_DATA_LENGTH)),
                cursor.getLong(cursor.getColumnIndex(DownloadingFilesContract.DOWNLOADING_FILES_DOWNLOADED_DATA_LENGTH)),
                cursor.getLong(cursor.getColumnIndex(DownloadingFilesContract.DOWNLOADING_FILES_DOWNLOADED_ENCRYPTED_DATA_LENGTH))
        );
    }

    /**
     * Builds a FolderItem when the type is TYPE_FOLDER and a FileItem otherwise. Only folders read
     * the sharing column, and only files read size and modification time.
     */
    public static SyncItem readElement(Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_TYPE));
        String name = cursor.getString(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_ABSOLUTE_PATH));
        String path = cursor.getString(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_PATH));
        int rootOfflineInt = cursor.getInt(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_ROOT_OFFLINE_MARK));
        int childOffline = cursor.getInt(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_CHILD_OFFLINE_MARK));
        // Only the stored value 1 counts as true: root_offline_mark 1 with child_offline_mark 0
        // gives OfflineStatus(true, false).
        OfflineStatus syncFlag = new OfflineStatus(rootOfflineInt == 1, childOffline == 1);
        String identifier = cursor.getString(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_LINK_PATH));
        if (ElementsContract.TYPE_FOLDER.equals(type)) {
            int sharingCount = IntEnums.sharingStateOf(
                    cursor.getString(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_SHARING))
            );

            return new FolderItem(name, identifier, path, sharingCount, syncFlag);
        } else {
            long size = cursor.getLong(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_SIZE));
            long timestamp = cursor.getLong(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_MOFIFICATION_DATE_MILLIS));

            return new FileItem(name, identifier, path, size, timestamp, syncFlag);
        }
    }


    /**
     * Needs all seven file-table columns in the cursor. getOfflineFileRecords and
     * getNonOfflineFileRecords project exactly these seven for the joined query.
     */
    public static FileInfo readFileRecord(Cursor cursor) {
        return new FileInfo(
                cursor.getString(cursor.getColumnIndex(FilesContract.FILES_COL_USER_ID)),
                cursor.getString(cursor.getColumnIndex(FilesContract.FILES_COL_OLD_ID)),
                cursor.getString(cursor.getColumnIndex(FilesContract.FILES_COL_OLD_PARENT_ID)),
                cursor.getString(cursor.getColumnIndex(FilesContract.FILES_COL_ID)),
                cursor.getString(cursor.getColumnIndex(FilesContract.FILES_COL_REVISION)),
                cursor.getString(cursor.getColumnIndex(FilesContract.FILES_COL_PARENT_ID)),
                cursor.getLong(cursor.getColumnIndex(FilesContract.FILES_COL_SIZE))
        );
    }

    /**
     * Updates the cache first, then upserts the row keyed by the lower-cased remote path. The insert
     * runs only when the update matched no row.
     */
    public static void saveFileRecord(FileInfo fileInfo, String salt) {
        SyncCache cache = SyncCache.getInstance();
        cache.putDownload(fileInfo, salt);

        // The lower-cased remote path is the row key in FILES_COL_REVISION, so "A/B.txt" and
        // "a/b.txt" update the same row.
        String filename = PathUtils.toLowerCasePath(fileInfo.getRemotePath());

        ContentValues values = new ContentValues();
        values.put(FilesContract.FILES_COL_OLD_ID, fileInfo.getRemoteId());
        values.put(FilesContract.FILES_COL_OLD_PARENT_ID, fileInfo.getParentId());
        values.put(FilesContract.FILES_COL_ID, fileInfo.getPath());
        values.put(FilesContract.FILES_COL_PARENT_ID, fileInfo.getHash());
        values.put(FilesContract.FILES_COL_SIZE, fileInfo.getSize());

        ContentResolver contentResolver = SyncAppManager.getAppContext().getContentResolver();
        int updated = contentResolver.update(
                FilesContract.FILES_URI,
                values,
                FilesContract.FILES_COL_REVISION + "=?",
                new String[]{filename}
        );

        if (updated == 0) {
            // user_id and the key column are set only when inserting a new row; an update leaves
            // the matched row's user_id as it was.
            values.put(FilesContract.FILES_COL_USER_ID, fileInfo.getId());
            values.put(FilesContract.FILES_COL_REVISION, filename);

            contentResolver.insert(FilesContract.FILES_URI, values);

            // Listeners get an insert or an update broadcast, depending on which branch ran,
            // carrying the lower-cased key.
            FileRecordChangeReceiver.broadcastInsert(filename, fileInfo);
        } else {
            FileRecordChangeReceiver.broadcastUpdate(filename, fileInfo);
        }
    }

    /**
     * Queued; the records are written later, on the worker thread.
     */
    public static void saveFileRecords(List<FileInfo> fileRecords) {
        EXECUTOR.execute(new FileRecordUpsertTask(fileRecords));
    }

    /**
     * Returns without writing when filePath is null. Otherwise inserts on the caller's thread,
     * storing getMimeType in the salt column and getTitle in the server link path column.
     */
    public static void insertUploadRecord(FilePath filePath) {
        if (filePath == null) {
            return;
        }

        ContentResolver contentResolver = SyncAppManager.getAppContext().getContentResolver();

        ContentValues values = new ContentValues();
        values.put(UploadingFilesContract.UPLOADING_FILES_COL_FILE_PATH, filePath.getPath());
        values.put(UploadingFilesContract.UPLOADING_FILES_COL_SERVER_PATH, filePath.getId());
        values.put(UploadingFilesContract.UPLOADING_FILES_COL_SERVER_LINK_PATH, filePath.getTitle());
        values.put(UploadingFilesContract.UPLOADING_FILES_COL_SALT, filePath.getMimeType());

        contentResolver.insert(UploadingFilesContract.UPLOADING_FILES_URI, values);
    }

    /**
     * Returns at once for null. Otherwise queues a FileNodeRemovalTask for this FilePath and
     * returns before it runs.
     */
    public static void saveUploadRecord(FilePath filePath) {
        if (filePath == null) {
            return;
        }

        EXECUTOR.execute(new FileNodeRemovalTask(filePath));
    }

    public static FilePath readUploadRecord(Cursor cursor) {
        return new FilePath(
                cursor.getString(cursor.getColumnIndex(UploadingFilesContract.UPLOADING_FILES_COL_SERVER_PATH)),
                cursor.getString(cursor.getColumnIndex(UploadingFilesContract.UPLOADING_FILES_COL_SERVER_LINK_PATH)),
                cursor.getString(cursor.getColumnIndex(UploadingFilesContract.UPLOADING_FILES_COL_FILE_PATH)),
                cursor.getString(cursor.getColumnIndex(UploadingFilesContract.UPLOADING_FILES_COL_SALT))
        );
    }

    /**
     * Builds a User from a contacts cursor that has the three CONTACT_PROJECTION columns. Role is
     * set to 3 and permission to PERMISSION_DISABLED for every contact.
     */
    public static User readContact(Cursor cursor) {
        User user = new User();

        user.setRole(3);
        user.setUserId(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)));
        user.setDisplayName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        user.setEmail(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)));
        user.setPermission(PermissionLevel.PERMISSION_DISABLED);

        return user;
    }

    /**
     * A null selection deletes every file-table row; the cache's download entries are cleared
     * afterwards.
     */
    public static void clearFileRecords() {
        SyncAppManager.getAppContext().getContentResolver().delete(FilesContract.FILES_URI, null, null);
        SyncCache.getInstance().clearDownloads();
    }

    /**
     * Drops the cached entry under the path as given, then deletes the row keyed by the
     * lower-cased path.
     */
    public static void removeDownloadingFile(String restifiedPath) {
        SyncCache cache = SyncCache.getInstance();
        cache.removeHandler(restifiedPath);

        // The table key is lower-cased, matching how getDownloadingFile looks the row up.
        String filename = PathUtils.toLowerCasePath(restifiedPath);

        SyncAppManager.getAppContext().getContentResolver().delete(
                DownloadingFilesContract.DOWNLOADING_FILES_URI,
                DownloadingFilesContract.DOWNLOADING_FILES_LAST_REVISION + "=?",
                new String[]{filename}
        );
    }

    /**
     * Deletes rows that match the parent path and name and also match either the lower-cased
     * relative path or the link path. folderPath is compared as given, not lower-cased.
     */
    public static void removeElement(String folderPath, SyncItem element) {
        SyncAppManager.getAppContext().getContentResolver().delete(
                ElementsContract.ELEMENTS_URI,
                ElementsContract.ELEMENTS_COL_STRUCTURE_PATH + "=? AND " +
                        ElementsContract.ELEMENTS_COL_PATH + "=? AND (" +
                        ElementsContract.ELEMENTS_COL_ABSOLUTE_PATH_LOWERCASE + "=? OR " +
                        ElementsContract.ELEMENTS_COL_LINK_PATH + "=?)",
                new String[]{
                        folderPath,
                        element.getName(),
                        PathUtils.toLowerCasePath(element.getRelativePath()),
                        element.getLinkPath()
                }
        );

        // The broadcast carries the relative path in its original case.
        StrucutreElementChangeReceiver.broadcastDelete(element.getRelativePath());
    }

    /**
     * Queued; the deletion runs later, on the worker thread.
     */
    public static void removeFileRecordAsync(String elementPath) {
        EXECUTOR.execute(new PathPrefixDeleteTask(elementPath));
    }

    /**
     * Lower-cases the name once and uses that key for the table row, the cache entry and the
     * broadcast.
     */
    public static void deleteFileRecord(String filename) {
        filename = PathUtils.toLowerCasePath(filename);
        SyncAppManager.getAppContext().getContentResolver().delete(
                FilesContract.FILES_URI,
                FilesContract.FILES_COL_REVISION + "=?",
                new String[]{filename}
        );

        SyncCache cache = SyncCache.getInstance();
        cache.removeDownload(filename);

        // Listeners therefore receive the lower-cased path, unlike removeElement, which broadcasts
        // the original case.
        StrucutreElementChangeReceiver.broadcastDelete(filename);
    }

    public static void deleteUploadingFiles(String[] paths) {
        // When paths is null the selection stays null and every uploading-files row is deleted.
        String selection = null;
        if (paths != null) {
            // Each path is escaped as an SQL literal before being joined into the IN list
            String[] quotedPaths = new String[paths.length];
            for (int i = 0; i < paths.length; i++) {
                quotedPaths[i] = DatabaseUtils.sqlEscapeString(String.valueOf(paths[i]));
            }
            // For paths {"a", "b'c"} this gives file_path IN ('a','b''c'); a null element becomes
            // the literal text 'null'.
            selection = UploadingFilesContract.UPLOADING_FILES_COL_FILE_PATH + " IN (" +
                    TextUtils.join(",", quotedPaths) + ")";
        }
        SyncAppManager.getAppContext().getContentResolver().delete(
                UploadingFilesContract.UPLOADING_FILES_URI,
                selection,
                null
        );
    }

    /**
     * Queues a PathBatchDeleteTask for loadedPaths and returns before it runs.
     */
    public static void resetContacts(String[] loadedPaths) {
        EXECUTOR.execute(new PathBatchDeleteTask(loadedPaths));
    }

    /**
     * Returns null for a null or empty path. A cached FileEntry is returned as it is. Otherwise a
     * file record must exist through getFileRecord, which may load and cache it, before the
     * downloading row keyed by the lower-cased path is read. An entry loaded this way is not put
     * into the cache.
     */
    public static FileEntry getDownloadingFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        SyncCache cache = SyncCache.getInstance();
        FileEntry downloadingFile = cache.getHandler(filePath);

        if (downloadingFile != null) {
            return downloadingFile;
        }

        // With no file record there is no FileInfo to build a FileEntry from, so the method
        // returns null without querying the downloading table.
        FileInfo fileInfo = getFileRecord(filePath);

        if (fileInfo != null) {
            String filename = PathUtils.toLowerCasePath(filePath);

            Cursor cursor = null;
            try {
                cursor = SyncAppManager.getAppContext().getContentResolver().query(
                        DownloadingFilesContract.DOWNLOADING_FILES_URI,
                        null,
                        DownloadingFilesContract.DOWNLOADING_FILES_LAST_REVISION + "=?",
                        new String[]{filename},
                        null
                );

                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is used.
                    downloadingFile = readDownloadState(cursor, fileInfo);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return downloadingFile;
    }

    /**
     * Returns null for a null or empty id. The cache is checked under the lower-cased id; on a
     * miss, the first row with that key is read from the provider. Returns null when neither holds
     * it.
     */
    public static FileInfo getFileRecord(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return null;
        }

        SyncCache cache = SyncCache.getInstance();

        FileInfo fileInfo = cache.getDownload(PathUtils.toLowerCasePath(fileId));

        if (fileInfo != null) {
            return fileInfo;
        }

        Cursor cursor = null;
        try {
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    FilesContract.FILES_URI,
                    null,
                    FilesContract.FILES_COL_REVISION + "=?",
                    new String[]{PathUtils.toLowerCasePath(fileId)},
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                fileInfo = readFileRecord(cursor);
                // Cached with a null salt, so the next lookup for this id is answered from the
                // cache.
                cache.putDownload(fileInfo, null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileInfo;
    }

    /**
     * Returns file records whose joined element has either offline mark equal to 1, caching each
     * one with a null salt.
     */
    public static List<FileInfo> getOfflineFileRecords() {
        List<FileInfo> offlineFileRecords = new ArrayList<>();

        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    FilesContract.FILES_COL_USER_ID,
                    FilesContract.FILES_COL_OLD_ID,
                    FilesContract.FILES_COL_OLD_PARENT_ID,
                    FilesContract.FILES_COL_ID,
                    FilesContract.FILES_COL_REVISION,
                    FilesContract.FILES_COL_PARENT_ID,
                    FilesContract.FILES_COL_SIZE
            };
            // Both placeholders are bound to "1"; the OR makes one marked column enough.
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    FilesContract.FILES_JOIN_ELEMENTS_URI,
                    projection,
                    ElementsContract.ELEMENTS_COL_CHILD_OFFLINE_MARK + "==? OR " +
                            ElementsContract.ELEMENTS_COL_ROOT_OFFLINE_MARK + "==?",
                    new String[]{String.valueOf(1), String.valueOf(1)},
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileInfo fileInfo = readFileRecord(cursor);

                    SyncCache.getInstance().putDownload(fileInfo, null);
                    offlineFileRecords.add(fileInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return offlineFileRecords;
    }

    /**
     * Returns sharing details for the first element whose lower-cased path matches, or null when
     * no row matches. It throws like loadAllIntoCache when the permission column does not hold a
     * PermissionLevel name.
     */
    public static SharePermission getFolderInfo(String folderPath) {
        String[] projection = new String[]{
                ElementsContract.ELEMENTS_COL_ABSOLUTE_PATH,
                ElementsContract.ELEMENTS_COL_LINK_PATH,
                ElementsContract.ELEMENTS_COL_PERMISSION,
                ElementsContract.ELEMENTS_COL_OWNER_NAME,
                ElementsContract.ELEMENTS_COL_SHARING
        };
        String selection = ElementsContract.ELEMENTS_COL_ABSOLUTE_PATH_LOWERCASE + " =?";
        String[] selectionArgs = {PathUtils.toLowerCasePath(folderPath)};

        Cursor cursor = null;
        try {
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    ElementsContract.ELEMENTS_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );
            // Path and link path are returned in their stored case; only the lookup itself is
            // case-insensitive.
            if (cursor != null && cursor.moveToFirst()) {
                PermissionLevel permission = PermissionLevel.valueOf(cursor.getString(
                        cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_PERMISSION)
                ));

                int folderCount = IntEnums.sharingStateOf(cursor.getString(
                        cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_SHARING)
                ));

                String path = cursor.getString(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_ABSOLUTE_PATH));
                String folderId = cursor.getString(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_LINK_PATH));
                String owner_name = cursor.getString(cursor.getColumnIndex(ElementsContract.ELEMENTS_COL_OWNER_NAME));

                SharePermission folderSharing = new SharePermission(
                        path,
                        folderId,
                        "",
                        "",
                        owner_name,
                        folderCount,
                        permission
                );

                return folderSharing;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }


    /**
     * Returns file records whose joined element has neither offline mark equal to 1, caching each
     * one with a null salt.
     */
    public static List<FileInfo> getNonOfflineFileRecords() {
        List<FileInfo> offlineFileRecords = new ArrayList<>();

        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    FilesContract.FILES_COL_USER_ID,
                    FilesContract.FILES_COL_OLD_ID,
                    FilesContract.FILES_COL_OLD_PARENT_ID,
                    FilesContract.FILES_COL_ID,
                    FilesContract.FILES_COL_REVISION,
                    FilesContract.FILES_COL_PARENT_ID,
                    FilesContract.FILES_COL_SIZE
            };
            // Under SQL rules a comparison with NULL is not true, so a row with a NULL mark is
            // returned by neither this query nor getOfflineFileRecords.
            cursor = SyncAppManager.getAppContext().getContentResolver().query(
                    FilesContract.FILES_JOIN_ELEMENTS_URI,
                    projection,
                    ElementsContract.ELEMENTS_COL_CHILD_OFFLINE_MARK + "!=? AND " +
                            ElementsContract.ELEMENTS_COL_ROOT_OFFLINE_MARK + "!=?",
                    new String[]{String.valueOf(1), String.valueOf(1)},
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileInfo fileInfo = readFileRecord(cursor);

                    SyncCache.getInstance().putDownload(fileInfo, null);
                    offlineFileRecords.add(fileInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return offlineFileRecords;
    }
}
