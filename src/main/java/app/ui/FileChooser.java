/*
 * Lets the user browse the app's external files directories, filter entries by extension or to
 * directories only, switch between storage roots, and pick or create a file or directory that is
 * reported through callback. listDirectory fills currentDir and entries, and show renders entries
 * into a new AlertDialog, so each change is made by relisting and then showing; the first show
 * lists startDir itself. The button listeners hold the chooser and change rootIndex or
 * directoryMode before relisting. The inner builders NewNameDialog and OverwriteConfirmDialog cast
 * themselves to CreateNameDialog and OverwriteDialog to get back to the chooser.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Dialog-based chooser over the app's external files directories. Each show call builds and shows
 * a new dialog.
 */
public class FileChooser {
    /**
     * The first show lists startDir under initialTitle. Later calls title by path.
     */
    public boolean initialLoad = true;
    /**
     * Receives the chosen file or directory from Choose Current, the name prompt or the overwrite
     * confirmation.
     */
    public interface FileCallback {
        public void onFileChosen(File f);
    }

    /**
     * Has no methods; when set, show adds a cancel listener that casts it to a concrete handler
     * type.
     */
    public interface CancelCallback {
    }

    /**
     * Sorts directories before files, each group by case-sensitive name, so "B" precedes "a". The
     * ".." directory sorts before any other entry.
     */
    public class FileEntry implements Comparable{
        public String name;
        public boolean directory;

        public FileEntry(String name, boolean directory) {
            this.name = name;
            this.directory = directory;
        }

        @Override
        public int compareTo(Object o) {
            // Anything other than a FileEntry compares as equal.
            if(!(o instanceof FileEntry)) {
                return 0;
            }
            FileEntry other = (FileEntry)o;
            // The ".." entry is checked on both sides first, so it stays above directories as well
            // as files.
            if(other.name.equals("..") && other.directory) {
                return 1;
            }
            if(name.equals("..") && directory) {
                return -1;
            }
            if(directory) {
                if(!other.directory) {
                    return -1;
                }
            } else if(other.directory) {
                return 1;
            }
            return name.compareTo(other.name);
        }
    }

    public final Activity activity;

    /**
     * The listing that show renders; every listDirectory call replaces it.
     */
    public FileEntry[] entries;
    /**
     * Optional dialog icon; show applies it only when non-null.
     */
    public Drawable icon;
    public Drawable fileIcon;
    public static Drawable folderIcon;

    /**
     * Listed by the first show.
     */
    public File startDir;
    /**
     * Directory last listed; the title, Choose Current and new names all resolve against it.
     */
    public File currentDir;


    /**
     * Adds the neutral button that toggles directoryMode.
     */
    public boolean showSelectButton;
    /**
     * When set, listings show only directories, Choose Current appears, and the name prompt
     * creates a directory instead of a file.
     */
    public boolean directoryMode;

    /**
     * Index into rootDirs and switchLabels; both are built with the same length, so one modulo
     * keeps it valid for each.
     */
    public int rootIndex;
    /**
     * Refers to the same array as storageDirs, the result of getExternalFilesDirs.
     */
    public File[] rootDirs;
    public File[] storageDirs;
    public String[] rootLabels;
    public String[] switchLabels;
    /**
     * Lower-cased suffixes set by setExtensionFilter; null means no file filter. The name prompt
     * compares them with the text from the last dot onward, so entries need their leading dot to
     * match there.
     */
    public String[] extensions;

    public FileCallback callback;
    public CancelCallback cancelCallback;
    /**
     * The dialog currently shown; show replaces it each time.
     */
    public Dialog dialog;
    public ListAdapter adapter;
    public String title;
    /**
     * Prefill text for the name prompt.
     */
    public String defaultName;

    /**
     * Replaces Choose Current and the mode toggle with a single Create New button.
     */
    public boolean isCreateMode;

    public String initialTitle;

