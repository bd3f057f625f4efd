/*
 * Reapplies immersive mode when run, but only if it is still enabled at that moment.
 */
package app.ui;

public final class HideSystemUiTask implements Runnable {
    public final EmulatorActivity owner;

    public HideSystemUiTask(EmulatorActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.immersiveMode) {
            owner.applyImmersiveMode(true);
        }
    }
}
