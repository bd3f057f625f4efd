/*
 * Handles the Choose Current button by passing the directory currently listed in the chooser to
 * its file callback.
 */
package app.ui;

import android.content.DialogInterface;

public class ChooseCurrentListener implements DialogInterface.OnClickListener {
    public final FileChooser browser;

    public ChooseCurrentListener(FileChooser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        browser.callback.onFileChosen(browser.currentDir);
    }
}
