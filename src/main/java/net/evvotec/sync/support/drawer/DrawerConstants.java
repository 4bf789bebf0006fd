/*
 * Parallel arrays for the navigation drawer. The key at each index pairs with the title resource
 * at the same index, so both arrays must keep the same order and length.
 */
package net.evvotec.sync.support.drawer;

import net.intermedia.securisync.ui.R;

public interface DrawerConstants {

    String[] drawerKeys = new String[]{
        "filesync",
        "desktop",
        "documents",
        "downloads",
        "music",
        "pictures",
        "videos",
    };
    int[] drawerTitles = new int[]{
        R.string.drawer_main,
        R.string.drawer_desktop,
        R.string.drawer_documents,
        R.string.drawer_downloads,
        R.string.drawer_music,
        R.string.drawer_pictures,
        R.string.drawer_videos,
    };

}
