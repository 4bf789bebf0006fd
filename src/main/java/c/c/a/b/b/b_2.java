package c.c.a.b.b;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.evvotec.sync.ui.ExternalShareActivity;
import net.evvotec.sync.util.glide.GlideRequestManager;

/**
 * Small static helpers shared by the views, the pickers and the file code.
 */
public final class b_2 {
    private b_2() {
    }

    /**
     * The colour the context's theme gives the attribute, 0 when the theme does not set it.
     */
    public static int G(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        int color = values.getColor(0, 0);
        values.recycle();
        return color;
    }

    /**
     * The app's Glide request manager for the view's host.
     */
    public static GlideRequestManager L(View view) {
        return (GlideRequestManager) Glide.with(view);
    }

    /**
     * The result of the file and media pickers: the chosen paths under "paths".
     */
    public static Intent j(String[] paths) {
        return new Intent().putExtra("paths", paths);
    }

    /**
     * Opens the link screen for the item at sharePath, shown under name.
     */
    public static Intent f(Context context, String sharePath, String name, boolean isFile) {
        return new Intent(context, ExternalShareActivity.class)
                .putExtra("share_path", sharePath)
                .putExtra("name", name)
                .putExtra("is_file", isFile);
    }

    /**
     * Views the local file with the given MIME type; the viewer may read and write it.
     */
    public static Intent i(Context context, String fileName, String type) {
        Uri uri = FileProvider.getUriForFile(context, "net.intermedia.securisync.ui.fileprovider", new File(fileName));
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Copies the rest of in to out and flushes out; closes neither.
     */
    public static void e(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }
}
