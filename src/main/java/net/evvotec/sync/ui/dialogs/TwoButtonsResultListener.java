/*
 * Implemented by the activity; both callbacks carry the id given to create.
 */
package net.evvotec.sync.ui.dialogs;

import android.os.Bundle;

public interface TwoButtonsResultListener {
    void onPositiveClicked(int dialogId, Bundle arguments);
    void onNegativeClick(int dialogId);
}
