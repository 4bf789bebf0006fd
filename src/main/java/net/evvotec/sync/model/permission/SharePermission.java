/*
 * Holds one share entry: user, contact details, a note, a code, a count and an access level. The
 * static helpers map server text to a PermissionLevel and a level to its display label. SyncItem
 * reads getPermission from entries found in SyncCache.
 */
package net.evvotec.sync.model.permission;

import android.content.res.Resources;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;

public class SharePermission {

    private String email;

    private String userName;

    private String avatarUrl;

    private String note;

    private String code;

    /**
     * Set only by the constructor; no setter exists.
     */
    private PermissionLevel permission;

    private int count;

    public SharePermission(String userName, String email, String avatarUrl, String code, String note, int count, PermissionLevel permission) {
        this.userName = userName;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.code = code;
        // A null note is stored as empty text, so getNote never returns null.
        this.note = note == null ? "" : note;
        this.count = count;
        this.permission = permission;
    }

    public static String permissionLabel(PermissionLevel permission) {
        Resources resources = SyncAppManager.getAppContext().getResources();
        // A null level throws here, since switching on a null enum fails.
        switch (permission) {
            case PERMISSION_OWNER:
                return resources.getString(R.string.permission_owner);

            case PERMISSION_FULL_CONTROL:
                return resources.getString(R.string.permission_full_control);

            case PERMISSION_WRITE:
                return resources.getString(R.string.permission_write);

            // Both PERMISSION_READ and PERMISSION_DISABLED fall here and show the read label.
            default:
                return resources.getString(R.string.permission_read);
        }
    }

    public static PermissionLevel parsePermission(String permission) {
        // Matching is exact and case-sensitive, so Write, an unknown value or null all give
        // PERMISSION_READ.
        if ("owner".equals(permission)) {
            return PermissionLevel.PERMISSION_OWNER;
        } else if ("write".equals(permission)) {
            return PermissionLevel.PERMISSION_WRITE;
        } else if ("full_control".equals(permission)) {
            return PermissionLevel.PERMISSION_FULL_CONTROL;
        } else {
            return PermissionLevel.PERMISSION_READ;
        }
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public String getNote() {
        return note;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public PermissionLevel getPermission() {
        return permission;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getCount() {
        return count;
    }
}
