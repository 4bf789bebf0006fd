/*
 * Hosts the sign-in WebView. It loads the start URL from the arguments, by POST when a request
 * body is given and by GET otherwise, and hands page events to an AuthWebViewClient that reports
 * the access code or errors to the host. That client reads progressBar and progressContainer
 * directly, toggling the spinner and revealing the container after the first page finishes.
 * WebView state is saved and restored, so a recreated fragment reuses the restored page instead of
 * loading the start URL again, and cookies are removed when the fragment is destroyed.
 */
package net.evvotec.sync.ui.fragments.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.nio.charset.Charset;

import net.intermedia.securisync.ui.R;

public class WebViewFragment extends Fragment {

    public static final String TAG = WebViewFragment.class.getSimpleName();

    /** Internal WebView widget. */
    private WebView webView;

    /** Progress bar shown while loading. */
    View progressBar;

    /** Container of the web view, shown once the first page has loaded. */
    View progressContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        progressContainer = view.findViewById(R.id.web_view_container);
        // On a fresh start the container stays hidden until the first page finishes; on recreation
        // this step is skipped.
        if (savedInstanceState == null) {
            progressContainer.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.removeAllCookies(null);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "WebViewClientOnReceivedSslError" })
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String redirectUrl = getArguments().getString("arg_redirect_url");
        webView = (WebView) view.findViewById(R.id.web_view);
        progressBar = view.findViewById(R.id.progressbar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The client is set before restoring or loading, so it sees the first page events and any
        // redirect to the access-code URL.
        webView.setWebViewClient(new AuthWebViewClient(this, redirectUrl));
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        // A restored WebView already has a URL, so the start request is sent only when nothing was
        // restored.
        if (webView.getUrl() == null) {
            String url = getArguments().getString("arg_url");
            String requestBody = getArguments().getString("arg_request_body");
            if (requestBody != null) {
                // The body is posted as its UTF-8 bytes.
                webView.postUrl(url, requestBody.getBytes(Charset.forName("UTF-8")));
            } else {
                webView.loadUrl(url);
            }
        }
    }

}
