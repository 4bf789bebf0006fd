/*
 * Drives the share screen list: position 0 is a header holding a token email field and a
 * permission button, and each later position shows one existing user from users. Users being
 * invited are kept separately in addedUsers, fed by token events from the field through addUser
 * and removeUser, and by addSuggestions. pushState mirrors both lists to the optional sink,
 * existing users first. saveState and the constructor carry the permission ordinal and both lists
 * through a Bundle under the same keys.
 */
package net.evvotec.sync.ui.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.util.validation.InputValidator;
import net.evvotec.sync.model.User;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.model.permission.SharePermission;

public class ShareAdapter extends RecyclerView.Adapter implements TokenCompleteTextView.TokenListener {

    /**
     * Existing share users, sorted by setUsers; may be null until set.
     */
    ArrayList<User> users;

    ShareCallback callback;
    boolean dirty;

    /**
     * Permission for new invitations; its ordinal picks the header button's label.
     */
    PermissionLevel permission = PermissionLevel.PERMISSION_FULL_CONTROL;

    /**
     * Newly added users
     */
    private ArrayList<User> addedUsers = new ArrayList<>();

    /**
     * Set by reset and consumed by the next header bind, which then clears the field's pending
     * token actions once.
     */
    private boolean clearPending;

    /**
     * Optional mirror of both user lists; pushState does nothing while it is null.
     */
    ShareListAdapter sink;

    public ShareAdapter(ShareCallback callback, Bundle savedState) {
        if (null != savedState) {
            // The fallback ordinal 3 is the one the header labels as full control, which matches
            // the field's default.
            permission = PermissionLevel.values()[savedState.getInt("state_permission", 3)];
            users = (ArrayList<User>) savedState.getSerializable("state_users");
            addedUsers = (ArrayList<User>) savedState.getSerializable("state_added_users");
            // Guards against a bundle saved without this key, since the methods below use
            // addedUsers without null checks.
            if (addedUsers == null) {
                addedUsers = new ArrayList<>();
            }

            notifyDataSetChanged();
        }
        this.callback = callback;
    }

    private void pushState() {
        if (sink != null) {
            // Existing users replace the sink's contents first and pending users are then
            // appended, so this order sets the sink's layout.
            sink.replaceItems(users);
            sink.addItems(addedUsers);
        }
    }

    public void addUser(Object item) {
        User user = (User) item;
        // Duplicates, judged by equals, are ignored, and in that case neither the menu nor the
        // sink is refreshed.
        if (!addedUsers.contains(user)) {
            addedUsers.add(user);
            if (callback != null) {
                callback.supportInvalidateOptionsMenu();
            }
            pushState();
        }
    }

