/*
 * Cancel handler for a chooser opened from a shortcut dialog's CD search: it detaches the chooser
 * from that dialog, restores the search button's cdrom icon and dismisses the chooser.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.ImageButton;

import lb.myapp.ldosbox.Ldosbox.CdSearchClickListener.CancelHandler;
import lb.myapp.ldosbox.R;

public class CdSearchCancelListener implements DialogInterface.OnCancelListener {
    public final FileChooser browser;

    public CdSearchCancelListener(FileChooser browser) {
        this.browser = browser;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Requires cancelCallback to be a CancelHandler; FileChooser.show installs this listener
        // only when cancelCallback is non-null.
        CancelHandler c = (CancelHandler)browser.cancelCallback;
        ShortcutDialog b = c.listener.dialog;
        b.cdChooser = null;
        ((ImageButton)b.findViewById(R.id.diagScCDSearch)).setImageResource(R.drawable.cdrom);
        browser.dialog.dismiss();
    }
}
