package app.ui;

import java.io.File;
import java.io.IOException;

import app.files.FileUtils;

public final class CopyTask implements Runnable {
    public final File source;
    public final File target;

    public CopyTask(File source, File target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public final void run() {
        try {
            // A move, not a copy: sources are deleted afterwards. IOException is only printed, so
            // the caller never learns of a failure.
            FileUtils.copyOrMove(source, target, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
