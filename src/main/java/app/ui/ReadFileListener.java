/*
 * Reads the chosen file fully into a string and opens it in a text editor dialog, or shows the
 * error message instead.
 */
package app.ui;

import java.io.File;
import java.io.FileReader;

public final class ReadFileListener implements FileChooser.FileCallback {
    public final EmulatorActivity owner;

    public ReadFileListener(EmulatorActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onFileChosen(File target) {
        String content;
        try {
            // Reads 16384 chars at a time until read returns -1; a 40000-char file takes reads of
            // 16384, 16384 and 7232.
            char[] chars = new char[16384];
            StringBuffer buffer = new StringBuffer();
            FileReader freader = null;
            try {
                freader = new FileReader(target);
                while (true) {
                    int len = freader.read(chars);
                    if (len == -1) {
                        content = buffer.toString();
                        break;
                    } else {
                        buffer.append(chars, 0, len);
                    }
                }
            } finally {
                if (freader != null) {
                    freader.close();
                }
            }
        } catch (Exception e) {
            // Any failure, including one from close, discards the text, and no editor opens.
            owner.messenger.showMessage(e.getMessage(), null);
            return;
        }
        new TextEditorDialog(owner, owner, content, target).show();
    }
}
