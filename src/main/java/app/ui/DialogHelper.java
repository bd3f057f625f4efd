/*
 * Shows error, fatal-error and information dialogs and toasts over one activity. The constructor
 * loads the icons and registers itself in the static instance field, so code without a reference
 * uses whichever helper was created last.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public final class DialogHelper {
    public Activity activity;
    public Drawable infoIcon;
    public Drawable errorIcon;
    public Drawable fatalIcon;

    /**
     * Overwritten by each constructor call and never cleared.
     */
    public static DialogHelper instance;

    public DialogHelper(Activity activity) {
        instance = this;
        this.activity = activity;

        this.infoIcon = activity.getApplicationContext().getDrawable(android.R.drawable.ic_dialog_info);
        this.errorIcon = activity.getApplicationContext().getDrawable(android.R.drawable.ic_dialog_alert);
        // Same system alert drawable as errorIcon; only the title and the behaviour differ.
        this.fatalIcon = activity.getApplicationContext().getDrawable(android.R.drawable.ic_dialog_alert);
    }


    public void showError(String text) {
        (new AlertDialog.Builder(this.activity)).setTitle("ERROR").setIcon(this.errorIcon).setMessage(text).show();
    }


    /**
     * Not cancelable, so Back or an outside touch cannot close it; pressing Ok finishes the
     * activity.
     */
    public void showFatalError(String text) {
        (new AlertDialog.Builder(this.activity)).setTitle("FATAL ERROR").setIcon(this.fatalIcon).setMessage(text).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
            }
        }).show();
    }

    public void showToast(String text, boolean longInterval) {
        Toast toast = Toast.makeText(activity, text, longInterval ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }


    public void showMessage(String text, DialogInterface.OnClickListener onClickHandler) {
        (new AlertDialog.Builder(this.activity)).setTitle("MESSAGE").setIcon(this.infoIcon).setMessage(text).setPositiveButton("Ok", onClickHandler != null ? onClickHandler : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }
}
