/*
 * Saves the editor's text over the file at EditConfig.filePath when its view is clicked, then
 * shows a short "File Saved" toast. Errors are passed to EditConfig.showError.
 */
package app.config;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import lb.myapp.ldosbox.EditConfig;
import lb.myapp.ldosbox.R;

public class ConfigSaveListener implements View.OnClickListener {
    public final EditConfig editConfig;

    public ConfigSaveListener(EditConfig editConfig) {
        this.editConfig = editConfig;
    }

    @Override
    public void onClick(View view) {
        FileWriter fileWriter = null;
        try {
            // The text is written as it stands; FileWriter opens the file without appending, so an
            // empty field leaves a zero-length file.
            String content = ((EditText) editConfig.findViewById(R.id.editCfgContent)).getText().toString();
            File file = new File(editConfig.filePath);
            fileWriter = new FileWriter(file);
            fileWriter.write(content);
            fileWriter.close();
            Toast.makeText(editConfig.getApplicationContext(), "File Saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // Any open, write or close error is reported through the editor, and the success toast
            // is reached only when all three succeeded.
            editConfig.showError(e.getMessage());
        } finally {
            // Runs on every path. After an exception it closes a writer that is still open, and an
            // error from this close is ignored so the error already shown stands.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
