/*
 * Keeps each followed link inside the dialog's WebView instead of letting the system open it
 * elsewhere.
 */
package app.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LinkWebViewClient extends WebViewClient {
    public LinkWebViewClient(WebDialog dialog) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true tells WebView the client has handled the navigation itself.
        return true;
    }
}
