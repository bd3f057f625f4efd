package app.ui;

import android.content.DialogInterface;

import java.util.Objects;

public final class NullGuardClickListener implements DialogInterface.OnClickListener {
    public final ScrollableTextDialog dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Objects.requireNonNull(this.dialog);
    }

    public NullGuardClickListener(ScrollableTextDialog dialog) {
        this.dialog = dialog;
    }
}
