/*
 * Previews a text file by loading its file URI into a TextWebView whose gesture and page callbacks
 * drive the controls and the load outcome.
 */
package net.evvotec.sync.ui.fragments.preview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import net.intermedia.securisync.ui.R;
import net.evvotec.sync.ui.widgets.TextWebView;

public class TextPreviewFragment extends BaseMediaFragment {

    /**
     * Text content's extension suffixes available for load
     */
    private static final String[] EXTENSIONS = new String[]{".txt", ".html", ".htm", ".xml", ".csv"};

    String url;

    private TextWebView webView;

    public static boolean isTextFile(String name) {
        // Same rule as for images: the part from the last dot must equal a listed suffix, ignoring
        // case, so "notes.TXT" matches and "notes" does not.
        if (!TextUtils.isEmpty(name) && name.contains(".")) {
            String ext = name.substring(name.lastIndexOf("."));
            for (String extension : EXTENSIONS) {
                if (ext.equalsIgnoreCase(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_preview_text, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        webView = (TextWebView) view.findViewById(R.id.webveiw);
        webView.setGestureCallback(new ViewGestureCallback(this));
        webView.setPageCallback(new WebViewLoadCallback(this));
        String path = getArguments().getString("arg_file_path");
        // Kept in url so loadContent can reload it and WebViewLoadCallback can compare reported
        // URLs against it.
        url = Uri.fromFile(new File(path)).toString();
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void loadContent() {
        // Reloads the stored URL; before onViewCreated the view is null and nothing happens.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
