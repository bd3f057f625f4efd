/*
 * Builds a dialog that holds a WebView loading a URL. It has pinch zoom, JavaScript turned off,
 * links kept in the view, Back stepping through page history and a Close button.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

import java.net.URL;

public class WebDialog extends AlertDialog.Builder {
    public URL url;

    public WebDialog(Context context, String title, URL url) {
        super(context);
        this.url = url;
        this.setTitle(title);
        this.webView = new WebView(context);
        this.webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setJavaScriptEnabled(false);
        // Starts zoomed out so that the page width fits the view.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(true);
        this.webView.loadUrl(this.url.toString());
        this.webView.setWebViewClient(new LinkWebViewClient(this));
        this.setView(this.webView);
        this.setOnKeyListener(new BackKeyListener(this));
        this.setNegativeButton("Close", new WebDialogCloseListener(this));
    }

    public WebView webView;
}
