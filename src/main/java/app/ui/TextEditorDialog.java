/*
 * Shows a file's text in a scrollable editor titled with the file name and saves the edited text
 * over the file on OK.
 */
package app.ui;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Text editor for a file: OK writes the edited text back to it. */
public class TextEditorDialog extends ScrollableTextDialog {
    public final EmulatorActivity activity;
    public final File file;

    public TextEditorDialog(EmulatorActivity activity, Context context, String content, File file) {
        super(context, content);
        this.activity = activity;
        this.file = file;
        setTitle(file.getName());
    }

    @Override
    public void onOk(String text) {
        // FileWriter truncates the file first, so the whole text replaces it; a write error shows
        // its message instead.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        } catch (IOException e) {
            activity.messenger.showError(e.getMessage());
        }
    }
}
