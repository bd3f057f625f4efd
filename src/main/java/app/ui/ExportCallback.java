package app.ui;

import android.content.Intent;

import java.io.File;

/**
 * Keeps the file chosen for export and asks for the document to write it to; onActivityResult
 * then runs ExportTask, which turns a directory into a zip.
 */
public final class ExportCallback implements FileChooser.FileCallback {
    public final EmulatorActivity activity;
    public final boolean directory;

    public ExportCallback(EmulatorActivity activity, boolean directory) {
        this.activity = activity;
        this.directory = directory;
    }

    @Override
    public final void onFileChosen(File file) {
        activity.pendingFile = file;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(directory ? "application/zip" : "application/octet-stream");
        intent.putExtra(Intent.EXTRA_TITLE, directory ? file.getName() + ".zip" : file.getName());
        activity.startActivityForResult(intent, 121203);
    }
}
