/*
 * Numeric input for one geometry entry; on submit it returns the typed value with its key to the
 * owning GeometryDialog's updateEntry.
 */
package app.config;

import android.content.Context;

import app.ui.NumberInputDialog;

// Geometry input dialog
public class GeometryEditDialog extends NumberInputDialog {

    private final GeometryDialog owner;
    private final String key;

    @Override
    public void onSubmit(String value) {
        owner.updateEntry(key, value);
    }

    public GeometryEditDialog(GeometryDialog owner, Context context, String value, String key) {
        super(context, value);
        this.owner = owner;
        this.key = key;
    }
}
