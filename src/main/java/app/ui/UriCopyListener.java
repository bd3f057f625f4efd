package app.ui;

import android.net.Uri;

import java.io.File;

public final class UriCopyListener implements FileChooser.FileCallback {
    public final Uri uri;
    public final EmulatorActivity owner;

    public UriCopyListener(EmulatorActivity owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    /**
     * Imports the uri into the chosen directory through runInBackground, with a progress runner
     * titled by the app name.
     */
    @Override
    public final void onFileChosen(File target) {
        EmulatorActivity f0 = owner;
        Uri uri2 = uri;
        final EmulatorActivity.ProgressHolder runner = f0.new ProgressHolder(f0.getAppName());
        runner.runInBackground(new TreeImportTask(owner, uri2, target, runner), null);
    }
}
