package app.config;

import app.ui.FileChooser;
import app.ui.OrientationDialog;

import java.io.File;
import java.util.LinkedHashMap;

import lb.myapp.ldosbox.Ldosbox;
import lb.myapp.ldosbox.R;

// User action during configuration
public class DriveButtonListener implements OrientationDialog.ItemListener {

    /**
     * Both are shared with the dialogs opened here, which change owner widgets and config
     * directly.
     */
    public final DriveDialog owner;
    public final Ldosbox.DriveConfig config;

    @Override
    public boolean onItemClicked(int id) {
        // Read at click time, so it follows the current radio selection.
        boolean dirMode = owner.pathTypeGroup.getCheckedRadioButtonId() == R.id.diagDriveDir;
        String [] disks = null;
        String mountDisks = null;

        switch (id) {
        case R.id.diagDriveNew:
            String [] keys = null;
            String [] values = null;

            // Setup disk list
            if (config.type == Ldosbox.DriveConfig.DriveType.FLOPPY) {
                // Keys are the enum names reported back to NewDiskDialog.onItemSelected and values
                // are the shown labels. Both arrays must stay in the same order.
                keys = new String [] { DriveDialog.DiskPreset.s720.name(), DriveDialog.DiskPreset.s1440.name() };
                values = new String [] { "720K", "1.44M" };
            }

            if (config.type == Ldosbox.DriveConfig.DriveType.HD) {
                keys = new String [] { 
                    DriveDialog.DiskPreset.s500.name(),
                    DriveDialog.DiskPreset.s240.name(),
                    DriveDialog.DiskPreset.s480.name(),
                    DriveDialog.DiskPreset.s960.name(),
                    DriveDialog.DiskPreset.s1920.name()
                };

                values = new String [] { "500M (FAT)", "240M (raw)", "480M (raw)", "960M (raw)", "1920M (raw)" };
            }

            // Open dialog and set preset value according to selection. Setup form to create new disk.
            NewDiskDialog diskDialog = new NewDiskDialog(this, owner.emulator);
            // No current value, so no size is preselected.
            diskDialog.buildChoiceWithValues(keys, values, null);
            diskDialog.setTitle("New Disk Size");
            diskDialog.setIcon(owner.getDriveIcon(config.type));
            diskDialog.show();
            break;

        case R.id.diagDriveDir:
            // Mounting directory
            
            // Reset path and geometry
            owner.pathField.setText("");
            // A directory mount takes no geometry.
            config.geometry.clear();
            
            // Disable geometry button
            owner.geometryButton.setEnabled(false);
            
            // Disable fat checkbox
            owner.fatCheck.setChecked(false);
            owner.fatCheck.setEnabled(false);
            
            // Disable boot checkbox
            owner.bootCheck.setChecked(false);
            owner.bootCheck.setEnabled(false);
            break;
            
        case R.id.diagDriveImage:
            // Mounting disk image file
            
            // Reset path field
            owner.pathField.setText("");
            
            // Hard disk images get boot, geometry and FAT options
            if (config.type == Ldosbox.DriveConfig.DriveType.HD) {
                
                // Enable boot checkbox
                owner.bootCheck.setEnabled(true);
                // Boot starts off so the user must opt in. FAT is restored from config.
                owner.bootCheck.setChecked(false);
                
                // Setup geometry
                owner.geometryButton.setEnabled(true);
                owner.fatCheck.setEnabled(true);
                owner.fatCheck.setChecked(config.fat);
            }
            else {
                owner.geometryButton.setEnabled(false);    
            }
            
            // Floppy images can be booted too
            if (config.type == Ldosbox.DriveConfig.DriveType.FLOPPY) {
                // For floppies only boot is enabled; FAT and geometry stay off.
                owner.bootCheck.setEnabled(true);
            }
            break;

        case R.id.diagDriveGeometry:
            // Open geometry parameter dialog. Geometry is not editable for a new disk created from a preset.
            LinkedHashMap geo = new LinkedHashMap();
            geo.put("Sect. Byte Size", config.geometry.get("Sect. Byte Size"));
            geo.put("Sect. Per Head", config.geometry.get("Sect. Per Head"));
            geo.put("Heads", config.geometry.get("Heads"));
            geo.put("Cylinders", config.geometry.get("Cylinders"));

            GeometryDialog gdialog = new GeometryDialog(this, owner.emulator, geo);
            gdialog.buildItems(geo);
            gdialog.setTitle("Hard Disk Geometry");
            gdialog.setIcon(R.drawable.disk);

            if (owner.newDiskRequested) {
                gdialog.enabled = false;
            }

            gdialog.show();
            break;

        case R.id.diagDriveClearPath:
            // Reset path field
            owner.pathField.setText("");

            // Clear geometry parameters
            config.geometry.clear();
            break;

        case R.id.diagDriveFat:
            // Handle FAT checkbox in order to manage conditions between boot and fat parameters
            if (owner.fatCheck.isChecked()) {
                // Fat selected
                owner.bootCheck.setChecked(false);
                owner.bootCheck.setEnabled(false);
            }
            else {
                // Boot is never available for CDROM drives
                if (config.type != Ldosbox.DriveConfig.DriveType.CDROM) {
                    owner.bootCheck.setEnabled(true);
                }
            }
            break;

        case R.id.diagDriveBoot:
            // Handle boot check change. Boot and FAT exclude each other and a boot
            // drive is always saved to config.
            if (owner.bootCheck.isChecked()) {
                owner.fatCheck.setChecked(false);
                owner.fatCheck.setEnabled(false);
                owner.setConfigCheck.setChecked(true);
                owner.setConfigCheck.setEnabled(false);
            }
            else {
                // Unchecking boot frees save-to-config. FAT returns only for hard disks and stays
                // off for floppies.
                owner.setConfigCheck.setEnabled(true);
                if (config.type == Ldosbox.DriveConfig.DriveType.HD) {
                    owner.fatCheck.setEnabled(true);
                }
            }
            break;

        case R.id.diagDriveSelectPath:

            // Open file browser for selecting path or disk image.
            String [] filter = null;

            // filter stays null for any other drive type.
            switch (config.type) {
            case HD:
                filter = new String [] {".img", ".hd"};
                break;

            case FLOPPY:
                filter = new String [] {".ima", ".fd", ".img"};
                break;

            case CDROM:
                filter = new String [] {".iso", ".cue"};
                break;
            }

            // The chooser opens at currentPath. In dirMode it picks directories instead of files.
            FileChooser chooser = new FileChooser(owner.emulator, new File(owner.currentPath), null);
            chooser.setExtensionFilter(filter);

            if (dirMode) {
                chooser.directoryMode = true;
            }

            chooser.callback = new PathSelectListener(this, dirMode);
            chooser.icon = owner.getDriveIcon(config.type);
            chooser.fileIcon = owner.getDriveIcon(config.type);
            chooser.show();
            break;

        case R.id.diagDriveExecute:
            // Mount button pressed

            // Get path field value
            String path = owner.pathField.getText().toString();

            // Unmount current drive if mounted and path field is an empty string. 
            if (path.length() == 0) {
                // An empty path on an unmounted drive is not handled here and goes on to the steps
                // below.
                if (config.mounted) {
                    // User wants to unmount drive
                    owner.emulator.unmountDrive(config, owner.setConfigCheck.isChecked());
                    owner.emulator.refreshDrives();
                    return true;
                }
            }

            // Config holding only the drive letter, used to unmount the current drive
            Ldosbox.DriveConfig tempConfig = new Ldosbox.DriveConfig();
            tempConfig.letter = config.letter;
            // The path is stored before the checks, so a rejected mount still leaves it in config.
            config.path = path;

            // New disk requested from a preset
            if (owner.newDiskRequested) {

                // Unmount current disk first
                if (config.mounted) {
                    owner.emulator.unmountDrive(tempConfig, owner.setConfigCheck.isChecked());
                    config.mounted = false;
                }

                // Create new disk image and update path to point to the new disk.
                config.fat = owner.fatCheck.isChecked();
                // DiskCreateTask builds the image, then PostCreateTask refreshes the drives. The
                // return skips the geometry checks below, since the preset already set geometry.
                owner.emulator.runWithProgress(new DiskCreateTask(this), new PostCreateTask(this), "creating disk...");
                return true;
            }

            // Mount new disk image (or directory path depending on path type). Set drive as boot drive if boot checked
            switch (config.type) {

            case HD:
                // Check geometry for not FAT and boot disks
                if (!dirMode && !owner.fatCheck.isChecked() && config.geometry.size() == 0) {
                    owner.emulator.notifier.show("Geometry must be specified if not FAT");
                    return false;
                }

                if (owner.bootCheck.isChecked() && config.geometry.size() == 0) {
                    owner.emulator.notifier.show("Geometry must be specified for a boot drive");
                    return false;
                }

                config.fat = owner.fatCheck.isChecked();
                config.directory = dirMode;

                // If drive already mounted, unmount it.
                if (config.mounted) {
                    // Unmounting first frees the drive letter for the new mount.
                    owner.emulator.unmountDrive(tempConfig, owner.setConfigCheck.isChecked());
                }

                owner.emulator.mountHardDisk(config, owner.setConfigCheck.isChecked(), owner.bootCheck.isChecked());
                break;

            case FLOPPY:
                config.directory = dirMode;

                // If drive already mounted, unmount it.
                if (config.mounted) {
                    owner.emulator.unmountDrive(tempConfig, owner.setConfigCheck.isChecked());
                }

                owner.emulator.mountFloppy(config, owner.setConfigCheck.isChecked(), owner.bootCheck.isChecked());
                break;

            case CDROM:
                config.directory = dirMode;

                // If drive already mounted, unmount it.
                if (config.mounted) {
                    owner.emulator.unmountDrive(tempConfig, owner.setConfigCheck.isChecked());
                }

                // Mount new CDROM drive
                boolean saveConfig = owner.setConfigCheck.isChecked();
                String text;

                if (config.directory) {
                    text = "mount " + config.letter + " " + owner.emulator.resolvePath(config.path) + " -t cdrom";
                    // With configOnly the command is not run but can still be saved below.
                    if (!owner.emulator.configOnly) {
                        owner.emulator.runMountCommand(text);
                    }
                }
                else {
                    // Image list is comma separated
                    disks = config.path.split(",");
                    for (String disk : disks) {
                        String diskPath = owner.emulator.resolvePath(disk);
                        if (mountDisks == null) {
                            mountDisks = diskPath;
                        }
                        else {
                            mountDisks = mountDisks + " " + diskPath;
                        }
                    }
                    text = "imgmount " + config.letter + " " + mountDisks + " -t cdrom";
                    if (!owner.emulator.configOnly) {
                        owner.emulator.runImgmountCommand(text);
                    }
                }

                if (saveConfig) {
                    // The saved command is the same text that was run.
                    owner.emulator.addConfigCommand(text, false);
                    owner.emulator.configChanged = true;
                }

                if (text != null) {
                    config.mounted = true;

                    // Manage multi disk cdrom
                    if (disks != null && disks.length > 1) {
                        config.multiDisk = true;
                    }
                }
                break;

            }

            owner.emulator.refreshDrives();
            return true;
        }

        // Ids without a case return false.
        return false;
    }

    public DriveButtonListener(DriveDialog owner, Ldosbox.DriveConfig config) {
        this.owner = owner;
        this.config = config;
    }

}
