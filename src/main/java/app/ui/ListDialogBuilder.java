/*
 * Builds an editable list dialog over a key/value map, showing each entry as "key = value" and
 * passing selection, Ok and optional New actions to subclasses. The map is shared: Clear and
 * updateEntry change it in place and rebuild the items from it. An AlertDialog closes on an item
 * click, a button press or an update, so the code reopens it through show(), which records the
 * live dialog used by later dismiss calls.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Map;

public abstract class ListDialogBuilder extends AlertDialog.Builder {
    public boolean enabled = true;
    /**
     * Set by show(); Clear and updateEntry dismiss it, so show must have run first.
     */
    public AlertDialog dialog;
    public Map<String, String> entries;
    public boolean canClear = false;
    public boolean canAdd = false;

    public abstract void onItemSelected(String item, String value);

    public abstract void onOk();

    public void onNewItem() {
    }

    public ListDialogBuilder(Context context) {
        super(context);
    }

    public ListDialogBuilder(Context context, boolean canAdd, boolean canClear) {
        super(context);
        this.canClear = canClear;
        this.canAdd = canAdd;
    }

    public AlertDialog.Builder buildItems(Map<String, String> items) {
        this.entries = items;
        ArrayList<String> list = new ArrayList<>();
        for (String key : items.keySet()) {
            String value = items.get(key);
            if (value == null) {
                // A null value shows as an empty string, so {"a": null} appears as "a = ".
                value = "";
            }
            list.add(key + " = " + value);
        }
        this.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onOk();
            }
        });
        if (this.canAdd) {
            this.setNeutralButton("New", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onNewItem();
                }
            });
        }
        if (this.canClear) {
            this.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    items.clear();
                    dialog.dismiss();
                    buildItems(entries).show();
                }
            });
        }
        return this.setItems(list.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The clicked index is mapped back to a key through the map's iteration order,
                // which matches the order the labels were built in as long as the map has not
                // changed in between.
                String key = entries.keySet().toArray(new CharSequence[0])[i].toString();
                String value = items.get(key);
                // The list closes on an item click, so it is shown again before the subclass
                // handles the choice.
                show();
                onItemSelected(key, value);
            }
        });
    }

    public void updateEntry(String key, String value) {
        dialog.dismiss();
        if (key != null) {
            if (value != null) {
                entries.put(key, value);
                buildItems(entries);
            } else {
                entries.remove(key);
                buildItems(entries);
            }
        }
        // A null key skips the update and only reopens the dialog.
        show();
    }

    @Override
    public AlertDialog show() {
        dialog = super.show();
        // With enabled false the items are shown but cannot be picked.
        dialog.getListView().setEnabled(enabled);

        return dialog;
    }
}
