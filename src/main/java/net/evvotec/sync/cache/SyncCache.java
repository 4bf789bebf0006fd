/*
 * Holds a process-wide, in-memory view of synced folder listings, keyed by lower-cased parent
 * path. Beside the listings it keeps maps for downloads, share permissions (tasks), offline/paused
 * flags, pending listings and per-path progress items. Listing reads and writes go through one
 * lock object, and addEntry, setEntries, removeEntries and renameChildren mirror their changes to
 * SyncDao. findEntry splits a path into parent and name and scans that parent's copied listing, so
 * lookups rely on entries being keyed by parent path. renameEntry re-keys tasks, moves items
 * through renameChildren, carries flags through propagateFlags, then re-keys downloads.
 */
package net.evvotec.sync.cache;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.db.ElementsContract;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.model.FileEntry;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.model.ItemRef;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.model.activity.ActivityItem;
import net.evvotec.sync.model.activity.IncomingShareItem;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.filelist.FileListUtils;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.util.path.PathUtils;

public class SyncCache {
    /**
     * Created on the first call to getInstance and reused for every later call.
     */
    private static SyncCache instance;

    /**
     * Maps a lower-cased parent path to the items listed under it; this class reads and writes it
     * only while holding lock, since a plain HashMap is not thread-safe. replaceEntries can swap
     * the whole map.
     */
    private Map<String, List<SyncItem>> entries;

    /**
     * Keyed by lower-cased remote path; setDownloads can replace the whole map.
     */
    private Map<String, FileInfo> downloads;
    /**
     * Listings not yet merged into entries, keyed by lower-cased path; findEntryByPath falls back
     * to them when the main listing has no match.
     */
    private final Map<String, List<SyncItem>> pendingLists;

    /**
     * Keyed by the exact string given, without lower-casing, unlike the other path maps.
     */
    private final Map<String, FileEntry> handlers;
    /**
     * Share permissions keyed by lower-cased path; findNearestTask walks up parent paths to find
     * the closest one.
     */
    private Map<String, SharePermission> tasks;
    private final SparseArray<String> stringsByIndex;
    /**
     * Only non-default states are stored, so a missing key means not offline and not paused.
     */
    private Map<String, OfflineStatus> syncFlags;
    private final List<IncomingShareItem> observers;
    /**
     * Raw map from lower-cased relative path to FileItem values, guarded by synchronizing on the
     * map itself rather than on lock.
     */
    private final Map tasksById;
    private int syncStatus;
    /**
     * Guards entries. Java monitors are reentrant, so methods holding it can call each other
     * (addEntry calls sortEntries, renameChildren recurses) without blocking themselves.
     */
    private final Object lock;

    private String userId;
    private String currentAccount;
    private String deviceId;
    private long lastSyncTime;
    private boolean initialized;

