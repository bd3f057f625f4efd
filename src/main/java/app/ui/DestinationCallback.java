package app.ui;

import java.io.File;
import java.util.Objects;

public final class DestinationCallback implements FileChooserListener {
    public final FileBrowserActivity activity;

    @Override
    public final void onFileChosen(File file) {
        FileBrowserActivity activity = this.activity;
        Objects.requireNonNull(activity);
        FileChooserDialog copyDestDialog = new FileChooserDialog(activity, null, "Select destination");
        copyDestDialog.directoryMode = true;
        copyDestDialog.callback = new CopyOrMoveCallback(activity, file);
        copyDestDialog.showChooser();
    }

    public DestinationCallback(FileBrowserActivity activity) {
        this.activity = activity;
    }
}
