/*
 * Overwrite confirmation tied to a name prompt; it keeps that prompt and the existing target so
 * Yes can report the target, while cancelling reopens the chooser.
 */
package app.ui;

import android.content.Context;

import java.io.File;

public class OverwriteDialog extends FileChooser.OverwriteConfirmDialog {
    public final CreateNameDialog parentDialog;
    public final File target;

    public OverwriteDialog(CreateNameDialog parentDialog, Context context, File target) {
        parentDialog.listener.browser.super(context);
        this.parentDialog = parentDialog;
        this.target = target;
    }

    @Override
    public void onCancelled() {
        parentDialog.listener.browser.show();
    }
}
