package app.ui;

import android.content.DialogInterface;

public class CycleRootListener implements DialogInterface.OnClickListener {
    public final FileChooser browser;

    public CycleRootListener(FileChooser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileChooser f = browser;
        // Wraps with switchLabels.length. The constructor gives it the same length as rootDirs, so
        // the index stays valid for both.
        f.rootIndex = (f.rootIndex + 1) % f.switchLabels.length;
        f.listDirectory(f.rootDirs[f.rootIndex]);
        browser.show();
    }
}
