package net.evvotec.sync.ui.drawer;

import android.view.View;

/**
 * Confirms with the adapter's permission as it stands at click time. Ignored without a callback.
 */
class ConfirmClickListener implements View.OnClickListener {
    final ShareAdapter holder;

    ConfirmClickListener(ShareAdapter shareAdapter) {
        this.holder = shareAdapter;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.callback != null) {
            this.holder.callback.showEditPermissionDialog(this.holder.permission);
        }
    }
}
