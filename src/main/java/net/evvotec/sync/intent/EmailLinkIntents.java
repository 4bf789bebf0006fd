package net.evvotec.sync.intent;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.ui.ExternalShareActivity;
import net.evvotec.sync.ui.config.ClientConfiguration;
import net.evvotec.sync.util.glide.GlideRequestManager;

/**
 * The intents the screens start (link screen, app update, file viewer, picker result), the
 * document provider's root refresh, the theme colour lookup, Glide and AsyncTask shortcuts and the
 * stream and bitmap helpers of the document provider.
 */
public final class EmailLinkIntents {
    private static final String DOCUMENTS_AUTHORITY = "net.example.cloudsync.ui.documentprovider";

    private EmailLinkIntents() {
    }

    public static Intent createEmailLinkIntent(Context context, String sharePath, String name, boolean isFile) {
        return create(context, sharePath, name, isFile);
    }

    public static Intent createGetLinkIntent(Context context, String sharePath, String name, boolean isFile) {
        return create(context, sharePath, name, isFile);
    }

    /**
     * Opens the link screen for the item at sharePath, shown under name.
     */
    public static Intent create(Context context, String sharePath, String name, boolean isFile) {
        return new Intent(context, ExternalShareActivity.class)
                .putExtra("share_path", sharePath)
                .putExtra("name", name)
                .putExtra("is_file", isFile);
    }

    /**
     * The result of the file and media pickers: the chosen paths under "paths".
     */
    public static Intent createPickResultIntent(String[] paths) {
        return new Intent().putExtra("paths", paths);
    }

    /**
     * Views the local file with the given MIME type; the viewer may read and write it.
     */
    public static Intent createViewIntent(Context context, String fileName, String type) {
        Uri uri = FileProvider.getUriForFile(context, "net.intermedia.securisync.ui.fileprovider", new File(fileName));
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * The app's store page, where the update that error 12 asks for is installed.
     */
    public static Intent createSupportIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SyncAppManager.getAppContext().getPackageName()));
    }

    public static Intent createIntent() {
        return createSupportIntent();
    }

    public static Intent createStartIntent() {
        return createSupportIntent();
    }

    public static Intent createLoginIntent() {
        return createSupportIntent();
    }

    public static Intent getRestartIntent() {
        return createSupportIntent();
    }

    /**
     * The document provider shows roots only while an account is signed in and no passcode is
     * set, so the roots are reloaded whenever either changes.
     */
    public static void update(Context context) {
        context.getContentResolver().notifyChange(DocumentsContract.buildRootsUri(DOCUMENTS_AUTHORITY), null);
    }

    public static void onLoggedIn(Context context) {
        update(context);
    }

    public static void handleUnlock(Context context) {
        update(context);
    }

    public static void configure(ClientConfiguration configuration) {
        update(configuration.context);
    }

    /**
     * The colour the context's theme gives the attribute, 0 when the theme does not set it.
     */
    public static int themeColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        int color = values.getColor(0, 0);
        values.recycle();
        return color;
    }

    public static GlideRequestManager requestManagerFor(View view) {
        return with(view);
    }

    /**
     * The app's Glide request manager for the view's host.
     */
    public static GlideRequestManager with(View view) {
        return (GlideRequestManager) Glide.with(view);
    }

    /**
     * Runs the task on the shared pool, beside other tasks.
     */
    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies the rest of in to out and flushes out; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    /**
     * Decodes the image file, halving it while it stays at least width x height; 0 x 0 decodes
     * it whole. Null if the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
