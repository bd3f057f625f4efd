/*
 * Runs the emulator front end on top of EmulatorActivity: it copies a default config from the
 * assets on first start, hands the engine a config file, and models drives A:, C: and D: from that
 * config's [autoexec] mount lines. Menu actions read and write config sections through
 * readConfigSection, readConfigEntries, writeConfigSection and addConfigCommand, which all work on
 * whichever file configFile names. The engine only receives commands while configFile is the
 * engine's own config. openConfigFile must run before drives is used, since readDrives creates
 * that array.
 */
package lb.myapp.ldosbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.config.ConfigFileSelectListener;
import app.config.DriveDialog;
import app.config.GusOptionDialog;
import app.config.MixerLineFilter;
import app.config.MountLineFilter;
import app.config.SoundOptionDialog;
import app.keyboard.KeyboardShowRunnable;
import app.keyboard.PcKeyboardController;
import app.ui.EmulatorActivity;
import app.ui.FileChooser;
import app.ui.LineFile;
import app.ui.ListChoiceDialog;
import app.ui.OptionsMenu;
import app.ui.ShortcutDialog;
import app.ui.SliderDialog;
import app.ui.ToastRunnable;

import lb.myapp.JavaInterface;

/**
 * The emulator's launcher activity: EmulatorActivity with every base feature on, plus the
 * emulator's own menu items for drives, sound, config files, shortcuts and the PC keyboard. The
 * engine runs the config file handed to it at start; drive changes go to the engine as commands
 * and, when asked, into that config's [autoexec].
 */
public class Ldosbox extends EmulatorActivity
{
    /**
     * Ids matched in onMenuItemSelected; an id not listed there falls through to
     * EmulatorActivity's handler.
     */
    public static final int
        DRIVES_MENU_ITEM                = 999950,
        SOUND_BLASTER_MENU_ITEM         = 999951,
        GUS_MENU_ITEM                   = 999952,
        VOLUME_MENU_ITEM                = 999953,
        ASPECT_MENU_ITEM                = 999954,
        OPEN_CONFIG_MENU_ITEM           = 999955,
        EDIT_CONFIG_MENU_ITEM           = 999956,
        SHORTCUT_MENU_ITEM              = 999957,
        PC_KEYBOARD_MENU_ITEM           = 999958;

    // Written by the first start
    public static final String DEFAULT_CONFIG = "dosbox.conf";

    /** A drive of the emulator, as the config mounts it. */
    public static class DriveConfig
    {
        public enum DriveType { HD, FLOPPY, CDROM }

        public DriveType type;

        // Drive letter, upper case
        public String letter;

        // Relative to basePath; images are a comma-separated list
        public String path;

        /**
         * directory tells a mount line from an imgmount one, fat records -fs fat, mounted whether
         * any line set the drive, and multiDisk whether path holds more than one image.
         */
        public boolean directory,
                       fat,
                       mounted,
                       multiDisk;

        // Geometry keys in the order of the emulator's -size argument
        public static final String[] GEOMETRY_KEYS = { "Sect. Byte Size", "Sect. Per Head", "Heads", "Cylinders" };

        /**
         * Filled by readDrives from -size in GEOMETRY_KEYS order; mountHardDisk only emits -size
         * when all four keys are present.
         */
        public LinkedHashMap<String, String> geometry = new LinkedHashMap<String, String>();
    }

    /** Aspect choice; the chosen value is written to [render] when the dialog closes. */
    public class AspectDialog extends ListChoiceDialog
    {
        public final Ldosbox ldosbox = Ldosbox.this;

        public AspectDialog(Context context)
        {
            super(context);
        }

        @Override
        public void onItemSelected(String item)
        {
            // Only records the choice; the dismiss listener set in onMenuItemSelected writes it to
            // [render] when settingsChanged is set.
            saveSetting("aspect", item);
            settingsChanged = true;
        }
    }

    /** Search button of the shortcut dialog: chooses its CD-ROM image. */
    public class CdSearchClickListener implements View.OnClickListener
    {
        public final ShortcutDialog dialog;

        public CdSearchClickListener(ShortcutDialog dialog)
        {
            this.dialog = dialog;
        }

        /** Cancelling the search drops the chooser (see CdSearchCancelListener). */
        public class CancelHandler implements FileChooser.CancelCallback
        {
            public final CdSearchClickListener listener = CdSearchClickListener.this;
        }

