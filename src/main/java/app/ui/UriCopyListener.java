package app.ui;

import android.net.Uri;

import java.io.File;

public final class UriCopyListener implements FileChooser.FileCallback {
    public final Uri uri;
    public final FileBrowserActivity owner;

    public UriCopyListener(FileBrowserActivity owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    /**
     * Imports the uri into the chosen directory through runInBackground, with a progress runner
     * titled by the app name.
     */
    @Override
    public final void onFileChosen(File target) {
        FileBrowserActivity f0 = owner;
        Uri uri2 = uri;
        final FileBrowserActivity.ProgressHolder runner = f0.new ProgressHolder(f0.getAppName());
        runner.runInBackground(new TreeImportTask(owner, uri2, target, runner), null);
    }
}
