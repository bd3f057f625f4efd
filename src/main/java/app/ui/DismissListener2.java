package app.ui;

import android.content.DialogInterface;

public class DismissListener2 implements DialogInterface.OnClickListener {
    /**
     * The dialog argument is not kept; a click only dismisses.
     */
    public DismissListener2(WebDialog dialog) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
