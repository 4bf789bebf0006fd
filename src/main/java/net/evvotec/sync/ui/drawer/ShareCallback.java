package net.evvotec.sync.ui.drawer;

import net.evvotec.sync.model.User;
import net.evvotec.sync.model.permission.PermissionLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Events exchanged between the share adapter and its host. The adapter calls supportInvalidateOptionsMenu
 * after a pending user is added or removed.
 */
public interface ShareCallback {

    public void showEditPermissionDialog(PermissionLevel permission);

    public void loadPermissions(String message);

    public void setSharePermissions(List<User> itemsList, PermissionLevel permission);

    public void supportInvalidateOptionsMenu();

    public void showAddPermission(ArrayList<User> users);

    public void showEditCollaboratorDialog(User user);

    public void showEditUsersDialog(User user);
}
