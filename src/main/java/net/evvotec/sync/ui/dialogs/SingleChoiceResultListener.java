/*
 * Host-activity callbacks; option is an entry from choice_option_ids, not a list position.
 */
package net.evvotec.sync.ui.dialogs;

public interface SingleChoiceResultListener {
    public void onNegativeClick(final int dialogId);

    public void onOptionSelected(final int dialogId, final int option);
}
