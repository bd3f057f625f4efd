/*
 * Runnable that calls PcKeyboardController.show, for code that accepts a Runnable.
 */
package app.keyboard;

public class KeyboardShowRunnable implements Runnable {
    public final PcKeyboardController controller;

    public KeyboardShowRunnable(PcKeyboardController pcKeyboardController) {
        this.controller = pcKeyboardController;
    }

    @Override
    public void run() {
        this.controller.show();
    }
}
