/*
 * Turns server JSON entries into folder, file and link items, share grantees and permission tasks,
 * keeping SyncCache and the file record table in step. applyPermission stores SharePermission
 * tasks keyed by path. parseItem later reads these tasks to drop disabled folders and take their
 * count. parseEntry dispatches each listing entry by its type. loadStatus derives each item's
 * offline flags from its parent's, and saveChecksum records each file's expected checksum and
 * size.
 */
package net.evvotec.sync.util.path;

import android.text.TextUtils;

import net.evvotec.sync.model.IntEnums;

import java.text.ParseException;

import net.evvotec.sync.cache.SyncCache;
import net.evvotec.sync.db.SyncDao;
import net.evvotec.sync.encoding.ResponseUtils;
import net.evvotec.sync.files.FileUtils;
import net.evvotec.sync.model.FileInfo;
import net.evvotec.sync.model.ItemRef;
import net.evvotec.sync.model.OfflineStatus;
import net.evvotec.sync.model.User;
import net.evvotec.sync.model.activity.IncomingShareItem;
import net.evvotec.sync.item.FileItem;
import net.evvotec.sync.item.FolderItem;
import net.evvotec.sync.item.SyncItem;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds sync items, users and share permissions from JSON objects.
 */

public class ItemJsonParser {

