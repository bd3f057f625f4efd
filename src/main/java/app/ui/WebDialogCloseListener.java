/*
 * Closes the web dialog when its Close button is pressed.
 */
package app.ui;

import android.content.DialogInterface;

public class WebDialogCloseListener implements DialogInterface.OnClickListener {
    public WebDialogCloseListener(WebDialog dialog) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
