/*
 * After a target is chosen, imports the stored URI into it by running a TreeImportTask in the
 * background under a progress holder titled with the app name.
 */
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

    @Override
    public final void onFileChosen(File target) {
        final EmulatorActivity.ProgressHolder runner = owner.new ProgressHolder(owner.getAppName());
        runner.runInBackground(new TreeImportTask(owner, uri, target, runner), null);
    }
}
