/*
 * Drives the app's File Management menu under Robolectric and checks the files it leaves under
 * app.basePath or in the app's cache folder. Each test starts the activity through Launch, picks
 * menu items, then answers whatever comes up. Document pickers are answered with a result intent,
 * chooser dialogs by clicking entries, and other dialogs by pressing buttons. Copies and zips run
 * behind a progress dialog, so each step that starts one is followed by Launch.waitForWork before
 * the files are read. The directory import test points the static TreeProvider at a folder tree
 * and clears its renaming map again at the end.
 */
package lb.myapp.ldosbox;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.ui.CopyOrMoveCallback;
import app.ui.FileChooser;

@RunWith(RobolectricTestRunner.class)
public class FileManagementTest
{
    /**
     * Creates the parent folders first, so nested test paths such as "saves/sub/slot2.sav" can be
     * written in one call. Returns the same file so the caller can hand it straight to
     * Uri.fromFile.
     */
    static File write(File file, String text) throws Exception
    {
        file.getParentFile().mkdirs();
        try(FileWriter writer = new FileWriter(file))
        {
            writer.write(text);
        }
        return file;
    }

    /**
     * Decodes with the platform's default charset, which is enough for the ASCII strings these
     * tests write.
     */
    static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Answers the document picker that the app started last. */
    static void answerPicker(Ldosbox app, int requestCode, Uri uri) throws Exception
    {
        // Checking the request code here makes a test fail at once if the app opened a different
        // picker than the step expects.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Simulates the user picking the document: RESULT_OK with the Uri as the intent's data
        // goes back through the shadow activity.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // An always-true condition makes waitFor idle the main looper once, so the app finishes
        // handling the result before the next step.
        Launch.waitFor(app, () -> true);
    }

    @Test
    public void importFileCopiesThePickedDocumentIntoTheChosenFolder() throws Exception
    {
        Ldosbox app = Launch.start();
        // The folder must exist beforehand so that the chooser lists a "games" entry to click.
        new File(app.basePath, "games").mkdirs();
        File picked = write(new File(app.getCacheDir(), "picked/readme.txt"), "hello");

        Launch.select(app, "File Management", "Import File");
        // The picker is answered with a plain file Uri in the cache folder, and the chooser that
        // follows selects the destination.
        answerPicker(app, 121201, Uri.fromFile(picked));
        Launch.chooseEntry(app, "games");
        Launch.press(app, BUTTON_POSITIVE);
        // The copy runs behind a progress dialog, so the file is read only once that dialog is
        // gone.
        Launch.waitForWork(app);
        assertEquals("hello", read(new File(app.basePath, "games/readme.txt")));
    }

    @Test
    public void importDirectoryCopiesTheTreeAndRefusesANameLeavingTheFolder() throws Exception
    {
        Ldosbox app = Launch.start();
        // TreeProvider reads its static root, and registering it under AUTHORITY makes the tree
        // Uri given to the picker resolve to this folder.
        TreeProvider.root = new File(app.getCacheDir(), "tree/game");
        write(new File(TreeProvider.root, "GAME.EXE"), "MZ");
        write(new File(TreeProvider.root, "data/level1.dat"), "level");
        Robolectric.setupContentProvider(TreeProvider.class, TreeProvider.AUTHORITY);

        Launch.select(app, "File Management", "Import Directory");
        answerPicker(app, 121202, TreeProvider.treeUri());
        // No destination chooser follows a directory import: the positive button confirms, and the
        // tree lands under basePath in a folder named after the picked one ("game").
        Launch.press(app, BUTTON_POSITIVE);
        Launch.waitForWork(app);
        assertEquals("level", read(new File(app.basePath, "game/data/level1.dat")));
        assertEquals("MZ", read(new File(app.basePath, "game/GAME.EXE")));

        // From now on the provider reports level1.dat under a name that climbs two folders up. The
        // app has to stop with a fatal error instead of writing outside the target.
        TreeProvider.names.put("level1.dat", "../../escaped.dat");
        Launch.select(app, "File Management", "Import Directory");
        answerPicker(app, 121202, TreeProvider.treeUri());
        Launch.press(app, BUTTON_POSITIVE);
        // Waits for the alert whose title is "FATAL ERROR", since other dialogs may be on top
        // while the import runs.
        Launch.waitFor(app, () -> Launch.topDialog() != null
                                   && "FATAL ERROR".equals(shadowOf((AlertDialog)Launch.topDialog()).getTitle()));
        assertEquals("Invalid file name: ../../escaped.dat",
                     shadowOf((AlertDialog)Launch.topDialog()).getMessage().toString());
        // Neither basePath nor its parent may hold the escaped file, which shows the rejection
        // came before any write.
        assertFalse(new File(app.basePath, "escaped.dat").exists());
        assertFalse(new File(app.basePath, "../escaped.dat").exists());
        // Clears the static renaming map so later imports see the provider's real names.
        TreeProvider.names.clear();
    }

