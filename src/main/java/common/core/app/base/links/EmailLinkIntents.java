package common.core.app.base.links;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.DocumentsContract;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import c.c.a.b.b.b_2;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.ui.config.ClientConfiguration;
import net.evvotec.sync.util.glide.GlideRequestManager;

/**
 * The intents the screens start (link screen, app update), the document provider's root
 * refresh, Glide and AsyncTask shortcuts and the stream and bitmap helpers of the document
 * provider.
 */
public final class EmailLinkIntents {
    private static final String DOCUMENTS_AUTHORITY = "net.example.cloudsync.ui.documentprovider";

    private EmailLinkIntents() {
    }

    public static Intent createEmailLinkIntent(Context context, String sharePath, String name, boolean isFile) {
        return b_2.f(context, sharePath, name, isFile);
    }

    public static Intent createGetLinkIntent(Context context, String sharePath, String name, boolean isFile) {
        return b_2.f(context, sharePath, name, isFile);
    }

    public static Intent create(Context context, String sharePath, String name, boolean isFile) {
        return b_2.f(context, sharePath, name, isFile);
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

    public static GlideRequestManager requestManagerFor(View view) {
        return b_2.L(view);
    }

    public static GlideRequestManager with(View view) {
        return b_2.L(view);
    }

    /**
     * Runs the task on the shared pool, beside other tasks.
     */
    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        b_2.e(in, out);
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
