/*
 * Share access levels; parsePermission in SharePermission never yields PERMISSION_DISABLED.
 */
package net.evvotec.sync.model.permission;

public enum PermissionLevel {

    PERMISSION_READ,
    PERMISSION_WRITE,
    PERMISSION_DISABLED,
    PERMISSION_FULL_CONTROL,
    PERMISSION_OWNER

}
