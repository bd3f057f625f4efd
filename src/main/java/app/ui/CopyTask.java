package app.ui;

import java.io.File;
import java.io.IOException;

import app.files.FileUtils;

public final class CopyTask implements Runnable {
    public final EmulatorActivity host;
    public final File source;
    public final File target;

    public CopyTask(EmulatorActivity host, File source, File target) {
        this.host = host;
        this.source = source;
        this.target = target;
    }

    @Override
    public final void run() {
        try {
            // A move, not a copy: sources are deleted afterwards. An IOException is shown as an
            // error dialog on the UI thread.
            FileUtils.copyOrMove(source, target, true);
        } catch (IOException e) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.messenger.showError(e.getMessage());
                }
            });
        }
    }
}
