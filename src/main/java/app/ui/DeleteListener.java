/*
 * Confirmation handler that deletes a file or a whole directory tree only when the positive button
 * is pressed; any other button leaves the target untouched.
 */
package app.ui;

import android.content.DialogInterface;

import java.io.File;

import app.files.FileUtils;

public final class DeleteListener implements DialogInterface.OnClickListener {
    public final File target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            FileUtils.deleteRecursive(target);
        }
    }

    public DeleteListener(File fileOrDir) {
        target = fileOrDir;
    }
}
