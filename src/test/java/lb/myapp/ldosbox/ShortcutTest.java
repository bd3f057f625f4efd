package lb.myapp.ldosbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.ShortcutCreator;
import app.ui.ShortcutDialog;
import lb.myapp.JavaInterface;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest
{
    /**
     * Pinned shortcuts are read back through the system ShortcutManager, so the tests see what was
     * actually pinned.
     */
    static List<ShortcutInfo> pinned(Ldosbox app)
    {
        return app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    @Test
    public void createShortcutPinsOneThatStartsTheConfigCdromAndProgram() throws Exception
    {
        Ldosbox app = Launch.start();
        new File(app.basePath, "cd").mkdirs();
        // A second, non-image file sits beside the 2048-byte image, and the chooser's entry count
        // for this folder is asserted once it is open.
        Files.write(new File(app.basePath, "cd/game.iso").toPath(), new byte[2048]);
        Files.write(new File(app.basePath, "cd/readme.txt").toPath(), new byte[1]);

        Launch.select(app, "Create Shortcut");
        Dialog dialog = Launch.topDialog();
        assertEquals("Create Shortcut", ((TextView)dialog.findViewById(android.R.id.title)).getText().toString());
        ((EditText)dialog.findViewById(R.id.diagScName)).setText("Game");
        ((EditText)dialog.findViewById(R.id.diagScProgram)).setText("games/GAME.EXE");
        dialog.findViewById(R.id.diagScCDSearch).performClick();
        // The condition is always true, so this call only gives waitFor's own processing a turn
        // before the chooser is looked up.
        Launch.waitFor(app, () -> true);
        Launch.chooseEntry(app, "cd");
        assertEquals(2, ((android.app.AlertDialog)Launch.topDialog()).getListView().getCount());
        Launch.chooseEntry(app, "game.iso");
        String iso = app.basePath + "/cd/game.iso";
        assertEquals(iso, ((EditText)dialog.findViewById(R.id.diagScCDRom)).getText().toString());
        dialog.findViewById(R.id.diagScCreate).performClick();

        List<ShortcutInfo> shortcuts = pinned(app);
        assertEquals(1, shortcuts.size());
        assertEquals("Game", shortcuts.get(0).getShortLabel());
        Intent intent = shortcuts.get(0).getIntent();
        assertEquals(app.configFile, intent.getStringExtra("cfgFilePath"));
        // The icon extra is a drawable resource id written as a string. With a program it is
        // iconprog, while the no-program test expects the app icon.
        assertEquals(String.valueOf(R.drawable.iconprog), intent.getStringExtra("shortcutIconPath"));

        // Started from the shortcut
        File config = new File(intent.getStringExtra("cfgFilePath"));
        // Aiming the shortcut intent at Ldosbox explicitly starts it with exactly the extras the
        // pinned shortcut carries.
        Ldosbox started = Launch.start(intent.setClassName(app, Ldosbox.class.getName()));
        assertEquals(config.getPath(), JavaInterface.configFile);
        // The image is mounted before the program runs. The relative program games/GAME.EXE is
        // resolved against basePath, which gives basePath/games/GAME.EXE.
        assertEquals("[imgmount D " + iso + " -t cdrom, " + app.basePath + "/games/GAME.EXE]",
                     JavaInterface.commands.toString());
        assertTrue(started.hasGamePath);
        assertEquals(app.basePath + "/games", started.gamePath);
        assertEquals(iso, started.drives[2].path);
    }

    @Test
    public void cancelledCdSearchDropsTheChooserAndRestoresTheIcon() throws Exception
    {
        Ldosbox app = Launch.start();
        ShortcutDialog dialog = new ShortcutDialog(app);
        dialog.show();
        ImageButton search = dialog.findViewById(R.id.diagScCDSearch);
        search.performClick();
        Launch.waitFor(app, () -> true);
        assertNotNull(dialog.cdChooser);
        // While the chooser is open, the search button shows the folder icon. The Robolectric
        // shadow reports which resource the drawable was built from.
        assertEquals(R.drawable.sdl_filedialog_dir, shadowOf(search.getDrawable()).getCreatedFromResId());

        // Cancelling the chooser must clear cdChooser, put the CD-ROM icon back and leave the
        // shortcut dialog on top.
        Launch.topDialog().cancel();
        Launch.waitFor(app, () -> true);
        assertNull(dialog.cdChooser);
        assertEquals(R.drawable.cdrom, shadowOf(search.getDrawable()).getCreatedFromResId());
        assertSame(dialog, Launch.topDialog());
    }

    @Test
    public void withoutAProgramTheShortcutGetsTheAppIcon() throws Exception
    {
        Ldosbox app = Launch.start();
        new ShortcutCreator(app, "Plain", app.configFile, "", "", null, "").run();
        Intent intent = pinned(app).get(0).getIntent();
        assertEquals(String.valueOf(R.drawable.icon), intent.getStringExtra("shortcutIconPath"));

        // An empty program starts no program
        Launch.start(intent.setClassName(app, Ldosbox.class.getName()));
        // With no CD-ROM and an empty program, the command list stays empty: neither a mount line
        // nor a program line is issued.
        assertTrue(JavaInterface.commands.isEmpty());
    }
}
