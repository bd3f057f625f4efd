/*
 * Moves a file or directory into a target directory with java.nio.file, keeping its name. An
 * IOException is reported through the activity's messenger as an error dialog.
 */
package app.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class FileMoveTask implements Runnable {
    public final EmulatorActivity host;
    public final File source;
    public final File targetDir;

    @Override
    public final void run() {
        try {
            // Source /a/x.txt with targetDir /b becomes /b/x.txt; an existing /b/x.txt is replaced
            // rather than causing a failure.
            Files.move(Paths.get(source.getAbsolutePath()), Paths.get((new File(targetDir, source.getName())).getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Shown on the UI thread: run() runs on a worker thread without a Looper.
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.messenger.showError(e.getMessage());
                }
            });
        }
    }

    public FileMoveTask(EmulatorActivity host, File source, File targetDir) {
        this.host = host;
        this.source = source;
        this.targetDir = targetDir;
    }
}
