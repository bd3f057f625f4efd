package app.ui;

import java.io.File;
import java.io.FileReader;
import java.util.Objects;

public final class ReadFileListener implements FileChooser.FileCallback {
    public final EmulatorActivity owner;

    public ReadFileListener(EmulatorActivity owner) {
        this.owner = owner;
    }

    /**
     * Reads the whole file into memory using the platform default charset, then opens it in
     * TextEditorDialog. Any exception shows its message, and no editor opens.
     */
    @Override
    public final void onFileChosen(File target) {
        String content;
        EmulatorActivity emulatorActivity = owner;
        Objects.requireNonNull(emulatorActivity);
        try {
            char[] cArr = new char[16384];
            StringBuffer buffer = new StringBuffer();
            FileReader freader = null;
            try {
                freader = new FileReader(target);
                while (true) {
                    int len = freader.read(cArr);
                    // read returns -1 only at end of file. A short read just appends fewer chars.
                    if (len == -1) {
                        content = buffer.toString();
                        break;
                    } else {
                        buffer.append(cArr, 0, len);
                    }
                }
            } finally {
                if (freader != null) {
                    freader.close();
                }
            }
        } catch (Exception e) {
            emulatorActivity.messenger.showMessage(e.getMessage(), null);
            return;
        }
        new TextEditorDialog(emulatorActivity, emulatorActivity, content, target).show();
    }
}
