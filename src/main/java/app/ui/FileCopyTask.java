/*
 * Copies a file to a destination through FileUtils.copyOrMove, on a worker thread.
 * CopyOrMoveCallback picks it on API 26 and newer when source and target lie on different storage.
 */
package app.ui;

import app.files.FileUtils;

import java.io.File;
import java.io.IOException;

public final class FileCopyTask implements Runnable {
    public final EmulatorActivity host;
    public final File source;
    public final File destination;

    @Override
    public final void run() {
        try {
            // An IOException is shown as an error dialog, on the UI thread as FileMoveTask does.
            FileUtils.copyOrMove(source, destination, true);
        } catch (IOException e) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.messenger.showError(e.getMessage());
                }
            });
        }
    }

    public FileCopyTask(EmulatorActivity host, File source, File destination) {
        this.host = host;
        this.source = source;
        this.destination = destination;
    }
}
