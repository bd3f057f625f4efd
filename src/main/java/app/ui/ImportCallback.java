package app.ui;

import android.net.Uri;

import java.io.File;
import java.util.Objects;

public final class ImportCallback implements FileChooser.FileCallback {
    public final EmulatorActivity activity;
    public final Uri uri;
    public final String name;

    @Override
    public final void onFileChosen(File file) {
        EmulatorActivity activity = this.activity;
        Uri uri = this.uri;
        String name = this.name;
        Objects.requireNonNull(activity);
        activity.runWithProgress(new ImportTask(activity, uri, file, name), null, String.format("Importing %s...", name));
    }

    public ImportCallback(EmulatorActivity activity, Uri uri, String name) {
        this.activity = activity;
        this.uri = uri;
        this.name = name;
    }
}
