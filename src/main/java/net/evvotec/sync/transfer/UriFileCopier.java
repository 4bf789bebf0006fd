/*
 * Copies the bytes behind a content URI, or behind a file descriptor the caller already opened,
 * into the file named by key. The whole copy happens in run, which closes everything it used,
 * including a supplied descriptor. Errors are printed and not passed on.
 */
package net.evvotec.sync.transfer;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.files.FileUtils;

public class UriFileCopier implements Runnable {
    private String key;
    private Uri uri;
    private ParcelFileDescriptor parcelFileDescriptor;

    /**
     * Without a descriptor, run opens the URI itself, and only when its scheme is content.
     */
    public UriFileCopier(String str, Uri uri) {
        this.key = str;
        this.uri = uri;
        this.parcelFileDescriptor = null;
    }

    /**
     * The given descriptor takes precedence over the URI and is closed by run.
     */
    public UriFileCopier(String str, Uri uri, ParcelFileDescriptor parcelFileDescriptor) {
        this.key = str;
        this.uri = uri;
        this.parcelFileDescriptor = parcelFileDescriptor;
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public void run() {
        FileInputStream fileInputStream = null;
        ParcelFileDescriptor openedDescriptor = null;
        try {
            if (this.parcelFileDescriptor != null) {
                fileInputStream = new FileInputStream(this.parcelFileDescriptor.getFileDescriptor());
            } else if ("content".equals(this.uri.getScheme())) {
                Uri uri = this.uri;
                openedDescriptor = SyncAppManager.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
                fileInputStream = new FileInputStream(openedDescriptor.getFileDescriptor());
            }
            if (fileInputStream != null) {
                FileUtils.writeStreamToFile(this.key, fileInputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(openedDescriptor);
            closeQuietly(this.parcelFileDescriptor);
        }
    }

    /**
     * Accepts null, so finally can close whatever happened to be opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
