/*
 * Exercises the drive dialogs: choosing a folder or image for A:, C: or D:, making a new floppy
 * from a preset, entering a raw hard disk geometry, and booting. Each case presses Execute and
 * then checks the mount commands in JavaInterface.commands, the config lines when save-to-config
 * is checked, and the text of the drive list. Restarting with Launch.start checks that saved lines
 * are read back into app.drives, and that an empty path unmounts a drive and removes that drive's
 * lines alone. Positions 0, 1 and 2 of the drive list are A:, C: and D:.
 */
package lb.myapp.ldosbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lb.myapp.JavaInterface;

@RunWith(RobolectricTestRunner.class)
public class DriveTest
{
    static String config(Ldosbox app) throws Exception
    {
        return new String(Files.readAllBytes(new File(app.configFile).toPath()));
    }

    /** Opens the drive list from the menu and the DriveDialog of the drive at that position. */
    static Dialog openDrive(Ldosbox app, int position) throws Exception
    {
        // Each call reopens the list from the menu, so it works whatever dialog the previous step
        // left on top.
        Launch.select(app, "Drives");
        AlertDialog list = (AlertDialog)Launch.topDialog();
        shadowOf(list).clickOnItem(position);
        Launch.waitFor(app, () -> true);
        return Launch.topDialog();
    }

    static String listed(int position)
    {
        AlertDialog list = (AlertDialog)Launch.topDialog();
        // The entry shows the drive name on one line and its path or "not mounted" on the next,
        // e.g. "C: Hard Disk\n/games"; the drive list must be the top dialog.
        return ((TextView)list.getListView().getAdapter().getView(position, null, list.getListView())).getText().toString();
    }

    static void click(Ldosbox app, Dialog dialog, int id) throws Exception
    {
        dialog.findViewById(id).performClick();
        Launch.waitFor(app, () -> true);
    }

    /** Opens A: and picks the 720K preset of its New button. */
    static Dialog newFloppy(Ldosbox app) throws Exception
    {
        Dialog drive = openDrive(app, 0);
        click(app, drive, R.id.diagDriveNew);
        // Item 0 of the New menu is the 720K preset, whose image is 737280 bytes, 720 × 1024.
        shadowOf((AlertDialog)Launch.topDialog()).clickOnItem(0);
        Launch.waitFor(app, () -> true);
        return drive;
    }

    @Test
    public void driveListMountsAFolderSavedToConfigAndUnmountsIt() throws Exception
    {
        Ldosbox app = Launch.start();
        new File(app.basePath, "games").mkdirs();
        Dialog drive = openDrive(app, 1);
        // Titled with the drive and its icon
        TextView title = drive.findViewById(android.R.id.title);
        assertTrue(title.isShown() && title.getText().toString().equals("C: Hard Disk"));
        assertTrue(drive.findViewById(app.getResources().getIdentifier("left_icon", "id", "android")).isShown());
        click(app, drive, R.id.diagDriveSelectPath);
        Launch.chooseEntry(app, "games");
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        // The field shows the folder relative to basePath, while the mount command checked below
        // carries the full path.
        assertEquals("/games", ((EditText)drive.findViewById(R.id.diagDrivePaths)).getText().toString());
        ((CheckBox)drive.findViewById(R.id.diagDriveSetConfig)).setChecked(true);
        click(app, drive, R.id.diagDriveExecute);

        String mount = "mount C " + app.basePath + "/games";
        assertEquals("[" + mount + "]", JavaInterface.commands.toString());
        // With save-to-config checked the same mount line also ends the config file.
        assertTrue(config(app).endsWith(mount + "\n"));
        assertEquals("C: Hard Disk\n/games", listed(1));

        // Read back at the next start, and unmounted with an empty path
        app = Launch.start();
        drive = openDrive(app, 1);
        assertEquals("/games", ((EditText)drive.findViewById(R.id.diagDrivePaths)).getText().toString());
        ((EditText)drive.findViewById(R.id.diagDrivePaths)).setText("");
        ((CheckBox)drive.findViewById(R.id.diagDriveSetConfig)).setChecked(true);
        // An empty path sends an unmount for the letter, and being saved it also drops the mount
        // line from the config.
        click(app, drive, R.id.diagDriveExecute);
        assertEquals("[mount -u C]", JavaInterface.commands.toString());
        assertFalse(config(app).contains("mount C"));
        assertEquals("C: Hard Disk\nnot mounted", listed(1));
    }

