/*
 * Checks the on-screen PC keyboard by feeding it key codes and reading what reaches the engine log
 * SDLActivity.log. tap calls the keyboard's action listener directly, while touch sends real down
 * and up motion events to the centre of a key so the view's own hit-testing runs. shownOn reads a
 * key's lit state. The tests cover showing and hiding the keyboard, the three meta key modes
 * cycled by code 555002, lock keys, and which layout is loaded for a version and screen. The
 * layout test records each loaded id in the static field loaded.
 */
package lb.myapp.ldosbox;

import static org.junit.Assert.*;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.keyboard.PcKeyboardController;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest
{
    /** A tap on the key of that code, as the keyboard view reports it. */
    static void tap(Ldosbox app, int code)
    {
        // Skips the view and its hit-testing, so it works even when the keyboard is not shown, as
        // the meta key test relies on.
        KeyboardView.OnKeyboardActionListener listener = app.pcKeyboard.keyActionListener;
        listener.onPress(code);
        listener.onRelease(code);
    }

    /** A touch on the key of that code on the keyboard view: down, then up. */
    static void touch(Ldosbox app, int code)
    {
        KeyboardView view = app.pcKeyboard.keyboardView;
        // Keys are matched on their first code only.
        for(Keyboard.Key key : view.getKeyboard().getKeys())
            if(key.codes[0] == code)
            {
                // Key coordinates are relative to the area inside the view's padding, so the
                // padding is added to reach the key's centre in view coordinates.
                float x = view.getPaddingLeft() + key.x + key.width / 2f, y = view.getPaddingTop() + key.y + key.height / 2f;
                long time = android.os.SystemClock.uptimeMillis();
                view.onTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event comes 50 ms after the down, at the same point, so the view treats
                // the pair as a tap on that key.
                view.onTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        throw new AssertionError("No key " + code);
    }

    static boolean shownOn(Ldosbox app, int code)
    {
        for(Keyboard.Key key : app.pcKeyboard.keyboardView.getKeyboard().getKeys())
            if(key.codes[0] == code)
                return key.on;
        throw new AssertionError("No key " + code);
    }

    @Test
    public void shownKeyboardSendsKeysToTheEngineAndHides() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "PC Keyboard");
        assertEquals(View.VISIBLE, app.pcKeyboard.keyboardView.getVisibility());

        tap(app, 29);
        // One tap sends a press and a release for the same code, in that order.
        assertEquals("[keyDown 29, keyUp 29]", SDLActivity.log.toString());

        Launch.select(app, "PC Keyboard");
        assertEquals(View.GONE, app.pcKeyboard.keyboardView.getVisibility());
    }

    @Test
    public void metaModesHoldAndReleaseShiftCtrlAltAsTheirRulesSay() throws Exception
    {
        Ldosbox app = Launch.start();
        // Auto release: held until the next ordinary key is released
        tap(app, 59);
        assertTrue(shownOn(app, 59));
        tap(app, 29);
        assertEquals("[keyDown 59, keyDown 29, keyUp 29, keyUp 59]", SDLActivity.log.toString());
        assertFalse(shownOn(app, 59));

        // No auto release: held until tapped again
        tap(app, 555002);
        assertEquals("Meta keys NO auto release", ShadowToast.getTextOfLatestToast());
        SDLActivity.log.clear();
        tap(app, 113);
        tap(app, 29);
        tap(app, 113);
        assertEquals("[keyDown 113, keyDown 29, keyUp 29, keyUp 113]", SDLActivity.log.toString());

        // Held keys are let go when the mode becomes normal keys
        tap(app, 57);
        SDLActivity.log.clear();
        tap(app, 555002);
        assertEquals("Meta keys as normal keys", ShadowToast.getTextOfLatestToast());
        // Entering the normal keys mode releases 57, which was still held, before anything else is
        // sent.
        assertEquals("[keyUp 57]", SDLActivity.log.toString());
        tap(app, 58);
        // The log was not cleared after the mode change, so keyUp 57 is still at its head. In this
        // mode 58 goes down and up at once.
        assertEquals("[keyUp 57, keyDown 58, keyUp 58]", SDLActivity.log.toString());

        tap(app, 555002);
        assertEquals("Meta keys auto release", ShadowToast.getTextOfLatestToast());
        // The auto release mode the cycle returns to is the TRANS value of MetaKeyMode.
        assertEquals(PcKeyboardController.MetaKeyMode.TRANS, app.pcKeyboard.metaKeyMode);
    }

    @Test
    public void lockKeysFlipAndShowOn() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "PC Keyboard");
        touch(app, 115);
        // Each lock key is touched through the view, and each both sets its controller flag and
        // lights its key.
        touch(app, 143);
        touch(app, 116);
        assertTrue(app.pcKeyboard.capsLock && app.pcKeyboard.numLock && app.pcKeyboard.scrollLock);
        assertTrue(shownOn(app, 115) && shownOn(app, 143) && shownOn(app, 116));
        touch(app, 115);
        assertFalse(shownOn(app, 115));

        // A held meta key shows on after its touch
        touch(app, 59);
        assertTrue(app.pcKeyboard.shiftLeft && shownOn(app, 59));
    }

    /**
     * Static because the anonymous subclass writes it; it holds the last layout id passed to
     * loadKeyboard.
     */
    static int loaded;

    @Test
    public void layoutFollowsVersionOrientationSizeAndAspect() throws Exception
    {
        Ldosbox app = Launch.start();
        // A separate controller from app.pcKeyboard, whose override records every layout it loads.
        PcKeyboardController controller = new PcKeyboardController(app)
        {
            @Override
            public void loadKeyboard(int id)
            {
                loaded = id;
                super.loadKeyboard(id);
            }
        };
        // 555001 switches V1 and V2
        tap(app, 555001);
        assertFalse(app.pcKeyboard.useV1Layout);
        assertEquals(115, app.pcKeyboard.keyboard.getKeys().get(1).codes[0]);

        // The rows show that diagonal alone separates some layouts: the same V2 screen of 1080 by
        // 1920 gets pc_keyboard_v2x at 7.0 inches but pc_keyboard_v2 at 5.0.
        int[][] cases = {
            // V1?, width, height, diagonal x10, layout
            { 1, 768, 1024, 80, R.xml.pc_keyboard_v1_43 },
            { 1, 1080, 1920, 50, R.xml.pc_keyboard_v1 },
            { 1, 2048, 1536, 100, R.xml.pc_keyboard_v1bs_43 },
            { 1, 1920, 1080, 50, R.xml.pc_keyboard_v1 },
            { 0, 1920, 1080, 100, R.xml.pc_keyboard_v2bs },
            { 0, 1024, 768, 80, R.xml.pc_keyboard_v2_43 },
            { 0, 1080, 1920, 70, R.xml.pc_keyboard_v2x },
            { 0, 1080, 1920, 50, R.xml.pc_keyboard_v2 },
        };
        for(int[] c : cases)
        {
            controller.useV1Layout = c[0] == 1;
            app.screenWidthDp = c[1];
            app.screenHeightDp = c[2];
            // Diagonals are stored times ten so that the table stays int; 80 becomes 8.0 inches.
            app.configDiagonalInches = c[3] / 10f;
            controller.updateLayout();
            // The row itself is the failure message, so a wrong layout names the case that
            // produced it.
            assertEquals(java.util.Arrays.toString(c), c[4], loaded);
        }
    }
}
