/*
 * Advances the chooser to the next storage root, wrapping at the end, lists that root and shows a
 * fresh dialog. With two roots, rootIndex goes 0, 1, 0.
 */
package app.ui;

import android.content.DialogInterface;

public class CycleRootListener implements DialogInterface.OnClickListener {
    public final FileChooser browser;

    public CycleRootListener(FileChooser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        browser.rootIndex = (browser.rootIndex + 1) % browser.switchLabels.length;
        browser.listDirectory(browser.rootDirs[browser.rootIndex]);
        browser.show();
    }
}
