/*
 * When run, replaces the text of the holder's progress dialog with a new message; being a
 * Runnable, it can be posted to the thread that owns the dialog.
 */
package app.ui;

import app.ui.EmulatorActivity.ProgressHolder;

public final class MessageUpdater implements Runnable {
    public final ProgressHolder holder;
    public final String message;

    @Override
    public final void run() {
        holder.progressDialog.setMessage(message);
    }

    public MessageUpdater(ProgressHolder holder, String message) {
        this.holder = holder;
        this.message = message;
    }
}
