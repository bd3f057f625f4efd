/*
 * Hands the file picked in a FileChooser to Ldosbox.openConfigFile as an absolute path, then sets
 * Ldosbox's configFileChosen flag to true.
 */
package app.config;

import app.ui.FileChooser;

import java.io.File;

import lb.myapp.ldosbox.Ldosbox;

public class ConfigFileSelectListener implements FileChooser.FileCallback {
    public final Ldosbox ldosbox;

    public ConfigFileSelectListener(Ldosbox ldosbox) {
        this.ldosbox = ldosbox;
    }

    @Override
    public void onFileChosen(File file) {
        ldosbox.openConfigFile(file.getAbsolutePath());
        ldosbox.configFileChosen = true;
    }
}