    public static SyncItem parseItem(JSONObject item, String parentPath) {
        try {
            String path = item.getString("path");
            String name = PathUtils.getFileName(path);
            // The item keeps its server path, while fullPath places its name under the given
            // parent; fullPath is the key for every cache lookup below.
            String fullPath = PathUtils.join(null, new String[]{parentPath, name});
            int count = 3;
            // The lookup and a new default entry both use fullPath.
            SharePermission task = SyncCache.getInstance().getTask(fullPath);
            // A folder not seen before gets a default write task with count 3, stored under
            // fullPath so that later calls find it. A cached task with disabled permission drops
            // the folder by returning null.
            if (task == null) {
                task = new SharePermission(path, fullPath, "", "", "",
                        3,
                        PermissionLevel.PERMISSION_WRITE);
                SyncCache.getInstance().putTask(fullPath, task);
            } else {
                if (task.getPermission() == PermissionLevel.PERMISSION_DISABLED)
                    return null;
                count = task.getCount();
            }
            if (count == 3) {
                // A folder at count 3 whose parent task has count 2 gets the parent's task object
                // stored under its own path, replacing the default entry; the local count is left
                // unchanged.
                SharePermission parentTask = SyncCache.getInstance().getTask(parentPath);
                if (parentTask != null && parentTask.getCount() == 2) {
                    // use permissions from parent
                    SyncCache.getInstance().putTask(fullPath, parentTask);
                }

            }
            // Folders directly in the user root always get count 3, whatever the cache holds.
            return new FolderItem(path, fullPath, name,
                    PathUtils.isInUserRoot(path) ? 3 : count,
                    loadStatus(fullPath));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static User parseGrantee(JSONObject obj) throws JSONException {
        // optString yields an empty string for a missing key. Each field therefore falls back from
        // the grantee_ key to the plain one and is empty only if both are absent; an empty
        // username returns null.
        User u = new User(obj.optString("grantee_identity", obj.optString("identity")),
                obj.optString("grantee_display_name", obj.optString("display_name")));
        if (u.getUsername().length() == 0) return null;
        if (obj.has("grantee_type")) {
            u.setRole(IntEnums.granteeTypeOf(obj.optString("grantee_type")));
        } else {
            u.setRole(IntEnums.granteeTypeOf(obj.optString("type")));
        }
        // Entries with role 4 are dropped with a null result.
        if (u.getRole() == 4) return null;
        // Permission comes from level, else from permission_level, lowercased before parsing; with
        // neither key the grantee is set to disabled.
        if (obj.has("level")) {
            u.setPermission(SharePermission.parsePermission(obj.getString("level").toLowerCase()));
        } else {
            if (obj.has("permission_level")) {
                u.setPermission(SharePermission.parsePermission(obj.getString("permission_level").toLowerCase()));
            } else {
                u.setPermission(PermissionLevel.PERMISSION_DISABLED);
            }
        }
        u.setEmail(obj.optString("email"));
        return u;
    }


    /**
     * Parses a permission entry and stores it in the cache.
     *
     * @param obj the JSON object data.
     * @param path the path property.
     * @param doNotifyNewShare whether a not yet notified share is reported.
     * @throws JSONException parser error.
     */
    public static void applyPermission(JSONObject obj, String path, boolean doNotifyNewShare) throws JSONException {
        String granteeIdentity = obj.getString("grantee_identity");
        int level;
        PermissionLevel perm = PermissionLevel.PERMISSION_READ;
        String owner = obj.optString("owner_display_name");
        // Identities containing "external" get level 4, and for that level no task is stored.
        if (granteeIdentity.contains("external")) {
            level = 4;
        } else {
            // is_linked is read before the account check, so every non-external entry must carry
            // it or JSONException propagates to the caller.
            boolean isFolder = obj.getBoolean("is_linked");
            // When the grantee is the current account, the permission comes from the entry's level
            // and the level is 2; any other grantee gets level 1 with full control.
            if (SyncCache.getInstance().getCurrentAccount().equals(granteeIdentity)) {
                perm = SharePermission.parsePermission(obj.getString("level").toLowerCase());
                if (doNotifyNewShare) {
                    // A share is reported only if its grantee was not yet notified and is_linked
                    // is false; the entry path is used as both of its paths.
                    if (!obj.getBoolean("is_grantee_notified")) {
                        if (!isFolder) {
                            long date = 0L;
                            try {
                                // An unparseable creation date leaves the date at 0, and the share
                                // is still reported.
                                date = ResponseUtils.parseDateTime(obj.getString("creation_date"));
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }
                            String link_path = obj.getString("path");
                            SyncCache.getInstance().addObserver(
                                    new IncomingShareItem(date, link_path, link_path, owner, perm));
                        }
                    }
                }
                level = 2;
            } else {
                level = 1;
                perm = PermissionLevel.PERMISSION_FULL_CONTROL;
            }
        }
        if (level != 4) {
            String ownerPath = obj.optString("path");
            String linkPath = obj.optString("link_path");
            String separator = PathUtils.separator;
            // A non-empty path argument overrides the entry's own path.
            if (!TextUtils.isEmpty(path))
                ownerPath = path;
            // Only level 2 keeps link_path; for level 1 the task is keyed by the owner path. For
            // example, level 2 with path /owner/Docs and link_path /Shared/Docs is stored under
            // /Shared/Docs with the name Docs.
            if (level != 2)
                linkPath = ownerPath;
            String sname = PathUtils.getFileName(linkPath);
            SharePermission task = new SharePermission(ownerPath, linkPath, sname,
                    granteeIdentity, owner, level, perm);
            SyncCache.getInstance().putTask(linkPath, task);
        }
    }

    public static SyncItem parseEntry(JSONObject obj, String parentPath) throws JSONException {
        SyncItem result = null;
        // A missing type throws to the caller and an unknown type returns null; parse errors
        // inside each branch are logged and also give null.
        String type = obj.getString("type");
        if ("folder".equals(type)) {
            result = parseItem(obj, parentPath);
        } else if ("file".equals(type)) {
            try {
                String path = obj.getString("path");
                String name = PathUtils.getFileName(path);
                String fullPath = PathUtils.join(null, new String[]{parentPath, name});
                String sha256sum = obj.getString("sha256");
                // The size field is kept as the item's revision and is later saved with the
                // checksum as the expected state.
                long revision = obj.getLong("size");
                FileItem fi;
                SyncItem oldItem = SyncCache.getInstance().findEntryByPath(fullPath);
                // A cached FileItem at fullPath is reused with only its modified time and status
                // refreshed, so its name and revision stay as first parsed.
                if (oldItem instanceof FileItem) {
                    // update only
                    fi = (FileItem) oldItem;
                    fi.setModifiedTime(ResponseUtils.parseDateTime(obj.getString("modification_date")));
                    fi.setStatus(loadStatus(fullPath));
                } else {
                    // create new file item
                    fi = new FileItem(path, fullPath, name, revision,
                            ResponseUtils.parseDateTime(obj.getString("modification_date")),
                            loadStatus(fullPath));
                }
                // Task info is looked up by the server path, not by fullPath; when present, its
                // end becomes the count and its start the progress.
                ItemRef ref = SyncCache.getInstance().getTaskInfo(path);
                if (ref != null) {
                    fi.setCount(ref.getEnd());
                    fi.setProgress(ref.getStart());
                }
                // Runs for reused and new items alike, so each listing refreshes the record's
                // expected checksum.
                saveChecksum(fi, sha256sum, revision);
                result = fi;
            } catch (JSONException | ParseException ex) {
                ex.printStackTrace();
            }
        } else if ("link".equals(type)) {
            // symlink referencing its target
            try {
                // A link becomes a folder item whose path is the target and whose full path is the
                // link's own path. It gets count 2 and a new status built from two false flags
                // instead of loadStatus.
                String realPath = obj.getString("target_path");
                String symPath = obj.getString("path");
                String fileName = PathUtils.getFileName(symPath);
                FolderItem f = new FolderItem(realPath, symPath, fileName,
                        2, new OfflineStatus(false,
                        false));
                result = f;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the offline status of the path, updated from the status of its parent.
     */
    public static OfflineStatus loadStatus(String fullPath) {
        // Both lookups must return a status object, because the parent's is used without a null
        // check.
        OfflineStatus flag = SyncCache.getInstance().getSyncFlagsFor(fullPath);
        OfflineStatus parentFlag = SyncCache.getInstance().getSyncFlagsFor(PathUtils.getParentPath(fullPath));
        boolean resetFlag = (parentFlag.isOffline() || parentFlag.isPaused());
        // resetFlag is true when the parent is offline or paused; the flags are written back to
        // the cache under fullPath only when updatePaused returns true.
        if (flag.updatePaused(resetFlag)) {
            SyncCache.getInstance().updateSyncFlags(fullPath, flag.isOffline(), flag.isPaused(), flag.getState());
        }
        return flag;
    }

    private static void saveChecksum(FileItem item, String sha256sum, long revision) {
        // Records are keyed by the item's relative path. A missing record is created for the
        // current account with a temp storage path built from the file name, an empty string and
        // -1.
        FileInfo info = SyncDao.getFileRecord(item.getRelativePath());
        if (info == null) {
            // create a new record
            info = new FileInfo(SyncCache.getInstance().getCurrentAccount(),
                    FileUtils.tempStoragePath(PathUtils.getFileName(item.getRelativePath())),
                    item.getRelativePath(), "", -1L);
        }
        info.setExpectedState(sha256sum, revision);
        SyncDao.saveFileRecord(info, null);
    }

}
