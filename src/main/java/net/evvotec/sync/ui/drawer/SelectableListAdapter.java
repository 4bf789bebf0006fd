/*
 * Base RecyclerView adapter that shows User rows supplied by a subclass, followed by an optional
 * trailing progress row, and tracks which users are selected. The view type is 0 for data rows, -2
 * for the progress row and -1 for negative positions. The progress row exists while
 * progressViewFactory is non-null, which setProgressVisible controls. Selection changes are
 * reported to the listener, which has to be a BaseContactsSearchFragment.
 */
package net.evvotec.sync.ui.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.evvotec.sync.model.IntEnums;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.model.User;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;
import net.evvotec.sync.ui.fragments.contacts.BaseContactsSearchFragment;

public abstract class SelectableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean progressVisible;

    private final ShareMarker listener;
    /**
     * Selected users in the order they were selected; lookups use equals through List.contains and
     * remove.
     */
    private final List<User> selectedItems = new ArrayList<>();

    /**
     * Non-null exactly while the progress row is shown; its presence adds one to the item count.
     */
    private ProgressViewFactory progressViewFactory;

    public SelectableListAdapter(ShareMarker listener) {
        this.listener = listener;
    }

    /**
     * Static accessor that lets classes in this package read the private selection; matching uses
     * User.equals.
     */
    static boolean isItemSelected(SelectableListAdapter adapter, User user) {
        return adapter.selectedItems.contains(user);
    }

    private int getProgressItemCount() {
        return progressViewFactory == null ? 0 : 1;
    }

    private void notifyListener() {
        // The cast throws ClassCastException if a non-null listener is not a
        // BaseContactsSearchFragment.
        if (listener != null) {
            ((BaseContactsSearchFragment) listener).notifySelectionChanged();
        }
    }

    public abstract int getDataCount();

    @Override
    public int getItemCount() {
        // With 5 data items and progress visible this returns 6, and position 5 is the progress
        // row.
        return 0
                + getDataCount()
                + getProgressItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 data items, positions 0 to 2 give 0, position 3 gives -2 and position -1 gives
        // -1.
        return position < 0 ? -1 : getDataCount() + 0 > position ? 0 : -2;
    }

    protected abstract User getDataItem(int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        // throw null raises a NullPointerException for a negative position.
        if (itemViewType == -1) throw null;

        // The progress row has nothing to bind; the check only makes sure the factory is still
        // present.
        if (itemViewType == -2) {
            Objects.requireNonNull(progressViewFactory);
            return;
        }

        int dataPosition = position + 0;

        User dataItem = getDataItem(dataPosition);

        SelectableUserHolder selectableUserHolder = (SelectableUserHolder) holder;
        if (dataItem != null) {
            selectableUserHolder.email.setText(dataItem.getEmail());
            selectableUserHolder.name.setText(dataItem.getDisplayName());
            // Role ordinal 0 gives the orange avatar and 1 or 2 the green one; any other role
            // keeps whatever icon the recycled holder last showed.
            switch (IntEnums.ordinal(dataItem.getRole())) {
                case 0:
                    selectableUserHolder.icon.setImageResource(R.drawable.ic_avatar_orange_selector);
                    break;
                case 1:
                case 2:
                    selectableUserHolder.icon.setImageResource(R.drawable.ic_avatar_green_selector);
                    break;
            }
            selectableUserHolder.bind(selectedItems.contains(dataItem), dataPosition);
            // Users that already have a permission level show its label and a grey avatar that
            // overrides the role icon, and get no click listener, so they cannot be selected by
            // tapping.
            if (dataItem.getPermission() != PermissionLevel.PERMISSION_DISABLED) {
                selectableUserHolder.permission.setText(SharePermission.permissionLabel(dataItem.getPermission()));
                selectableUserHolder.permission.setVisibility(View.VISIBLE);
                selectableUserHolder.permission.setEnabled(false);
                selectableUserHolder.icon.setImageResource(R.drawable.ic_avatar_grey);
                // Clearing the listener matters because holders are recycled; otherwise the
                // previous row's SelectClickListener would stay attached.
                selectableUserHolder.itemView.setOnClickListener(null);
            } else {
                selectableUserHolder.permission.setVisibility(View.GONE);
                selectableUserHolder.itemView.setOnClickListener(new SelectClickListener(this, dataItem, selectableUserHolder));
            }
            selectableUserHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -2 is built by the progress factory, -1 throws NullPointerException, and every other
        // type gets a SelectableUserHolder.
        if (viewType != -2) {
            if (viewType == -1) throw null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new SelectableUserHolder(this, inflater.inflate(R.layout.fragment_share_list_item, parent, false));
        }
        return progressViewFactory.createViewHolder(parent);
    }

    /**
     * Removes the first equal entry and tells the listener, but does not refresh the rows.
     */
    public void deselectItem(User user) {
        selectedItems.remove(user);
        notifyListener();
    }

    /**
     * Does nothing when the selection is already empty; otherwise it rebinds every row to drop the
     * checked state and then notifies the listener.
     */
    public void clearSelection() {
        if (selectedItems.size() > 0) {
            selectedItems.clear();
            notifyDataSetChanged();
            notifyListener();
        }
    }

    /**
     * Returns the internal list itself, so changes made through it reach no listener.
     */
    public List<User> getSelectedItems() {
        return selectedItems;
    }

    public void selectItem(User user) {
        // Appends without checking for duplicates, so selecting the same user twice stores two
        // entries.
        selectedItems.add(user);
        notifyListener();
    }

    public void setProgressVisible(boolean progressVisible) {
        // Acts only on a real change; a new factory is created on show and dropped on hide, and
        // the whole list is refreshed either way.
        if (this.progressVisible != progressVisible) {
            this.progressVisible = progressVisible;
            if (progressVisible) {
                progressViewFactory = new ProgressViewFactory();
                notifyDataSetChanged();
            } else {
                progressViewFactory = null;
                notifyDataSetChanged();
            }
        }
    }
}
