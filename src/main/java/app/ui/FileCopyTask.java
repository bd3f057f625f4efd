package app.ui;

import app.files.FileUtils;

import java.io.File;
import java.io.IOException;

public final class FileCopyTask implements Runnable {
    public final File source;
    public final File destination;

    @Override
    public final void run() {
        File source = this.source;
        File destination = this.destination;
        try {
            // An IOException is only printed to the log; it never reaches the caller or the user.
            FileUtils.copyOrMove(source, destination, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FileCopyTask(File source, File destination) {
        this.source = source;
        this.destination = destination;
    }
}
