/*
 * Streams a remote document into a pipe by starting the download service and waiting for its
 * result. The constructor runs createResult at once on the calling thread, registering a download
 * receiver and starting the service; onDownloaded later unregisters it and either copies the
 * downloaded file into the write pipe on a new thread or closes the pipes with the error.
 */
package net.evvotec.sync.documentprovider;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.evvotec.sync.restclient.RestHelper;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ServiceDownloadTask extends PipeTask {

	private DownloadBroadcastReceiverImpl downloadReceiver;
	private String uri;
	private Context context;
	String authority;
	private String path;

	public ServiceDownloadTask(Context context, String uri) throws IOException {
		// No cancellation listener and no AsyncTask, so the constructor starts the work itself.
		super(null, false);
		this.context = context;
		this.uri = uri;
		Exception exception = createResult();
		if (exception != null) {
			finish(exception);
		}
	}

	final void startDownload(boolean showActivity) {
		// The uri is split at its first colon, e.g. "acct:/a.txt" gives authority "acct" and path
		// "/a.txt".
		authority = StructureManager.authorityOf(uri);
		path = StructureManager.pathOf(uri);
		Intent downloadIntent = RestHelper.createDownloadIntent(authority, path, false, showActivity);
		context.startService(downloadIntent);
	}

	@Override
	protected Exception createResult() {
		if (context == null) {
			return new NullPointerException("context is null");
		}
		downloadReceiver = new DownloadBroadcastReceiverImpl(this);
		downloadReceiver.register(context);
		startDownload(false);
		return null;
	}

	protected void onDownloaded(Exception exception, String filePath) {
		if(context != null) {
			downloadReceiver.unregister(context);
		}

		if (exception == null) {
			File fileToCopy = new File(filePath);
			FileOutputStream to = new FileOutputStream(getWritePipe().getFileDescriptor());
			Thread copingThread = new Thread(new FileCopyTask(this, fileToCopy, to));
			copingThread.start();
		} else {
			finish(exception);
		}
	}

}
