package app.ui;

import java.io.File;
import java.util.Objects;

public final class RenameCallback implements FileChooser.FileCallback {
    public final FileBrowserActivity activity;

    @Override
    public final void onFileChosen(File file) {
        FileBrowserActivity activity = this.activity;
        Objects.requireNonNull(activity);
        (new RenameDialog(activity, activity, file.getName(), file)).show();
    }

    public RenameCallback(FileBrowserActivity activity) {
        this.activity = activity;
    }
}
