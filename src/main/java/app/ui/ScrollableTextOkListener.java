package app.ui;

import android.content.DialogInterface;

/** OK of a text dialog: hands the edited text to the dialog. */
public final class ScrollableTextOkListener implements DialogInterface.OnClickListener {
    public final ScrollableTextDialog dialog;

    public ScrollableTextOkListener(ScrollableTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.onOk(dialog.input.getText().toString());
    }
}
