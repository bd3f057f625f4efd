package app.ui;

import java.io.File;
import java.util.Objects;

public final class RenameCallback implements FileChooser.FileCallback {
    public final EmulatorActivity activity;

    @Override
    public final void onFileChosen(File file) {
        EmulatorActivity activity = this.activity;
        Objects.requireNonNull(activity);
        (new RenameDialog(activity, activity, file.getName(), file)).show();
    }

    public RenameCallback(EmulatorActivity activity) {
        this.activity = activity;
    }
}
