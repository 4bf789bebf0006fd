/*
 * Describes a link entry; it adds nothing to SyncItem beyond item id 3 and a copy through toItem.
 */
package net.evvotec.sync.item;

public class LinkItem extends SyncItem {

    public LinkItem(String itemKey, String linkPath, String name) {
        super(itemKey, linkPath, name);
    }

    @Override
    public int getItemId() {
        return 3;
    }

    @Override
    public SyncItem toItem() {
        return new LinkItem(getRelativePath(), name, getName());
    }
}
