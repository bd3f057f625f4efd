/*
 * Creates a new floppy or hard disk image from a bundled template archive chosen by the preset the
 * dialog stored in selectedPreset, then optionally mounts it. The listener starts it through
 * runWithProgress, with PostCreateTask as the follow-up that refreshes the drive list. The preset
 * also overwrites config.type, which in turn picks the image extension and the mount call. The
 * archive is unpacked into basePath and the unpacked image is renamed to config.path. Any
 * IOException is shown to the user, and both files are then deleted.
 */
package app.config;

import java.io.File;
import java.io.IOException;

import lb.myapp.ldosbox.Ldosbox;

// Create a new disk image from the template of the selected preset
public class DiskCreateTask implements Runnable {

    /**
     * Gives access to the owning DriveDialog and to the DriveConfig being edited, both shared with
     * the other dialog classes.
     */
    private final DriveButtonListener listener;

    public void run() {
        Ldosbox emulator = listener.owner.emulator;
        Ldosbox.DriveConfig config = listener.config;
        DriveDialog.DiskPreset preset = listener.owner.selectedPreset;
        // The save-to-config choice is read when the task runs, not when it was queued.
        boolean setConfig = listener.owner.setConfigCheck.isChecked();
        String archive;

        // Pick the disk template archive for the preset
        switch (preset) {
        case s720:
            config.type = Ldosbox.DriveConfig.DriveType.FLOPPY;
            archive = "FD720K.zip";
            break;

        case s1440:
            config.type = Ldosbox.DriveConfig.DriveType.FLOPPY;
            archive = "FD1440K.zip";
            break;

        case s240:
            config.type = Ldosbox.DriveConfig.DriveType.HD;
            archive = "HD240M-CHS-487-16-63.zip";
            break;

        case s480:
            config.type = Ldosbox.DriveConfig.DriveType.HD;
            archive = "HD480M-CHS-975-16-63.zip";
            break;

        case s960:
            config.type = Ldosbox.DriveConfig.DriveType.HD;
            archive = "HD960M-CHS-975-32-63.zip";
            break;

        case s1920:
            config.type = Ldosbox.DriveConfig.DriveType.HD;
            archive = "HD1920M-CHS-975-64-63.zip";
            break;

        case s500:
            config.type = Ldosbox.DriveConfig.DriveType.HD;
            archive = "HDFAT500M.zip";
            break;

        default:
            archive = null;
            break;
        }

        // Declared outside the try so the catch block can delete whatever was already set.
        File source = null;
        File target = null;

        try {
            // Depends on config.type as set by the preset switch just above, not on the drive's
            // earlier type.
            String extension = config.type == Ldosbox.DriveConfig.DriveType.FLOPPY ? ".FD" : ".HD";

            // The unpacked image has the archive name with the image extension
            String imageName = archive.replaceAll("(\\.zip)$", extension);
            source = new File(emulator.basePath + "/" + imageName);
            target = new File(emulator.basePath + "/" + config.path);
            emulator.assetUnpacker.unpack("disks/" + archive, emulator.basePath);
            // renameTo reports failure by returning false rather than throwing, so it is turned
            // into an IOException to reach the cleanup path.
            if (!source.renameTo(target)) {
                throw new IOException("Cannot rename " + source.getPath() + " to " + target.getPath());
            }

            // A created disk is mounted only when saving to config was checked, with true as the
            // save flag and false for boot.
            if (setConfig) {
                if (config.type == Ldosbox.DriveConfig.DriveType.FLOPPY) {
                    emulator.mountFloppy(config, true, false);
                }

                if (config.type == Ldosbox.DriveConfig.DriveType.HD) {
                    emulator.mountHardDisk(config, true, false);
                }
            }
        }
        catch (IOException e) {
            emulator.notifier.show(e.getMessage());

            if (source != null) {
                source.delete();
            }

            if (target != null) {
                target.delete();
            }
        }
    }

    public DiskCreateTask(DriveButtonListener listener) {
        this.listener = listener;
    }
}
