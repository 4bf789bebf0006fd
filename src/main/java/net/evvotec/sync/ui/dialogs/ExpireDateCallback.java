/*
 * Receives the chosen expiry in epoch milliseconds, where 0 means never.
 */
package net.evvotec.sync.ui.dialogs;

public interface ExpireDateCallback {
    void onExpireDateSelected(Long date);
}
