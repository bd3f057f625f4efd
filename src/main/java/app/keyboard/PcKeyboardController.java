/*
 * Drives an on-screen PC keyboard for EmulatorActivity. It picks the layout XML from the layout
 * version, orientation, screen diagonal and 4:3 aspect. It turns touches into synthesized
 * soft-keyboard KeyEvents dispatched to the activity, and it keeps modifier and lock-key flags,
 * redrawing the view after each change. MetaKeyMode decides whether Shift, Ctrl and Alt act as
 * normal keys, stay held until the next ordinary key is released, or stay held until tapped again.
 * The constructor wires the view and listener, then starts in TRANS mode with the v1 layout.
 */
package app.keyboard;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import app.ui.EmulatorActivity;

import lb.myapp.ldosbox.R;
import lb.myapp.pckeyboard.PcKeyboardView;

public class PcKeyboardController {
    public final EmulatorActivity activity;
    public Keyboard keyboard;
    public PcKeyboardView keyboardView;
    /**
     * Read on every press and release. Changing it from PERM to NONE releases any held modifiers.
     */
    public MetaKeyMode metaKeyMode;
    public boolean useV1Layout;
    public boolean capsLock;
    /**
     * These six flags are set only while metaKeyMode is not NONE. Each is cleared by its release
     * method together with its other side.
     */
    public boolean ctrlLeft;
    public boolean ctrlRight;
    public boolean altLeft;
    public boolean altRight;
    public boolean enabled = true;
    /**
     * The lock flags toggle on every press of their key, in any mode, and the key-down is still
     * sent.
     */
    public boolean numLock;
    public boolean scrollLock;
    public boolean shiftLeft;
    public boolean shiftRight;
    public KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void onText(CharSequence charSequence) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {

        }

        @Override
        public void onPress(int keyCode) {
            // 555001 switches the layout, 555002 cycles the meta key mode
            if (keyCode == 555001) {
                return;
            }
            if (keyCode == 555002) {
                return;
            }
            pressKey(keyCode);
        }

