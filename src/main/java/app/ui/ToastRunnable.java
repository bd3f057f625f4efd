/*
 * When run, shows message as a short toast for codes 0, 1 and 2; any other code shows nothing.
 */
package app.ui;

public class ToastRunnable implements Runnable {
    public final DialogHelper helper;
    public final int code;
    public final String message;

    public ToastRunnable(DialogHelper helper, int code, String message) {
        this.helper = helper;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        switch (this.code) {
        case 0:
        case 1:
        case 2:
            this.helper.showToast(this.message, false);
            break;
        default:
            break;
        }

    }
}
