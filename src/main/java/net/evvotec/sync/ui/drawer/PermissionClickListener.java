/*
 * Forwards a click to the share adapter's callback, calling showAddPermission with the adapter's
 * user list as read at click time. The click is ignored without a callback.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;

class PermissionClickListener implements View.OnClickListener {
    final ShareAdapter holder;

    PermissionClickListener(ShareAdapter shareAdapter) {
        this.holder = shareAdapter;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.callback != null) {
            this.holder.callback.showAddPermission(this.holder.users);
        }
    }
}
