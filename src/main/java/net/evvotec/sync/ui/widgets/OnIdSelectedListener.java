/*
 * Callback that receives the id of a selected item as a long.
 */
package net.evvotec.sync.ui.widgets;

public interface OnIdSelectedListener {
    void onSelected(long id);
}
