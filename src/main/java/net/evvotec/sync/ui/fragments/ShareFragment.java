/*
 * Share screen that lists users in a RecyclerView through a ShareAdapter. Its Done toolbar item
 * sends the added users and the chosen permission to the host's ShareCallback. The host activity
 * must implement both ShareCallback and PermissionRequester: onAttach stores them and onDetach
 * clears them. onStart asks the callback to load permissions for the item passed under
 * "arg_share_element" and requests contacts access. Results come back through the public methods,
 * which update the adapter and then invalidate the options menu so that onPrepareOptionsMenu
 * recomputes the Done item.
 */
package net.evvotec.sync.ui.fragments;

import static android.Manifest.permission.READ_CONTACTS;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.model.User;
import net.evvotec.sync.model.permission.PermissionLevel;
import net.evvotec.sync.ui.drawer.ShareAdapter;
import net.evvotec.sync.ui.drawer.ShareCallback;
import net.evvotec.sync.ui.widgets.actionbar.ToolbarController;
import net.evvotec.sync.util.PermissionRequester;

public class ShareFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
	public static final String TAG = ShareFragment.class.getSimpleName();

	private ShareCallback shareCallback;
	private PermissionRequester permissionManager;

	private RecyclerView recyclerView;
	private ShareAdapter shareAdapter;

	/**
	 * Invalidates the host's options menu so that the Done item is re-evaluated, and does nothing
	 * without an activity.
	 */
	private void finishActivity() {
		if (getActivity() != null) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	private void showSnackbar(int stringRes, Object... args) {
		// Formats stringRes with args and shows it as a long snackbar. Nothing appears once the
		// view is gone.
		View owner = getView();
		if (owner != null) {
			Snackbar.make(owner, owner.getResources().getString(stringRes, args),
					Snackbar.LENGTH_LONG).show();
		}
	}

	public void updateShareList(List source) {
		// New suggestions are added to the adapter, and the menu is refreshed whether or not an
		// adapter exists.
		if (shareAdapter != null) {
			shareAdapter.addSuggestions(source);
		}
		finishActivity();
	}

	public boolean hasSelection() {
		// True only when at least one user has been added in the adapter.
		return shareAdapter != null && shareAdapter.getAddedUsers().size() > 0;
	}

	public void onFolderShared() {
		if (shareAdapter != null) {
			// Resetting clears the adapter's selection before the menu refresh, so Done turns
			// disabled after a successful share.
			shareAdapter.reset();
		}

		finishActivity();
		showSnackbar(R.string.folder_shared);
	}

	public void onPermissionChanged(User user, PermissionLevel permission) {
		if (shareAdapter != null && user != null) {
			// The permission is stored on the user object itself, and then the whole list redraws.
			// The snackbar names the user by display name, falling back to email when the name is
			// empty, and it appears even without an adapter.
			user.setPermission(permission);
			// Refresh the list with the changed permission
			shareAdapter.notifyDataSetChanged();
		}

		if (user != null) {
			showSnackbar(R.string.folder_permission_changed_for,
					TextUtils.isEmpty(user.getDisplayName()) ? user.getEmail()
							: user.getDisplayName());
		}
	}

	public void onItemUpdated(PermissionLevel permission) {
		if (shareAdapter != null) {
			shareAdapter.setPermission(permission);
		}
	}

	public void setItems(ArrayList list) {
		if (shareAdapter != null) {
			shareAdapter.setUsers(list);
			// An empty user list uses the drawer background, and a non-empty list uses the
			// fragment background. onViewCreated applies the same rule.
			recyclerView.setBackgroundColor(recyclerView.getResources()
					.getColor(shareAdapter.getUserCount() > 0 ? R.color.background_fragment :
							R.color.drawer_bg));
		}
		finishActivity();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both interfaces are checked before either cast, so a host that implements only one of
		// them fails here.
		if (!(context instanceof ShareCallback) ||
				!(context instanceof PermissionRequester)) {
			throw new ClassCastException(
					"Activity must implement ShareFragmentAdapter.ICallback && PermissionManager" +
							".PermissionControllingActivity");
		}
		shareCallback = (ShareCallback) context;
		permissionManager = (PermissionRequester) context;

		// The adapter can outlive a detach, so its callback is pointed at the new host here and
		// cleared again in onDetach.
		if (shareAdapter != null) {
			shareAdapter.setCallback(shareCallback);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_share, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		shareCallback = null;
		permissionManager = null;
		if (shareAdapter != null) {
			shareAdapter.setCallback(null);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_done) {
			if (shareAdapter != null && shareCallback != null) {
				shareCallback.setSharePermissions(shareAdapter.getAddedUsers(),
						shareAdapter.getPermission());
			}
			// Done counts as handled even when nothing could be sent for lack of an adapter or
			// callback.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		ToolbarController activity = (ToolbarController) getActivity();
		if (activity != null) {
			activity.setMenuItemEnabled(R.string.share_actionbar_title, false);
			// The share menu is inflated with this fragment as its click listener. Done is enabled
			// only when users are added and the adapter is not dirty, and its icon switches
			// between white and gray to match.
			menu = activity.inflateMenu(R.menu.share_menu, ShareFragment.this, false);
			// Configuring Done.
			if (menu != null) {
				final MenuItem item = menu.findItem(R.id.menu_item_done);
				item.setEnabled(
						shareAdapter != null && shareAdapter.getAddedUsers().size() > 0 &&
								!shareAdapter.isDirty());
				item.setIcon(item.isEnabled() ? R.drawable.ic_check_mark_top_white :
						R.drawable.ic_check_mark_top_gray);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (shareAdapter != null) {
			// The adapter writes its state here, and a new adapter reads it back from
			// savedInstanceState in onViewCreated.
			shareAdapter.saveState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (shareCallback != null) {
			// The arguments must hold a SyncItem under "arg_share_element", and its relative path
			// selects which permissions to load.
			shareCallback.loadPermissions((
					(net.evvotec.sync.item.SyncItem) getArguments()
							.getSerializable("arg_share_element"))
					.getRelativePath());
		}
		if (permissionManager != null) {
			// Contacts access is requested on every start, and ContactsPermissionCallback handles
			// the result.
			permissionManager.requestPermission(READ_CONTACTS,
					new ContactsPermissionCallback(this));
		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (view != null) {
			// The adapter is built only once, so it and its users survive view recreation. Only
			// the RecyclerView is rebound.
			if (null == shareAdapter) {
				ShareCallback shareCallback = getActivity() == null ? null :
						(ShareCallback) getActivity();
				shareAdapter = new ShareAdapter(shareCallback, savedInstanceState);
			}

			recyclerView = view.findViewById(R.id.list);
			recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
			recyclerView.setAdapter(shareAdapter);
			recyclerView.setBackgroundColor(recyclerView.getResources().getColor(
					shareAdapter.getUserCount() > 0 ? R.color.background_fragment :
							R.color.drawer_bg));
		}
	}

	// Names the main screen calls; each is one of the members above.

	public void setPermissions(ArrayList list) {
		setItems(list);
	}

	public void setUsers(List users) {
		updateShareList(users);
	}

	public void setPermissionLevel(PermissionLevel permission) {
		onItemUpdated(permission);
	}

	public void onPermissionUpdated(User user, PermissionLevel permission) {
		onPermissionChanged(user, permission);
	}

	public void onPermissionsGranted() {
		onFolderShared();
	}

	public boolean hasUnsavedChanges() {
		// Here, unsaved changes means only that at least one user is added.
		return hasSelection();
	}
}
