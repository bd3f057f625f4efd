/*
 * Drives the options menu through Launch and checks three things: the effect on the activity and
 * on the static state of SDLActivityExtItf, the value saved in app.settings, and that a fresh
 * Launch.start restores that state. The item helper finds an entry on the menu level now shown and
 * returns null when that level lacks it or the menu is closed. The setting helper reloads the
 * stored properties first, so it reads what was saved rather than what is in memory. Several tests
 * overwrite SDLActivityExtItf fields before restarting, which proves the restored values come from
 * the saved settings.
 */
package lb.myapp.ldosbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.ui.OptionsMenu;
import lb.myapp.SDLActivityExtItf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
    /**
     * Searches only the items of the level currently shown; null tells the test that the title is
     * absent there.
     */
    static OptionsMenu.Item item(Ldosbox app, String title)
    {
        for(OptionsMenu.Item item : app.menu.items)
            if(item.title.equals(title))
                return item;
        return null;
    }

    static String setting(Ldosbox app, String key)
    {
        // loadAll re-reads the stored settings first; a key that was removed yields null.
        app.settings.loadAll();
        return app.settings.properties.getProperty(key);
    }

    @Test
    public void menuLevelsOpenInPlaceAndBackGoesUp() throws Exception
    {
        Ldosbox app = Launch.start();
        assertNull(item(app, "Quit"));
        app.openOptionsMenu();
        assertNotNull(item(app, "Quit"));
        // "Screenshot" is missing until the storage permissions are granted; the end of this test
        // grants them and checks for it again.
        assertNull(item(app, "Screenshot"));

        Launch.select(app, "Misc. Settings");
        assertTrue(app.menu.open);
        assertNotNull(item(app, "Keep Screen On"));
        assertEquals(Color.RED, item(app, "Run In Background").tint);

        // BACK in a submenu shows the main level again
        Launch.topDialog().cancel();
        Launch.waitFor(app, () -> true);
        assertTrue(app.menu.open);
        assertNotNull(item(app, "Quit"));

        // BACK at the main level closes it
        Launch.topDialog().cancel();
        Launch.waitFor(app, () -> true);
        assertFalse(app.menu.open);

        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE);
        // A MENU key press, down and then up, opens the menu as well as openOptionsMenu does.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(app.menu.open);
        assertNotNull(item(app, "Screenshot"));
    }

    @Test
    public void quitAsksAndYesFinishesNoStays() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "Quit");
        AlertDialog quit = (AlertDialog)Launch.topDialog();
        assertEquals("Quit?", shadowOf(quit).getTitle());
        // The negative answer keeps the activity running; only the positive one finishes it.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Launch.waitFor(app, () -> true);
        assertFalse(app.isFinishing());

        Launch.select(app, "Quit");
        ((AlertDialog)Launch.topDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.waitFor(app, () -> true);
        assertTrue(app.isFinishing());
    }

    @Test
    public void keyboardTogglesSoftInput() throws Exception
    {
        Ldosbox app = Launch.start();
        InputMethodManager imm = (InputMethodManager)app.getSystemService(Context.INPUT_METHOD_SERVICE);
        Launch.select(app, "Keyboard");
        assertTrue(shadowOf(imm).isSoftInputVisible());
        Launch.select(app, "Keyboard");
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void fittingAndZoomAreSavedAndRestoredAtNextStart() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "Misc. Settings", "Screen Options", "Screen Fitting", "Full Screen");
        // "Full Screen" is kept as fitting type 2, both in the engine interface and in the saved
        // setting.
        assertEquals(2, SDLActivityExtItf.screenFitting);
        assertEquals("2", setting(app, "fittingType"));
        // The fitting level comes back with the new choice's icon
        assertEquals(R.drawable.sdl_screen_full, item(app, "Screen Fitting").iconRes);

        Launch.select(app, "Zoom In");
        assertEquals(1.1f, app.zoomFactorH, 0.001f);
        assertEquals("1.1", setting(app, "zoomFactorV"));
        Launch.select(app, "Misc. Settings", "Screen Options", "Quality Zoom");
        assertEquals(1, SDLActivityExtItf.zoomQuality);

        // Other values are written first, so after the restart the fitting, zoom and quality can
        // only have come from the saved settings.
        SDLActivityExtItf.setScreenFitting(3);
        SDLActivityExtItf.setZoomFactor(0, 0);
        SDLActivityExtItf.setZoomQuality(0);
        Launch.start();
        assertEquals(2, SDLActivityExtItf.screenFitting);
        assertEquals(1.1f, SDLActivityExtItf.zoomFactorH, 0.001f);
        assertEquals(1, SDLActivityExtItf.zoomQuality);

        // A fitting change drops the zoom
        Launch.select(app, "Misc. Settings", "Screen Options", "Screen Fitting", "Smart");
        // Changing the fitting drops the zoom from the activity and from the settings alike; Zoom
        // Off then sets the engine zoom to 0.
        assertNull(app.zoomFactorH);
        assertNull(setting(app, "zoomFactorH"));
        Launch.select(app, "Zoom Off");
        assertEquals(0f, SDLActivityExtItf.zoomFactorH, 0f);
    }

    @Test
    public void miscTogglesAreAppliedSavedAndRestored() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "Misc. Settings", "Keep Screen On");
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Launch.select(app, "Misc. Settings", "Screen Rotation");
        // Turning Screen Rotation off locks the activity to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
        Launch.select(app, "Misc. Settings", "Detect Pause");
        assertEquals("true", setting(app, "detectPause"));

        // Run In Background clears Detect Pause and disables it
        Launch.select(app, "Misc. Settings", "Run In Background");
        // Run In Background clears and saves Detect Pause and disables its item. Selecting the
        // disabled item afterwards changes nothing.
        assertFalse(app.detectPause);
        assertEquals("false", setting(app, "detectPause"));
        assertFalse(item(app, "Detect Pause").enabled);
        Launch.selectMenuItem(app, "Detect Pause");
        assertFalse(app.detectPause);

        Launch.select(app, "Picture-in-picture");
        // Picture-in-picture starts enabled, as the next test shows by entering it on leave, so
        // this selection turns it off and saves "false".
        assertEquals("false", setting(app, "pipEnabled"));

        Ldosbox next = Launch.start();
        assertTrue(next.screenOnEnabled);
        assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(next.rotationEnabled);
        assertTrue(next.runInBackground);
        assertFalse(next.detectPause);
        assertFalse(next.pipEnabled);
        // Because Run In Background is saved, the new start passes this pause hint to the engine.
        assertTrue(SDLActivity.log.contains("hint SDL_ANDROID_BLOCK_ON_PAUSE=0"));
    }

    @Test
    public void pictureInPictureIsEnteredOnLeavingWhenEnabled() throws Exception
    {
        Ldosbox app = Launch.start();
        app.onUserLeaveHint();
        assertTrue(app.isInPictureInPictureMode());
    }

    @Test
    public void immersiveModeHidesBarsAndHidesThemAgainAfterThreeSeconds() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "Misc. Settings", "Immersive Mode");
        assertTrue(SDLActivityExtItf.immersiveMode);
        assertEquals("true", setting(app, "useImmersive"));

        Ldosbox next = Launch.start();
        View decor = next.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // Bars shown by the user are hidden again 3 s later
        decor.setSystemUiVisibility(0);
        shadowOf(decor).getOnSystemUiVisibilityChangeListener().onSystemUiVisibilityChange(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void keysAutoUpSendsTheReleaseAfter250Ms() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "Misc. Settings", "Keys Auto-Up");
        // The option is saved by removing the key, so the stored value reads null.
        assertNull(setting(app, "keyRepeatDelayed"));

        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // The key's own release is not forwarded. Only the press arrives, and the release follows
        // 250 ms later.
        assertEquals("[keyDown 29]", SDLActivity.log.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("[keyDown 29, keyUp 29]", SDLActivity.log.toString());

        // A second key within 250 ms releases the first at once, and is released 250 ms after its press
        SDLActivity.log.clear();
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("[keyDown 30, keyUp 30, keyDown 31]", SDLActivity.log.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[keyDown 30, keyUp 30, keyDown 31, keyUp 31]", SDLActivity.log.toString());
    }

    @Test
    public void mousePadGroupIsAppliedSavedAndRestored() throws Exception
    {
        Ldosbox app = Launch.start();
        Launch.select(app, "Misc. Settings", "Mouse Pad");
        assertTrue(SDLActivityExtItf.mousePadEnabled);
        // The level comes back with the pad's items
        Launch.selectMenuItem(app, "Tap On Screen");
        Launch.select(app, "Misc. Settings", "Key Pad");
        Launch.select(app, "Misc. Settings", "Screen Options", "Compact View");
        Launch.select(app, "Misc. Settings", "Screen Options", "Keys Background");
        Launch.select(app, "Misc. Settings", "Screen Options", "Controls Overlay");
        AlertDialog slider = (AlertDialog)Launch.topDialog();
        // The slider dialog's view is a group whose first child is the SeekBar; progress 3 is
        // applied as alpha 96 when OK is pressed.
        SeekBar bar = (SeekBar)((android.view.ViewGroup)shadowOf(slider).getView()).getChildAt(0);
        bar.setProgress(3);
        slider.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.waitFor(app, () -> true);
        assertEquals(96, SDLActivityExtItf.alphaDisplay);

        // The engine values are reset so that the restart has to restore all of them from the
        // settings.
        SDLActivityExtItf.setMousePadEnabled(false);
        SDLActivityExtItf.setAlphaDisplay(0);
        Ldosbox next = Launch.start();
        assertTrue(SDLActivityExtItf.mousePadEnabled);
        assertTrue(SDLActivityExtItf.clickOnScreenEnabled);
        assertTrue(SDLActivityExtItf.keyPadEnabled);
        assertTrue(SDLActivityExtItf.compactView);
        // Keys Background was selected once, which leaves it off after the restart.
        assertFalse(SDLActivityExtItf.useBackgroundColor);
        assertEquals(96, SDLActivityExtItf.alphaDisplay);
        assertTrue(next.mousePadEnabled);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotBecomesPngBesideTheBmp() throws Exception
    {
        Ldosbox app = Launch.start();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE);
        Launch.select(app, "Screenshot");
        File bmp = new File(SDLActivityExtItf.lastScreenshot);
        // The engine reports a BMP path; the app turns it into a PNG of the same name in the same
        // folder and deletes the BMP.
        File png = new File(bmp.getParent(), bmp.getName().replace(".bmp", ".png"));
        assertFalse(bmp.exists());
        assertTrue(png.length() > 0);
        assertEquals("Screenshot saved to " + app.screenshotDir.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keysReachTheEngineAndMouseBackIsASecondaryClick() throws Exception
    {
        Ldosbox app = Launch.start();
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("[keyDown 29, keyUp 29]", SDLActivity.log.toString());

        // A BACK key from a mouse source, sent to the SDL surface's key listener, is logged as a
        // mouse event and does not open the menu.
        KeyEvent mouseBack = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, 0,
                                          android.view.InputDevice.SOURCE_MOUSE);
        SDLActivity.getSurface().onKey(SDLActivity.getSurface(), KeyEvent.KEYCODE_BACK, mouseBack);
        // Index 2 is the entry after the down and up of the A key logged above.
        assertEquals("mouse 2 0 -1.0 -1.0", SDLActivity.log.get(2));
        assertFalse(app.menu.open);
    }
}