    @Test
    public void exportFileCopiesAndExportDirectoryZipsWithoutHiddenEntries() throws Exception
    {
        Ldosbox app = Launch.start();
        write(new File(app.basePath, "saves/slot1.sav"), "one");
        write(new File(app.basePath, "saves/.hidden"), "x");
        write(new File(app.basePath, "saves/sub/slot2.sav"), "two");
        // Both export targets are plain files in the cache folder, handed back to the app as file
        // Uris.
        File fileOut = new File(app.getCacheDir(), "out.sav"), zipOut = new File(app.getCacheDir(), "saves.zip");

        Launch.select(app, "File Management", "Export File");
        Launch.chooseEntry(app, "saves");
        // Entering a folder and then clicking a file selects that file; the save picker for the
        // destination opens only after that.
        Launch.chooseEntry(app, "slot1.sav");
        answerPicker(app, 121203, Uri.fromFile(fileOut));
        Launch.waitForWork(app);
        assertEquals("one", read(fileOut));

        Launch.select(app, "File Management", "Export Directory");
        Launch.chooseEntry(app, "saves");
        // In the directory export, the positive button confirms the folder that is currently open,
        // here "saves".
        Launch.press(app, BUTTON_POSITIVE);
        // Both exports use the same picker request code.
        answerPicker(app, 121203, Uri.fromFile(zipOut));
        Launch.waitForWork(app);
        List<String> entries = new ArrayList<>();
        try(ZipInputStream zip = new ZipInputStream(new FileInputStream(zipOut)))
        {
            for(ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                entries.add(entry.getName());
        }
        // Sorting with a null comparator uses natural String order, so the check does not depend
        // on the order in which entries were written. The expected list holds folder entries with
        // a trailing slash and leaves out ".hidden".
        entries.sort(null);
        assertEquals("[saves/, saves/slot1.sav, saves/sub/, saves/sub/slot2.sav]", entries.toString());
    }

    @Test
    public void createDirectoryMakesTheFolderAndAsksBeforeAnExistingName() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "File Management", "File Operations", "Create Directory");
        // The first positive press confirms the folder to create in, here the root. The name
        // dialog with an EditText follows.
        Launch.press(app, BUTTON_POSITIVE);
        typeInto(app, "DOSGAMES");
        Launch.press(app, BUTTON_POSITIVE);
        assertTrue(new File(app.basePath, "DOSGAMES").isDirectory());

