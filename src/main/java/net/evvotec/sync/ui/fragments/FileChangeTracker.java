package net.evvotec.sync.ui.fragments;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * Auxiliary class for tracking if a file has changed since its last stored length and modification time.
 */
public class FileChangeTracker implements Serializable {
	private long length;
	private long lastModified;

	/**
	 * Do we have some change in the file.
	 *
	 * @return true -> if change occurs, otherwise false.
	 */
	public boolean hasChanged(String filePath) {
		boolean hasChanged = false;
		// With no saved state (length or time zero), the file always reports unchanged.
		if (length > 0 && lastModified > 0 && !TextUtils.isEmpty(filePath)) {
			File currentFile = new File(filePath);
			long currentLength = currentFile.length();
			long currentLastModified = currentFile.lastModified();
			// A missing or empty file reads as zero length and reports unchanged.
			if (currentLength > 0 && lastModified > 0) { // a missing file has zero length
				if (currentLength != length || currentLastModified != lastModified) {
					hasChanged = true;
				}
			}
		}
		return hasChanged;
	}

	public void reset() {
		length = 0;
		lastModified = 0;
	}

	/**
	 * Stores the last modification state for a given file.
	 */
	public void saveState(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File elem = new File(filePath);
			// A missing file stores zero, which turns off change detection until the next save.
			length = elem.length();
			lastModified = elem.lastModified();
		} else {
			length = 0;
			lastModified = 0;
		}
	}
}
