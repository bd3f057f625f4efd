/*
 * Second step of a copy or move: once the source is chosen, opens a directory-only chooser for the
 * destination and passes both to a CopyOrMoveCallback.
 */
package app.ui;

import java.io.File;

public final class DestinationCallback implements FileChooser.FileCallback {
    public final EmulatorActivity activity;

    @Override
    public final void onFileChosen(File file) {
        FileChooser copyDestDialog = new FileChooser(activity, null, "Select destination");
        copyDestDialog.directoryMode = true;
        copyDestDialog.callback = new CopyOrMoveCallback(activity, file);
        copyDestDialog.show();
    }

    public DestinationCallback(EmulatorActivity activity) {
        this.activity = activity;
    }
}
