/*
 * Handles the choice of a size preset for a new disk image. It records the preset and the
 * newDiskRequested flag on the DriveDialog, fills the drive geometry for hard disks, and switches
 * the form to image mode with most inputs locked. It also proposes a default file name.
 * DiskCreateTask later uses selectedPreset and the path field to produce the image once Execute is
 * pressed.
 */
package app.config;

import android.content.Context;

import app.ui.SingleChoiceDialog;

import lb.myapp.ldosbox.Ldosbox;
import lb.myapp.ldosbox.R;

// Create new disk dialog
public class NewDiskDialog extends SingleChoiceDialog {
    private final DriveButtonListener listener;

    /**
     * The listener passes the emulator activity as the context.
     */
    public NewDiskDialog(DriveButtonListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    /**
     * The argument is the item key, which is the preset enum name, not the displayed label; for
     * example, choosing "1.44M" delivers "s1440".
     */
    @Override
    public void onItemSelected(String preset) {
        // After the user selects the disk preset disable all no more useful widgets
        // and set the default path of the new disk. The new disk is marked as requested.
        listener.owner.newDiskRequested = true;

        // Floppy presets
        if (listener.config.type == Ldosbox.DriveConfig.DriveType.FLOPPY) {
            if (preset.equals(DriveDialog.DiskPreset.s720.name())) {
                listener.owner.selectedPreset = DriveDialog.DiskPreset.s720;
            }

            if (preset.equals(DriveDialog.DiskPreset.s1440.name())) {
                listener.owner.selectedPreset = DriveDialog.DiskPreset.s1440;
            }
        }

        // Hard disk presets and their geometry
        if (listener.config.type == Ldosbox.DriveConfig.DriveType.HD) {
            // All hard disk presets share 512-byte sectors and 63 sectors per head; only cylinders
            // and heads differ.
            listener.config.geometry.put("Sect. Byte Size", "512");
            listener.config.geometry.put("Sect. Per Head", "63");
            // Raw presets leave FAT unchecked; only s500 checks it below.
            listener.owner.fatCheck.setChecked(false);

            if (preset.equals(DriveDialog.DiskPreset.s240.name())) {
                listener.owner.selectedPreset = DriveDialog.DiskPreset.s240;
                // 487 cylinders × 16 heads × 63 sectors × 512 bytes = 251,338,752 bytes, about 240
                // MiB, matching the preset name.
                listener.config.geometry.put("Cylinders", "487");
                listener.config.geometry.put("Heads", "16");
            }

            if (preset.equals(DriveDialog.DiskPreset.s480.name())) {
                listener.owner.selectedPreset = DriveDialog.DiskPreset.s480;
                listener.config.geometry.put("Cylinders", "975");
                listener.config.geometry.put("Heads", "16");
            }

            if (preset.equals(DriveDialog.DiskPreset.s960.name())) {
                listener.owner.selectedPreset = DriveDialog.DiskPreset.s960;
                listener.config.geometry.put("Cylinders", "975");
                listener.config.geometry.put("Heads", "32");
            }

            if (preset.equals(DriveDialog.DiskPreset.s1920.name())) {
                listener.owner.selectedPreset = DriveDialog.DiskPreset.s1920;
                listener.config.geometry.put("Cylinders", "975");
                listener.config.geometry.put("Heads", "64");
            }

            if (preset.equals(DriveDialog.DiskPreset.s500.name())) {
                listener.owner.selectedPreset = DriveDialog.DiskPreset.s500;
                // 1015 × 16 × 63 × 512 = 523,837,440 bytes, about 500 MiB.
                listener.config.geometry.put("Cylinders", "1015");
                listener.config.geometry.put("Heads", "16");
                listener.owner.fatCheck.setChecked(true);
            }
        }

        // UI modifications
        listener.owner.pathTypeGroup.check(R.id.diagDriveImage);
        // Both path type radio buttons are disabled, so the drive stays in image mode.
        listener.owner.pathTypeGroup.getChildAt(0).setEnabled(false);
        listener.owner.pathTypeGroup.getChildAt(1).setEnabled(false);
        // The geometry button stays enabled for viewing, but the listener opens GeometryDialog
        // disabled while newDiskRequested is set.
        listener.owner.geometryButton.setEnabled(true);
        // Picking a file would clear newDiskRequested through PathSelectListener, so the chooser
        // is disabled.
        listener.owner.selectPathButton.setEnabled(false);
        listener.owner.fatCheck.setEnabled(false);
        listener.owner.bootCheck.setChecked(false);
        listener.owner.bootCheck.setEnabled(false);
        listener.config.directory = false;

        // Setup new disk path
        if (listener.config.type == Ldosbox.DriveConfig.DriveType.FLOPPY) {
            // Execute copies this field into config.path, and DiskCreateTask renames the unpacked
            // image to basePath plus that path.
            listener.owner.pathField.setText("new_floppy.fd");
        }

        if (listener.config.type == Ldosbox.DriveConfig.DriveType.HD) {
            listener.owner.pathField.setText("new_disk.hd");
        }
    }
}
