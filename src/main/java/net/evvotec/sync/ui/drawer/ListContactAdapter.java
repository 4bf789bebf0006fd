/*
 * Serves a plain list of User objects to a selectable list, with ids taken from each contact's
 * hashCode. insertItemsAt overwrites a run of existing entries with new ones, keeping what comes
 * before and after. Every change redraws the whole list.
 */
package net.evvotec.sync.ui.drawer;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.sync.model.User;

public class ListContactAdapter extends SelectableListAdapter {
    private List items;

    public ListContactAdapter(ShareMarker shareAdapter) {
        super(shareAdapter);
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        User contact = getDataItem(position);
        return contact == null ? 0 : contact.hashCode();
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected User getDataItem(int position) {
        return position >= 0 && position < getDataCount() ? (User) items.get(position) : null;
    }

    public void insertItemsAt(List newItems, int position) {
        // With nothing stored yet, the given list is used directly instead of building a merged
        // copy.
        if (items == null || items.size() == 0) {
            items = newItems;
            notifyDataSetChanged();
            return;
        }
        List list = new ArrayList();
        // position is expected to lie within the current size, and the entries before it are
        // copied unchanged.
        if (position > 0) {
            final int lastIndex = position;
            for (int i = 0; i < lastIndex; i++) {
                list.add(items.get(i));
            }
        }
        list.addAll(newItems);
        // Example: with 5 items, position 2 and 2 new items, list holds 4, so old item 4 is
        // appended and items 2 and 3 are the ones replaced.
        if (items.size() > list.size()) {
            // keep the old items that follow the replaced range
            for (int i2 = newItems.size() + position; i2 < items.size(); i2++) {
                list.add(items.get(i2));
            }
        }
        items = list;
        notifyDataSetChanged();
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
