/*
 * Array adapter that tracks a multi-selection and a single focused item on top of its rows.
 * Selection membership uses equals on the stored objects, while the focused item is found through
 * the subclass's itemsMatch test. Each change redraws the list. A focused item counts as focused
 * only while nothing is selected.
 */
package net.evvotec.sync.ui.drawer;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableArrayAdapter extends ArrayAdapter {

    // Persistent list of our selected items.
    private List selectedItems = new ArrayList();

    private Object focusedItem;

    public SelectableArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    public abstract boolean itemsMatch(Object obj, Object selectedItem);

    /**
     * Adds the item when it is absent and removes it when present, so two calls cancel out.
     */
    public void toggleSelection(Object item) {
        if (isSelected(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    public Object getFirstSelected() {
        return getSelectedCount() > 0 ? selectedItems.get(0) : null;
    }

    /**
     * Returns the live list, so a caller's changes alter the selection without triggering a
     * redraw.
     */
    public List getSelectedItems() {
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public boolean isFocusedItem(Object item) {
        if (item == null) return false;
        return getSelectedCount() <= 0 && focusedItem != null && focusedItem.equals(item);
    }

    public boolean isSelected(Object item) {
        if (item == null) return false;
        return selectedItems.contains(item);
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void setFocusedItem(Object selectedItem) {
        if (selectedItem != null) {
            // Keeps the first row that matches. When none matches, the previous focused item
            // stays.
            for (int i = 0; i < getCount(); i++) {
                Object obj = getItem(i);
                //noinspection ConstantConditions
                if (itemsMatch(obj, selectedItem)) {
                    focusedItem = getItem(i);
                    break;
                }
            }
        } else {
            focusedItem = null;
        }
        notifyDataSetChanged();
    }

    public void selectItem(Object contact) {
        if (!isSelected(contact)) {
            selectedItems.add(contact);
        }
        notifyDataSetChanged();
    }
}
