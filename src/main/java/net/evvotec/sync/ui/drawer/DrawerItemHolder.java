/*
 * Caches a drawer row's views so DrawerAdapter can rebind recycled rows without repeated lookups.
 */
package net.evvotec.sync.ui.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class DrawerItemHolder {
    ImageView icon;
    TextView titleText;
    TextView counterText;
    View drawerSpace;

    private DrawerItemHolder() {
    }

    DrawerItemHolder(HolderTag tag) {
    }
}