        @Override
        public void onRelease(int keyCode) {
            if (keyCode == 555001) {
                // The keyboard is hidden, reloaded and shown again. show calls forceLayout, so the
                // new layout is measured again.
                useV1Layout = !useV1Layout;
                hide();
                updateLayout();
                show();
            } else if (keyCode == 555002) {
                // The mode cycles NONE, TRANS, PERM and back to NONE.
                MetaKeyMode mode = metaKeyMode;
                if (mode == MetaKeyMode.NONE) {
                    metaKeyMode = MetaKeyMode.TRANS;
                    Toast.makeText(activity, "Meta keys auto release", Toast.LENGTH_SHORT).show();
                } else if (mode == MetaKeyMode.TRANS) {
                    metaKeyMode = MetaKeyMode.PERM;
                    Toast.makeText(activity, "Meta keys NO auto release", Toast.LENGTH_SHORT).show();
                } else if (mode == MetaKeyMode.PERM) {
                    metaKeyMode = MetaKeyMode.NONE;
                    Toast.makeText(activity, "Meta keys as normal keys", Toast.LENGTH_SHORT).show();
                    releaseShiftKeys();
                    releaseCtrlKeys();
                    releaseAltKeys();
                }
            } else {
                // Ctrl, alt and shift stay held unless they act as normal keys
                if (keyCode != KeyEvent.KEYCODE_CTRL_LEFT && keyCode != KeyEvent.KEYCODE_CTRL_RIGHT) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ALT_LEFT:
                        case KeyEvent.KEYCODE_ALT_RIGHT:
                        case KeyEvent.KEYCODE_SHIFT_LEFT:
                        case KeyEvent.KEYCODE_SHIFT_RIGHT:
                            break;
                        default:
                            releaseKey(keyCode);
                            return;
                    }
                }
                // In TRANS or PERM a modifier stays down after the finger lifts. For example, in
                // TRANS Shift stays held until the next ordinary key is released.
                if (metaKeyMode != MetaKeyMode.NONE) {
                    return;
                }
                releaseKey(keyCode);
            }
        }
    };

    /**
     * Chooses a layout from four inputs. The v1 layout uses a "bs" variant only in landscape above
     * 9 inches. The v2 layout uses "bs" in landscape above 9 inches and "x" in portrait above 6
     * inches. Each choice except v2 portrait at 6 inches or less has a 4:3 variant. For example,
     * v2 portrait at 7 inches and 4:3 loads pc_keyboard_v2x_43, while exactly 9.0 inches in
     * landscape is not above 9 and gets the plain size.
     */
    public void updateLayout() {
        if (this.useV1Layout) {
            if (this.activity.isPortrait()) {
                if (this.activity.isFourByThreeAspect()) {
                    loadKeyboard(R.xml.pc_keyboard_v1_43);
                } else {
                    loadKeyboard(R.xml.pc_keyboard_v1);
                }
            } else {
                float diagonal = this.activity.configDiagonalInches;
                boolean fourByThree = this.activity.isFourByThreeAspect();
                if (diagonal > 9.0f) {
                    loadKeyboard(fourByThree ? R.xml.pc_keyboard_v1bs_43 : R.xml.pc_keyboard_v1bs);
                } else if (fourByThree) {
                    loadKeyboard(R.xml.pc_keyboard_v1_43);
                } else {
                    loadKeyboard(R.xml.pc_keyboard_v1);
                }
            }
        } else if (!this.activity.isPortrait()) {
            float diagonal = this.activity.configDiagonalInches;
            boolean fourByThree = this.activity.isFourByThreeAspect();
            if (diagonal > 9.0f) {
                loadKeyboard(fourByThree ? R.xml.pc_keyboard_v2bs_43 : R.xml.pc_keyboard_v2bs);
            } else if (fourByThree) {
                loadKeyboard(R.xml.pc_keyboard_v2_43);
            } else {
                loadKeyboard(R.xml.pc_keyboard_v2);
            }
        } else if (this.activity.configDiagonalInches > 6.0f) {
            loadKeyboard(this.activity.isFourByThreeAspect() ? R.xml.pc_keyboard_v2x_43 : R.xml.pc_keyboard_v2x);
        } else {
            loadKeyboard(R.xml.pc_keyboard_v2);
        }
        // The view is redrawn and its offsets are reset to zero whenever a layout is loaded.
        this.keyboardView.invalidate();
        this.keyboardView.offsetY = 0.0f;
        this.keyboardView.offsetX = 0.0f;
    }

    public void pressKey(int keyCode) {
        // In NONE mode the modifier flags are never set, and a modifier is sent as an ordinary
        // key-down.
        if (this.metaKeyMode != MetaKeyMode.NONE) {
            // A second press on a held meta key releases it instead of sending it again
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                if (this.shiftLeft) {
                    // Either Shift key held, when pressed again, releases both Shift sides and
                    // sends no new key-down. The same holds for Ctrl and Alt below.
                    releaseShiftKeys();
                    return;
                }
                this.shiftLeft = true;
                this.keyboardView.invalidate();
            }
            if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                if (this.shiftRight) {
                    releaseShiftKeys();
                    return;
                }
                this.shiftRight = true;
                this.keyboardView.invalidate();
            }

            if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
                if (this.ctrlLeft) {
                    releaseCtrlKeys();
                    return;
                }
                this.ctrlLeft = true;
                this.keyboardView.invalidate();
            }
            if (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                if (this.ctrlRight) {
                    releaseCtrlKeys();
                    return;
                }
                this.ctrlRight = true;
                this.keyboardView.invalidate();
            }

            if (keyCode == KeyEvent.KEYCODE_ALT_LEFT) {
                if (this.altLeft) {
                    releaseAltKeys();
                    return;
                }
                this.altLeft = true;
                this.keyboardView.invalidate();
            }
            if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                if (this.altRight) {
                    releaseAltKeys();
                    return;
                }
                this.altRight = true;
                this.keyboardView.invalidate();
            }
        }

        if (keyCode == KeyEvent.KEYCODE_CAPS_LOCK) {
            this.capsLock = !this.capsLock;
            this.keyboardView.invalidate();
        }

        if (keyCode == KeyEvent.KEYCODE_NUM_LOCK) {
            this.numLock = !this.numLock;
            this.keyboardView.invalidate();
        }

        if (keyCode == KeyEvent.KEYCODE_SCROLL_LOCK) {
            this.scrollLock = !this.scrollLock;
            this.keyboardView.invalidate();
        }

        // Down time and event time are the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        // A soft-keyboard event kept in touch mode. Meta state stays 0, so held modifiers reach the
        // activity only as their own key events.
        KeyEvent keyEvent = new KeyEvent(currentTimeMillis, currentTimeMillis, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE, InputDevice.SOURCE_KEYBOARD);
        this.activity.dispatchKeyEvent(keyEvent);
    }

    /**
     * Requires the activity's layout to contain R.id.keyboardview as a PcKeyboardView, because the
     * cast and later calls depend on it.
     */
    public PcKeyboardController(EmulatorActivity activity) {
        this.activity = activity;
        final PcKeyboardView keyboardView = (PcKeyboardView) activity.findViewById(R.id.keyboardview);
        this.keyboardView = keyboardView;

        keyboardView.setPcKeyboard(this);
        keyboardView.setOnKeyboardActionListener(this.keyActionListener);
        keyboardView.setPreviewEnabled(false);
        this.metaKeyMode = MetaKeyMode.TRANS;
        this.useV1Layout = true;
        updateLayout();
    }

    public void loadKeyboard(int keyboardLayoutResId) {
        // A new Keyboard is built on every call and replaces the one the view shows.
        this.keyboard = new Keyboard(this.activity, keyboardLayoutResId);
        this.keyboardView.setKeyboard(this.keyboard);
    }

    public void hide() {
        this.keyboardView.setVisibility(View.GONE);
        this.keyboardView.setEnabled(false);
    }

    /**
     * Sends key-up only for the sides whose flag is set, clearing the flag first. With nothing
     * held, nothing is sent. releaseCtrlKeys and releaseShiftKeys below follow the same pattern.
     */
    public void releaseAltKeys() {
        long currentTimeMillis = System.currentTimeMillis();
        if (this.altLeft) {
            this.altLeft = false;
            KeyEvent keyEvent = new KeyEvent(currentTimeMillis, currentTimeMillis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE, InputDevice.SOURCE_KEYBOARD);
            this.activity.dispatchKeyEvent(keyEvent);
            this.keyboardView.invalidate();
        }
        if (this.altRight) {
            this.altRight = false;
            KeyEvent rightKeyEvent = new KeyEvent(currentTimeMillis, currentTimeMillis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_RIGHT, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE, InputDevice.SOURCE_KEYBOARD);
            this.activity.dispatchKeyEvent(rightKeyEvent);
            this.keyboardView.invalidate();
        }
    }

    public void releaseCtrlKeys() {
        long currentTimeMillis = System.currentTimeMillis();
        if (this.ctrlLeft) {
            this.ctrlLeft = false;
            KeyEvent keyEvent = new KeyEvent(currentTimeMillis, currentTimeMillis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE, InputDevice.SOURCE_KEYBOARD);
            this.activity.dispatchKeyEvent(keyEvent);
            this.keyboardView.invalidate();
        }
        if (this.ctrlRight) {
            this.ctrlRight = false;
            KeyEvent rightKeyEvent = new KeyEvent(currentTimeMillis, currentTimeMillis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_RIGHT, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE, InputDevice.SOURCE_KEYBOARD);
            this.activity.dispatchKeyEvent(rightKeyEvent);
            this.keyboardView.invalidate();
        }
    }

    public void releaseShiftKeys() {
        long currentTimeMillis = System.currentTimeMillis();
        if (this.shiftLeft) {
            this.shiftLeft = false;
            KeyEvent keyEvent = new KeyEvent(currentTimeMillis, currentTimeMillis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE, InputDevice.SOURCE_KEYBOARD);
            this.activity.dispatchKeyEvent(keyEvent);
            this.keyboardView.invalidate();
        }
        if (this.shiftRight) {
            this.shiftRight = false;
            KeyEvent rightKeyEvent = new KeyEvent(currentTimeMillis, currentTimeMillis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_RIGHT, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE, InputDevice.SOURCE_KEYBOARD);
            this.activity.dispatchKeyEvent(rightKeyEvent);
            this.keyboardView.invalidate();
        }
    }

    /**
     * Sends key-up for the key. In TRANS mode every held modifier is released after it,
     * so Shift+A ends with A up before Shift up.
     */
    public void releaseKey(int keyCode) {
        long currentTimeMillis = System.currentTimeMillis();
        KeyEvent keyEvent = new KeyEvent(currentTimeMillis, currentTimeMillis, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE, InputDevice.SOURCE_KEYBOARD);
        this.activity.dispatchKeyEvent(keyEvent);
        // In PERM mode the modifiers stay held after the key goes up. In NONE mode no flag is set,
        // so there is nothing to release.
        if (this.metaKeyMode == MetaKeyMode.TRANS) {
            releaseShiftKeys();
            releaseCtrlKeys();
            releaseAltKeys();
        }
    }

    public void show() {
        this.keyboardView.setVisibility(View.VISIBLE);
        this.keyboardView.forceLayout();
        this.keyboardView.setEnabled(true);
    }

    /**
     * NONE treats modifiers as normal keys. TRANS holds them until the next ordinary key is
     * released. PERM holds them until the same modifier is pressed again or the mode returns to
     * NONE.
     */
    public enum MetaKeyMode {
        NONE,
        TRANS,
        PERM
    }
}
