/*
 * Receives the chosen password, or null when the unprotect button is tapped.
 */
package net.evvotec.sync.ui.fragments.externalshare;

public interface SharePasswordListener {
    void onPasswordSet(String newPassword);
}
