/*
 * Builds the drive settings dialog for one DriveConfig and keeps the widget references and shared
 * state that the other dialog classes read and write. The constructor works out whether this drive
 * is the boot drive, builds the content with initial widget states from the config, and hands
 * every click to a DriveButtonListener. NewDiskDialog sets selectedPreset and newDiskRequested,
 * DiskCreateTask reads them, and PathSelectListener updates currentPath and clears
 * newDiskRequested. Boot and FAT are kept mutually exclusive, and a boot drive forces saving to
 * config.
 */
package app.config;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.ui.OrientationDialog;

import lb.myapp.ldosbox.Ldosbox;
import lb.myapp.ldosbox.R;

// Drive configuration dialog
public class DriveDialog {

    /**
     * Each constant name is used as the choice key in NewDiskDialog, which maps it to a geometry,
     * and DiskCreateTask maps it to a template archive.
     */
    public enum DiskPreset {

        // 720K disk settings
        s720,

        // 1.44M disk settings
        s1440,

        // 240M disk settings
        s240,

        // 480M disk settings
        s480,

        // 960M disk settings
        s960,

        // 1920M disk settings
        s1920,

        // FAT 500M disk settings
        s500
    }

    /**
     * Holds the parent activity cast to Ldosbox, used for drawables, notifications and mount
     * calls.
     */
    public Ldosbox emulator;
    public OrientationDialog dialog;
    public DiskPreset selectedPreset;
    public EditText pathField;
    public Button selectPathButton;
    public Button geometryButton;
    public CheckBox fatCheck;
    public CheckBox bootCheck;
    public CheckBox setConfigCheck;
    public RadioGroup pathTypeGroup;
    /**
     * Starting directory for the file chooser; PathSelectListener replaces it with the last chosen
     * file.
     */
    public String currentPath;
    public boolean isBootDrive;
    /**
     * Set when a preset is chosen and cleared when a file is picked; the Execute button then
     * creates a disk instead of mounting the path.
     */
    public boolean newDiskRequested;

    /**
     * Returns null for any type other than HD, FLOPPY or CDROM.
     */
    public Drawable getDriveIcon(Ldosbox.DriveConfig.DriveType type) {
        switch (type) {
        case HD:
            return emulator.getDrawable(R.drawable.disk);

        case FLOPPY:
            return emulator.getDrawable(R.drawable.floppy);

        case CDROM:
            return emulator.getDrawable(R.drawable.cdrom);

        default:
            return null;
        }
    }

    /**
     * The parent must be an Ldosbox instance, otherwise the cast throws ClassCastException.
     */
    public DriveDialog(Activity parent, String title, final Ldosbox.DriveConfig config) {
        emulator = (Ldosbox) parent;
        currentPath = emulator.hasGamePath ? emulator.gamePath : emulator.getDefaultPath();

        // These widget ids are handed to the dialog, and DriveButtonListener.onItemClicked
        // switches on them.
        int [] listeners = { 
            R.id.diagDriveExecute,
            R.id.diagDriveSelectPath,
            R.id.diagDrivePathType,
            R.id.diagDriveFat,
            R.id.diagDriveBoot,
            R.id.diagDriveDir,
            R.id.diagDriveImage,
            R.id.diagDriveClearPath,
            R.id.diagDriveGeometry,
            R.id.diagDriveNew
        };

        Drawable icon = getDriveIcon(config.type);

        // Check whether this drive is the boot drive
        if (config.type != Ldosbox.DriveConfig.DriveType.CDROM) {
            // getBootDrive fills the buffer with the boot drive letter, which is compared with
            // this drive's letter; a CD-ROM is never treated as the boot drive.
            StringBuffer bootDrive = new StringBuffer();
            emulator.getBootDrive(bootDrive);
            isBootDrive = config.letter.equals(bootDrive.toString());
        }
        else {
            isBootDrive = false;
        }

        dialog = new OrientationDialog(parent, R.layout.drive, title, icon, listeners) {
            @Override
            public void buildContent() {
                pathTypeGroup = (RadioGroup)findViewById(R.id.diagDrivePathType);
                pathField = (EditText)findViewById(R.id.diagDrivePaths);
                fatCheck = (CheckBox)findViewById(R.id.diagDriveFat);
                bootCheck = (CheckBox)findViewById(R.id.diagDriveBoot);
                setConfigCheck = (CheckBox)findViewById(R.id.diagDriveSetConfig);
                geometryButton = (Button)findViewById(R.id.diagDriveGeometry);
                selectPathButton = (Button)findViewById(R.id.diagDriveSelectPath);

                if (config.path != null) {
                    pathField.setText(config.path);
                }

                // A directory mount has no image options, so FAT, boot and geometry are disabled.
                if (config.directory) {
                    pathTypeGroup.check(R.id.diagDriveDir);
                    fatCheck.setEnabled(false);
                    bootCheck.setEnabled(false);
                    geometryButton.setEnabled(false);
                }
                else {
                    pathTypeGroup.check(R.id.diagDriveImage);

                    // This matches the listener's boot handler: a boot drive excludes FAT and is
                    // always saved to config.
                    if (isBootDrive) {
                        bootCheck.setChecked(true);
                        fatCheck.setEnabled(false);
                        setConfigCheck.setChecked(true);
                        setConfigCheck.setEnabled(false);
                    }
                    else {
                        fatCheck.setChecked(config.fat);
                    }

                    if (config.type == Ldosbox.DriveConfig.DriveType.HD) {
                        geometryButton.setEnabled(true);
                    }
                    else {
                        geometryButton.setEnabled(false);
                    }
                }

                // These type checks run after the image or directory setup, so they override any
                // enabling done above; for example, FAT stays disabled for a floppy image.
                if (config.type == Ldosbox.DriveConfig.DriveType.CDROM) {
                    bootCheck.setEnabled(false);
                    fatCheck.setEnabled(false);
                }

                if (config.type == Ldosbox.DriveConfig.DriveType.FLOPPY) {
                    fatCheck.setEnabled(false);
                }

                // In configOnly mode the listener's CD-ROM branch skips running mount commands, so
                // saving to config is forced on and locked.
                if (emulator.configOnly) {
                    setConfigCheck.setChecked(true);
                    setConfigCheck.setEnabled(false);
                }
            }
        };

        // Setup button callbacks
        DriveButtonListener listener = new DriveButtonListener(this, config);
        dialog.showWithListener(listener);
    }
}
