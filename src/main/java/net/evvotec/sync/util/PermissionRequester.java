/*
 * Contract for objects that request a named permission and report the outcome to a listener.
 */
package net.evvotec.sync.util;

public interface PermissionRequester {
    void requestPermission(String permission, PermissionResultListener listener);
}
