/*
 * Adapter and Filterable for share-recipient suggestions. items holds users already chosen, which
 * ContactFilter excludes from suggestions, and filteredItems holds the rows that are displayed.
 * getFilter creates a ContactFilter whose results replace filteredItems and refresh the list, and
 * getView binds each user's e-mail, name, role avatar and permission label.
 */
package net.evvotec.sync.ui.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import net.evvotec.sync.model.IntEnums;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.model.User;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;

public class ShareListAdapter extends BaseAdapter implements Filterable {

    /**
     * Weak reference, so the adapter does not keep the Context alive; ContactFilter reads it on
     * its worker thread.
     */
    WeakReference<Context> contextRef;

    /**
     * Displayed rows; replaced as a whole by each ContactFilter result.
     */
    ArrayList<User> filteredItems = new ArrayList<>();
    /**
     * Already-chosen users, used only to exclude matches; they are not displayed by this adapter.
     */
    List<User> items = new ArrayList<>();

    public ShareListAdapter(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * A null list is ignored; the contacts are appended without de-duplication, and nothing is
     * refreshed until the next filter run.
     */
    public void addItems(ArrayList<User> contacts) {
        if (contacts != null)
            items.addAll(contacts);
    }

    @Override
    public User getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }

        return this.filteredItems.get(position);
    }

    /**
     * Clears the items first, so passing null leaves the list empty.
     */
    public void replaceItems(ArrayList<User> contacts) {
        items.clear();
        if (contacts != null)
            items.addAll(contacts);
    }

    @Override
    public int getCount() {
        // A null filteredItems is treated as an empty list.
        if (filteredItems == null)
            return 0;

        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new ContactFilter bound to this adapter.
        return new ContactFilter(this, null);
    }

    @Override
    public long getItemId(int position) {
        // Id is the user's hash code, or 0 for an out-of-range position.
        User item = this.getItem(position);
        return item == null ? 0L : (long)item.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareListItemHolder viewHolder;
        User item = this.getItem(position);
        // Reuses convertView only when its tag already holds a ShareListItemHolder; otherwise it
        // inflates a new row.
        if (convertView == null || !(convertView.getTag() instanceof ShareListItemHolder)) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.fragment_share_list_item, parent, false);
            viewHolder = new ShareListItemHolder(this, convertView);
        } else {
            viewHolder = (ShareListItemHolder) convertView.getTag();
        }

        if (item != null) {

            viewHolder.emailText.setText(item.getEmail());
            viewHolder.nameText.setText(item.getDisplayName());
            // Role ordinal 0 gives the orange avatar and 1 or 2 the green one; any other role
            // keeps the icon already on the view.
            switch (IntEnums.ordinal(item.getRole())) {
                case 0:
                    viewHolder.icon.setImageResource(R.drawable.ic_avatar_orange_selector);
                    break;
                case 1:
                case 2:
                    viewHolder.icon.setImageResource(R.drawable.ic_avatar_green_selector);
                    break;
            }
            // Users that have a permission level show its label in a disabled view and a grey
            // avatar that overrides the role icon.
            if (item.getPermission() != PermissionLevel.PERMISSION_DISABLED) {
                viewHolder.permissionText.setText(SharePermission.permissionLabel(item.getPermission()));
                viewHolder.permissionText.setVisibility(View.VISIBLE);
                viewHolder.permissionText.setEnabled(false);
                viewHolder.icon.setImageResource(R.drawable.ic_avatar_grey);
            } else {
                viewHolder.permissionText.setVisibility(View.GONE);
            }
            viewHolder.deleteButton.setVisibility(View.GONE);
        }

        return convertView;
    }
}
