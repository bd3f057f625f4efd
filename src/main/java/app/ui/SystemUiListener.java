/*
 * While immersive mode is on, each system UI visibility change schedules owner.hideRunnable 3000
 * ms later on a newly created Handler stored in owner.hideHandler.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

public final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final EmulatorActivity owner;

    public SystemUiListener(EmulatorActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if (owner.immersiveMode) {
            owner.hideHandler = new Handler();
            owner.hideHandler.postDelayed(owner.hideRunnable, 3000);
        }
    }
}
