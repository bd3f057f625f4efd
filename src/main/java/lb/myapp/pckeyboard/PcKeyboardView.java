package lb.myapp.pckeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import app.keyboard.PcKeyboardController;

/**
 * The on-screen PC keyboard. Held meta keys and the lock keys of its controller show as on; the
 * offsets move the keyboard drawing.
 */
public class PcKeyboardView extends KeyboardView
{
    public PcKeyboardController pcKeyboard;
    public float offsetX, offsetY;

    public PcKeyboardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPcKeyboard(PcKeyboardController controller)
    {
        pcKeyboard = controller;
    }

    /** Whether the key of that code is held or locked by the controller. */
    public boolean isOn(int code)
    {
        PcKeyboardController c = pcKeyboard;
        switch(code)
        {
            case 57: return c.altLeft;
            case 58: return c.altRight;
            case 59: return c.shiftLeft;
            case 60: return c.shiftRight;
            case 113: return c.ctrlLeft;
            case 114: return c.ctrlRight;
            case 115: return c.capsLock;
            case 116: return c.scrollLock;
            case 143: return c.numLock;
            default: return false;
        }
    }

    public boolean updating;

    /** Redraws every key with the on state that the controller holds. */
    @Override
    public void invalidate()
    {
        if(updating || pcKeyboard == null || getKeyboard() == null)
        {
            super.invalidate();
            return;
        }
        updating = true;
        for(Keyboard.Key key : getKeyboard().getKeys())
            key.on = isOn(key.codes[0]);
        invalidateAllKeys();
        updating = false;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.translate(offsetX, offsetY);
        super.onDraw(canvas);
    }
}
