package app.ui;

import android.content.DialogInterface;

public final class ScrollableTextCancelListener implements DialogInterface.OnClickListener {
    public final ScrollableTextDialog dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Cancel keeps the text unsaved; the dialog closes by itself.
    }

    public ScrollableTextCancelListener(ScrollableTextDialog dialog) {
        this.dialog = dialog;
    }
}