        @Override
        public void onClick(View v)
        {
            // The pressed button's image tracks the search, so the button is kept for the
            // callback.
            final ImageButton button = (ImageButton)v;

            // Browsing starts in basePath; only .iso and .cue entries are offered.
            FileChooser chooser = new FileChooser(Ldosbox.this, new File(getDefaultPath()),
                                                  "Select CD-ROM image");
            chooser.setExtensionFilter(new String[] { ".iso", ".cue" });
            chooser.icon = getDrawable(R.drawable.cdrom);
            chooser.cancelCallback = new CancelHandler();
            chooser.callback = new FileChooser.FileCallback()
            {
                @Override
                public void onFileChosen(File file)
                {
                    // A chosen image fills the dialog's CD-ROM field with its absolute path, ends
                    // the search and restores the button's CD-ROM icon.
                    dialog.setCdromPath(file.getAbsolutePath());
                    dialog.cdChooser = null;
                    button.setImageResource(R.drawable.cdrom);
                }
            };

            // The button shows the search is on until a choice or a cancel
            button.setImageResource(R.drawable.sdl_filedialog_dir);

            // Kept in the dialog while the search is open; the choice callback sets it back to
            // null.
            dialog.cdChooser = chooser;
            chooser.show();
        }
    }

    /** Shows a message as a toast; callable from any thread. */
    public class Notifier
    {
        /**
         * Bound to the main looper, so messages posted from worker threads still reach the UI
         * thread, where toasts must be made.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        public void show(String message)
        {
            handler.post(new ToastRunnable(messenger, 0, message));
        }
    }

    /** Unpacks the app's asset archives. */
    public class AssetUnpacker
    {
        /** Writes every entry of the asset zip into destDir. */
        public void unpack(String assetZip, String destDir) throws IOException
        {
            // Entries are read in archive order; each name is resolved against destDir, keeping
            // the archive's folder layout.
            try(ZipInputStream zip = new ZipInputStream(getAssets().open(assetZip)))
            {
                ZipEntry entry;

                while((entry = zip.getNextEntry()) != null)
                {
                    File target = new File(destDir, entry.getName());

                    // Directory entries only create folders; file entries are streamed out of the
                    // current entry.
                    if(entry.isDirectory())
                        target.mkdirs();
                    else
                        copy(zip, target);
                }
            }
        }

        /**
         * Does not close input, so unpack can go on to the next entry of the same zip stream after
         * each copy.
         */
        public void copy(InputStream input, File target) throws IOException
        {
            try(OutputStream out = new FileOutputStream(target))
            {
                byte[] buffer = new byte[65536];
                int read;

                // Stops once read returns zero or less, writing only the bytes read in each pass.
                while((read = input.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            }
        }
    }

    /**
     * basePath is the app's external files folder, and relative paths throughout are resolved
     * against it; configFile is the config that menu actions read and write.
     */
    public String basePath,
                  gamePath,
                  configFile,
                  // The config file the engine runs
                  engineConfigFile;

    /**
     * configChanged is set whenever a drive change is written to the config; settingsChanged marks
     * an aspect choice waiting to be written to [render].
     */
    public boolean hasGamePath,
                   // The current config is not the engine's: commands are only saved
                   configOnly,
                   configChanged,
                   configFileChosen,
                   settingsChanged;

    public Notifier notifier;

    public AssetUnpacker assetUnpacker;

    public PcKeyboardController pcKeyboard;

    // A:, C: and D:
    public DriveConfig[] drives;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // These are assigned before super.onCreate runs; isInitialSetup, initializeSettings and
        // resolvePath use basePath, and initializeSettings uses assetUnpacker.
        basePath = getExternalFilesDir(null).getAbsolutePath();
        notifier = new Notifier();
        assetUnpacker = new AssetUnpacker();

        super.onCreate(savedInstanceState);

        // The main layout with the keyboard view exists now
        pcKeyboard = new PcKeyboardController(this);
    }

    @Override
    public boolean hasFileManagement() { return true; }

    @Override
    public boolean hasKeyRepeatOption() { return true; }

    @Override
    public boolean hasMousePad() { return true; }

    @Override
    public boolean hasKeyPad() { return true; }

    @Override
    public boolean hasRunInBackground() { return true; }

    @Override
    public boolean isInitialSetup()
    {
        // The first start is detected by the default config being absent from basePath;
        // initializeSettings creates it, so later starts skip setup.
        return !new File(basePath, DEFAULT_CONFIG).exists();
    }

