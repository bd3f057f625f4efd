/*
 * Handles the chooser's Create New button by opening a name prompt prefilled with the chooser's
 * defaultName.
 */
package app.ui;

import android.content.DialogInterface;

public class CreateNewListener implements DialogInterface.OnClickListener {
    public final FileChooser browser;

    public CreateNewListener(FileChooser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new CreateNameDialog(this, browser.activity, browser.defaultName).show();
    }
}
