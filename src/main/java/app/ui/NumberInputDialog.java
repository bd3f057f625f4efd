/*
 * Text prompt for a value that can be restricted to integers or decimals, optionally signed. The
 * numeric, decimal and signed flags are read in create and checkNumber, so they must be set before
 * the dialog is built. The Ok button goes to NumberInputOkListener, and subclasses implement
 * onSubmit.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

public abstract class NumberInputDialog extends AlertDialog.Builder {
    public boolean numeric;
    public boolean decimal;
    public boolean signed;

    public EditText input;
    public AlertDialog dialog;
    public boolean pendingShow;

    public NumberInputDialog(Context context, String initial) {
        super(context);
        input = new EditText(context);
        if (initial != null) {
            input.setText(initial);
            input.setSelection(input.length());
        }
        input.setMaxLines(1);
        setView(input);
        setPositiveButton("Ok", new NumberInputOkListener(this));
    }

    public abstract void onSubmit(String value);

    /**
     * Returns an error message, or null when valid; non-numeric prompts always pass. Decimals
     * accept a comma, so "3,5" parses as 3.5, while integers must fit a long, so "3.5" or a value
     * above 9223372036854775807 fails.
     */
    public String checkNumber(String value) {
        try {
           if (numeric && decimal) {
               value = value.replace(",", ".");
               Double.parseDouble(value);
           } else if (numeric) {
               Long.parseLong(value);
           }
        } catch (NumberFormatException nfe) {
            return "Number format error";
        }
        return null;
    }

    @Override
    public AlertDialog create() {
        if (numeric) {
            int type = InputType.TYPE_CLASS_NUMBER;
            if (decimal) {
                type |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
            if (signed) {
                type |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            }
            input.setInputType(type);
        }
        // The dialog is kept in a field so the dismiss listener can show it again.
        dialog = super.create();
        // Re-show the dialog once if a re-show was requested while it was open
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (pendingShow) {
                    pendingShow = false;
                    dialog.show();
                }
            }
        });
        return dialog;
    }
}
