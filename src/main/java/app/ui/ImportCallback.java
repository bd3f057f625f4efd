/*
 * Receives the directory chosen as the import target and starts an ImportTask that reads the URI
 * into it under the activity's progress runner, labelled with the document's name.
 */
package app.ui;

import android.net.Uri;

import java.io.File;

public final class ImportCallback implements FileChooser.FileCallback {
    public final EmulatorActivity activity;
    public final Uri uri;
    public final String name;

    @Override
    public final void onFileChosen(File file) {
        activity.runWithProgress(new ImportTask(activity, uri, file, name), null, String.format("Importing %s...", name));
    }

    public ImportCallback(EmulatorActivity activity, Uri uri, String name) {
        this.activity = activity;
        this.uri = uri;
        this.name = name;
    }
}