    // Write the default config
    @Override
    public void initializeSettings() throws IOException
    {
        try(InputStream input = getAssets().open(DEFAULT_CONFIG))
        {
            // Copies the bundled config asset byte for byte into basePath under the same name.
            assetUnpacker.copy(input, new File(basePath, DEFAULT_CONFIG));
        }
    }

    /**
     * Hands the engine its config and, for a shortcut, mounts its CD-ROM image and runs its
     * program once the drives are read.
     */
    @Override
    public void onSetupComplete()
    {
        super.onSetupComplete();

        Intent intent = getIntent();
        String cfgFilePath = intent.getStringExtra("cfgFilePath");
        String cdromPath = intent.getStringExtra("cdromPath");
        String programPath = intent.getStringExtra("programPath");

        // A missing or empty extra falls back to the default config in basePath.
        if(cfgFilePath == null || cfgFilePath.length() == 0)
            cfgFilePath = basePath + "/" + DEFAULT_CONFIG;

        // engineConfigFile is set before openConfigFile, so configOnly ends up false and the mount
        // below is sent to the engine; openConfigFile also fills drives, which the CD-ROM step
        // indexes.
        engineConfigFile = cfgFilePath;
        JavaInterface.setConfigFile(cfgFilePath);

        openConfigFile(cfgFilePath);

        if(cdromPath != null && cdromPath.length() != 0)
        {
            // Index 2 is D:, the CD-ROM; any mount from the config is undone first, and neither
            // step is written to the config file.
            DriveConfig cdrom = drives[2];

            if(cdrom.mounted)
                unmountDrive(cdrom, false);

            cdrom.path = cdromPath;
            cdrom.directory = false;
            // The image path is resolved against basePath unless it is an existing absolute path.
            mountDrive(cdrom, "imgmount D " + resolvePath(cdromPath) + " -t cdrom", false, false);
        }

        if(programPath != null && programPath.length() != 0)
        {
            File program = new File(resolvePath(programPath));

            // The program's folder becomes gamePath, and its absolute path is run as an engine
            // command.
            gamePath = program.getParent();
            hasGamePath = true;

            JavaInterface.runCommand(program.getAbsolutePath());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration conf)
    {
        super.onConfigurationChanged(conf);

        pcKeyboard.updateLayout();
    }

    public String getDefaultPath()
    {
        return basePath;
    }

    /** An absolute path for a path relative to basePath; existing absolute paths stay. */
    public String resolvePath(String path)
    {
        // Surrounding spaces are dropped first, so " games/x.exe " resolves as games/x.exe.
        path = path.trim();

        File file = new File(path);

        // An absolute path is kept only if it exists; otherwise it too is joined under basePath,
        // so /games becomes basePath/games.
        if(file.isAbsolute() && file.exists())
            return path;

        return new File(basePath, path).getPath();
    }

    public void saveSetting(String key, String value)
    {
        // Stored through the base class's settings object, not in the config file.
        settings.setSetting(key, value);
    }

    /** Makes the file the current config and reads its drives. */
    public void openConfigFile(String path)
    {
        configFile = path;

        // Any file other than the engine's config becomes config-only: mount, imgmount and volume
        // commands are then saved but not run.
        configOnly = !path.equals(engineConfigFile);

        readDrives();
    }

    /** The lines of a section of the current config, without its header. */
    public List<String> readConfigSection(String section)
    {
        // section is compared with the lower-cased header line, so callers pass it lower case with
        // brackets, such as "[autoexec]".
        List<String> lines = new ArrayList<String>();
        String current = null, line;

        try(BufferedReader reader = new BufferedReader(new FileReader(configFile)))
        {
            while((line = reader.readLine()) != null)
            {
                line = line.trim();

                // Any bracketed line switches the current section; blank lines are skipped and
                // lines before the first header belong to no section.
                if(line.startsWith("["))
                    current = line.toLowerCase();
                else if(line.length() != 0 && section.equals(current))
                    lines.add(line);
            }
        }
        catch(IOException e)
        {
            // A read error shows a message and returns the lines collected so far.
            messenger.showError(e.getMessage());
        }

        return lines;
    }

    /** The key=value entries of a section, in file order. */
    public LinkedHashMap<String, String> readConfigEntries(String section)
    {
        LinkedHashMap<String, String> entries = new LinkedHashMap<String, String>();

        for(String line : readConfigSection(section))
        {
            int index = line.indexOf('=');

            // Comment lines and lines without a key before '=' are skipped; "rate = 44100" gives
            // rate -> 44100, and a repeated key keeps its first position but takes the last value.
            if(index > 0 && !line.startsWith("#"))
                entries.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
        }

        return entries;
    }

    /** Writes the entries into the section: existing keys there are updated, others added to it. */
    public void writeConfigSection(final String section, final Map<String, String> entries)
    {
        // Keys that matched an existing line, so the insert loop only adds the rest.
        final List<String> found = new ArrayList<String>();

        LineFile file = new LineFile(new File(configFile), "=")
        {
            String current;

            @Override
            public boolean matchesLine(String line)
            {
                // Tracks the section while the lines pass; only lines in the wanted section whose
                // text before '=' is one of the keys are rewritten, and a line without '=' gives
                // an empty key.
                if(line.startsWith("["))
                    current = line.toLowerCase();
                else if(section.equals(current) && entries.containsKey(line.substring(0, Math.max(line.indexOf('='), 0)).trim()))
                    return true;

                return false;
            }

            @Override
            public String rewriteLine(String line)
            {
                // Rebuilds the line as key, the file's separator and the new value, dropping the
                // old value and any spacing around the key.
                String key = line.substring(0, line.indexOf('=')).trim();

                found.add(key);
                return key + separator + entries.get(key);
            }
        };

        try
        {
            file.rewriteMatchingLines();

            // Each key not found is inserted into the section; when insertLine returns false for
            // that, the section header and the entry are inserted together instead.
            for(Map.Entry<String, String> entry : entries.entrySet())
                if(!found.contains(entry.getKey())
                   && !file.insertLine(entry.getKey() + "=" + entry.getValue(), section, false))
                    file.insertLine(section + "\n" + entry.getKey() + "=" + entry.getValue(), null, false);
        }
        catch(IOException e)
        {
            messenger.showError(e.getMessage());
        }
    }

    /** Adds a line to [autoexec]: first in it, or last (the section ends the file). */
    public void addConfigCommand(String text, boolean first)
    {
        LineFile file = new LineFile(new File(configFile), " ")
        {
            @Override
            public boolean matchesLine(String line)
            {
                return line.equalsIgnoreCase("[autoexec]");
            }
        };

        try
        {
            // The header is created first when missing, so the command has a section to join.
            if(!file.hasMatchingLine())
                file.insertLine("[autoexec]", null, false);

            file.insertLine(text, first ? "[autoexec]" : null, false);
        }
        catch(IOException e)
        {
            messenger.showError(e.getMessage());
        }
    }

    /** Letter of the drive that the config's boot line boots. */
    public void getBootDrive(StringBuffer letter)
    {
        for(String line : readConfigSection("[autoexec]"))
        {
            // Runs of whitespace collapse to one space before matching, so "boot  -l   c" reads as
            // "boot -l c" and character 8 then gives C.
            String command = line.replaceAll("(\\s+)", " ").toLowerCase();

            if(command.startsWith("boot -l ") && command.length() > 8)
            {
                letter.append(command.substring(8, 9).toUpperCase());
                // Only the first boot line counts; with none, letter is left unchanged.
                return;
            }
        }
    }

    /** Reads the drives from the mount lines of the current config. */
    public void readDrives()
    {
        // A fresh array each call: A: floppy, C: hard disk, D: CD-ROM, all unmounted and
        // directory-type until a line says otherwise.
        drives = new DriveConfig[3];

        String[] letters = { "A", "C", "D" };
        DriveConfig.DriveType[] types = { DriveConfig.DriveType.FLOPPY, DriveConfig.DriveType.HD,
                                          DriveConfig.DriveType.CDROM };

        for(int i = 0; i < drives.length; i++)
        {
            drives[i] = new DriveConfig();
            drives[i].letter = letters[i];
            drives[i].type = types[i];
            drives[i].directory = true;
        }

        for(String line : readConfigSection("[autoexec]"))
        {
            String[] words = line.trim().split("\\s+");

            // Only mount and imgmount lines with a drive word and at least one more word count;
            // "mount -u C" is skipped, as no drive is named -u.
            if(words.length < 3 || !(words[0].equalsIgnoreCase("mount") || words[0].equalsIgnoreCase("imgmount")))
                continue;

            DriveConfig drive = null;

            // A drive matches by letter or, except for the floppy, by drive number: "imgmount 2
            // ..." is C: since 'C' - 'A' is 2, and 3 is D:.
            for(DriveConfig d : drives)
                if(d.letter.equalsIgnoreCase(words[1])
                   || (d.type != DriveConfig.DriveType.FLOPPY
                       && words[1].equals("" + (d.letter.charAt(0) - 'A'))))
                    drive = d;

            if(drive == null)
                continue;

            drive.directory = words[0].equalsIgnoreCase("mount");
            drive.mounted = true;
            // path is rebuilt from this line alone, so a later line for the same drive replaces an
            // earlier one's paths.
            drive.path = null;

            for(int i = 2; i < words.length; i++)
            {
                // Each option consumes the word after it: -fs records whether the drive is FAT,
                // and -size splits its comma list into the geometry keys in order.
                if(words[i].startsWith("-"))
                {
                    if(words[i].equals("-fs") && i + 1 < words.length)
                        drive.fat = words[i + 1].equalsIgnoreCase("fat");

                    if(words[i].equals("-size") && i + 1 < words.length)
                    {
                        String[] size = words[i + 1].split(",");

                        for(int k = 0; k < size.length && k < DriveConfig.GEOMETRY_KEYS.length; k++)
                            drive.geometry.put(DriveConfig.GEOMETRY_KEYS[k], size[k]);
                    }

                    // Skipping the option's value keeps it from being read as a path, so "-t
                    // cdrom" adds nothing.
                    i++;
                    continue;
                }

                // Paths under basePath are stored relative to it, keeping the leading separator,
                // which resolvePath joins back on.
                String path = words[i].startsWith(basePath) ? words[i].substring(basePath.length()) : words[i];

                drive.path = drive.path == null ? path : drive.path + "," + path;
            }

            // Several path words, as in "imgmount A a.img b.img", are joined as "a.img,b.img" and
            // mark the drive as multi-disk.
            drive.multiDisk = drive.path != null && drive.path.contains(",");
        }
    }

    /** Shows the drive list; a choice opens its DriveDialog. */
    public void refreshDrives()
    {
        // Indexes line up with drives: floppy icon and name for A:, disk for C:, CD-ROM for D:.
        final int[] icons = { R.drawable.floppy, R.drawable.disk, R.drawable.cdrom };
        final String[] names = { "Floppy", "Hard Disk", "CD-ROM" };

        ArrayAdapter<DriveConfig> adapter = new ArrayAdapter<DriveConfig>(this,
                                                android.R.layout.select_dialog_item, drives)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView view = (TextView)super.getView(position, convertView, parent);
                DriveConfig drive = drives[position];

                // Each row shows the letter and drive kind on one line, then the stored path or
                // "not mounted" on the next.
                view.setText(drive.letter + ": " + names[position] + "\n"
                             + (drive.mounted ? drive.path : "not mounted"));

                Drawable icon = getDrawable(icons[position]);
                view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                view.setCompoundDrawablePadding(16);
                return view;
            }
        };

