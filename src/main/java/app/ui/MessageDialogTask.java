/*
 * Shows a message dialog under the activity's title and wakes a thread waiting on a shared lock
 * when Ok is pressed. Neither Back nor an outside touch closes the dialog, so Ok is the only way
 * to dismiss it and release the waiter.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class MessageDialogTask implements Runnable {
    public final DialogHelper helper;
    public final String message;
    public final String lock;
    public final int iconRes;

    public MessageDialogTask(DialogHelper helper, String message, String lock, int iconRes) {
        this.helper = helper;
        this.message = message;
        this.lock = lock;
        this.iconRes = iconRes;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialogBuilder = (new AlertDialog.Builder(this.helper.activity)).setTitle(this.helper.activity.getTitle()).setMessage(this.message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                synchronized (lock) {
                    // notify wakes one thread blocked in wait() on this same lock object; a waiter
                    // on any other object is never released.
                    lock.notify();
                }
            }
        });
        // Zero means the dialog gets no icon.
        if (this.iconRes != 0) {
            dialogBuilder.setIcon(this.iconRes);
        }

        AlertDialog dlg = dialogBuilder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Back goes to the activity instead of the dialog, which cannot be
                // cancelled or closed by touching outside.
                if (i == KeyEvent.KEYCODE_BACK) {
                    helper.activity.onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });
        dlg.show();
    }
}
