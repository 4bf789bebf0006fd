/*
 * Implemented by the activity; arguments is the dialog's own bundle, as packed by create.
 */
package net.evvotec.sync.ui.dialogs;

import android.os.Bundle;

public interface MessageBoxResultListener {
    void onPositiveClicked(int dialogId, Bundle arguments);
}
