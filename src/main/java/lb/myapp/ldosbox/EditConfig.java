/*
 * Activity that loads a config file, named by the filePath intent extra, into an editable text
 * field and hands saving to ConfigSaveListener; read errors show as an alert.
 */
package lb.myapp.ldosbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import app.config.ConfigSaveListener;

/**
 * Edits the config file named by the "filePath" extra; the save button writes the text back.
 */
public class EditConfig extends Activity
{
    public String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editconfig);

        filePath = getIntent().getStringExtra("filePath");

        setTitle(new File(filePath).getName());

        // Show file contents
        StringBuilder content = new StringBuilder();
        // Reads in 16 KB chunks until read returns -1, appending only the count actually read each
        // time.
        char[] buffer = new char[16384];
        int read;

        try(FileReader reader = new FileReader(filePath))
        {
            while((read = reader.read(buffer)) != -1)
                content.append(buffer, 0, read);
        }
        catch(IOException e)
        {
            // On a read error the field still gets whatever was read before the failure, possibly
            // nothing.
            showError(e.getMessage());
        }

        ((EditText)findViewById(R.id.editCfgContent)).setText(content);

        findViewById(R.id.editCfgSave).setOnClickListener(new ConfigSaveListener(this));
    }

    public void showError(String text)
    {
        new AlertDialog.Builder(this).setTitle("ERROR").setMessage(text).show();
    }
}
