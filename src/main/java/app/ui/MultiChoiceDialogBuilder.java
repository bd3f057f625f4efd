/*
 * Builds a checkbox list from a map of labels to initial states, reports each toggle to the
 * subclass and passes the collected changes to onConfirm when OK is pressed.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

public abstract class MultiChoiceDialogBuilder extends AlertDialog.Builder {
    public Map<String, Boolean> selections = new HashMap<>();
    public CharSequence[] items;
    public AlertDialog dialog;

    public abstract void onConfirm(Map<String, Boolean> selection);

    public abstract void onItemChecked(String item, boolean isChecked);

    public MultiChoiceDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialog.Builder createDialog(Map<String, Boolean> items) {
        this.items = items.keySet().toArray(new CharSequence[0]);
        boolean[] checked = new boolean[items.size()];
        int index = 0;
        for (CharSequence item : this.items) {
            // Labels and states both follow the same keySet order, so index i pairs each label
            // with its own state; a null value would fail here when unboxed.
            checked[index++] = items.get(item);
        }

        this.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onConfirm(selections);
                dialogInterface.dismiss();
            }
        });

        AlertDialog.Builder builder = this.setMultiChoiceItems(this.items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
                String key = MultiChoiceDialogBuilder.this.items[i].toString();
                onItemChecked(key, isChecked);
                // A key is stored on its first toggle and removed on the next, so selections holds
                // only keys toggled an odd number of times, with their latest state.
                if (selections.remove(key) == null) {
                    selections.put(key, isChecked);
                }
            }
        });
        return builder;
    }

    @Override
    public AlertDialog show() {
        // Keeps the shown dialog so callers can reach it later.
        this.dialog = super.show();
        return this.dialog;
    }
}