    public void removeUser(Object item) {
        User user = (User) item;
        // Refreshes the menu and the sink even when the user was not pending.
        addedUsers.remove(user);
        if (callback != null) {
            callback.supportInvalidateOptionsMenu();
        }
        pushState();
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void setPermission(PermissionLevel permission) {
        this.permission = permission;

        notifyDataSetChanged();
    }

    public void setUsers(ArrayList<User> users) {
        // Sorts the caller's list in place; a null list throws here.
        Collections.sort(users);

        this.users = users;
        pushState();

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a user row.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // One header plus the visible users. For example, three users give four positions, and a
        // list holding only its owner gives one.
        return 1 + getUserCount();
    }

    public void addSuggestions(List<User> items) {
        // Skips users who are already pending, have an invalid email, or are the current user.
        // Unlike addUser, this neither pushes state nor invalidates the menu; the header rebind
        // caused by notifyDataSetChanged pushes the state.
        for (User user : items) {
            if (!addedUsers.contains(user) && InputValidator.isValidEmail(user.getEmail()) &&
                    !user.isCurrentUser()) {
                addedUsers.add(user);
            }
        }

        notifyDataSetChanged();
    }

    public void reset() {
        // Only the header is rebound, which rebuilds its tokens from the now empty list and clears
        // the field's pending actions.
        clearPending = true;
        addedUsers.clear();
        pushState();

        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // An unknown view type leaves the holder null; getItemViewType only produces 0 and 1.
        switch (viewType) {
            case 0:
                View headerView = inflater.inflate(R.layout.fragment_share_header, parent, false);
                viewHolder = new EmailInputViewHolder(this, headerView);
                break;

            case 1:
                View listItemView = inflater.inflate(R.layout.fragment_share_list_item, parent, false);
                viewHolder = new UserViewHolder(listItemView);
        }

        return viewHolder;
    }

    public ArrayList<User> getAddedUsers() {
        // Returns the live list, so changes made by callers alter the pending set without any
        // refresh.
        return addedUsers;
    }

    public PermissionLevel getPermission() {
        return permission;
    }

    public int getUserCount() {
        // A list holding only its owner counts as empty, which hides every user row and the
        // contacts header. For example, [owner] gives 0 and [owner, one other] gives 2.
        return users != null && !(users.size() == 1 && users.get(0).isOwner()) ? users.size() : 0;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void saveState(Bundle outState) {
        // Stored as an ordinal, which the constructor maps back through PermissionLevel.values().
        outState.putInt("state_permission", permission.ordinal());
        if (users != null) {
            outState.putSerializable("state_users", users);
        }

        outState.putSerializable("state_added_users", addedUsers);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                final EmailInputViewHolder emailInputViewHolder = (EmailInputViewHolder) holder;

                // The flag is reset before clearing, so the field's queued actions are dropped
                // only once per reset.
                if (clearPending) {
                    clearPending = false;
                    emailInputViewHolder.emailsEditText.clearPendingActions();
                }

                // Tokens are rebuilt from addedUsers on every header bind, so the field shows the
                // current pending set.
                emailInputViewHolder.emailsEditText.clear();

                // Add new spans for every added user
                for (User user : addedUsers) {
                    emailInputViewHolder.emailsEditText.addObject(user);
                }
                // Each header bind also re-syncs the sink with both lists.
                pushState();

                emailInputViewHolder.emailsEditText.setTokenListener(this);
                emailInputViewHolder.addContactsButton.setOnClickListener(new PermissionClickListener(this));

                int permissionLabel = -1;
                // Ordinals 3, 1 and 0 map to the full control, write and read labels.
                switch (permission.ordinal()) {
                    case 3:
                        permissionLabel = R.string.permission_full_control;
                        break;

                    case 1:
                        permissionLabel = R.string.permission_write;
                        break;

                    case 0:
                        permissionLabel = R.string.permission_read;
                        break;
                }
                emailInputViewHolder.permissionButton.setText(permissionLabel);
                emailInputViewHolder.permissionButton.setOnClickListener(new ConfirmClickListener(this));
                // The contacts heading appears only when user rows follow it.
                emailInputViewHolder.contactsHeader.setVisibility(getUserCount() > 0 ? View.VISIBLE : View.GONE);
                break;

            case 1:
                final UserViewHolder userViewHolder = (UserViewHolder) holder;

                User user = null;
                // Row n maps to users[n-1], skipping the header; a position beyond getUserCount
                // leaves the row unbound.
                if (position - 1 >= 0 && (position - 1) < getUserCount()) {
                    user = users.get(position - 1);
                }

                if (user != null) {
                    userViewHolder.email.setVisibility(View.GONE);
                    // The current user is labelled with the "you" string instead of a display
                    // name.
                    if (user.isCurrentUser()) {
                        userViewHolder.name.setText(R.string.you_word_with_capital_letter);
                    } else {
                        userViewHolder.name.setText(user.getDisplayName());
                    }
                    // Owners cannot be removed, and neither owners nor the current user can have
                    // their permission changed from this row.
                    userViewHolder.deleteButton.setVisibility(!user.isOwner() ? View.VISIBLE : View.GONE);
                    userViewHolder.permission.setEnabled(!user.isOwner() && !user.isCurrentUser());
                    userViewHolder.permission.setText(SharePermission.permissionLabel(user.getPermission()));
                    // Role 1 gets the orange avatar and any other role the green one.
                    if (user.getRole() == 1) {
                        userViewHolder.icon.setImageResource(R.drawable.ic_avatar_orange);
                    } else {
                        userViewHolder.icon.setImageResource(R.drawable.ic_avatar_green);
                    }
                    userViewHolder.permission.setOnClickListener(new ItemClickListener(this, user));
                    userViewHolder.deleteButton.setOnClickListener(new RemoveClickListener(this, user));
                }
        }
    }

    @Override
    public void onTokenAdded(Object token) {
        addUser(token);
    }

    @Override
    public void onTokenRemoved(Object token) {
        removeUser(token);
    }
}
