/*
 * Produces a PNG thumbnail for an image document through a PipeTask pipe. The constructor asks
 * PipeTask for an AsyncTask, so createResult runs in the background, fetches the file through
 * StructureManager.fetchFile, decodes it at the requested size and writes it into the write pipe.
 */
package net.evvotec.sync.documentprovider;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.CancellationSignal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.evvotec.sync.intent.EmailLinkIntents;
import net.evvotec.sync.util.path.PathUtils;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ThumbnailTask extends PipeTask {

	private final StructureManager helper;
	private final String path;
	private final Point size;

	public ThumbnailTask(CancellationSignal cancellationSignal, StructureManager helper, String path, Point size) throws IOException {
		super(cancellationSignal, true);

		this.helper = helper;
		this.path = path;
		this.size = size;

	}

	private Bitmap loadBitmap() {
		String authority = StructureManager.authorityOf(path);
		// The MIME type comes from the file name in the id's authority part, and only types
		// starting with "image" are decoded.
		String fileName = PathUtils.getFileName(authority);
		String mimeType = SyncDocumentProvider.getMimeType(fileName);
		if (mimeType.startsWith("image")) {
			File file = helper.fetchFile(path);
			if (file != null) {
				if (size == null) {
					return EmailLinkIntents.decodeBitmap(file.getPath(), 0, 0);
				} else {
					return EmailLinkIntents.decodeBitmap(file.getPath(), size.x, size.y);
				}
			}
		}
		return null;
	}

	@Override
	protected Exception createResult() {
		try {
			Bitmap thumbnail = loadBitmap();
			if (thumbnail != null) {
				FileOutputStream resultOut = new FileOutputStream(getWritePipe().getFileDescriptor());
				// Quality 100 is ignored for PNG, which is lossless.
				thumbnail.compress(Bitmap.CompressFormat.PNG, 100, resultOut);
				return null;
			} else {
				// A non-image, an unfetched file or a failed decode all end here, so finish closes
				// both pipe ends with "No thumbnail".
				return new FileNotFoundException("No thumbnail");
			}
		} catch (Exception e) {
			return e;
		}
	}
}