    @Test
    public void newFloppyIsUnpackedUnderTheTypedNameAndMounted() throws Exception
    {
        Ldosbox app = Launch.start();
        Dialog drive = newFloppy(app);
        assertEquals("new_floppy.fd", ((EditText)drive.findViewById(R.id.diagDrivePaths)).getText().toString());
        // The preset fills in new_floppy.fd as the name, and picking a folder is disabled.
        assertFalse(drive.findViewById(R.id.diagDriveSelectPath).isEnabled());
        ((CheckBox)drive.findViewById(R.id.diagDriveSetConfig)).setChecked(true);
        click(app, drive, R.id.diagDriveExecute);
        // Making the image is background work, so the test waits for it before looking at files.
        Launch.waitForWork(app);

        assertEquals(737280, new File(app.basePath, "new_floppy.fd").length());
        // No file under the preset's own name is left, only the image under the typed name.
        assertFalse(new File(app.basePath, "FD720K.FD").exists());
        String mount = "imgmount A " + app.basePath + "/new_floppy.fd -t floppy";
        assertEquals("[" + mount + "]", JavaInterface.commands.toString());
        assertTrue(config(app).contains(mount));
        assertEquals("A: Floppy\nnew_floppy.fd", listed(0));

        // Not saved to the config: the old disk is unmounted and the new one is not mounted
        JavaInterface.commands.clear();
        // Commands were cleared so the checks below see only what this second round sends.
        drive = newFloppy(app);
        ((EditText)drive.findViewById(R.id.diagDrivePaths)).setText("scratch.fd");
        ((CheckBox)drive.findViewById(R.id.diagDriveSetConfig)).setChecked(false);
        click(app, drive, R.id.diagDriveExecute);
        Launch.waitForWork(app);
        // The image is still made under the typed name at the preset's size.
        assertEquals(737280, new File(app.basePath, "scratch.fd").length());
        assertEquals("[mount -u A]", JavaInterface.commands.toString());
        assertEquals("A: Floppy\nnot mounted", listed(0));
    }

    @Test
    public void failedUnpackShowsItsMessageAndLeavesNoFile() throws Exception
    {
        Ldosbox app = Launch.start();
        // A folder already named FD720K.FD makes the unpack fail.
        new File(app.basePath, "FD720K.FD").mkdirs();
        Dialog drive = newFloppy(app);
        click(app, drive, R.id.diagDriveExecute);
        Launch.waitForWork(app);
        // The toast names the preset file; afterwards that folder is gone and no new_floppy.fd
        // exists.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("FD720K.FD"));
        assertFalse(new File(app.basePath, "FD720K.FD").exists());
        assertFalse(new File(app.basePath, "new_floppy.fd").exists());
    }

    @Test
    public void rawHardDiskNeedsGeometryEditedAsUnsignedNumbersAndBoots() throws Exception
    {
        Ldosbox app = Launch.start();
        Dialog drive = openDrive(app, 1);
        click(app, drive, R.id.diagDriveImage);
        ((EditText)drive.findViewById(R.id.diagDrivePaths)).setText("disk.img");
        click(app, drive, R.id.diagDriveExecute);
        // An image that is neither FAT nor given a geometry is refused, and the dialog stays open
        // for edits.
        assertEquals("Geometry must be specified if not FAT", ShadowToast.getTextOfLatestToast());
        assertTrue(drive.isShowing());

        click(app, drive, R.id.diagDriveGeometry);
        String[] values = { "512", "63", "16", "487" };
        // The geometry list has four entries, each opening a number-only input whose OK returns to
        // the list.
        for(int i = 0; i < 4; i++)
        {
            shadowOf((AlertDialog)Launch.topDialog()).clickOnItem(i);
            Launch.waitFor(app, () -> true);
            AlertDialog edit = (AlertDialog)Launch.topDialog();
            EditText input = (EditText)shadowOf(edit).getView();
            assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
            input.setText(values[i]);
            Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        }
        // OK on the list stores the four values in app.drives[1].geometry in list order.
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        assertEquals("{Sect. Byte Size=512, Sect. Per Head=63, Heads=16, Cylinders=487}", app.drives[1].geometry.toString());

        ((CheckBox)drive.findViewById(R.id.diagDriveBoot)).setChecked(true);
        // Checking Boot checks save-to-config as well.
        assertTrue(((CheckBox)drive.findViewById(R.id.diagDriveSetConfig)).isChecked());
        click(app, drive, R.id.diagDriveExecute);
        // A raw image mounts as number 2 rather than the letter C, with no file system and the
        // geometry as its size; the boot line follows it.
        String mount = "imgmount 2 " + app.basePath + "/disk.img -t hdd -fs none -size 512,63,16,487";
        assertEquals("[" + mount + ", boot -l c]", JavaInterface.commands.toString());
        assertTrue(config(app).endsWith(mount + "\nboot -l c\n"));
        StringBuffer boot = new StringBuffer();
        // getBootDrive appends the boot drive's letter to the buffer, here C.
        app.getBootDrive(boot);
        assertEquals("C", boot.toString());
    }

