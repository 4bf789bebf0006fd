/*
 * Listens for a ParcelFileDescriptor being closed and, only when it closed without an IOException,
 * hands the file, provider, authority and mode to SyncDocumentProvider.startUpload; a failed close
 * is only printed.
 */
package net.evvotec.sync.documentprovider;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

class CloseCallback implements ParcelFileDescriptor.OnCloseListener {

	final SyncDocumentProvider provider;
	final String authority;
	final File file;
	final int mode;

	CloseCallback(SyncDocumentProvider provider, String authority, File file, int mode) {
		this.provider = provider;
		this.authority = authority;
		this.file = file;
		this.mode = mode;
	}

	@Override
	public void onClose(IOException e) {
		if (e == null) {
			SyncDocumentProvider.startUpload(provider, authority, file, mode);
		} else {
			e.printStackTrace();
		}
	}
}
