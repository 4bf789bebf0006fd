package net.evvotec.sync.ui.drawer;

import net.evvotec.sync.model.User;
import net.evvotec.sync.model.permission.PermissionLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Events exchanged between the share adapter and its host. The adapter calls onChanged after a
 * pending user is added or removed.
 */
public interface ShareCallback {

    public void onPermissionSelected(PermissionLevel permission);

    public void onMessage(String message);

    public void onShareUpdated(List itemsList, PermissionLevel permission);

    public void onChanged();

    public void onUsersLoaded(ArrayList<User> users);

    public void onUserAdded(User user);

    public void onUserRemoved(User user);
}
