package app.ui;

import android.content.DialogInterface;

public class ToggleModeListener implements DialogInterface.OnClickListener {
    public final FileChooser browser;

    public ToggleModeListener(FileChooser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Relisting is needed because the directory filter reads directoryMode. show then
        // replaces the visible dialog.
        browser.directoryMode = !browser.directoryMode;
        browser.listDirectory(browser.currentDir);
        browser.show();
    }
}
