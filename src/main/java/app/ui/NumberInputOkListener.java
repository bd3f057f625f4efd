package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * OK of a number input: a rejected value shows its message and the dialog comes back; an
 * accepted one is submitted.
 */
public class NumberInputOkListener implements DialogInterface.OnClickListener {
    public final NumberInputDialog dialog;

    public NumberInputOkListener(NumberInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String text = dialog.input.getText().toString();
        String message = dialog.checkNumber(text);
        if (message != null) {
            Toast.makeText(dialog.getContext(), message, Toast.LENGTH_SHORT).show();
            dialog.pendingShow = true;
        } else {
            dialog.onSubmit(text);
        }
    }
}
