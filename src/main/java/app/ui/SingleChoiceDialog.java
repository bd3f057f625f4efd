package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// Wrapper around AlertDialog.Builder to handle user single selection
// from a list of items. It displays the list of choices and notifies
// class user when an item is clicked.
public abstract class SingleChoiceDialog extends AlertDialog.Builder {

    public CharSequence [] items;
    public CharSequence [] values;

    public SingleChoiceDialog(Context context) {
        super(context);
    }

    public abstract void onItemSelected(String item);

    // Build dialog for single choice list, items are also the displayed values
    public AlertDialog.Builder buildChoice(CharSequence [] items, CharSequence currentValue) {
        return buildChoiceWithValues(items, null, currentValue);
    }

    // Build dialog for single choice list with items and separate displayed values
    public AlertDialog.Builder buildChoiceWithValues(CharSequence [] items,
            CharSequence [] values, CharSequence currentValue) {
        this.items = items;
        // Without separate labels, items double as labels. A click always reports items[index],
        // never the label text.
        this.values = values == null ? items : values;
        int checked = -1;

        // A null currentValue leaves checked at -1, so no row is preselected. Only the first equal
        // item is checked.
        for (int i = 0; currentValue != null && i < items.length; i++) {
            if (items[i].equals(currentValue)) {
                checked = i;
                break;
            }
        }

        return setSingleChoiceItems(this.values, checked,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int index) {
                    // index is a position in values, so items and values must have the same length
                    // and order. The dialog closes after every pick.
                    SingleChoiceDialog.this.onItemSelected(SingleChoiceDialog.this.items[index].toString());
                    dialog.dismiss();
                }
            });
    }
}
