/*
 * Lists the four hard disk geometry values for editing and, on OK, copies them into the drive's
 * geometry map. Each row opens a GeometryEditDialog for that value.
 */
package app.config;

import android.content.Context;

import app.ui.ListDialogBuilder;

import java.util.LinkedHashMap;

import lb.myapp.ldosbox.R;

// Setup new disk geometry parameter
public class GeometryDialog extends ListDialogBuilder {

    private final LinkedHashMap values;
    private final DriveButtonListener listener;

    @Override
    public void onOk() {
        // A map with any empty or null value is cleared entirely, so the mount check sees size 0;
        // for example, leaving Heads blank makes an HD image mount fail with "Geometry must be
        // specified if not FAT".
        listener.config.geometry.putAll(values);

        // Clear geometry map if not correctly populated
        for (Object value: listener.config.geometry.values()) {
            if (value == null || ((String)value).length() == 0) {
                listener.config.geometry.clear();
                break;
            }
        }
    }

    @Override
    public void onItemSelected(String key, String value) {
        // Opens an unsigned integer editor for one entry; its submitted value comes back through
        // updateEntry with this key.
        GeometryEditDialog diagEdit = new GeometryEditDialog(this, listener.owner.emulator, value, key);
        diagEdit.numeric = true;
        diagEdit.signed = false;
        diagEdit.decimal = false;
        diagEdit.setTitle("Hard Disk Geometry");
        diagEdit.setMessage(key);
        diagEdit.setIcon(R.drawable.disk);
        diagEdit.show();
    }

    public GeometryDialog(DriveButtonListener listener, Context context, LinkedHashMap values) {
        super(context);
        this.listener = listener;
        this.values = values;
    }
}