        new AlertDialog.Builder(this)
            .setTitle("Drives")
            .setAdapter(adapter, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The chosen row's index picks both the drive and its name for the
                        // DriveDialog title, such as "C: Hard Disk".
                        new DriveDialog(Ldosbox.this, drives[which].letter + ": " + names[which],
                                        drives[which]);
                    }
                })
            .show();
    }

    public void runMountCommand(String text)
    {
        // While a config other than the engine's is open, the command is skipped and only saved
        // changes apply.
        if(!configOnly)
            JavaInterface.runCommand(text);
    }

    public void runImgmountCommand(String text)
    {
        if(!configOnly)
            JavaInterface.runCommand(text);
    }

    /** The drive's paths resolved, space separated. */
    public String resolvePaths(DriveConfig config)
    {
        // Splits the comma list and resolves each part, so "a.img,b.img" becomes the two resolved
        // paths separated by a space; path must not be null.
        String paths = null;

        for(String path : config.path.split(","))
            paths = paths == null ? resolvePath(path) : paths + " " + resolvePath(path);

        return paths;
    }

    public void mountFloppy(DriveConfig config, boolean saveToConfig, boolean boot)
    {
        // A folder is mounted by its single resolved path; an image list is passed whole to
        // imgmount, both as floppy type.
        String text = config.directory
                          ? "mount " + config.letter + " " + resolvePath(config.path) + " -t floppy"
                          : "imgmount " + config.letter + " " + resolvePaths(config) + " -t floppy";

        mountDrive(config, text, saveToConfig, boot);
    }

    public void mountHardDisk(DriveConfig config, boolean saveToConfig, boolean boot)
    {
        String text;

        if(config.directory)
            text = "mount " + config.letter + " " + resolvePath(config.path);
        else
        {
            // A raw disk is mounted by drive number: 2 for C:, 3 for D:
            text = "imgmount " + (config.fat ? config.letter : "" + (config.letter.charAt(0) - 'A'))
                   + " " + resolvePaths(config) + " -t hdd -fs " + (config.fat ? "fat" : "none");

            // -size is added only when all four geometry values are known, joined in GEOMETRY_KEYS
            // order: 512, 63, 16 and 142 give "-size 512,63,16,142".
            if(config.geometry.size() == 4)
            {
                String size = "";

                for(String key : DriveConfig.GEOMETRY_KEYS)
                    size += "," + config.geometry.get(key);

                // Drops the comma the loop puts before the first value.
                text += " -size " + size.substring(1);
            }
        }

        mountDrive(config, text, saveToConfig, boot);
    }

    public void mountDrive(DriveConfig config, String text, boolean saveToConfig, boolean boot)
    {
        // Either way the command reaches the engine only when configOnly is false.
        if(config.directory)
            runMountCommand(text);
        else
            runImgmountCommand(text);

        // The boot line uses the lower-case letter, which getBootDrive reads back; it runs after
        // the mount so the drive exists when booting.
        String bootLine = "boot -l " + config.letter.toLowerCase();

        if(boot)
            runImgmountCommand(bootLine);

        if(saveToConfig)
        {
            // Saved lines go at the end of [autoexec], mount before boot, matching the order they
            // were run.
            addConfigCommand(text, false);

            if(boot)
                addConfigCommand(bootLine, false);

            configChanged = true;
        }

        config.mounted = true;
        // multiDisk holds only for image mounts whose path lists more than one file; a directory
        // mount skips the path check.
        config.multiDisk = !config.directory && config.path.contains(",");
    }

    public void unmountDrive(DriveConfig config, boolean saveToConfig)
    {
        // The unmount command goes through the same configOnly check as mounting.
        runMountCommand("mount -u " + config.letter);

        if(saveToConfig)
        {
            try
            {
                // Hands the config's lines for this drive to MountLineFilter to rewrite.
                new MountLineFilter(this, new File(configFile), " ", config).rewriteMatchingLines();
            }
            catch(IOException e)
            {
                messenger.showError(e.getMessage());
            }

            configChanged = true;
        }

        // The drive is left unmounted with no path, whatever the save outcome.
        config.mounted = false;
        config.path = null;
    }

    /** The master volume of the config's mixer line, 100 without one. */
    public int getVolume()
    {
        for(String line : readConfigSection("[autoexec]"))
        {
            String command = line.replaceAll("(\\s+)", " ").toLowerCase();

            // Whitespace is collapsed first; "mixer master 80:80" matches, and characters 13 up to
            // the colon give 80.
            if(command.matches("mixer master \\d+:\\d+.*"))
                return Integer.parseInt(command.substring(13, command.indexOf(':')));
        }

        return 100;
    }

    public void setVolume(int volume)
    {
        MixerLineFilter filter = new MixerLineFilter(this, new File(configFile), " ", volume);

        try
        {
            // When no existing mixer line was rewritten, the filter's command text is added as the
            // first [autoexec] line.
            if(!filter.rewriteMatchingLines())
                addConfigCommand(filter.rewriteLine(null), true);
        }
        catch(IOException e)
        {
            messenger.showError(e.getMessage());
        }

        // The engine gets the same command at once unless the open config is not the engine's.
        if(!configOnly)
            JavaInterface.runCommand(filter.rewriteLine(null));
    }

    @Override
    public void addExtraMenuItems(OptionsMenu menu)
    {
        OptionsMenu.Item item;

        item = menu.addItem(DRIVES_MENU_ITEM, "Drives");
        item.setIcon(R.drawable.disk);

        item = menu.addItem(SOUND_BLASTER_MENU_ITEM, "Sound Blaster");
        item.setIcon(R.drawable.sdl_settings);

        item = menu.addItem(GUS_MENU_ITEM, "GUS");
        item.setIcon(R.drawable.sdl_settings);

        item = menu.addItem(VOLUME_MENU_ITEM, "Volume");
        item.setIcon(R.drawable.sdl_alpha);

        item = menu.addItem(ASPECT_MENU_ITEM, "Aspect");
        item.setIcon(R.drawable.sdl_screen);

        item = menu.addItem(OPEN_CONFIG_MENU_ITEM, "Open Config File");
        item.setIcon(R.drawable.sdl_files);

        item = menu.addItem(EDIT_CONFIG_MENU_ITEM, "Edit Config File");
        item.setIcon(R.drawable.sdl_edit);

        item = menu.addItem(SHORTCUT_MENU_ITEM, "Create Shortcut");
        item.setIcon(R.drawable.iconprog);

        item = menu.addItem(PC_KEYBOARD_MENU_ITEM, "PC Keyboard");
        item.setIcon(R.drawable.sdl_keyboard);
    }

    @Override
    public boolean onMenuItemSelected(OptionsMenu menu, OptionsMenu.Item item)
    {
        // Each item handled here returns false, so OptionsMenu builds no next level and closes
        // after the action, unless keepOpen is set or closeOnSelect was cleared.
        switch(item.id)
        {
            case DRIVES_MENU_ITEM:
                refreshDrives();
                return false;

            case SOUND_BLASTER_MENU_ITEM:
                // Each sound dialog gets the section's current key=value entries, read from
                // whichever config is open.
                LinkedHashMap<String, String> entries = readConfigEntries("[sblaster]");
                SoundOptionDialog soundDialog = new SoundOptionDialog(this, this, entries);
                soundDialog.buildItems(entries);
                soundDialog.setTitle("Sound Blaster");
                soundDialog.show();
                return false;

            case GUS_MENU_ITEM:
                entries = readConfigEntries("[gus]");
                GusOptionDialog gusDialog = new GusOptionDialog(this, this, entries);
                gusDialog.buildItems(entries);
                gusDialog.setTitle("GUS");
                gusDialog.show();
                return false;

            case VOLUME_MENU_ITEM:
                // The slider runs from 0 to 100, starting at the config's current master volume.
                SliderDialog volumeDialog = new SliderDialog(this, 0, 100, getVolume())
                    {
                        @Override
                        public void onValueSelected(int value)
                        {
                            setVolume(value);
                        }
                    };
                volumeDialog.setTitle("Volume");
                volumeDialog.show();
                return false;

            case ASPECT_MENU_ITEM:
                final AspectDialog aspectDialog = new AspectDialog(this);
                // The current choice prefers the stored aspect setting and falls back to the
                // config's [render] value.
                aspectDialog.buildChoice(new CharSequence[] { "true", "false" },
                                         settings.properties.getProperty("aspect",
                                             readConfigEntries("[render]").get("aspect")));
                aspectDialog.setTitle("Aspect");
                aspectDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            // Written only if a choice was made while the dialog was open; the
                            // flag is then cleared for the next time.
                            if(settingsChanged)
                            {
                                Map<String, String> aspect = new LinkedHashMap<String, String>();
                                aspect.put("aspect", aspectDialog.title.toString());
                                writeConfigSection("[render]", aspect);
                                settingsChanged = false;
                            }
                        }
                    });
                aspectDialog.show();
                return false;

            case OPEN_CONFIG_MENU_ITEM:
                // The chooser starts from the current config file and lists only .conf files.
                FileChooser chooser = new FileChooser(this, new File(configFile), "Select config file");
                chooser.setExtensionFilter(new String[] { ".conf" });
                chooser.callback = new ConfigFileSelectListener(this);
                chooser.show();
                return false;

            case EDIT_CONFIG_MENU_ITEM:
                // EditConfig edits whichever config is open, not necessarily the engine's.
                startActivity(new Intent(this, EditConfig.class).putExtra("filePath", configFile));
                return false;

            case SHORTCUT_MENU_ITEM:
                new ShortcutDialog(this).show();
                return false;

            case PC_KEYBOARD_MENU_ITEM:
                // Toggles the keyboard; showing is posted so it runs after this menu event has
                // been handled.
                if(pcKeyboard.keyboardView.getVisibility() == View.VISIBLE)
                    pcKeyboard.hide();
                else
                    new Handler().post(new KeyboardShowRunnable(pcKeyboard));
                return false;
        }

        return super.onMenuItemSelected(menu, item);
    }
}