    /**
     * Gives each storage root the label "Switch /". A start that is a file is replaced by its
     * parent, and a null or nonexistent start falls back to the first external files directory.
     */
    public FileChooser(Activity context, File start, String title) {
        activity = context;
        initialTitle = title;
        storageDirs = activity.getExternalFilesDirs(null);
        rootLabels = new String[storageDirs.length];
        for (int index = 0; index < storageDirs.length; index++) {
            rootLabels[index] = "Switch /";
        }
        if(start != null && !start.isDirectory()) {
            start = start.getParentFile();
        }
        if(start == null || !start.exists()) {
            start = storageDirs[0];
        }
        startDir = start;
        switchLabels = rootLabels;
        rootDirs = storageDirs;

    }

    public final void listDirectory(File directory) {

        // currentDir is set even when the directory does not exist; entries then becomes empty,
        // without a ".." row.
        currentDir = directory;
        ArrayList list = new ArrayList();
        if(directory.exists()) {
            // ".." is the first row for any existing directory, even at a storage root.
            list.add(new FileEntry("..", true));
            String[] names = directory.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    File entry = new File(dir, name);
                    // Unreadable entries are hidden in every mode.
                    if(!entry.canRead()) {
                        return false;
                    }
                    if(directoryMode) {
                        return entry.isDirectory();
                    }
                    boolean valid;
                    if(extensions != null) {
                        valid = false;
                        for (int i = 0; i< extensions.length; i++) {
                            // Only the name is lower-cased, so the filter ".exe" matches
                            // "GAME.EXE"; directories always pass so the user can descend into
                            // them.
                            if (name.toLowerCase().endsWith(extensions[i])) {
                                valid = true;
                                break;
                            }
                        }
                    } else {
                        valid = true;
                    }
                    return valid || entry.isDirectory();
                }
            });
            // list returns null on an I/O error, which leaves only the ".." row.
            if(names != null){
                for (String name : names) {
                    list.add(new FileEntry(name, new File(currentDir, name).isDirectory()));
                }
            }
            // A null comparator sorts by FileEntry.compareTo.
            Collections.sort(list, null);
        }
        entries = (FileEntry[]) list.toArray(new FileEntry[0]);
    }

    public void show() {
        if (initialLoad) {
            initialLoad = false;
            listDirectory(startDir);
            title = initialTitle;
        } else {
            title = null;
        }
        // Strips the root path and any "/./" from the current path: for root "/files", the current
        // directory "/files/games/doom" gives "/games/doom", and "/files/./games" gives "games".
        if(title == null) {
            title = currentDir.getAbsolutePath().replace(
                    rootDirs[rootIndex].getAbsolutePath(),"").replace("/./","");
        }
        // A fresh adapter per show, so the rows reflect the latest entries.
        adapter = new FileListAdapter(this, activity, android.R.layout.select_dialog_item, entries);
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setAdapter(adapter, new FileListClickListener(this));
        b.setTitle(title);

        if(icon != null) {
            b.setIcon(icon);
        }

        // Directory mode shows Choose Current. Either mode may offer the toggle. Create mode shows
        // only Create New.
        if (!isCreateMode) {
            if (directoryMode) {
                b.setPositiveButton("Choose Current", new ChooseCurrentListener(this));
            }
            if(showSelectButton) {
                b.setNeutralButton(directoryMode ? "Select Files" : "Select Directories", new ToggleModeListener(this));
            }
        } else {
            b.setPositiveButton("Create New", new CreateNewListener(this));
        }

        // The negative button is labeled with the next root's label and cycles to that root.
        b.setNegativeButton(switchLabels[(rootIndex+1)%switchLabels.length], new CycleRootListener(this));

        // The old dialog is dismissed only after the new one is shown, so a chooser dialog stays
        // on screen during the swap.
        Dialog olddlg = dialog;
        dialog = b.create();
        // Touching outside cancels; with cancelCallback set, that cancel runs
        // CdSearchCancelListener.
        dialog.setCanceledOnTouchOutside(true);

        if (cancelCallback != null) {
            dialog.setOnCancelListener(new CdSearchCancelListener(this));
        }

        dialog.show();
        if (olddlg != null) {
            olddlg.dismiss();
        }
    }

    /**
     * Stores the caller's array and lower-cases it in place, so {".EXE", ".Com"} becomes {".exe",
     * ".com"} for the caller too; null removes the filter. Only listings made after the call are
     * affected.
     */
    public void setExtensionFilter(String[] extension) {
        if((extensions = extension) == null) {
            return;
        }
        for(int i=0; i<extension.length; ++i) {
            extension[i] = extension[i].toLowerCase();
        }
    }

    /**
     * Yes/No builder for an existing target: Yes reports the file through the chooser's callback,
     * No reopens the chooser, and cancelling calls onCancelled. The click handler casts this
     * builder to OverwriteDialog, so that is the required subclass.
     */
    public abstract class OverwriteConfirmDialog extends AlertDialog.Builder {
        public OverwriteConfirmDialog(Context context) {
            super(context);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean confirmed = which == DialogInterface.BUTTON_POSITIVE;
                    OverwriteDialog overwrite = (OverwriteDialog)OverwriteConfirmDialog.this;
                    if (confirmed) {
                        overwrite.parentDialog.listener.browser.callback.onFileChosen(overwrite.target);
                    } else {
                        overwrite.parentDialog.listener.browser.show();
                    }
                };
            };
            setPositiveButton("Yes", clickListener);
            setNegativeButton("No", clickListener);
            setMessage("File already exists. Confirm?");
        }

        @Override
        public AlertDialog create() {
            AlertDialog dlg = super.create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelled();
                }
            });
            return dlg;
        }

        public abstract void onCancelled();
    }

    /**
     * Single-line name prompt whose Ok button creates the entry in the chooser's currentDir; its
     * handlers cast this builder to CreateNameDialog to reach the chooser.
     */
    public abstract class NewNameDialog extends AlertDialog.Builder {

        public EditText input;

        public NewNameDialog(Context context, String defaultName) {
            super(context);
            input = new EditText(context);
            if(defaultName != null) {
                input.setText(defaultName);
                // Places the cursor after the prefilled name.
                input.setSelection(input.length());
            }
            input.setMaxLines(1);
            setView(input);
            setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String value = input.getText().toString();
                    if (value == null) {
                        value = "";
                    }
                    CreateNameDialog nameDialog = (CreateNameDialog)NewNameDialog.this;
                    // An empty name does nothing, and the button still closes the prompt.
                    if (value.length() != 0) {
                        try {
                            FileChooser chooser = nameDialog.listener.browser;
                            // Force the name to end with one of the allowed extensions
                            if (chooser.extensions != null) {
                                // Trace with extensions {".conf", ".txt"}: "setup" has no dot and
                                // becomes "setup.conf"; "setup.ini" loses ".ini" and becomes
                                // "setup.conf"; "setup.txt" is kept. The match is case-sensitive,
                                // so "SETUP.TXT" becomes "SETUP.conf".
                                int dot = value.lastIndexOf('.');
                                String matched = null;
                                String ext;
                                if (dot != -1) {
                                    ext = value.substring(dot);
                                } else {
                                    ext = null;
                                }
                                if (ext != null) {
                                    for (String known : chooser.extensions) {
                                        if (known.equals(ext)) {
                                            matched = ext;
                                            break;
                                        }
                                    }
                                }
                                if (matched == null) {
                                    String defaultExt = chooser.extensions[0];
                                    if (ext != null) {
                                        value = value.substring(0, value.lastIndexOf('.'));
                                    }
                                    value = value + defaultExt;
                                }
                            }
                            File file = new File(chooser.currentDir, value);
                            // An existing name goes to the overwrite confirmation instead of being
                            // created again.
                            if (file.exists()) {
                                new OverwriteDialog(nameDialog, chooser.activity, file).show();
                            } else {
                                // Creates an empty directory or file before handing it to the
                                // callback; an IOException from createNewFile is shown as a toast.
                                if (chooser.directoryMode) {
                                    file.mkdir();
                                } else {
                                    file.createNewFile();
                                }
                                chooser.callback.onFileChosen(file);
                            }
                        } catch (IOException e) {
                            Toast.makeText(nameDialog.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            setMessage("Enter name");
        }

        @Override
        public AlertDialog create() {
            // Cancelling the prompt with back or an outside touch returns to the chooser by
            // showing it again.
            AlertDialog dlg = super.create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ((CreateNameDialog)NewNameDialog.this).listener.browser.show();
                }
            });
            return dlg;
        }
    }

}
