/*
 * Copies a local file into a given output stream on whatever thread runs it, then reports the
 * outcome to its ServiceDownloadTask.
 */
package net.evvotec.sync.documentprovider;

import net.evvotec.sync.intent.EmailLinkIntents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class FileCopyTask implements Runnable {
	final ServiceDownloadTask owner;
	final File from;
	final FileOutputStream to;

	FileCopyTask(ServiceDownloadTask owner, File from, FileOutputStream to) {
		this.owner = owner;
		this.from = from;
		this.to = to;
	}

	@Override
	public void run() {
		Exception exception = null;
		try {
			EmailLinkIntents.copy(new FileInputStream(from), to);
		} catch (IOException e) {
			exception = e;
		}
		// Reached on success too, with null, so the owner always closes its pipes; a missing
		// source file arrives here as FileNotFoundException.
		owner.finish(exception);
	}
}
