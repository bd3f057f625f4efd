/*
 * Runnable that holds a content URI, a target directory and a file name so the copy can run later
 * or on another thread.
 */
package app.ui;

import android.net.Uri;

import java.io.File;

public final class ImportTask implements Runnable {
    public final EmulatorActivity owner;
    public final Uri uri;
    public final File targetDir;
    /**
     * Name of the file created inside targetDir.
     */
    public final String fileName;

    public ImportTask(EmulatorActivity owner, Uri uri, File targetDir, String fileName) {
        this.owner = owner;
        this.uri = uri;
        this.targetDir = targetDir;
        this.fileName = fileName;
    }

    /**
     * Copies uri to targetDir/fileName.
     */
    @Override
    public final void run() {
        owner.copyUriToFile(uri, new File(targetDir, fileName));
    }
}
