/*
 * One menu entry read from a flat typed array of (id, title, icon) triples.
 */
package net.evvotec.sync.ui.dialogs;

import android.content.res.TypedArray;

class StructureOption {
    final int id;
    final String title;
    final int iconResId;

    public StructureOption(final OptionsAdapter adapter, final TypedArray resources, final int position) {
        final int stride = 3;
        // Entry 2 reads indices 6, 7 and 8. A missing id reads as -1 and a missing icon as 0.
        final int basePosition = stride * position;

        id = resources.getResourceId(basePosition, -1);
        title = resources.getString(basePosition + 1);
        iconResId = resources.getResourceId(basePosition + 2, 0);
    }
}
