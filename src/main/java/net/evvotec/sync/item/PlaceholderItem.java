/*
 * A list entry with empty key, link path and name; toItem just makes a fresh one.
 */
package net.evvotec.sync.item;

public class PlaceholderItem extends SyncItem {

    public PlaceholderItem() {
        super("", "", "");
    }

    @Override
    public int getItemId() {
        return 4;
    }

    @Override
    public SyncItem toItem() {
        return new PlaceholderItem();
    }
}
