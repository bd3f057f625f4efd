/*
 * Drives the settings menu under Robolectric and checks both the dialogs shown and the text that
 * lands in the config file. Each test starts a fresh activity through Launch, walks menu entries
 * and dialogs by their visible text, then reads the whole config back with config() and matches
 * exact runs of lines, so line order and trailing newlines matter. Several tests also read
 * JavaInterface.commands to tell a change sent to the running engine from one only saved to disk.
 */
package lb.myapp.ldosbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lb.myapp.JavaInterface;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest
{
    /**
     * Reads whichever file app.configFile names at the moment of the call, so it follows a config
     * opened during the test.
     */
    static String config(Ldosbox app) throws Exception
    {
        return new String(Files.readAllBytes(new File(app.configFile).toPath()));
    }

    /** Clicks the list entry that starts with the text in the alert dialog on top. */
    static void clickItem(Ldosbox app, String text) throws Exception
    {
        // Only the dialog on top is searched, so the caller must already have opened the list that
        // holds the entry.
        AlertDialog dialog = (AlertDialog)Launch.topDialog();
        for(int i = 0; i < dialog.getListView().getCount(); i++)
            if(dialog.getListView().getItemAtPosition(i).toString().startsWith(text))
            {
                shadowOf(dialog).clickOnItem(i);
                // The condition already holds; the call comes after the click so that the caller
                // can then read the dialog the click opens.
                Launch.waitFor(app, () -> true);
                return;
            }
        // Fails the test when no entry matches, rather than going on without a click.
        throw new AssertionError("No item " + text);
    }

    @Test
    public void soundBlasterEntriesAreEditedAndWrittenOnOk() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "Sound Blaster");
        // Opening the sbtype entry shows a choice list, and picking sbpro2 returns to the section
        // list.
        clickItem(app, "sbtype = sb16");
        clickItem(app, "sbpro2");
        clickItem(app, "irq = 7");
        ((EditText)shadowOf((AlertDialog)Launch.topDialog()).getView()).setText("5");
        // This OK only closes the irq editor; the check after it still finds sbtype=sb16, so
        // nothing has been written yet.
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(config(app).contains("sbtype=sb16"));

        // The second OK closes the section dialog, and only then are all three edits written
        // together under [sblaster], while [gus] keeps gus=false.
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        String text = config(app);
        assertTrue(text.contains("[sblaster]\nsbtype=sbpro2\nsbbase=220\nirq=5\n"));
        assertTrue(text.contains("[gus]\ngus=false\n"));
    }

    @Test
    public void gusEntriesAreWrittenToTheirSectionOnly() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "GUS");
        clickItem(app, "gusirq = 5");
        ((EditText)shadowOf((AlertDialog)Launch.topDialog()).getView()).setText("7");
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(config(app).contains("gusbase=240\ngusirq=7\n"));
        // An irq line followed by dma=1 elsewhere in the file still reads 7, so setting gusirq
        // changed only the gus entry.
        assertTrue(config(app).contains("irq=7\ndma=1\n"));
    }

    @Test
    public void volumeReplacesTheMixerLineOrAddsOne() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "Volume");
        AlertDialog slider = (AlertDialog)Launch.topDialog();
        SeekBar bar = (SeekBar)((android.view.ViewGroup)shadowOf(slider).getView()).getChildAt(0);
        // The slider opens at 100 when the config has no mixer line.
        assertEquals(100, bar.getProgress());
        bar.setProgress(40);
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        // With no mixer line yet, one is added at the end of [autoexec] and the same text is sent
        // to the engine, the level repeated for both sides (40 gives 40:40).
        assertTrue(config(app).endsWith("[autoexec]\nmixer master 40:40 /noshow\n"));
        assertEquals("[mixer master 40:40 /noshow]", JavaInterface.commands.toString());

        // An [autoexec] holding only a mount line tests the other case: the mixer line goes
        // directly below the header, ahead of the mount.
        Files.write(new File(app.configFile).toPath(), "[autoexec]\nmount c /games\n".getBytes());
        app.setVolume(75);
        assertEquals("[autoexec]\nmixer master 75:75 /noshow\nmount c /games\n", config(app));
    }

    @Test
    public void aspectChoiceIsSavedAndWrittenToRenderWhenTheDialogCloses() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "Aspect");
        AlertDialog dialog = (AlertDialog)Launch.topDialog();
        // Entry 1 starts checked, so aspect is off at first; clicking entry 0 turns it on.
        assertTrue(((android.widget.CheckedTextView)dialog.getListView().getAdapter()
                        .getView(1, null, dialog.getListView())).isChecked());
        dialog.getListView().performItemClick(null, 0, 0);
        Launch.waitFor(app, () -> true);
        // One click closes the dialog, stores the property and writes it under [render];
        // settingsChanged is false afterwards, so nothing is left pending.
        assertEquals("true", app.settings.properties.getProperty("aspect"));
        assertTrue(config(app).contains("[render]\nframeskip=0\naspect=true\n"));
        assertFalse(app.settingsChanged);
    }

    @Test
    public void openedConfigBecomesCurrentForThisRunOnly() throws Exception
    {
        Ldosbox app = Launch.start();
        File other = new File(app.basePath, "other.conf");
        Files.write(other.toPath(), "[autoexec]\nmount C /tmp/games\n".getBytes());
        Launch.select(app, "Open Config File");
        Launch.chooseEntry(app, "other.conf");
        // The chosen file becomes app.configFile, and its mount line is parsed into drive slot 1,
        // which holds C:.
        assertEquals(other.getPath(), app.configFile);
        assertTrue(app.configFileChosen);
        assertTrue(app.drives[1].mounted);
        assertEquals("/tmp/games", app.drives[1].path);

        // Not the engine's config: a command is only saved to it
        Launch.select(app, "Volume");
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        assertTrue(config(app).startsWith("[autoexec]\nmixer master 100:100 /noshow\n"));
        // With a chosen file the volume command is only written into it, so commands stays empty.
        assertTrue(JavaInterface.commands.isEmpty());

        // The next start runs the default config
        Launch.start();
        assertEquals(app.basePath + "/dosbox.conf", JavaInterface.configFile);
    }

    @Test
    public void editConfigShowsTheFileAndSavesIt() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "Edit Config File");
        // Edit Config File starts EditConfig, and the same intent builds the editor here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        EditConfig editor = Robolectric.buildActivity(EditConfig.class, intent).setup().get();
        EditText content = editor.findViewById(R.id.editCfgContent);
        assertEquals(config(app), content.getText().toString());
        content.setText("[autoexec]\n");
        editor.findViewById(R.id.editCfgSave).performClick();
        assertEquals("[autoexec]\n", config(app));
        assertEquals("File Saved", ShadowToast.getTextOfLatestToast());

        // A write error shows
        intent.putExtra("filePath", app.basePath);
        // With filePath set to basePath, a folder, the save cannot write and an ERROR dialog
        // replaces the toast.
        editor = Robolectric.buildActivity(EditConfig.class, intent).setup().get();
        editor.findViewById(R.id.editCfgSave).performClick();
        assertEquals("ERROR", shadowOf((AlertDialog)Launch.topDialog()).getTitle());
    }

    @Test
    public void sectionWriteUpdatesAndAddsWithoutTouchingAnotherSection() throws Exception
    {
        Ldosbox app = Launch.start();
        Files.write(new File(app.configFile).toPath(), "[mixer]\nrate=44100\n[gus]\ngus=false\n[autoexec]\n".getBytes());
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put("gus", "true");
        entries.put("rate", "22050");
        // The existing gus key is updated in place, the new rate key goes directly below the [gus]
        // header, and [mixer]'s own rate line is not touched.
        app.writeConfigSection("[gus]", entries);
        assertEquals("[mixer]\nrate=44100\n[gus]\nrate=22050\ngus=true\n[autoexec]\n", config(app));

        // A missing section is appended at the end; as each new key goes below the header, the
        // asserted lines come out in reverse map order, rate before gus.
        app.writeConfigSection("[speaker]", entries);
        assertTrue(config(app).endsWith("[speaker]\nrate=22050\ngus=true\n"));
    }
}
