/*
 * Shows each file-chooser entry as a text row. Directories get a trailing slash, italic text and
 * the shared folder icon, while other entries get the picker's file icon. getView lets the
 * superclass inflate or reuse the row, then reads the entry from picker.entries by position, not
 * from the adapter's own array.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Array adapter for a list of files. */
public class FileListAdapter extends ArrayAdapter<FileChooser.FileEntry> {

	public final FileChooser picker;

	public FileListAdapter(FileChooser p, Context context, int textViewResourceId, FileChooser.FileEntry objects[]) {
		super(context, textViewResourceId, objects);
		picker = p;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tv = (TextView)v.findViewById(android.R.id.text1);
		FileChooser.FileEntry fe = picker.entries[position];
		
		tv.setText(fe.name);
		if (fe.directory) {
			tv.setText(tv.getText() + "/");
			tv.setTypeface(null, Typeface.ITALIC);
			tv.setCompoundDrawablesWithIntrinsicBounds(FileChooser.folderIcon, null, null, null);
		} else {
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setCompoundDrawablesWithIntrinsicBounds(picker.fileIcon, null, null, null);
		}
		// Icon padding is 10 density-independent pixels rounded to whole pixels, so density 1.5
		// gives 10*1.5+0.5 = 15.5, truncated to 15.
		tv.setCompoundDrawablePadding((int)(10 * picker.activity.getResources().getDisplayMetrics().density + 0.5f));
		return v;
	}
}
