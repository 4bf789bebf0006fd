/*
 * Implemented by the host of an edit-text dialog; the id tells several dialogs apart.
 */
package net.evvotec.sync.ui.dialogs;

public interface EditTextResultListener {
    void onInputConfirmed(int dialogId, String input);
    void onNegativeClick(int dialogId);
}