    @Test
    public void geometryNotAllFilledIsCleared() throws Exception
    {
        Ldosbox app = Launch.start();
        Dialog drive = openDrive(app, 1);
        click(app, drive, R.id.diagDriveImage);
        click(app, drive, R.id.diagDriveGeometry);
        // Item 2 is Heads, the third field.
        shadowOf((AlertDialog)Launch.topDialog()).clickOnItem(2);
        Launch.waitFor(app, () -> true);
        // Not a number: refused, and the input comes back
        AlertDialog edit = (AlertDialog)Launch.topDialog();
        ((EditText)shadowOf(edit).getView()).setText("16x");
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Number format error", ShadowToast.getTextOfLatestToast());
        // Text that is not a number gives a toast, and the same edit dialog stays on top for
        // another try.
        assertSame(edit, Launch.topDialog());
        ((EditText)shadowOf(edit).getView()).setText("16");
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        // With only Heads filled, closing the list clears the whole geometry rather than keeping
        // one value.
        assertTrue(app.drives[1].geometry.isEmpty());
    }

    @Test
    public void commandsForEachDriveTypeAndTheirLinesRemovedPerDrive() throws Exception
    {
        Ldosbox app = Launch.start();
        new File(app.basePath, "cdfolder").mkdirs();
        // A: two floppy images, booted
        Dialog drive = openDrive(app, 0);
        click(app, drive, R.id.diagDriveImage);
        ((EditText)drive.findViewById(R.id.diagDrivePaths)).setText("/f/disk1.img,/f/disk2.img");
        ((CheckBox)drive.findViewById(R.id.diagDriveBoot)).setChecked(true);
        // Two comma-separated images make A: a multi-disk drive; Boot also checks save-to-config,
        // which is why A: is read back after the restart.
        click(app, drive, R.id.diagDriveExecute);
        // C: a FAT image
        drive = openDrive(app, 1);
        click(app, drive, R.id.diagDriveImage);
        ((EditText)drive.findViewById(R.id.diagDrivePaths)).setText("c.img");
        ((CheckBox)drive.findViewById(R.id.diagDriveFat)).setChecked(true);
        ((CheckBox)drive.findViewById(R.id.diagDriveSetConfig)).setChecked(true);
        // The FAT box makes C: an hdd image with -fs fat, and it keeps the letter C, unlike the
        // raw image that mounts as 2.
        click(app, drive, R.id.diagDriveExecute);
        // D: a CD-ROM folder
        drive = openDrive(app, 2);
        click(app, drive, R.id.diagDriveSelectPath);
        Launch.chooseEntry(app, "cdfolder");
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        ((CheckBox)drive.findViewById(R.id.diagDriveSetConfig)).setChecked(true);
        click(app, drive, R.id.diagDriveExecute);
        String base = app.basePath;
        // Commands come in click order: A:'s imgmount with both paths joined by spaces, its boot
        // line, then C:, then D: mounted as a cdrom folder.
        assertEquals("[imgmount A " + base + "/f/disk1.img " + base + "/f/disk2.img -t floppy, boot -l a, "
                     + "imgmount C " + base + "/c.img -t hdd -fs fat, mount D " + base + "/cdfolder -t cdrom]",
                     JavaInterface.commands.toString());
        assertTrue(app.drives[0].multiDisk);

        // Read back from the config at the next start; unmounting A: removes its lines alone
        app = Launch.start();
        // The two image paths are read back in their comma form.
        assertEquals("/f/disk1.img,/f/disk2.img", app.drives[0].path);
        assertTrue(app.drives[1].fat);
        assertTrue(app.drives[2].directory);
        drive = openDrive(app, 0);
        ((EditText)drive.findViewById(R.id.diagDrivePaths)).setText("");
        ((CheckBox)drive.findViewById(R.id.diagDriveSetConfig)).setChecked(true);
        click(app, drive, R.id.diagDriveExecute);
        // Unmounting A: with save-to-config removes both its imgmount and boot lines, while the C:
        // and D: lines stay.
        assertFalse(config(app).contains("imgmount A"));
        assertFalse(config(app).contains("boot -l a"));
        assertTrue(config(app).contains("imgmount C"));
        assertTrue(config(app).contains("mount D " + base + "/cdfolder -t cdrom"));
    }
}
