/*
 * Renames a file inside its own folder to the typed name and reports a failed rename through the
 * activity's messenger.
 */
package app.ui;

import android.content.Context;

import java.io.File;

/** Asks for a new name and renames the file in its folder. */
public class RenameDialog extends NumberInputDialog {
    public final EmulatorActivity activity;
    public final File file;

    public RenameDialog(EmulatorActivity activity, Context context, String name, File file) {
        super(context, name);
        this.activity = activity;
        this.file = file;
        setTitle("Rename");
        setMessage(name);
    }

    @Override
    public void onSubmit(String value) {
        // Reached only after checkNumber accepted the text; the new name keeps the old parent
        // folder.
        if (!file.renameTo(new File(file.getParentFile(), value))) {
            activity.messenger.showError("Cannot rename " + file.getName() + " to " + value);
        }
    }
}