    /**
     * Moves the offline status recorded for oldParent onto the item now found at newParent. It
     * then clears the old key and stores the status under the new one. For a folder it recurses
     * over the new listing, pairing each child's old path (oldParent plus name) with its new link
     * path. It finds the item at its new location, so it has to run after renameChildren has moved
     * it, or it returns without doing anything.
     */
    private void propagateFlags(String oldParent, String newParent) {
        synchronized (this.lock) {
            SyncItem newItem = findEntry(newParent);
            if (newItem == null) {
                return;
            }
            OfflineStatus offlineStatus = getSyncFlagsFor(oldParent);
            // The paused part is recomputed from whether the new parent folder's flags are active,
            // so a moved item follows its new folder.
            offlineStatus.updatePaused(getSyncFlagsFor(PathUtils.getParentPath(newParent)).isActive());
            newItem.setStatus(offlineStatus);
            // Passing false/false deletes the flag key for oldParent instead of storing a default
            // status.
            updateSyncFlags(oldParent, false, false, 0);
            // Re-stores the status under the new path; when it is offline, updateSyncFlags also
            // adds the item to the offline listing.
            updateSyncFlags(newParent, offlineStatus.isOffline(), offlineStatus.isPaused(), 0);
            if (newItem.isFolder()) {
                List<SyncItem> list = getEntries(newItem.getLinkPath());
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        SyncItem next = (SyncItem) it.next();
                        propagateFlags(PathUtils.join(null, new String[]{oldParent, next.getName()}), next.getLinkPath());
                    }
                }
            }
        }
    }

    /**
     * Works depth-first: a folder's children are moved before the folder, because their listing is
     * looked up by the folder's current link path, which changes once the folder itself is moved.
     * Each item leaves its old parent's listing, gets the new key, link path and name, and is
     * added under the parent of its new path. Its old SyncDao record is then dropped.
     */
    private void renameChildren(String oldPath, String newParent, String newPath) {
        synchronized (this.lock) {
            SyncItem oldFile = findEntry(oldPath);
            if (oldFile != null) {
                if (oldFile.isFolder()) {
                    List<SyncItem> children = getEntries(oldFile.getLinkPath());
                    if (children != null) {
                        for (SyncItem file : children) {
                            renameChildren(file.getLinkPath(), PathUtils.join(null, new String[]{newParent, file.getName()}), PathUtils.join(null, new String[]{newPath, file.getName()}));
                        }
                    }
                }
                removeFromList(PathUtils.getParentPath(oldPath), oldFile);
                oldFile.setItemKey(newParent);
                oldFile.setLinkPath(newPath);
                oldFile.setName(PathUtils.getFileName(newPath));
                addEntry(PathUtils.getParentPath(newPath), oldFile);
                // addEntry has already saved the item under its new path, so only the record kept
                // under oldPath is removed here.
                SyncDao.removeFileRecordAsync(oldPath);
            }
        }
    }

    /**
     * The identity strings start empty rather than null, and lastSyncTime starts at zero.
     */
    public SyncCache() {
        this.lastSyncTime = 0;
        this.currentAccount = "";
        this.userId = "";
        this.deviceId = "";
        this.initialized = false;
        this.entries = new HashMap();
        this.pendingLists = new ConcurrentHashMap();
        this.tasks = new ConcurrentHashMap();
        this.downloads = new ConcurrentHashMap();
        this.observers = new ArrayList();
        this.stringsByIndex = new SparseArray<>();
        this.syncFlags = new ConcurrentHashMap();
        this.tasksById = new HashMap();
        this.handlers = new HashMap();
        this.lock = new Object();
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized SyncCache getInstance() {
        if (instance == null) {
            instance = new SyncCache();
        }
        return instance;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up here.
     */
    public List<IncomingShareItem> getObservers() {
        return this.observers;
    }

    /**
     * Returns a copy taken under lock, so callers can iterate it while other threads edit the
     * cache. Changes to the copy do not reach the cache, but the items in it are the same objects.
     * The result is null when the path has no listing.
     */
    public List<SyncItem> getEntries(String str) {
        List<SyncItem> list;
        synchronized (this.lock) {
            list = this.entries.get(PathUtils.toLowerCasePath(str));
            if (list != null) {
                list = new ArrayList(list);
            }
        }
        return list;
    }

    public String getCurrentAccount() {
        return this.currentAccount;
    }

    /**
     * True only when nothing is stored for the path; an empty list still counts as present.
     */
    public boolean isPendingListMissing(String str) {
        boolean z;
        synchronized (this.pendingLists) {
            z = this.pendingLists.get(PathUtils.toLowerCasePath(str)) == null;
        }
        return z;
    }

    public boolean hasTask(String str) {
        boolean containsKey;
        synchronized (tasksById) {
            containsKey = tasksById.containsKey(PathUtils.toLowerCasePath(str));
        }
        return containsKey;
    }

    /**
     * True only when no path has a listing; a path mapped to an empty list makes this false.
     */
    public boolean isEntriesEmpty() {
        boolean isEmpty;
        synchronized (this.lock) {
            isEmpty = this.entries.values().isEmpty();
        }
        return isEmpty;
    }

    public void markInitialized() {
        this.initialized = true;
    }

    /**
     * Stores the caller's list itself, not a copy, and persists it under the path in its original
     * case.
     */
    public void setEntries(String str, List<SyncItem> list) {
        synchronized (this.lock) {
            this.entries.put((PathUtils.toLowerCasePath(str)), list);
            SyncDao.saveChildren(str, list);
        }
    }

    /**
     * Adds the activity item's local form under its parent unless a child named by its relative
     * path already exists. Unlike addEntry, this neither re-sorts the list nor saves to SyncDao.
     */
    public void addEntryIfAbsent(ActivityItem activityItem) {
        synchronized (this.lock) {
            String parentPath = PathUtils.getParentPath(activityItem.getPath());
            if (findEntryByName(parentPath, activityItem.getRelativePath()) == null) {
                List array = (List) this.entries.get(PathUtils.toLowerCasePath(parentPath));
                if (array == null) {
                    array = new ArrayList();
                }
                array.add(activityItem.toLocalItem());
                this.entries.put((PathUtils.toLowerCasePath(parentPath)), array);
            }
        }
    }

    /**
     * Keyed by lower-cased remote path. A size already known on the cached item is kept. Only a size
     * of zero or less is replaced.
     */
    public void putDownload(FileInfo fileInfo, String str) {
        this.downloads.put((PathUtils.toLowerCasePath(fileInfo.getRemotePath())), fileInfo);
        // When str is null, the lookup uses the download's own remote path.
        SyncItem findEntry = findEntry(str == null ? fileInfo.getRemotePath() : str);
        if (findEntry != null && findEntry.isFile()) {
            FileItem fileItem = (FileItem) findEntry;
            if (fileItem.getFileSize() <= 0) {
                fileItem.setSize(fileInfo.getSize());
            }
        }
    }

    public void putString(int i, String str) {
        this.stringsByIndex.put(i, str);
    }

    /**
     * Stores a status only when the path is offline or paused; false/false deletes the key so
     * getSyncFlagsFor falls back to a default. If the item is cached and offline, it is added to
     * the offline listing, and addEntry saves it. Otherwise it is taken out of that listing and
     * its element is updated in SyncDao. Example: (path, true, false, 0) stores the status and
     * adds the item to the offline listing.
     */
    public void updateSyncFlags(String str, boolean z, boolean z2, int i) {
        if (z || z2) {
            this.syncFlags.put((PathUtils.toLowerCasePath(str)), new OfflineStatus(z, z2, i));
        } else {
            this.syncFlags.remove((PathUtils.toLowerCasePath(str)));
        }
        SyncItem findEntry = findEntry(str);
        if (findEntry != null) {
            if (z) {
                addEntry(PathUtils.getOfflinePath(), findEntry);
                return;
            }
            removeFromList(PathUtils.getOfflinePath(), findEntry);
            SyncDao.updateElement(findEntry(str));
        }
    }

    public void putTask(String str, SharePermission sharePermission) {
        this.tasks.put((PathUtils.toLowerCasePath(str)), sharePermission);
    }

    public void putPendingList(String str, List<SyncItem> list) {
        synchronized (this.pendingLists) {
            this.pendingLists.put((PathUtils.toLowerCasePath(str)), list);
        }
    }

    /**
     * Drops every listing whose key is the path or lies below it, first deleting cached file data
     * and the SyncDao record for each item. Keys are collected and removed afterwards, because
     * removing from a HashMap while iterating its keySet throws ConcurrentModificationException.
     */
    public void removeEntries(String str) {
        synchronized (this.lock) {
            List<String> keysToRemove = new ArrayList<>();
            for (String key : this.entries.keySet()) {
                if (PathUtils.isSameOrBelow(key, str)) {
                    for (SyncItem file : this.entries.get(key)) {
                        if (file.isFile()) {
                            FileUtils.deleteAllCachedFor(file.getRelativePath());
                        }
                        SyncDao.removeElement(key, file);
                    }
                    keysToRemove.add(key);
                }
            }
            Iterator<String> it = keysToRemove.iterator();
            while (it.hasNext()) {
                this.entries.remove(it.next());
            }
        }
    }

    /**
     * The key is used as given, not lower-cased.
     */
    public void removeHandler(String str) {
        this.handlers.remove(str);
    }

    public void unregisterTask(String str) {
        synchronized (this.tasksById) {
            this.tasksById.remove(PathUtils.toLowerCasePath(str));
        }
    }

    /**
     * A null item is ignored. Removal touches only the listing stored for str, not SyncDao.
     */
    public void removeFromList(String str, SyncItem syncFile) {
        if (syncFile != null) {
            synchronized (this.lock) {
                List<SyncItem> list2 = this.entries.get(PathUtils.toLowerCasePath(str));
                if (list2 != null) {
                    list2.remove(syncFile);
                }
            }
        }
    }

    public void removeDownload(String str) {
        this.downloads.remove(PathUtils.toLowerCasePath(str));
    }

    /**
     * Each map value must be a list of FileItem. The keys only lead to the values, because every
     * item is removed from the parent of its own link path.
     */
    public void removeAllFromParents(Map map) {
        for (String str : (Set<String>) map.keySet()) {
            Iterator it = ((List) map.get(str)).iterator();
            while (it.hasNext()) {
                FileItem fileItem = (FileItem) it.next();
                removeFromList(PathUtils.getParentPath(fileItem.getLinkPath()), fileItem);
            }
        }
    }

    /**
     * Removes the item from the offline listing only.
     */
    public void removeFromRoot(SyncItem syncFile) {
        removeFromList(PathUtils.getOfflinePath(), syncFile);
    }

    public void removeTask(String str) {
        this.tasks.remove(PathUtils.toLowerCasePath(str));
    }

    /**
     * Rebuilds the listing as folders (isFolder) sorted by name, followed by the other items
     * sorted by name. A new list replaces the old one, so references taken earlier stop tracking
     * the cache.
     */
    public void sortEntries(String str) {
        String lowerCasePath = PathUtils.toLowerCasePath(str);
        ArrayList array = new ArrayList();
        ArrayList array2 = new ArrayList();
        // Items that SyncAppManager reports for this path are first removed from the cached list
        // and later appended to the non-folder group, so each appears once and sorts among the
        // files.
        List items = SyncAppManager.getInstance().getItems(lowerCasePath);
        synchronized (this.lock) {
            if (!(entries.get(lowerCasePath) == null)) {
                if (items != null) {
                    ((List) this.entries.get(lowerCasePath)).removeAll(items);
                }
                // Each item's paused state is refreshed from whether this folder's flags are
                // active.
                boolean isActive = getSyncFlagsFor(lowerCasePath).isActive();
                List<SyncItem> syncItems = (List) entries.get(lowerCasePath);
                for (SyncItem file : syncItems) {
                    file.getTimestamp().updatePaused(isActive);
                    if (file.isFolder()) {
                        array.add(file);
                    } else {
                        array2.add(file);
                    }
                }
                // Folders first, then the other items, each group sorted on its own
                ArrayList array3 = new ArrayList();
                if (items != null) {
                    array2.addAll(items);
                }
                FileListUtils.sortByName(array);
                array3.addAll(array);
                FileListUtils.sortByName(array2);
                array3.addAll(array2);
                this.entries.put(lowerCasePath, array3);
            }
        }
    }

    /**
     * Collects matches from every listing whose key starts with str, ignoring case, filtered
     * through FileListUtils.filterFiles with str2. Example: a search from outside the offline path
     * skips offline keys, while a search under it includes them.
     */
    public List<SyncItem> findEntries(String str, String str2) {
        List<SyncItem> list = new ArrayList();
        synchronized (this.lock) {
            for (String key : this.entries.keySet()) {
                // Offline entries are only searched when the search itself is under the offline path
                if (!PathUtils.isOfflinePath(key) || PathUtils.isOfflinePath(str)) {
                    List<SyncItem> list2 = (List) this.entries.get(key);
                    if (PathUtils.startsWithIgnoreCase(key, str) && list2 != null) {
                        list.addAll(FileListUtils.filterFiles(list2, str2, false));
                    }
                }
            }
        }
        return list;
    }

    public void setDeviceId(String str) {
        this.deviceId = str;
    }

    public void setSyncStatus(int i) {
        this.syncStatus = i;
    }

    /**
     * Stores the item's toItem() form under its lower-cased relative path, where
     * updateTaskProgress and getTaskInfo read it back.
     */
    public void registerTask(FileItem fileItem) {
        synchronized (this.tasksById) {
            this.tasksById.put(PathUtils.toLowerCasePath(fileItem.getRelativePath()), fileItem.toItem());
        }
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    /**
     * Adds the item only if the list has no equal item, so a repeated call leaves both the cache
     * and the store unchanged. On an add it re-sorts, which puts a new list in entries, then saves
     * the item to SyncDao.
     */
    public void addEntry(String str, SyncItem syncFile) {
        synchronized (this.lock) {
            List<SyncItem> list = (List) entries.get(PathUtils.toLowerCasePath(str));
            if (list == null) {
                list = new ArrayList();
            }
            if (!list.contains(syncFile)) {
                list.add(syncFile);
                this.entries.put((PathUtils.toLowerCasePath(str)), list);
                sortEntries(PathUtils.toLowerCasePath(str));
                SyncDao.saveElement(syncFile);
            }
        }
    }

    public void putHandler(String str, FileEntry fileEntry) {
        this.handlers.put(str, fileEntry);
    }

    public void addObserver(IncomingShareItem incomingShareItem) {
        this.observers.add(incomingShareItem);
    }

    /**
     * The given map is used as it is. Lookups here lower-case their keys, so entries stored under
     * other keys will not be found.
     */
    public void setDownloads(Map map) {
        this.downloads = map;
    }

    /**
     * Clears listings, share permissions and flags, deletes cached files for each known download
     * and clears SyncDao file records. The downloads map itself stays filled until clearDownloads
     * is called.
     */
    public void clearAll() {
        synchronized (this.lock) {
            this.entries.clear();
        }
        this.tasks.clear();
        this.syncFlags.clear();
        for (FileInfo next : (Collection<FileInfo>) SyncCache.getInstance().getDownloads().values()) {
            FileUtils.deleteAllCachedFor(next.getRemotePath());
        }
        SyncDao.clearFileRecords();
    }

    public void setSyncFlags(Map map) {
        this.syncFlags = map;
    }

    public void clearDownloads() {
        this.downloads.clear();
    }

    public void setLastSyncTime(long j) {
        this.lastSyncTime = j;
    }

    /**
     * Drops all flags and resets every cached item's status to not offline and not paused.
     */
    public void resetSyncState() {
        this.syncFlags.clear();
        synchronized (this.lock) {
            for (List<SyncItem> list : this.entries.values()) {
                if (list != null) {
                    for (SyncItem syncFile : list) {
                        if (syncFile != null) {
                            syncFile.setStatus(new OfflineStatus(false, false));
                        }
                    }
                }
            }
            // The offline listing is emptied in place, so the list object stays mapped.
            List<SyncItem> list = this.entries.get(PathUtils.toLowerCasePath(PathUtils.getOfflinePath()));
            if (list != null) {
                list.clear();
            }
        }
    }

    public void setTasks(Map map) {
        this.tasks = map;
    }

    public void clearShares() {
        this.tasks.clear();
    }

    /**
     * Installs the caller's map as entries; later writes go into that map, so it has to accept
     * puts.
     */
    public void replaceEntries(Map map) {
        synchronized (this.lock) {
            this.entries = map;
        }
    }

    public void clearInvitations() {
        this.observers.clear();
    }

    /**
     * When a pending account name is set, is non-empty and differs from str, the file records and
     * all rows behind ELEMENTS_URI are deleted before the account is switched.
     */
    public void setCurrentAccount(String str) {
        if (!(SyncAppManager.getInstance().getPendingAccountName() == null) && !"".equals(SyncAppManager.getInstance().getPendingAccountName()) && !str.equals(SyncAppManager.getInstance().getPendingAccountName())) {
            SyncDao.clearFileRecords();
            SyncAppManager.getAppContext().getContentResolver().delete(ElementsContract.ELEMENTS_URI, (String) null, (String[]) null);
        }
        this.currentAccount = str;
    }

    /**
     * Clears the account name, then wipes cached data through clearAll.
     */
    public void clearAccount() {
        this.currentAccount = "";
        clearAll();
    }

    /**
     * Progress is written only to cached file items; folders and unknown paths are ignored.
     */
    public void updateEntryProgress(String str, int i, int i2) {
        synchronized (this.lock) {
            SyncItem findEntry = findEntry(str);
            if (findEntry != null && findEntry.isFile()) {
                FileItem fileItem = (FileItem) findEntry;
                fileItem.setProgress(i);
                fileItem.setCount(i2);
            }
        }
    }

    public Map getDownloads() {
        return this.downloads;
    }

    /**
     * Updates the item registered in tasksById, not the one in the listings.
     */
    public void updateTaskProgress(String str, int i, int i2) {
        synchronized (this.tasksById) {
            FileItem fileItem = (FileItem) this.tasksById.get(PathUtils.toLowerCasePath(str));
            if (fileItem != null) {
                fileItem.setProgress(i);
                fileItem.setCount(i2);
            }
        }
    }

    /**
     * Returns null for a null or empty path; otherwise looks up the name returned by
     * PathUtils.getFileName in the listing of PathUtils.getParentPath.
     */
    public SyncItem findEntry(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return findEntryByName(PathUtils.getParentPath(str), PathUtils.getFileName(str));
    }

    /**
     * Returns the first item whose name matches str2 ignoring case. It scans the copy from
     * getEntries, so lock is held only while copying.
     */
    public SyncItem findEntryByName(String str, String str2) {
        List<SyncItem> list = getEntries(str);
        if (list != null) {
            for (SyncItem syncFile : list) {
                if (syncFile.getName().equalsIgnoreCase(str2)) {
                    return syncFile;
                }
            }
        }
        return null;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Drops any pending listing at oldPath and re-keys share permissions at or below oldPath under
     * their edited email. It then moves listing items with renameChildren, where newName becomes
     * the top item's key, and carries flags with propagateFlags. Finally it re-keys downloads at
     * or below oldName and renames the file in SyncDao. renameChildren has to come before
     * propagateFlags, which looks items up at newPath.
     */
    public void renameEntry(String oldName, String oldPath, String newName, String newPath) {
        this.pendingLists.remove(PathUtils.toLowerCasePath(oldPath));
        String lowerCasePath = PathUtils.toLowerCasePath(oldPath);
        // The keys are copied first so that tasks can be removed and re-added while iterating. The
        // prefix test compares two lower-cased strings and requires a whole path segment.
        Iterator it = new ArrayList(this.tasks.keySet()).iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (PathUtils.isSameOrBelow(str, lowerCasePath)) {
                SharePermission sharePermission = this.tasks.remove(str);
                if (sharePermission != null) {
                    sharePermission.setUserName(sharePermission.getUserName().replace(oldName, newName));
                    sharePermission.setEmail(sharePermission.getEmail().replace(oldPath, newPath));
                    // The new key is the lower-cased email after the path replacement.
                    this.tasks.put((PathUtils.toLowerCasePath(sharePermission.getEmail())), sharePermission);
                }
            }
        }
        renameChildren(oldPath, newName, newPath);
        propagateFlags(oldPath, newPath);
        // Downloads are keyed by lower-cased remote path, so they are re-keyed by their oldName
        // prefix rather than by oldPath.
        ArrayList array = new ArrayList(this.downloads.keySet());
        String lowerCasePath2 = PathUtils.toLowerCasePath(oldName);
        Iterator it2 = array.iterator();
        while (it2.hasNext()) {
            String str2 = (String) it2.next();
            if (PathUtils.isSameOrBelow(str2, lowerCasePath2)) {
                FileInfo fileInfo = this.downloads.remove(str2);
                // replacePrefix rewrites the remote path in its original case; the new key is that
                // result lower-cased.
                fileInfo.setRemotePath(PathUtils.replacePrefix(fileInfo.getRemotePath(), oldName, newName));
                this.downloads.put((PathUtils.toLowerCasePath(fileInfo.getRemotePath())), fileInfo);
            }
        }
        SyncDao.renameFile(oldName, newName);
    }

    public int getSyncStatus() {
        return this.syncStatus;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public String getUserId() {
        return this.userId;
    }

    public FileEntry getHandler(String str) {
        return this.handlers.get(str);
    }

    /**
     * Builds a fresh ItemRef from the registered item's fields, or returns null when nothing is
     * registered for the path.
     */
    public ItemRef getTaskInfo(String str) {
        synchronized (this.tasksById) {
            FileItem fileItem = (FileItem) this.tasksById.get(PathUtils.toLowerCasePath(str));
            if (fileItem == null) {
                return null;
            }
            return new ItemRef(fileItem.getSubtitle(), fileItem.getCount(), fileItem.getRelativePath(), fileItem.getLinkPath());
        }
    }

    /**
     * Matches on the full link path rather than the name. It looks first in the cached listing of
     * the parent, then in the pending listing for the same parent.
     */
    public SyncItem findEntryByPath(String str) {
        List<SyncItem> list = getEntries(PathUtils.getParentPath(str));
        if (list != null) {
            for (SyncItem syncFile : list) {
                if (PathUtils.equalsIgnoreCasePath(syncFile.getLinkPath(), str)) {
                    return syncFile;
                }
            }
        }
        List<SyncItem> list2 = getPendingList(PathUtils.getParentPath(str));
        if (list2 != null) {
            for (SyncItem syncFile2 : list2) {
                if (PathUtils.equalsIgnoreCasePath(syncFile2.getLinkPath(), str)) {
                    return syncFile2;
                }
            }
        }
        return null;
    }

    public FileInfo getDownload(String str) {
        return this.downloads.get(PathUtils.toLowerCasePath(str));
    }

    public String getString(int i) {
        return this.stringsByIndex.get(i);
    }

    /**
     * Never returns null: paths in the user root, empty paths and paths with no stored status each
     * get a new not-offline, not-paused status. A stored status is returned as the shared object,
     * so updatePaused calls on it, as in propagateFlags, change the map's copy.
     */
    public OfflineStatus getSyncFlagsFor(String str) {
        if (PathUtils.isInUserRoot(str) || TextUtils.isEmpty(str)) {
            return new OfflineStatus(false, false);
        }
        OfflineStatus status = this.syncFlags.get(PathUtils.toLowerCasePath(str));
        return status == null ? new OfflineStatus(false, false) : status;
    }

    public long getLastSyncTime() {
        return this.lastSyncTime;
    }

    public SharePermission getTask(String str) {
        return this.tasks.get(PathUtils.toLowerCasePath(str));
    }

    /**
     * Walks from str upward through getParentPath until a permission is found or the path becomes
     * empty. Example: if a permission is stored only at x and getParentPath of x/y/z gives x/y,
     * then x, the lookups are x/y/z, x/y, x, and x's permission is returned.
     */
    public SharePermission findNearestTask(String str) {
        SharePermission sharePermission = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String currentPath = str;
        while (sharePermission == null && !TextUtils.isEmpty(currentPath)) {
            sharePermission = this.tasks.get(PathUtils.toLowerCasePath(currentPath));
            if (sharePermission == null) {
                currentPath = PathUtils.getParentPath(currentPath);
            }
        }
        return sharePermission;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<SyncItem> getPendingList(String str) {
        List<SyncItem> list;
        synchronized (this.pendingLists) {
            list = this.pendingLists.get(PathUtils.toLowerCasePath(str));
        }
        return list;
    }
}
