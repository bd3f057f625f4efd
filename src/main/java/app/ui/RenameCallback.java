/*
 * Opens a rename dialog for the file picked in the chooser, passing its current name and the file
 * itself.
 */
package app.ui;

import java.io.File;

public final class RenameCallback implements FileChooser.FileCallback {
    public final EmulatorActivity activity;

    @Override
    public final void onFileChosen(File file) {
        (new RenameDialog(activity, activity, file.getName(), file)).show();
    }

    public RenameCallback(EmulatorActivity activity) {
        this.activity = activity;
    }
}
