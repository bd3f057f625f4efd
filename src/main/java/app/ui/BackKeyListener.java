package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener implements DialogInterface.OnKeyListener {
    public final WebDialog dialog;

    public BackKeyListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Back is always consumed, so it steps back through page history, once per press (on its
        // release), and never closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && this.dialog.webView.canGoBack()) {
                this.dialog.webView.goBack();
            }

            return true;
        } else {
            return false;
        }
    }
}
