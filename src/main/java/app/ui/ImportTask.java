package app.ui;

import android.net.Uri;

import java.io.File;
import java.util.Objects;

public final class ImportTask implements Runnable {
    public final EmulatorActivity owner;
    public final Uri uri;
    public final File targetDir;
    public final String fileName;

    public ImportTask(EmulatorActivity owner, Uri uri, File targetDir, String fileName) {
        this.owner = owner;
        this.uri = uri;
        this.targetDir = targetDir;
        this.fileName = fileName;
    }

    /**
     * Copies uri to targetDir/fileName. requireNonNull fails with NullPointerException before any
     * copying if owner is null.
     */
    @Override
    public final void run() {
        EmulatorActivity emulatorActivity = owner;
        Uri uri2 = uri;
        File file = targetDir;
        String str = fileName;
        Objects.requireNonNull(emulatorActivity);
        emulatorActivity.copyUriToFile(uri2, new File(file, str));
    }
}
