/*
 * Handles a tap on a file-chooser row. A ".." entry moves to the parent directory unless the
 * current directory matches one of picker.rootDirs, where it stays put, and any other name
 * resolves under currentDir. A directory result is listed and the dialog shown again, and anything
 * else is passed to picker.callback.
 */
package app.ui;

import android.content.DialogInterface;

import java.io.File;

/** List click listener */
public class FileListClickListener implements DialogInterface.OnClickListener {

	public final FileChooser picker;
	public FileListClickListener(FileChooser p) {
		picker = p;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		File newfile;
		String name = picker.entries[which].name;
		if (name.equals(".."))
		{
			newfile = picker.currentDir.getParentFile();
			for (File rootDir: picker.rootDirs)
			{
				if (picker.currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath()))
				{
					newfile = picker.currentDir;
				}
			}
			
		}
		else
		{
			newfile = new File(picker.currentDir, name);
		}
		if (newfile.isDirectory())
		{
			picker.listDirectory(newfile);
			picker.show();
		}
		else
		{
			picker.callback.onFileChosen(newfile);
		}
	}
}
