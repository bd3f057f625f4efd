/*
 * Receives the file or directory picked in the chooser and writes its path, relative to the app
 * base path, into the drive dialog's path field. It also cancels any pending new-disk request.
 */
package app.config;

import app.ui.FileChooser;

import java.io.File;

import lb.myapp.ldosbox.Ldosbox;

// File chooser callback for selecting disk image or directory path
public class PathSelectListener implements FileChooser.FileCallback {

    private final DriveButtonListener listener;
    private final boolean directory;

    public void onFileChosen(File file) {
        // Get chosen path without the app base path
        Ldosbox emulator = listener.owner.emulator;
        String absolutePath = file.getAbsolutePath();
        String path = "";

        if (absolutePath != null && absolutePath.length() != 0) {
            // String.replace removes every literal occurrence of basePath; for example, with
            // basePath "/data/x", "/data/x/cd/a.iso" becomes "/cd/a.iso".
            path = absolutePath.replace(emulator.basePath, "");
        }

        // Update dialog path field
        listener.owner.currentPath = file.getAbsolutePath();

        // For floppy and CD-ROM images, a second pick is appended as a comma-separated list, which
        // the CD-ROM mount splits on commas; directories and hard disks replace the field.
        if (directory || listener.owner.pathField.getText().toString().length() == 0
                || listener.config.type == Ldosbox.DriveConfig.DriveType.HD) {
            listener.owner.pathField.setText(path);
        }
        else {
            listener.owner.pathField.append("," + path);
        }

        // Picking an existing file overrides any preset chosen earlier, so Execute mounts it
        // instead of creating a disk.
        listener.owner.newDiskRequested = false;
    }

    public PathSelectListener(DriveButtonListener listener, boolean directory) {
        this.listener = listener;
        this.directory = directory;
    }
}
