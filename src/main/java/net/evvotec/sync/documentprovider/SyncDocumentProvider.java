/*
 * Exposes the account's synced files to the Android Storage Access Framework as a
 * DocumentsProvider. Roots come from the drawer keys, and listings and searches are delegated to
 * the StructureManager built in onCreate, then turned into cursor rows. Single documents are
 * resolved through the cache, then the pending list, then stored activity items and finally the
 * elements database. Reads stream through a download pipe, writes go to a local file opened with a
 * close callback, and new files or folders are created on the server by blocking requests before
 * their id is returned. Every query, open and create method throws FileNotFoundException when the
 * account is unavailable, except queryRoots, which returns an empty cursor.
 */
package net.evvotec.sync.documentprovider;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.support.drawer.DrawerConstants;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.util.path.PathUtils;
import net.evvotec.sync.util.session.CredentialPrefs;
import net.evvotec.sync.db.ElementsContract;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.model.activity.ActivityItem;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.restclient.requests.CreateFolderRequest;
import net.evvotec.sync.restclient.requests.FileUploadTask;
import net.evvotec.sync.restclient.response.BaseResponse;
import net.evvotec.sync.services.FilesUploadService;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SyncDocumentProvider extends DocumentsProvider {

    public static final String LOG_TAG = SyncDocumentProvider.class.getSimpleName();

    /**
     * Default columns for queryRoots when the caller passes a null projection.
     */
    private static final String[] ROOT_PROJECTION = new String[] {
            Root.COLUMN_ROOT_ID,
            Root.COLUMN_MIME_TYPES,
            Root.COLUMN_FLAGS,
            Root.COLUMN_ICON,
            Root.COLUMN_TITLE,
            Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID,
            Root.COLUMN_AVAILABLE_BYTES,
    };

    /**
     * Default document columns chosen by resolveProjection; RowBuilder.add skips columns not in
     * the cursor's projection, so the icon values written by the row builders are dropped with
     * this default.
     */
    private static final String[] DOCUMENT_PROJECTION = new String[] {
            Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS,
            Document.COLUMN_SIZE,
    };
    /**
     * Set once in onCreate and shared by every lookup, listing, open and create path.
     */
    private StructureManager documentStore;

    /**
     * Acts only when the mode has the write bit and both a local file and a context exist. The
     * service gets the parent of the document's authority path as the upload target and the parent
     * of its link path as the link path.
     */
    static void startUpload(SyncDocumentProvider syncDocumentProvider, String documentId, File localFile, int mode) {
        Context context = syncDocumentProvider.getContext();
        if ((mode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0 && localFile != null && context != null) {
            // The store is prepared before the upload intent is sent, as on the other write paths.
            syncDocumentProvider.documentStore.prepareSync(context);
            String parentPath = PathUtils.getParentPath(StructureManager.authorityOf(documentId));
            String linkForUpload = PathUtils.getParentPath(StructureManager.pathOf(documentId));

            Intent intent = new Intent(context, FilesUploadService.class);
            intent.setAction("action_upload_file");
            intent.putExtra("upload_path", parentPath);
            intent.putExtra("upload_link_path", linkForUpload);
            // The service takes an array of paths; here it holds just this one file.
            intent.putExtra("paths", new String[]{localFile.getAbsolutePath()});
            context.startService(intent);
        }
    }

    // Looks the document up in the cache, the pending list, the stored items and finally the database.
    private Object findDocument(String documentId) {
        SyncItem entry = SyncCache.getInstance().findEntry(StructureManager.pathOf(documentId));
        if(entry != null) {
            return entry;
        }

        // The pending list is fetched by the id's link path, but each item is matched by its
        // relative path against the id's authority path, ignoring case.
        List pendingList = SyncCache.getInstance().getPendingList(StructureManager.pathOf(documentId));
        SyncItem pendingItem = null;
        if(pendingList != null) {
            Iterator iterator = pendingList.iterator();

            while(iterator.hasNext()) {
                SyncItem item = (SyncItem)iterator.next();
                if(PathUtils.equalsIgnoreCasePath(item.getRelativePath(), StructureManager.authorityOf(documentId))) {
                    pendingItem = item;
                    break;
                }
            }
        }

        if(pendingItem != null) {
            return pendingItem;
        }

        // Activity items kept by the store are checked before falling back to the database.
        ActivityItem activityItem = this.documentStore.findItem(documentId);
        if(activityItem != null) {
            return activityItem;
        }

        String authority = StructureManager.authorityOf(documentId);
        String[] projection = SyncDao.CONTACT_PROJECTION;
        Object result = null;
        Cursor cursor = null;

        // The elements table is queried on the lowercased authority path; only the first matching
        // row is read, and the finally block closes the cursor even if reading throws.
        try {
            ContentResolver resolver = SyncAppManager.getAppContext().getContentResolver();
            String selection = "path_lowercase=?";
            String[] selectionArgs = new String[]{PathUtils.toLowerCasePath(authority)};
            cursor = resolver.query(ElementsContract.ELEMENTS_URI, (String[])null, selection, selectionArgs, (String)null);
            if(cursor != null && cursor.moveToFirst()) {
                result = SyncDao.readElement(cursor);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        // Null when no source knows the id; queryDocument then adds no row and reports the file as
        // not found.
        return result;
    }

    /**
     * A non-null query gives a search-results URI; otherwise the children URI of id. The listing
     * queries use these as notification URIs so that a change can refresh the open listing.
     */
    public static Uri buildDocumentsUri(String id, String query) {
        return query != null?DocumentsContract.buildSearchDocumentsUri("net.example.cloudsync.ui.documentprovider", id, query):DocumentsContract.buildChildDocumentsUri("net.example.cloudsync.ui.documentprovider", id);
    }

    /**
     * Matches authority against drawerKeys ignoring case and returns the title string at the same
     * index, so both arrays must stay in step. An unknown key or a missing context gives an empty
     * title.
     */
    private String getRootTitle(String authority) {
        String title = "";
        Context c = this.getContext();
        if(c != null) {
            for(int i = 0; i < DrawerConstants.drawerKeys.length; ++i) {
                if(authority.equalsIgnoreCase(DrawerConstants.drawerKeys[i])) {
                    title = c.getString(DrawerConstants.drawerTitles[i]);
                    break;
                }
            }
        }

        return title;
    }

    /**
     * Takes the text after the last '.' (char code 46) as the extension; for example, a.tar.gz
     * looks up gz. A path with no dot, or an extension MimeTypeMap does not know, gives
     * application/octet-stream.
     */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf(46);
        if(dot >= 0) {
            String extension = path.substring(dot + 1);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if(mime != null) {
                return mime;
            }
        }

        return "application/octet-stream";
    }

    /**
     * Only flagged activity items produce a row; unflagged ones are skipped silently. The display
     * name is the whole relative path, and flag 1 is Document.FLAG_SUPPORTS_THUMBNAIL.
     */
    private void addCachedFileRow(MatrixCursor result, ActivityItem cachedItem) {
        if(cachedItem != null && cachedItem.isFlagged()) {
            MatrixCursor.RowBuilder row = result.newRow();
            String documentId = StructureManager.keyForItem(cachedItem);
            row.add("document_id", documentId);
            row.add("_display_name", cachedItem.getRelativePath());
            row.add("_size", cachedItem.getSize());
            row.add("mime_type", getMimeType(cachedItem.getRelativePath()));
            row.add("last_modified", Long.valueOf(cachedItem.getTimestamp()));
            int flags = 1;
            row.add("flags", Integer.valueOf(flags));
            int iconRes = FileUtils.iconResourceForFile(cachedItem.getRelativePath(), true);
            row.add("icon", Integer.valueOf(iconRes));
        }

    }

    /**
     * Folders get the directory MIME type and FLAG_DIR_SUPPORTS_CREATE (8) unless their link path
     * is read-only. Files get FLAG_SUPPORTS_WRITE (2) when their parent's link path is writable,
     * plus FLAG_SUPPORTS_THUMBNAIL (1) for image types; for example, photo.jpg in a writable
     * folder yields image/jpeg with flags 3.
     */
    private void addEntryRow(MatrixCursor result, SyncItem currentEntry) {
        if(currentEntry != null) {
            MatrixCursor.RowBuilder row = result.newRow();
            String mime = null;
            int flags = 0;
            Long lastModified = null;
            Long size = null;
            String displayName = currentEntry.getName();
            if(currentEntry instanceof FolderItem) {
                mime = "vnd.android.document/directory";
                if(!SyncItem.isReadOnly(currentEntry.getLinkPath())) {
                    flags |= 8;
                }
            } else if(currentEntry instanceof FileItem) {
                if(!SyncItem.isReadOnly(PathUtils.getParentPath(currentEntry.getLinkPath()))) {
                    flags |= 2;
                }

                mime = getMimeType(currentEntry.getName());
                lastModified = ((FileItem)currentEntry).getModifiedTime();
                size = ((FileItem)currentEntry).getSize();
                if(mime.startsWith("image")) {
                    flags |= 1;
                }
            }

            String documentKey = StructureManager.keyForEntry(currentEntry);
            row.add("document_id", documentKey);
            row.add("_display_name", displayName);
            row.add("_size", size);
            row.add("mime_type", mime);
            // A zero or negative timestamp is written as null, leaving the column empty instead of
            // holding 0.
            row.add("last_modified", lastModified != null && lastModified.longValue() > 0L?lastModified:null);
            row.add("flags", Integer.valueOf(flags));
            // Folders use their status icon and files an icon chosen by name; any other SyncItem
            // subtype gets the icon for an empty name.
            int iconRes = currentEntry instanceof FolderItem?FileUtils.statusIconFor((FolderItem)currentEntry):(currentEntry instanceof FileItem?FileUtils.iconResourceForFile(currentEntry.getName(), true):FileUtils.iconResourceForFile("", true));
            row.add("icon", Integer.valueOf(iconRes));
        }
    }

    /**
     * Refuses to open when the parent link path is read-only. Otherwise it reuses the store's
     * local copy of the document, or creates an empty temp file named after the document, and
     * opens it with a close listener on the main looper so that CloseCallback runs when the client
     * closes the descriptor.
     */
    private ParcelFileDescriptor openFile(String id, int mode) throws IOException {
        if(SyncItem.isReadOnly(PathUtils.getParentPath(StructureManager.pathOf(id)))) {
            throw new FileNotFoundException("Failed to open document with id " + id + " no write permission");
        } else {
            File tmpFile = this.documentStore.getLocalFile(id);
            Context c = this.getContext();
            if(tmpFile == null && c != null) {
                String fileName = PathUtils.getFileName(StructureManager.authorityOf(id));
                tmpFile = FileUtils.createTempFile(c, fileName);
            }

            if(tmpFile != null && c != null) {
                Handler handler = new Handler(c.getMainLooper());
                CloseCallback callback = new CloseCallback(this, id, tmpFile, mode);
                return ParcelFileDescriptor.open(tmpFile, mode, handler, callback);
            } else {
                // Reached when neither a local copy nor a temp file could be obtained, or the
                // context is null.
                throw new FileNotFoundException("Failed to open document with id " + id + " and mode " + Integer.toBinaryString(mode));
            }
        }
    }

    private static String[] resolveProjection(String[] projection) {
        return projection == null?DOCUMENT_PROJECTION:projection;
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String name) throws FileNotFoundException {
        if(!this.isProviderAvailable()) {
            throw new FileNotFoundException("provider not available");
        } else {
            boolean isFolder = "vnd.android.document/directory".equals(mimeType);
            if(isFolder) {
                boolean isRoot = this.isSyncRoot(parentDocumentId);
                Object item = this.findDocument(parentDocumentId);
                FolderItem folderInfo = null;
                if(item != null) {
                    if(item instanceof FolderItem) {
                        folderInfo = (FolderItem)item;
                    } else if(item instanceof ActivityItem) {
                        folderInfo = ((ActivityItem)item).toSimpleItem();
                    }
                }

                // The new folder's count starts at 3 unless the parent resolves to a folder item
                // with a nonzero count, in which case that count is copied.
                int filesCount = 3;
                if(folderInfo != null && folderInfo.getFileCount() != 0) {
                    filesCount = folderInfo.getFileCount();
                }

                // Two paths are built side by side: the authority path, sent to the server, and
                // the link path, used as the cache key.
                String parentPath = StructureManager.authorityOf(parentDocumentId);
                String folderPath = PathUtils.join((String)null, new String[]{parentPath, name});
                String parentLinkPath = StructureManager.pathOf(parentDocumentId);
                String newPath = PathUtils.join((String)null, new String[]{parentLinkPath, name});
                FolderItem newFolderItem = new FolderItem(folderPath, newPath, name, filesCount);
                String documentId = StructureManager.keyForEntry(newFolderItem);

                try {
                    this.documentStore.prepareSync(this.getContext());
                    BaseResponse response;

                    try {
                        response = (new CreateFolderRequest(CredentialPrefs.getToken(), folderPath)).execute();
                    } catch (Exception requestError) {
                        response = new BaseResponse(3);
                    }

                    // Only code 0 counts as success; a null response fails too. The throw is
                    // caught below and rethrown with the same message.
                    if(response == null || response.getCode() != 0) {
                        throw new FileNotFoundException("provider not available");
                    }

                    // Below the root, the parent's stored permission is reused for the new folder;
                    // at the root, or when none is stored, a full-control permission is made for
                    // the new folder.
                    SharePermission folder = null;
                    if(!isRoot) {
                        folder = SyncDao.getFolderInfo(parentPath);
                    }

                    if(folder == null) {
                        folder = new SharePermission(newFolderItem.getRelativePath(), newFolderItem.getLinkPath(), "", "", "", filesCount, PermissionLevel.PERMISSION_FULL_CONTROL);
                    }

                    // Registers the permission under the new link path and adds the folder to the
                    // parent's cached listing, so it appears without a refetch.
                    SyncCache.getInstance().putTask(newFolderItem.getLinkPath(), folder);
                    SyncCache.getInstance().addEntry(parentLinkPath, newFolderItem);
                    SyncAppManager.getInstance().setReady(true);
                    return documentId;
                } catch (Exception e) {
                    throw new FileNotFoundException(e.getMessage());
                }
            } else {
                // Any non-folder MIME type creates an empty placeholder: an empty temp file is
                // uploaded into the parent, and only on code 0 is the item cached with size 0 and
                // the current time.
                String parentPath = StructureManager.authorityOf(parentDocumentId);
                String fileAuthority = PathUtils.join((String)null, new String[]{parentPath, name});
                String fileParentLinkPath = StructureManager.pathOf(parentDocumentId);
                String fileLinkPath = PathUtils.join((String)null, new String[]{fileParentLinkPath, name});
                FileItem fileItem = new FileItem(fileAuthority, fileLinkPath, name, 0L, System.currentTimeMillis());
                String documentId = StructureManager.keyForEntry(fileItem);

                try {
                    File tempFile = FileUtils.createTempFileForApp(name);
                    // A temp file left from an earlier call is reused instead of being created
                    // again.
                    if(tempFile.exists() || tempFile.createNewFile()) {
                        this.documentStore.prepareSync(this.getContext());
                        String filePath = tempFile.getAbsolutePath();
                        BaseResponse response;

                        try {
                            response = (new FileUploadTask(CredentialPrefs.getToken(), filePath, parentPath, fileParentLinkPath, null)).execute();
                        } catch (Exception uploadError) {
                            response = new BaseResponse(3);
                        }

                        if(response.getCode() == 0) {
                            SyncCache.getInstance().addEntry(fileParentLinkPath, fileItem);
                            // The store remembers the name under the new id alongside the cache
                            // entry.
                            this.documentStore.cachePath(documentId, name);
                            SyncAppManager.getInstance().setReady(true);
                            return documentId;
                        }
                    }

                    throw new FileNotFoundException("provider not available");
                } catch (Exception e) {
                    throw new FileNotFoundException(e.getMessage());
                }
            }
        }
    }

    /**
     * Requires a restored account and no passcode, so a passcode-protected account exposes nothing
     * through the provider.
     */
    public boolean isProviderAvailable() {
        boolean restoreAccountState = SyncAppManager.getInstance().restoreAccountState();
        boolean hasPasscode = CredentialPrefs.hasPasscode();
        return restoreAccountState && !hasPasscode;
    }

    /**
     * A null or empty id is never a root; otherwise the authority part of the id decides.
     */
    public boolean isSyncRoot(String documentId) {
        int docResult = StructureManager.RESULT_OK;
        return !TextUtils.isEmpty(documentId) && PathUtils.isInUserRoot(StructureManager.authorityOf(documentId));
    }

    @Override
    public boolean onCreate() {
        // Always reports success; the store is built from the provider's context here, before any
        // query arrives.
        this.documentStore = new StructureManager(this.getContext());
        return true;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        if(!this.isProviderAvailable()) {
            throw new FileNotFoundException("provider not available");
        } else {
            // The store is prepared on every open, for reads as well as writes.
            this.documentStore.prepareSync(this.getContext());

            try {
                // parseMode throws IllegalArgumentException for unknown mode strings, and that is
                // reported below as an unsupported mode.
                int parsedMode = ParcelFileDescriptor.parseMode(mode);
                boolean isReadRequested = (ParcelFileDescriptor.MODE_READ_ONLY & parsedMode) != 0;
                boolean isWriteRequested = (ParcelFileDescriptor.MODE_WRITE_ONLY & parsedMode) != 0;
                boolean isReadWriteRequested = (ParcelFileDescriptor.MODE_READ_WRITE & parsedMode) != 0;
                if(!isWriteRequested) {
                    // without write access the document is served through a download pipe
                    return (new ServiceDownloadTask(this.getContext(), documentId)).getReadPipe();
                } else if(isReadRequested && !isReadWriteRequested) {
                    throw new IOException("Unsupported mode: " + mode);
                } else {
                    // w, wa, wt and rw all carry the write bit, so each of them reaches openFile;
                    // only r is served by the download pipe.
                    return this.openFile(documentId, parsedMode);
                }
            } catch (IOException e) {
                // IOExceptions from creating the pipe or opening the file are rethrown as
                // FileNotFoundException, the only checked exception the method may throw.
                e.printStackTrace();
                throw new FileNotFoundException(e.getMessage());
            } catch (IllegalArgumentException e) {
                throw new FileNotFoundException("Unsupported mode: " + mode);
            }
        }
    }

    @Override
    public AssetFileDescriptor openDocumentThumbnail(String documentId, Point sizeHint, CancellationSignal signal) throws FileNotFoundException {
        String logs = "openDocumentThumbnail id = " + documentId + " sizeHint = " + sizeHint + " CancellationSignal = " + (signal != null);
        AssetFileDescriptor result = null;
        if(!this.isProviderAvailable()) {
            throw new FileNotFoundException("provider not available");
        } else {
            try {
                PipeTask thumbnailTask = new ThumbnailTask(signal, this.documentStore, documentId, sizeHint);
                // Start 0 with length -1 (unknown length) lets the client read the thumbnail pipe
                // until the task closes it.
                result = new AssetFileDescriptor(thumbnailTask.getReadPipe(), 0L, -1L);
            } catch (IOException e) {
                e.printStackTrace();
                throw new FileNotFoundException("Failed to open document thumbnail with id " + documentId);
            }

            return result;
        }
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        String logs = "queryChildDocuments parentId = " + parentDocumentId + " projection = " + projection + " sortOrder = " + sortOrder;
        if(!this.isProviderAvailable()) {
            throw new FileNotFoundException("provider not available");
        } else {
            // With a null or empty parent id the cursor is returned empty, with no notification
            // URI.
            LoadingCursor result = new LoadingCursor(resolveProjection(projection));
            if(!TextUtils.isEmpty(parentDocumentId)) {
                Context c = this.getContext();
                if(c != null) {
                    result.setNotificationUri(c.getContentResolver(), buildDocumentsUri(parentDocumentId, (String)null));
                }

                // Whatever the store returns now is written as rows straight away; a request still
                // in flight is signalled only through the loading flag.
                List items = this.documentStore.listChildren(this.getContext(), parentDocumentId);
                if(items != null) {
                    Iterator iterator = items.iterator();

                    while(iterator.hasNext()) {
                        SyncItem item = (SyncItem)iterator.next();
                        this.addEntryRow(result, item);
                    }
                }

                if(c != null) {
                    // The pending check uses the store's own buildUri key, not the content URI
                    // registered for notifications.
                    String targetUri = StructureManager.buildUri(parentDocumentId, (String)null);
                    if(this.documentStore.isPending(targetUri)) {
                        result.setLoading(true);
                    }
                }
            }

            return result;
        }
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        if (projection != null) {
            TextUtils.join(", ", projection);
        }

        if(!this.isProviderAvailable()) {
            throw new FileNotFoundException("provider not available");
        } else {
            MatrixCursor returnCursor = new MatrixCursor(resolveProjection(projection));
            // Roots are built here rather than looked up: the title comes from the drawer title of
            // the id's last path segment, the timestamp is the current time, and the flag is
            // FLAG_DIR_SUPPORTS_CREATE (8).
            if(this.isSyncRoot(documentId)) {
                MatrixCursor.RowBuilder row = returnCursor.newRow();
                row.add("document_id", documentId);
                String displayName = PathUtils.getFileName(StructureManager.authorityOf(documentId));
                row.add("_display_name", this.getRootTitle(displayName));
                row.add("_size", (Object)null);
                row.add("mime_type", "vnd.android.document/directory");
                row.add("last_modified", Long.valueOf(System.currentTimeMillis()));
                row.add("flags", Integer.valueOf(8));
                row.add("icon", Integer.valueOf(R.mipmap.ic_launcher));
            } else {
                // A result that is neither a SyncItem nor an ActivityItem adds no row.
                Object entry = this.findDocument(documentId);
                if(entry != null) {
                    if(entry instanceof SyncItem) {
                        this.addEntryRow(returnCursor, (SyncItem)entry);
                    } else if(entry instanceof ActivityItem) {
                        this.addCachedFileRow(returnCursor, (ActivityItem)entry);
                    }
                }
            }

            // Covers unknown ids and unflagged activity items, since both leave the cursor empty.
            if(returnCursor.getCount() == 0) {
                throw new FileNotFoundException("file not found");
            } else {
                return returnCursor;
            }
        }
    }

    @Override
    public Cursor queryRecentDocuments(String parentDocumentId, String[] projection) throws FileNotFoundException {
        String msg = "queryRecentDocuments parentId = " + parentDocumentId + " projection = " + projection;
        if(!this.isProviderAvailable()) {
            throw new FileNotFoundException("provider not available");
        } else {
            // Lists at most five distinct activity items, in the order loadItems returns them,
            // deduplicated by document key.
            MatrixCursor cursor = new MatrixCursor(resolveProjection(projection));
            List recentItems = this.documentStore.loadItems(this.getContext());
            ArrayList processedKeys = new ArrayList(5);
            if(recentItems != null) {
                Iterator iterator = recentItems.iterator();

                while(iterator.hasNext()) {
                    ActivityItem item = (ActivityItem)iterator.next();
                    String documentId = StructureManager.keyForItem(item);
                    if(!processedKeys.contains(documentId)) {
                        // The key is recorded before addCachedFileRow, so an unflagged item takes
                        // one of the five slots without adding a row; for example, items A, A, B
                        // (unflagged), C record keys A, B and C but produce rows only for A and C.
                        processedKeys.add(documentId);
                        this.addCachedFileRow(cursor, item);
                    }

                    if(processedKeys.size() >= 5) {
                        break;
                    }
                }
            }

            return cursor;
        }
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        String msg = "queryRoots " + projection;
        MatrixCursor cursor = new MatrixCursor(projection != null?projection:ROOT_PROJECTION);
        if(!this.isProviderAvailable()) {
            // When the account is unavailable, an empty cursor makes the system list no roots
            // instead of receiving an error.
            return cursor;
        } else {
            for(String drawerKey : DrawerConstants.drawerKeys) {
                int docResult = StructureManager.RESULT_OK;
                String authority = PathUtils.buildUserPath(drawerKey);
                // The authority path serves as both parts of the key, and the same key becomes
                // both the root id and the root's document id.
                String rootId = StructureManager.makeKey(authority, authority);
                // 9 is Root.FLAG_SUPPORTS_CREATE with FLAG_SUPPORTS_SEARCH; the filesync root also
                // gets FLAG_SUPPORTS_RECENTS, giving 13.
                int rootFlags = 9;
                if(drawerKey.equalsIgnoreCase("filesync")) {
                    rootFlags = 13;
                }

                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add("root_id", rootId);
                row.add("document_id", rootId);
                row.add("summary", SyncAppManager.getInstance().getUsername());
                row.add("flags", Integer.valueOf(rootFlags));
                row.add("icon", Integer.valueOf(R.mipmap.ic_launcher));
                row.add("title", this.getRootTitle(drawerKey));
                row.add("mime_types", (Object)null);
                row.add("available_bytes", (Object)null);
            }

            return cursor;
        }
    }

    @Override
    public Cursor querySearchDocuments(String parentDocumentId, String query, String[] projection) throws FileNotFoundException {
        String msg = "querySearchDocuments parentId = " + parentDocumentId + " query = " + query + " projection = " + projection;
        if(!this.isProviderAvailable()) {
            throw new FileNotFoundException("provider not available");
        } else {
            LoadingCursor result = new LoadingCursor(resolveProjection(projection));
            if(!TextUtils.isEmpty(parentDocumentId)) {
                Context c = this.getContext();
                if(c != null) {
                    result.setNotificationUri(c.getContentResolver(), buildDocumentsUri(parentDocumentId, query));
                }

                // Works like queryChildDocuments, but the store lists matches for query, and both
                // the notification URI and the pending key include the query.
                List items = this.documentStore.listFiles(this.getContext(), parentDocumentId, query);
                if(items != null) {
                    Iterator iterator = items.iterator();

                    while(iterator.hasNext()) {
                        SyncItem item = (SyncItem)iterator.next();
                        this.addEntryRow(result, item);
                    }
                }

                if(c != null) {
                    String searchUri = StructureManager.buildUri(parentDocumentId, query);
                    if(this.documentStore.isPending(searchUri)) {
                        result.setLoading(true);
                    }
                }
            }

            return result;
        }
    }

}
