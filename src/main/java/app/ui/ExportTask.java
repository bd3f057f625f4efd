/*
 * Writes the activity's pending file or directory to a content URI and reports progress through a
 * ProgressHolder. A directory is zipped through the activity's addToZip, with its own name passed
 * as the entry root. A single file is copied byte for byte. Any failure surfaces as a
 * RuntimeException.
 */
package app.ui;

import app.ui.EmulatorActivity.ProgressHolder;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

public final class ExportTask implements Runnable {
    public final EmulatorActivity activity;
    public final Uri uri;
    public final ProgressHolder callback;

    @Override
    public final void run() {
        // Read when the task runs, not when it is built, so pendingFile must still be set at that
        // point.
        File file = activity.pendingFile;

        // The streams are closed on the error paths too.
        try (OutputStream os = activity.getContentResolver().openOutputStream(uri)) {
            if (file.isDirectory()) {
                try (ZipOutputStream zipStream = new ZipOutputStream(os)) {
                    activity.addToZip(file, file.getName(), zipStream, callback);
                }
            } else {
                callback.postProgress(String.format("Exporting %s...", file.getName()));
                try (InputStream fileStream = new FileInputStream(file)) {
                    if (os != null) {
                        // Copies in 16 KiB blocks; read returns -1 at end of stream, which ends
                        // the loop.
                        byte[] buf = new byte[16384];

                        while (true) {
                            int n = fileStream.read(buf);
                            if (n <= 0) {
                                break;
                            }

                            os.write(buf, 0, n);
                        }
                    }
                }
            }

            os.flush();
        } catch (Exception e) {
            // The cause is dropped and only its message survives.
            throw new RuntimeException(e.getMessage());
        }
    }

    public ExportTask(EmulatorActivity activity, Uri uri, ProgressHolder callback) {
        this.activity = activity;
        this.uri = uri;
        this.callback = callback;
    }
}