        Launch.select(app, "File Management", "File Operations", "Create Directory");
        Launch.press(app, BUTTON_POSITIVE);
        typeInto(app, "DOSGAMES");
        Launch.press(app, BUTTON_POSITIVE);
        // A second request for the same name does not fail silently: it opens a confirmation
        // dialog with this message.
        assertEquals("File already exists. Confirm?",
                     shadowOf((AlertDialog)Launch.topDialog()).getMessage().toString());
    }

    /**
     * Assumes the top dialog's custom view is a single EditText; any other view makes the cast
     * throw.
     */
    static void typeInto(Ldosbox app, String text) throws Exception
    {
        AlertDialog dialog = (AlertDialog)Launch.topDialog();
        ((EditText)shadowOf(dialog).getView()).setText(text);
    }

    @Test
    public void moveRenameEditAndDelete() throws Exception
    {
        Ldosbox app = Launch.start();
        write(new File(app.basePath, "a/game.cfg"), "old");
        new File(app.basePath, "b").mkdirs();

        // Move: the element, then the destination folder
        Launch.select(app, "File Management", "File Operations", "Move");
        // Clicking a folder entry enters it, so "a" and then "game.cfg" selects the file, and "b"
        // in the next chooser enters the destination.
        Launch.chooseEntry(app, "a");
        Launch.chooseEntry(app, "game.cfg");
        Launch.chooseEntry(app, "b");
        Launch.press(app, BUTTON_POSITIVE);
        Launch.waitForWork(app);
        assertTrue(new File(app.basePath, "b/game.cfg").exists());
        assertFalse(new File(app.basePath, "a/game.cfg").exists());

        // A folder moved into itself: an error dialog, and the app stays up
        Launch.select(app, "File Management", "File Operations", "Move");
        // The neutral button switches the source chooser to folder selection, so the positive
        // press after entering "a" picks "a" itself. Picking "a" again as destination then tries
        // to move it into itself.
        Launch.press(app, BUTTON_NEUTRAL);
        Launch.chooseEntry(app, "a");
        Launch.press(app, BUTTON_POSITIVE);
        Launch.chooseEntry(app, "a");
        Launch.press(app, BUTTON_POSITIVE);
        Launch.waitForWork(app);
        assertEquals("ERROR", shadowOf((AlertDialog)Launch.topDialog()).getTitle());
        // The error dialog is dismissed so that the next menu selection does not find it on top.
        Launch.topDialog().dismiss();

        // Rename
        Launch.select(app, "File Management", "File Operations", "Rename");
        Launch.chooseEntry(app, "b");
        Launch.chooseEntry(app, "game.cfg");
        // After the file is chosen, the top dialog is the rename prompt, and the new name replaces
        // the old one in the same folder.
        typeInto(app, "setup.cfg");
        Launch.press(app, BUTTON_POSITIVE);
        File renamed = new File(app.basePath, "b/setup.cfg");
        assertTrue(renamed.exists());

        // Edit: OK writes the text back
        Launch.select(app, "File Management", "File Operations", "Edit");
        Launch.chooseEntry(app, "b");
        Launch.chooseEntry(app, "setup.cfg");
        AlertDialog editor = (AlertDialog)Launch.topDialog();
        // The editor shows "old", the text written at the start, which shows the move and rename
        // kept the file's content.
        assertEquals("old", ((EditText)shadowOf(editor).getView()).getText().toString());
        ((EditText)shadowOf(editor).getView()).setText("new");
        Launch.press(app, BUTTON_POSITIVE);
        assertEquals("new", read(renamed));

        // Delete a folder with what it holds
        Launch.select(app, "File Management", "File Operations", "Delete");
        Launch.press(app, BUTTON_NEUTRAL);
        // After the neutral press its label reads "Select Files", so the chooser is now in folder
        // mode and the positive press picks "b" itself.
        assertEquals("Select Files", ((AlertDialog)Launch.topDialog()).getButton(BUTTON_NEUTRAL).getText().toString());
        Launch.chooseEntry(app, "b");
        Launch.press(app, BUTTON_POSITIVE);
        assertEquals("Delete b ?", shadowOf((AlertDialog)Launch.topDialog()).getMessage().toString());
        Launch.press(app, BUTTON_POSITIVE);
        // The folder is gone together with setup.cfg, which it still held.
        assertFalse(new File(app.basePath, "b").exists());
    }

    @Test
    public void chooserListsFoldersFirstFiltersStaysAtRootAndSwitchesRoots() throws Exception
    {
        Ldosbox app = Launch.start();
        write(new File(app.basePath, "b.TXT"), "");
        write(new File(app.basePath, "a.exe"), "");
        new File(app.basePath, "Zdir").mkdirs();
        new File(app.basePath, "adir").mkdirs();

        // Built directly with a null callback, since this test only inspects the listing and
        // navigation.
        FileChooser chooser = new FileChooser(app, null, "Pick");
        // Two storage volumes
        File card = new File(app.getCacheDir(), "card");
        card.mkdirs();
        // Keeps the app's own first root and adds the cache "card" folder as a second volume. The
        // labels array holds one entry per root.
        chooser.rootDirs = new File[] { chooser.rootDirs[0], card };
        chooser.switchLabels = new String[] { "Switch /", "Switch /" };
        // With the ".TXT" filter, a.exe is left out of the list while folders are still listed.
        chooser.setExtensionFilter(new String[] { ".TXT" });
        chooser.show();
        List<String> names = new ArrayList<>();
        for(FileChooser.FileEntry entry : chooser.entries)
            names.add(entry.name);
        // ".." comes first, then folders, then files. "Zdir" sorts before "adir", the order of
        // their character codes.
        assertEquals("[.., Zdir, adir, b.TXT]", names.toString());

        // ".." at a root stays there
        Launch.chooseEntry(app, "..");
        // Going up from a root is a no-op; paths are compared in absolute form because basePath
        // may be given in another form.
        assertEquals(new File(app.basePath).getAbsolutePath(), chooser.currentDir.getAbsolutePath());

        // The root switch goes to the next storage volume's folder and back
        Launch.press(app, BUTTON_NEGATIVE);
        assertEquals(card, chooser.currentDir);
        Launch.press(app, BUTTON_NEGATIVE);
        assertEquals(new File(app.basePath).getAbsolutePath(), chooser.currentDir.getAbsolutePath());
    }

    @Test
    public void moveToAnotherVolumeCopiesTheTreeAndRefusesAFolderAlreadyThere() throws Exception
    {
        Ldosbox app = Launch.start();
        File volume = Files.createTempDirectory("volume").toFile();
        write(new File(app.basePath, "game/d/f.txt"), "f");

        // What the destination chooser of Move hands on, for a folder on another volume
        new CopyOrMoveCallback(app, new File(app.basePath, "game")).onFileChosen(volume);
        Launch.waitForWork(app);
        assertEquals("f", read(new File(volume, "game/d/f.txt")));
        // The whole tree was copied and the source folder removed.
        assertFalse(new File(app.basePath, "game").exists());

        // A folder of the same name there: nothing is moved
        write(new File(app.basePath, "game/g.txt"), "g");
        new CopyOrMoveCallback(app, new File(app.basePath, "game")).onFileChosen(volume);
        Launch.waitForWork(app);
        // The second move finds a "game" folder already at the destination and reports that it
        // cannot create it. The checks after it show the source kept g.txt and nothing was copied
        // across.
        assertEquals("Cannot create directory " + new File(volume, "game").getPath(),
                     shadowOf((AlertDialog)Launch.topDialog()).getMessage().toString());
        assertTrue(new File(app.basePath, "game/g.txt").exists());
        assertFalse(new File(volume, "game/g.txt").exists());
    }
}
