/*
 * Permission result listener for a ShareFragment. When the permission is denied, it shows a long
 * toast about declined contacts access, but only while the fragment still has a context. When the
 * permission is granted, it does nothing.
 */
package net.evvotec.sync.ui.fragments;

import android.content.Context;
import android.widget.Toast;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.util.PermissionResultListener;

class ContactsPermissionCallback implements PermissionResultListener {
	final ShareFragment fragment;

	ContactsPermissionCallback(ShareFragment instance) {
		fragment = instance;
	}

	@Override
	public void onPermissionDenied() {
		Context context = fragment.getContext();
		if (context != null) {
			Toast.makeText(context, R.string.permission_declined_contacts, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onPermissionGranted() {
	}
}
