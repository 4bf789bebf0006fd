/*
 * Receives the granted or denied outcome that PermissionManager delivers for a request.
 */
package net.evvotec.sync.util;

public interface PermissionResultListener {
    void onPermissionDenied();

    void onPermissionGranted();
}
