/*
 * Opens a local file in another app. It matches the file's extension to a MIME type from a bundled
 * XML table and starts a view intent. If that fails it falls back to a chooser for any type, and
 * then to a toast. The table is parsed on first use and kept in a static field for later calls.
 */
package net.evvotec.sync.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.util.ui.UiUtils;

import org.xmlpull.v1.XmlPullParserException;

public class FileOpener {
    private static MimeTypeMap mimeTypes;

    /**
     * A parse failure leaves mimeTypes null and is rethrown unchecked, so the next call parses
     * again; the resource parser is closed in either case.
     */
    private static String findMimeType(Context ctx, String file) {
        if (mimeTypes == null) {
            MimeTypeParser parser = new MimeTypeParser();
            XmlResourceParser xml = ctx.getResources().getXml(R.xml.mimetypes);
            try {
                mimeTypes = parser.parse(xml);
            } catch (XmlPullParserException e) {
                throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
            } catch (IOException e) {
                throw new RuntimeException("PreselectedChannelsActivity: IOException");
            } finally {
                xml.close();
            }
        }
        return (mimeTypes == null ? null : mimeTypes.getMimeType(file));
    }

    public static void openFile(Context ctx, String fileName) {
        // An empty name or a null context returns without any feedback to the user.
        if (TextUtils.isEmpty(fileName) || ctx == null) return;
        try {
            String type = findMimeType(ctx, fileName);
            if (TextUtils.isEmpty(type)) {
                // An unknown extension is sent into the same fallback path as a missing handler
                // app.
                throw(new ActivityNotFoundException());
            }
            ctx.startActivity(EmailLinkIntents.createViewIntent(ctx, fileName, type));
            // Sync is disabled only after an activity was started; if startActivity throws, this
            // line is skipped.
            SyncAppManager.getInstance().setSyncEnabled(false);
        } catch (ActivityNotFoundException e) {
            // fall back to a chooser for any type
            try {
                String fakeType = "*/*";
                final String title = ctx.getString(R.string.open_file_chooser);
                ctx.startActivity(Intent.createChooser(EmailLinkIntents.createViewIntent(ctx, fileName, fakeType), title));
                SyncAppManager.getInstance().setSyncEnabled(false);
            } catch (ActivityNotFoundException ex) {
                UiUtils.showToast(ctx, ctx.getString(R.string.no_application_available), Toast.LENGTH_SHORT);
            }
        }
    }

}
