/*
 * Button handler that finishes the activity 15 seconds (15000 ms) after the click. The Handler is
 * created on the clicking thread, so finish runs on that thread's looper.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

public final class DelayedFinishListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public DelayedFinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 15000);
    }
}
