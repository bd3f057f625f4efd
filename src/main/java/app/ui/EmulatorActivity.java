/*
 * Hosts an SDL-based emulator and surrounds it with a custom options menu, persisted settings,
 * input translation and file import and export. onCreate builds SettingsStore, reads each saved
 * property into the public fields and pushes them to the native side through SDLActivityExtItf. If
 * isInitialSetup is true it first runs initializeSettings on a worker thread; otherwise it runs
 * onSetupComplete directly, and appReady becomes true only there. Menu navigation is a small state
 * machine: onMenuItemSelected sets one of the show* flags plus menu.rebuild, and the next
 * buildMenu call reads those flags to decide which level to build. Long file work runs through
 * ProgressHolder, which locks orientation, shows a dialog and reports back on the UI thread.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.docs.TreeDocument;
import app.files.FileUtils;

import lb.myapp.JavaInterface;
import lb.myapp.SDLActivityExtItf;
import lb.myapp.ldosbox.R;

import org.libsdl.app.SDLActivity;

public class EmulatorActivity extends SDLActivity implements OptionsMenu.Callback
{
    /**
     * Not used by any code in this class.
     */
    public static final int
        DEFAULT_MODE = 0;
    /**
     * Menu item ids. Every one is a case label in onMenuItemSelected, so the values must stay
     * distinct; buildMenu passes them to menu.addItem, and item.id brings them back on selection.
     */
    public static final int
        FIT_ORIGINAL_MENU_ITEM          = 999902,
        FIT_SHRINK_MENU_ITEM            = 999904,
        FIT_FULLSCREEN_MENU_ITEM        = 999903,
        FIT_SMART_MENU_ITEM             = 999906,
        ZOOM_IN_MENU_ITEM               = 999918,
        ZOOM_OUT_MENU_ITEM              = 999919,
        ZOOM_OFF_MENU_ITEM              = 999920,
        ZOOM_QUALITY_MENU_ITEM          = 999921,
        SCREEN_FITTING_MENU_ITEM        = 999911,
        SCREEN_OPTIONS_MENU_ITEM        = 999905,
        BACKGROUND_PAUSE_MENU_ITEM      = 999909,
        SCREEN_ON_MENU_ITEM             = 999908,
        KEY_REPEAT_MENU_ITEM            = 999912,
        ROTATION_MENU_ITEM              = 999910,
        OPTIONS_MENU_ITEM               = 999907,
        QUIT_MENU_ITEM                  = 999901,
        KEYBOARD_MENU_ITEM              = 999900,
        MOUSE_PAD_MENU_ITEM             = 999913,
        MOUSE_PAD_KEYPAD_MENU_ITEM      = 999916,
        MOUSE_PAD_CLICK_ON_SCREEN       = 999917,
        MOUSE_PAD_BACK_MENU_ITEM        = 999922,
        MOUSE_PAD_COMPACT_MENU_ITEM     = 999942,
        MOUSE_PAD_ALPHA_MENU_ITEM       = 999914;

    public static final int
        DETECT_PAUSE_MENU_ITEM          = 999923;
    public static final int
        SCREENSHOT_MENU_ITEM            = 999925;
    public static final int
        PICTURE_IN_PICTURE_MENU_ITEM    = 999924;
    public static final int
        IMMERSIVE_MODE_MENU_ITEM        = 999926;
    public static final int
        FILE_MANAGEMENT_MENU_ITEM       = 999930, // File management
        IMPORT_FILE_MENU_ITEM           = 999931,
        IMPORT_DIR_MENU_ITEM            = 999932,
        EXPORT_FILE_MENU_ITEM           = 999933,
        EXPORT_DIR_MENU_ITEM            = 999934,
        DELETE_MENU_ITEM                = 999935,
        CREATE_DIR_MENU_ITEM            = 999937,
        FILE_MANAGEMENT_EDIT_MENU_ITEM  = 999938,
        MOVE_MENU_ITEM                  = 999939, // Move
        EDIT_MENU_ITEM                  = 999940,
        RENAME_MENU_ITEM                = 999941;

    /**
     * Holds pending hide tasks for the system bars. applyImmersiveMode(false) removes hideRunnable
     * from it and then nulls it, so a bar-hiding task cannot fire after immersive mode is turned
     * off.
     */
    public Handler hideHandler;

    /**
     * Created near the end of onCreate. The menu key in InputSurface.onKey, onBackPressed,
     * onCreateOptionsMenu and isMenuIdle all dereference it.
     */
    public OptionsMenu menu;

    /**
     * Set in onSetupComplete to the app's external files directory. The screenshot toast in
     * handleCommand prints its path.
     */
    public File screenshotDir;

    /**
     * Both strings are passed to the SettingsStore constructor in onCreate. getSettingsFileName
     * supplies settingsName, and settingsFile is set to the literal "settings.dat".
     */
    public String settingsName,
                  settingsFile;

    /**
     * Shows toasts, messages and fatal errors. onCreate creates it first, because the progress and
     * setup error paths depend on it.
     */
    public DialogHelper messenger;

    /**
     * Backing store for every persisted option. onCreate reads properties from it, and each menu
     * toggle writes its new value back with setSetting.
     */
    public SettingsStore settings;

    /**
     * The Px fields hold the system display's physical pixels. Despite their names, the Dp fields
     * hold the configuration size in dp converted to pixels by dpToPx. isPortrait and
     * isFourByThreeAspect compare the Dp fields. requestedOrientation is the orientation the
     * activity had when onCreate ran, and setOrientationLocked(false) restores it.
     */
    public int screenWidthPx,
               screenHeightPx,
               screenWidthDp,
               screenHeightDp,
               requestedOrientation;

    /**
     * Both are computed in updateScreenMetrics: displayDiagonalInches from the full display, and
     * configDiagonalInches from the current configuration size.
     */
    public float displayDiagonalInches,
                 configDiagonalInches;

    /**
     * Saved zoom factors. null means no custom zoom is stored; in onCreate a lone null factor is
     * sent to the native side as 0. The zoom-off action and every fitting change reset both fields
     * to null.
     */
    public Float zoomFactorH,
                 zoomFactorV;

    // Defaults to smart zoom
    public int screenFitting = 3,
               zoomQuality = 0;

    /**
     * Defaults that apply when the matching property is absent from settings. Most of them are
     * overwritten in onCreate and persisted again by their menu toggles. When both runInBackground
     * and detectPause are on, onCreate forces detectPause off.
     */
    public boolean rotationEnabled = true,
                   screenOnEnabled = false,
                   mousePadEnabled = false,
                   keyPadEnabled = false,
                   clickOnScreenEnabled = false,
                   mousePadBackColor = true,
                   mousePadCompactView = false,
                   detectPause = false,
                   runInBackground = false,
                   pipEnabled = true,
                   initializing = false,
                   appReady = false,
                   immersiveMode = false;

    /**
     * Opacity of the mouse pad controls overlay, from 0 to 255. The slider stores it in steps of
     * 32, capped at 255.
     */
    public int alphaDisplay = 0;

    /**
     * Not persisted, so it starts false on every launch. The KEY_REPEAT_MENU_ITEM toggle is the
     * only code that changes it, and that same toggle creates or drops keyRepeatHandler.
     */
    public boolean keyRepeatDelayed = false;

    // Key whose release is delayed
    public int lastKeyCode = -1;

    /**
     * Non-null exactly while keyRepeatDelayed is true, since the menu toggle sets both together.
     * onKey relies on this when it posts delayed releases.
     */
    public Handler keyRepeatHandler;

    /**
     * pointerVisible chooses between the system arrow and a one-pixel icon in getSDLPointerIcon.
     * restartPending is set when the run-in-background option is toggled.
     */
    public boolean pointerVisible = true,
                   restartPending;

    /**
     * The task kept in hideHandler. applyImmersiveMode removes this same instance when leaving
     * immersive mode, so the field has to stay the one that was posted.
     */
    public Runnable hideRunnable = new HideSystemUiTask(this);

    public File pendingFile;

    // Convert a BMP into a PNG (using the same name)
    public static String convertToPng(String path)
    {
        // Writes <base>.png beside the BMP, deletes the BMP and returns the PNG's absolute path.
        // Returns null when the file is missing, cannot be decoded, or the write fails or throws;
        // in those last cases the BMP is kept. An existing PNG of the same name is overwritten.
        File file = new File(path);
        // The PNG is written into the BMP's own directory.
        File dir = file.getParentFile();

        if(file.exists() == false)
            return null;

        String fileName = file.getName();
        // Everything before the last dot is kept, for example "shot.bmp" becomes "shot" and
        // "a.b.bmp" becomes "a.b".
        String baseName = fileName.substring(0, fileName.lastIndexOf('.'));

        File pngFile = new File(dir, baseName + ".png");

        // Decode the BMP
        final Bitmap bitmap = BitmapFactory.decodeFile(path);

        // BitmapFactory returns null for data it cannot decode. In that case nothing is written
        // and the BMP stays in place.
        if(bitmap == null)
            return null;

        FileOutputStream outputStream = null;

        try
        {
            outputStream = new FileOutputStream(pngFile);
            // PNG is lossless, so the quality argument 0 is ignored. The BMP is deleted only when
            // compress reports the PNG written.
            if(!bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream))
                return null;

            // Delete the BMP
            file.delete();

            return pngFile.getAbsolutePath();
        }
        catch(Exception e) {}
        finally
        {
            // The stream is closed on every path, including the early return taken when compress
            // fails. Any failure to close is swallowed.
            try
            {
                if(outputStream != null)
                    outputStream.close();
            }
            catch(Exception e) {}
        }

        return null;
    }

    public boolean showScreenMenu = false,
                   showScreenFittingMenu = false,
                   showOptionsMenu = false,
                   showFileMenu = false,
                   showFileEditMenu = false;

    /**
     * Surface that routes keys, touches and captured mouse events into SDL. createSurface installs
     * it in place of the default surface.
     */
    public class InputSurface extends SDLActivity.j
    {
        public InputSurface(Context context)
        {
            super(context);
        }

        @Override
        public void b()
        {
            // Releases pointer capture on API 26 and later, which undoes the capture requested in
            // onTouch and c.
            a(1, false);

            if(Build.VERSION.SDK_INT >= 26)
                releasePointerCapture();
        }

        @Override
        @TargetApi(24)
        public PointerIcon onResolvePointerIcon(MotionEvent e, int pointerIndex)
        {
            // Uses the activity's icon, so setPointerVisible(false) also hides the cursor whenever
            // it hovers over this view.
            return SDLActivity.getSingleton().getSDLPointerIcon();
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // device can be null for virtual key events, and the ESC check below guards against
            // that. The checks run in a fixed order: mouse back, menu key, volume keys, then
            // keyboard-like sources. The first one that matches decides the result.
            final InputDevice device = InputDevice.getDevice(event.getDeviceId());

            // Back key coming from a mouse: send it as a mouse event
            if((event.getSource() & InputDevice.SOURCE_MOUSE) != 0
               && keyCode == KeyEvent.KEYCODE_BACK)
            {
                // A back key from a mouse is sent as a mouse button instead of navigation: the
                // secondary button on press and 0 on release, at position -1,-1.
                SDLActivity.onNativeMouse(event.getAction() == KeyEvent.ACTION_DOWN
                    ? MotionEvent.BUTTON_SECONDARY : 0, event.getAction(), -1, -1,
                                                    SDLActivity.isRelativeMouse());

                return true;
            }

            // Handle menu button pressed
            if(keyCode == KeyEvent.KEYCODE_MENU)
            {
                // Only the release opens the menu. The press is consumed too, so the menu key
                // never reaches SDL.
                if(event.getAction() == KeyEvent.ACTION_UP)
                    menu.show();

                return true;
            }

            // Allow volume keys to be passed normally
            if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
               || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                return false;

            // Send keys from keyboard
            // Like DPAD etc.
            if((event.getSource() & InputDevice.SOURCE_KEYBOARD) != 0
               || event.getSource() == 0)
            {
                // Substitute back button by ESC when the device has an ESC key
                if(device != null && device.hasKeys(KeyEvent.KEYCODE_ESCAPE)[0])
                {
                    // Example: a keyboard that reports an ESC key sends ESCAPE to SDL when its
                    // back key is pressed. On a device without ESC the back key returns false and
                    // is handled normally, which opens the menu through onBackPressed.
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                        keyCode = KeyEvent.KEYCODE_ESCAPE;
                }
                // Standard mapping
                else if(keyCode == KeyEvent.KEYCODE_BACK)
                    return false;

                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // In this mode each press becomes a down sent at once and an up sent 250 ms
                    // later, and the real ACTION_UP is dropped. A pending key is released first
                    // when any new down arrives, and its delayed release dropped. The next down
                    // for the same key while its release is pending only releases it and clears
                    // lastKeyCode; the one after that presses it again, so a held key alternates
                    // press and release.
                    if(keyRepeatDelayed)
                    {
                        // Release previous key
                        if(lastKeyCode != -1)
                        {
                            // Cancels the pending delayed release, because the key was just
                            // released here. The runnable must not send a second up event.
                            SDLActivity.onNativeKeyUp(lastKeyCode);
                            keyRepeatHandler.removeCallbacksAndMessages(null);
                        }

                        // To avoid executing key repeat event
                        if(keyCode != lastKeyCode)
                        {
                            // Send single key press event
                            SDLActivity.onNativeKeyDown(keyCode);

                            // Set last code
                            lastKeyCode = keyCode;

                            // Delay key release
                            keyRepeatHandler.postDelayed(new Runnable()
                            {
                                // Runs only while the key it was posted for is still pending, since
                                // a new down drops it; it releases that key and marks none pending.
                                @Override
                                public void run()
                                {
                                    // Execute delayed key release
                                    SDLActivity.onNativeKeyUp(lastKeyCode);

                                    // Reset last code
                                    lastKeyCode = -1;
                                }
                            }, 250);
                        }
                        else
                            // Reset last code
                            lastKeyCode = -1;
                    }
                    else
                        // Send single key press event
                        SDLActivity.onNativeKeyDown(keyCode);

                    // Presses are always consumed here, whether they were sent at once or queued
                    // for a delayed release.
                    return true;
                }
                else if(event.getAction() == KeyEvent.ACTION_UP)
                {
                    // In delayed mode the real release is dropped, because the posted runnable or
                    // the next press sends it.
                    if(keyRepeatDelayed == false)
                        SDLActivity.onNativeKeyUp(keyCode);

                    return true;
                }
            }

            // Keys from other sources, and key actions other than down and up, go to the base
            // surface handler.
            return super.onKey(v, keyCode, event);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Request pointer for compatible touch-enabled devices
            if(Build.VERSION.SDK_INT >= 26)
                requestPointerCapture();

            // Default processing
            super.onTouch(v, event);

            return true;
        }

        @Override
        public void c()
        {
            // Restore cursor in new context
            setPointerIcon(SDLActivity.getSingleton().
                           getSDLPointerIcon());

            // Restore pointer hiding
            if(Build.VERSION.SDK_INT >= 26)
                requestPointerCapture();
        }

        @TargetApi(26)
        @Override
        public boolean onCapturedPointerEvent(MotionEvent event)
        {
            // The full button state is forwarded, so every held button is sent, not just the one
            // that changed.
            int button = event.getButtonState();

            // Copied from SDLInputConnection
            // Right button sends back button, so transform it to a secondary click
            if((button & MotionEvent.BUTTON_BACK) != 0)
                button = (button & ~MotionEvent.BUTTON_BACK) | MotionEvent.BUTTON_SECONDARY;

            SDLActivity.onNativeMouse(button, event.getActionMasked(), event.getX(),
                                      event.getY(), true);

            return true;
        }
    }


    @Override
    public boolean appReady()
    {
        // Becomes true only at the end of onSetupComplete. While the initial setup runs, or if it
        // fails, this returns false.
        return appReady;
    }

    /**
     * Hook for subclasses. buildMenu calls it on the top level between "Quit" and "Misc.
     * Settings", so items added here appear in that position.
     */
    public void addExtraMenuItems(OptionsMenu menu) {}

    // Override the method to customize default files to extract
    public void initializeSettings() throws IOException {}

    @Override
    public SDLActivity.j createSurface()
    {
        // Built with the application context, not the activity context.
        return new InputSurface(getApplication());
    }

    @Override
    public void createLayout()
    {
        // The quit dialog later looks up the same R.id.sdlview view to get the window token it
        // uses to hide the soft keyboard.
        setContentView(R.layout.main);

        mLayout = (ViewGroup)findViewById(R.id.sdlview);
        mLayout.addView(getSurface());
    }

    /**
     * When true, onCreate deletes the settings files before the SDL base onCreate runs and before
     * any property is read.
     */
    public boolean shouldClearSettings() { return false; }

    /**
     * real=true measures the whole display in physical pixels. real=false measures the window size
     * from the current configuration. Example for real: 1080x2400 px at 400 dpi on both axes gives
     * 2.7 by 6.0 inches, so the diagonal is sqrt(7.29 + 36) ≈ 6.58 inches.
     */
    public void updateScreenMetrics(boolean real)
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        if(real)
        {
            screenWidthPx = metrics.widthPixels;
            screenHeightPx = metrics.heightPixels;

            double widthInch = screenWidthPx / metrics.xdpi,
                   heightInch = screenHeightPx / metrics.ydpi;

            displayDiagonalInches = (float)Math.sqrt(Math.pow(widthInch, 2)
                                         + Math.pow(heightInch, 2));
        }
        else
        {
            // Example: screenWidthDp 411 at densityDpi 420 gives (int)(411 × 2.625) = 1078. The
            // inch figures below then divide by xdpi and ydpi, which can differ from densityDpi.
            screenWidthDp = dpToPx(getResources().getConfiguration().screenWidthDp);
            screenHeightDp = dpToPx(getResources().getConfiguration().screenHeightDp);

            // Compute screen diagonal in inches
            double widthInch = screenWidthDp / metrics.xdpi,
                   heightInch = screenHeightDp / metrics.ydpi;

            configDiagonalInches = (float)Math.sqrt(Math.pow(widthInch, 2)
                                        + Math.pow(heightInch, 2));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration conf)
    {
        super.onConfigurationChanged(conf);

        // Only the configuration-based size is refreshed. Physical metrics are measured once in
        // onCreate, so isPortrait and isFourByThreeAspect follow window changes such as
        // multi-window resizing.
        updateScreenMetrics(false);
    }

    public void setPointerVisible(boolean visible)
    {
        pointerVisible = visible;
        // The new icon is pushed to the surface at once, without waiting for the pointer to move.
        SDLActivity.getSurface().setPointerIcon(getSDLPointerIcon());
    }

    @Override
    public PointerIcon getSDLPointerIcon()
    {
        // Hide pointer
        if(!pointerVisible)
        {
            // A 1x1 bitmap filled black with its hotspot at 0,0 takes the place of the cursor
            // while the pointer is hidden.
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            new Canvas(bitmap).drawColor(Color.BLACK);

            return PointerIcon.create(bitmap, 0, 0);
        }
        else
            return PointerIcon.getSystemIcon(this, PointerIcon.TYPE_DEFAULT);
    }

    @Override
    public void setOrientationBis(int w, int h, boolean resized, String hint) {}

    /**
     * Hook for subclasses. When true, buildMenu offers "Keys Auto-Up" and may switch the keyboard
     * item's icon.
     */
    public boolean hasKeyRepeatOption()
    {
        return false;
    }

    /**
     * Hook for subclasses. It gates every mouse pad call made in onCreate and the mouse pad items
     * in buildMenu.
     */
    public boolean hasMousePad()
    {
        return false;
    }

    /**
     * Hook for subclasses. The "Key Pad" item also needs hasMousePad and mousePadEnabled.
     */
    public boolean hasKeyPad()
    {
        return false;
    }

    /**
     * Also requires both storage permissions to be granted before buildMenu shows "Screenshot".
     */
    public boolean hasScreenshot()
    {
        return true;
    }

    public String getAppName()
    {
        return getResources().getString(R.string.app_name);
    }

    public String getSettingsFileName()
    {
        // Passed as settingsName to SettingsStore in onCreate.
        return "settings.dat";
    }

    public void deleteSettingsFile()
    {
        // The main file comes from the store's own path. The files matched in the loop below are
        // found by name in getFilesDir.
        File settingsFile = new File(settings.filePath);

        // Delete file
        if(settingsFile.exists())
            settingsFile.delete();

        // Delete saved and corrupted settings
        for(File otherFile : getFilesDir().listFiles())
        {
            // Example: "settings_old.dat" is deleted. "settings.dat" does not start with
            // "settings_", so the loop never removes it.
            String otherName = otherFile.getName();

            if(otherName.startsWith("settings_")
                  && otherName.endsWith(".dat"))
                otherFile.delete();
        }
    }

    public boolean hasRunInBackground()
    {
        return false;
    }

    /**
     * Pairs a progress dialog with a Handler bound to the thread that builds it. It must be built
     * on the UI thread, so that dismissal, errors and progress text posted from the worker all run
     * there.
     */
    public class ProgressHolder
    {
        public ProgressDialog progressDialog;
        public final Handler handler = new Handler();

        public ProgressHolder(String name)
        {
            // Create progress dialog
            progressDialog = new ProgressDialog(EmulatorActivity.this);
            progressDialog.setTitle(name);
        }

        public void postProgress(String msg)
        {
            // Safe to call from the worker thread, because the update is posted to the UI thread's
            // handler.
            handler.post(new MessageUpdater(this, msg));
        }

        /**
         * Orientation stays locked from the start until the outcome is handled. On failure,
         * success is skipped and the exception message is shown as a fatal error. On success, the
         * dismissal and then success are posted in that order, so success runs after the dialog is
         * gone.
         */
        public void runInBackground(final Runnable r, final Runnable success)
        {
            // Disable orientation change
            setOrientationLocked(true);

            // Show dialog
            progressDialog.show();

            (new Thread()
            {
                public void run()
                {
                    try
                    {
                        r.run();
                    }
                    catch(final Exception e)
                    {
                        // Dismiss progress dialog
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                progressDialog.dismiss();

                                messenger.showFatalError(e.getMessage());

                                setOrientationLocked(false);
                            }
                        });

                        return;
                    }

                    // Dismiss progress dialog
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            // Enable orientation change
                            setOrientationLocked(false);

                            progressDialog.dismiss();
                        }
                    });

                    if(success != null)
                        handler.post(success);
                }
            }).start();
        }
    }

    /**
     * When called on the UI thread, the first message is queued before runInBackground shows the
     * dialog and runs right after it. The dialog title is the app name, and title becomes the
     * message text.
     */
    public void runWithProgress(final Runnable r, final Runnable success, final String title)
    {
        // Create progress holder
        final ProgressHolder holder = new ProgressHolder(getAppName());

        // Update with first message
        holder.handler.post(new MessageUpdater(holder, title));

        // Run operation
        holder.runInBackground(r, success);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        int keyCode = e.getKeyCode();

        // Without this, a back key from a captured relative mouse would continue through normal
        // dispatch and could reach onBackPressed, which opens the menu.
        if(Build.VERSION.SDK_INT >= 26
              && (e.getSource() & InputDevice.SOURCE_MOUSE_RELATIVE) != 0
              && keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Using SDLActivity.onCapturedPointerEvent insteead
            return true;
        }

        return super.dispatchKeyEvent(e);
    }

    /**
     * onUserLeaveHint checks this, so picture-in-picture is not entered while the menu is open.
     */
    public boolean isMenuIdle()
    {
        // Menu is not currently shown
        return !menu.open;
    }

    // Reset menu flags linked to menu items
    public void resetMenuFlags()
    {
        // Clears every level flag, so the next buildMenu call builds the top level unless a flag
        // is set again.
        showScreenMenu = false;
        showScreenFittingMenu = false;
        showOptionsMenu = false;
        showFileMenu = false;
        showFileEditMenu = false;

        // Callers that want the menu rebuilt set rebuild back to true after calling this.
        menu.rebuild = false;
    }

    public void onSetupComplete()
    {
        // The same external files directory is used as the native storage path, as the pictures
        // path and as screenshotDir.
        String storagePath = getExternalFilesDir(null).getAbsolutePath();

        // Pass path to native side
        JavaInterface.setStoragePath(storagePath);

        // Pass path to save pictures
        JavaInterface.setStoragePathPictures(getExternalFilesDir(null).getAbsolutePath());

        // Set screenshot location
        screenshotDir = getExternalFilesDir(null);

        SDLActivityExtItf.setScreenshotPath(screenshotDir.getAbsolutePath(), getAppName());

        // immersiveMode comes from the "useImmersive" property loaded in onCreate.
        if(immersiveMode)
        {
            SDLActivityExtItf.setImmersiveMode(true);

            applyImmersiveMode(true);
        }

        // Set last, so appReady reports true only after the paths and immersive mode have been
        // passed to the native side.
        appReady = true;
    }

    @Override
    public boolean handleCommand(Message msg)
    {
        // Dispatches on msg.arg1. The listed codes are consumed and return true; any other code
        // returns false.
        switch(msg.arg1)
        {
            case 9001:
                // The native side reports the path of the last screenshot. The BMP at that path is
                // replaced by a PNG of the same base name.
                final String screenshotPath = SDLActivityExtItf.getLastScreenshot();

                // Convert screenshot to PNG
                convertToPng(screenshotPath);

                // Show info
                messenger.showToast("Screenshot saved to " + screenshotDir.getPath(), false);
                return true;
            case 9000:
                // Only in picture-in-picture is the window's aspect ratio updated, to the native
                // screen size reported here.
                if(Build.VERSION.SDK_INT >= 26
                      && isInPictureInPictureMode())
                {
                    int width = SDLActivityExtItf.getSdlScreenW(true);
                    int height = SDLActivityExtItf.getSdlScreenH(true);

                    setPictureInPictureParams(new PictureInPictureParams.Builder()
                                                  .setAspectRatio(new Rational(width, height))
                                                  .build());
                }

                // Process it
                return true;
            case 2:
                return true;
            default:
                // Keep on
                return false;
        }
    }

    public boolean isPortrait()
    {
        // A square window counts as not portrait.
        return screenWidthDp < screenHeightDp;
    }

    public boolean isFourByThreeAspect()
    {
        // Sorting the sides makes the test independent of orientation.
        int screenW = screenWidthDp > screenHeightDp ? screenWidthDp : screenHeightDp,
            screenH = screenWidthDp > screenHeightDp? screenHeightDp : screenWidthDp;

        double screenRatio = (float)screenW / (float)screenH,
               fourByThree = 4.0 / 3.0,
               sixteenByNine = 16.0 / 9.0;

        // Return true if screen aspect ratio
        // Is more near to four by three aspect
        return Math.abs(screenRatio - fourByThree)
               < Math.abs(screenRatio - sixteenByNine);
    }

    public boolean isInitialSetup()
    {
        return false;
    }

    public boolean isInWindowedMode()
    {
        // Picture-in-picture counts as windowed only on API 26 and later.
        if(Build.VERSION.SDK_INT >= 26)
            return isInMultiWindowMode() || isInPictureInPictureMode();
        else // Only multi-window mode is available
            return isInMultiWindowMode();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void setOrientationLocked(boolean locked)
    {
        // Does nothing when the activity started with a fixed portrait or landscape orientation.
        // Locking pins the current configuration's orientation, and unlocking restores the
        // orientation saved in onCreate. A configuration that is neither landscape nor portrait
        // leaves the orientation unchanged.
        if(requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
              requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            if(locked)
            {
                int orientation = getResources().getConfiguration().orientation;

                switch(orientation)
                {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo
                                                    .SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        setRequestedOrientation(ActivityInfo
                                                    .SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
            }
            else
                setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Copies one document, or a whole directory tree, into destFolder. It runs on a ProgressHolder
     * worker thread and recurses once per tree level. A bad name makes childFile throw, and a
     * failed copy makes copyUriToFile throw; either failure ends the import and reaches
     * runInBackground's error path.
     */
    public void importDocument(TreeDocument srcDoc, File destFolder,
                               ProgressHolder holder)
    {
        String fileName = FileUtils.queryString(srcDoc.context, srcDoc.uri,
                                      OpenableColumns.DISPLAY_NAME, null);

        // The display name comes from the provider, so childFile rejects a name such as "../x"
        // that would resolve outside destFolder.
        File destFile = childFile(destFolder, fileName);

        // Delete file
        if(destFile.exists())
            destFile.delete();

        String mimeType = FileUtils.queryString(srcDoc.context, srcDoc.uri,
                                      DocumentsContract.Document.COLUMN_MIME_TYPE, null);

        if(DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType))
        {
            // Create destination directory
            destFile.mkdir();

            Cursor c = null;

            ContentResolver resolver = srcDoc.context.getContentResolver();

            // Lists the children by id under the same tree grant as the parent, and each child id
            // is turned back into a document URI below.
            Uri docChildUri = DocumentsContract.buildChildDocumentsUriUsingTree(srcDoc.uri,
                          DocumentsContract.getDocumentId(srcDoc.uri));

            // List children of the directory and copy them recursively
            List<Uri> results = new ArrayList<Uri>();

            try
            {
                c = resolver.query(docChildUri, new String[]
                                       { DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null);

                while(c.moveToNext())
                    results.add(DocumentsContract.buildDocumentUriUsingTree(srcDoc.uri, c.getString(0)));
            }
            catch(Exception e)
            {
                // A failed query, including a null cursor that throws on moveToNext, is only
                // logged. The directory is then created with no children.
                Log.w("DocumentFile", "Failed query: "+e);
            }
            finally
            {
                FileUtils.closeQuietly(c);
            }

            Uri[] result = results.toArray(new Uri[results.size()]);

            TreeDocument[] childHandles = new TreeDocument[result.length];

            for(int i = 0; i < result.length; ++i)
                childHandles[i] = new TreeDocument(srcDoc,
                                      srcDoc.context, result[i]);

            // Copy children files/directories
            for(TreeDocument childHandle : childHandles)
            {
                // Update progress
                holder.postProgress(String.format("Importing %s...",
                                                  FileUtils.queryString(childHandle.context, childHandle.uri,
                                                              OpenableColumns.DISPLAY_NAME, null)));

                importDocument(childHandle, destFile, holder);
            }
        }
        else
            copyUriToFile(srcDoc.uri, destFile);
    }

    // Resolve a name inside a directory, rejecting names that leave it
    private static File childFile(File dir, String name)
    {
        // Resolves name against dir and then compares canonical paths, so ".." segments and
        // symbolic links are followed before the check.
        File file = new File(dir, name);

        try
        {
            String base = dir.getCanonicalPath();

            // The trailing separator makes a sibling such as "/data/files2" fail the prefix test
            // against "/data/files/". An empty name fails as well, because it resolves to dir
            // itself.
            if(!base.endsWith(File.separator))
                base += File.separator;

            if(!file.getCanonicalPath().startsWith(base))
                throw new IllegalArgumentException("Invalid file name: " + name);
        }
        catch(IOException e)
        {
            // Only the message is kept, and the IOException is rethrown as an unchecked exception.
            throw new RuntimeException(e.getMessage());
        }

        return file;
    }

    public void applyImmersiveMode(final boolean enable)
    {
        View decor = getWindow().getDecorView();

        if(enable)
        {
            // Add flags
            int flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                     | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                     | View.SYSTEM_UI_FLAG_IMMERSIVE
                     | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                     | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                     | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            decor.setSystemUiVisibility(flags);

            // Call task to hide status bar and navigation bar if initially auto-shown
            decor.setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));
        }
        else
        {
            // The LAYOUT flags stay set when the bars return, so the content keeps the same
            // full-screen layout bounds.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            decor.setSystemUiVisibility(flags);

            // Reset scheduled hiding
            if(hideHandler != null)
            {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler = null;
            }
        }
    }

    public void toggleKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED toggles the soft keyboard even when no text field has focus, which is the
        // case over the SDL surface.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Created before anything else because the setup and error paths rely on it.
        // FileChooser.folderIcon is a static, shared by every chooser.
        messenger = new DialogHelper(this);

        // Create folder icon
        FileChooser.folderIcon = getResources().getDrawable(R.drawable.sdl_filedialog_dir);

        // Initialize
        settingsFile = "settings.dat";
        settingsName = getSettingsFileName();
        // The store is built and possibly cleared before super.onCreate. All property reads happen
        // after it.
        settings = new SettingsStore(this, settingsName, settingsFile);

        // Delete settings if needed
        if(shouldClearSettings())
            deleteSettingsFile();

        // Start main loop
        super.onCreate(savedInstanceState);

        // Set API level for screen metrics
        SDLActivityExtItf.setApiLevel(Build.VERSION.SDK_INT);

        // Save requested orientation
        requestedOrientation = getRequestedOrientation();

        // Load settings
        if(settings.properties == null)
            settings.loadAll();

        String property = settings.properties.getProperty("askPermFilesystem");

        if(property != null)
            Boolean.parseBoolean(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("zoomQuality");

        if(property != null)
            zoomQuality = Integer.parseInt(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("fittingType");

        // Stored by the FIT_* menu cases as 0 to 3.
        if(property != null)
            screenFitting = Integer.parseInt(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("mousePadEnabled");

        if(property != null)
            mousePadEnabled = Boolean.parseBoolean(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("keyPadEnabled");

        if(property != null)
            keyPadEnabled = Boolean.parseBoolean(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("zoomFactorV");

        // Written by the zoom in and zoom out actions from the native factors. Zoom off and
        // fitting changes reset them.
        if(property != null)
            zoomFactorV = Float.parseFloat(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("zoomFactorH");

        if(property != null)
            zoomFactorH = Float.parseFloat(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("alphaDisplay");

        if(property != null)
            alphaDisplay = Integer.parseInt(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("mousePadBackColor");

        if(property != null)
            mousePadBackColor = Boolean.parseBoolean(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("mousePadCompactView");

        if(property != null)
            mousePadCompactView = Boolean.parseBoolean(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("clickOnScreenEnabled");

        if(property != null)
            clickOnScreenEnabled = Boolean.parseBoolean(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("screenOnEnabled");

        if(property != null)
            screenOnEnabled = Boolean.parseBoolean(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("rotationEnabled");

        if(property != null)
            rotationEnabled = Boolean.parseBoolean(property);

        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("detectPause");

        if(property != null)
            detectPause = Boolean.parseBoolean(property);

        // runInBackground is read only for subclasses that offer it. When it is on, detectPause is
        // forced off in memory, matching what the menu does when it is enabled.
        if(hasRunInBackground())
        {
            if(settings.properties == null)
                settings.loadAll();

            property = settings.properties.getProperty("runInBackground");

            if(property != null)
                runInBackground = Boolean.parseBoolean(property);

            if(runInBackground)
                detectPause = false;
        }

        if(settings.properties == null)
            settings.loadAll();

        // Saved only as "false" or removed, so an absent key leaves picture-in-picture enabled.
        property = settings.properties.getProperty("pipEnabled");

        if(property != null)
            pipEnabled = Boolean.parseBoolean(property);

        if(settings.properties == null)
            settings.loadAll();

        // Saved only as "true" or removed, so an absent key leaves immersive mode off.
        property = settings.properties.getProperty("useImmersive");

        if(property != null)
            immersiveMode = Boolean.parseBoolean(property);

        // Save storage location
        JavaInterface.setFilesPathSD(getExternalFilesDir(null).getAbsolutePath());
        // Both storage roots are passed to the native side before any screen or mouse pad state is
        // sent.
        JavaInterface.setFilesPath(getFilesDir().getAbsolutePath());

        // Compute screen metrics
        updateScreenMetrics(true);

        // Compute configuration diagonal
        updateScreenMetrics(false);

        // Init mode
        SDLActivityExtItf.setMultiWindowMode(isInMultiWindowMode());

        // Inform native side as soon as possible
        // Whether a mouse pad is available
        if(hasMousePad())
            SDLActivityExtItf.setMousePadPlugged(true, 3,
                 configDiagonalInches >= 7.0f);

        // Zoom and fitting
        SDLActivityExtItf.setZoomQuality(zoomQuality);
        SDLActivityExtItf.setScreenFitting(screenFitting);

        // Restore zoom factors
        if(zoomFactorV != null || zoomFactorH != null)
            SDLActivityExtItf.setZoomFactor(zoomFactorH == null ? 0 : zoomFactorH,
                                            zoomFactorV == null ? 0 : zoomFactorV);

        // Mousepad
        if(hasMousePad())
        {
            // Sends the saved mouse pad settings only for subclasses that have a mouse pad.
            SDLActivityExtItf.setMousePadEnabled(mousePadEnabled);
            SDLActivityExtItf.setMousePadKeyPadEnabled(keyPadEnabled);
            SDLActivityExtItf.setMousePadClickOnScreenEnabled(clickOnScreenEnabled);
            SDLActivityExtItf.setAlphaDisplay(alphaDisplay);
            SDLActivityExtItf.setMousePadUseBackgroundColor(mousePadBackColor);
            SDLActivityExtItf.setMousePadCompactView(mousePadCompactView);
        }

        // Keep screen awake
        if(screenOnEnabled)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Screen (lock) rotation
        if(rotationEnabled == false)
            setOrientationLocked(true);

        // Run in background
        if(runInBackground)
            nativeSetHint("SDL_ANDROID_BLOCK_ON_PAUSE", "0");

        // The hint toast appears on at most three launches. Counts 0, 1 and 2 show it and store 1,
        // 2 and 3, and once the count reaches 3 it stops.
        int messageRemaining = 0;

        // Load remaining tip message display
        if(settings.properties == null)
            settings.loadAll();

        property = settings.properties.getProperty("backButtonMessageCount");

        if(property != null)
            messageRemaining = Integer.parseInt(property);

        // Show little message to users if they still haven't realized they can use back button
        if(messageRemaining < 3)
        {
            // Update count
            settings.setSetting("backButtonMessageCount",
                                      Integer.toString(messageRemaining + 1));

            // Define message
            String message = ViewConfiguration.get(this).hasPermanentMenuKey()
                                 ? "You can also use BACK button for application menu"
                                 : "Use BACK button for application menu";

            // Show message
            Toast.makeText(messenger.activity, message, Toast.LENGTH_LONG).show();
        }

        // Built after the settings are loaded, because buildMenu reads the fields to set item
        // check states.
        menu = new OptionsMenu(this);

        // Run initial setup if needed
        if(initializing = isInitialSetup())
        {
            // Disable rotation while the dialog is displayed
            setOrientationLocked(true);

            // Created on the UI thread, so the posted runnables below run there.
            final Handler handler = new Handler();

            final ProgressDialog progressDialog = ProgressDialog.show(EmulatorActivity.this,
                                                            getAppName(),
                                                            "Initial Settings...Please wait");

            (new Thread()
            {
                public void run()
                {
                    try
                    {
                        // Initialize settings
                        initializeSettings();
                    }
                    catch(final Exception e)
                    {
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                progressDialog.dismiss();

                                // On failure onSetupComplete never runs, so appReady stays false.
                                messenger.showFatalError(e.getMessage());

                                // Enable orientation change
                                setOrientationLocked(false);
                            }
                        });

                        return;
                    }

                    handler.post(new Runnable()
                    {
                        // The order matters: unlock orientation, dismiss the dialog, finish setup,
                        // clear initializing, then let the native side resume.
                        public void run()
                        {
                            // Enable orientation change
                            setOrientationLocked(false);

                            progressDialog.dismiss();

                            // Execute user task
                            onSetupComplete();

                            initializing = false;

                            // Native main is already spinning and paused, resume it
                            SDLActivity.handleNativeState();
                        }
                    });
                }
            }).start();
        }
        else
            // Execute user task
            onSetupComplete();
    }

    @Override
    @TargetApi(24)
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode)
    {
        // In a split window the full-screen flag is cleared, so the status bar shows. Back in a
        // full window the flag is set again.
        SDLActivityExtItf.setMultiWindowMode(isInMultiWindowMode);

        if(!isInMultiWindowMode)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Remove useless title bar
        View rootView = findViewById(android.R.id.content);
        rootView.requestLayout();
    }

    @Override
    @TargetApi(26)
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig)
    {
        // Leaving picture-in-picture asks the native side to draw again.
        if(!isInPictureInPictureMode)
        {
            // Ask for rendering
            SDLActivityExtItf.repaintScreen();
        }

        // Update mouse pad visibility according to mode
        SDLActivityExtItf.setMousePadEnabled(!isInPictureInPictureMode
                    && mousePadEnabled);

        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                                    int[] grantResults)
    {
        // Whatever the request code or the grant results, setup then continues and the native
        // state is resumed.
        if(requestCode == 1)
            // Check all permissions to decide which action to perform, if any
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }

        // Continue startup
        onSetupComplete();

        // Native main is already spinning and paused, resume it
        handleNativeState();
    }

    @Override
    @TargetApi(26)
    public void onResume()
    {
        super.onResume();

        // Don't handle focus for PiP mode
        if(isInPictureInPictureMode())
            // Ignore focus
            resumeNativeThread();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // isInPictureInPictureMode needs API 26, so older devices always count as not in
        // picture-in-picture.
        boolean isInPipMode = Build.VERSION.SDK_INT >= 26 ? isInPictureInPictureMode()
                                                           : false;

        // Detect lost focus
        if(hasFocus == false && isInMultiWindowMode() // Use pause for both windowed modes for now
              && detectPause && !isInPipMode)
        {
            // Emulate a complete pause
            // because onStop() and onStart() are called when the window
            // is resized so we cannot let the app know that
            mNextNativeState = SDLActivity.h.PAUSED;

            handleNativeState();
        }

        // Immersive flags are applied again on every regained focus outside picture-in-picture.
        if(!isInPipMode && hasFocus && immersiveMode)
            applyImmersiveMode(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result of the import-file picker started by IMPORT_FILE_MENU_ITEM. Any cancel, missing
        // data or missing URI ends here with nothing done.
        if(requestCode == 121201)
        {
            if(resultCode != RESULT_OK)   return;
            if(data == null)              return;
            if(data.getData() == null)    return;

            Uri uri = data.getData();

            // Compute default file name
            String fileName = null;

            // Prefers the provider's display name. For a non-content URI, or when no row comes
            // back, the URI path is used instead.
            if(uri.getScheme().equals("content"))
            {
                // Get cursor
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);

                try
                {
                    if(cursor != null && cursor.moveToFirst())
                        // Get Filename field
                        fileName = cursor.getString(cursor.getColumnIndex(
                                   OpenableColumns.DISPLAY_NAME));
                }
                finally
                {
                    // Close cursor
                    if(cursor != null)
                        cursor.close();
                }
            }

            if(fileName == null)
                fileName = uri.getPath();

            // Keeps only the last path segment, for example "/storage/games/game.zip" becomes
            // "game.zip".
            int cut = fileName.lastIndexOf('/');

            if(cut != -1)
                fileName = fileName.substring(cut + 1);

            // Ask for destination directory
            FileChooser fileChooser = new FileChooser(this, null,
                                          "Select destination dir.");
            fileChooser.directoryMode = true;
            // The user then picks a local destination directory, and ImportCallback receives the
            // URI and the derived name.
            fileChooser.callback = new ImportCallback(this, uri, fileName);

            // Show dialog
            fileChooser.show();
        }
        else if(requestCode == 121202)
        {
            if(resultCode != RESULT_OK)  return;
            if(data == null)             return;
            if(data.getData() == null)   return;

            // Get chosen directory
            Uri uri = data.getData();

            // Ask for destination directory
            FileChooser fileChooser = new FileChooser(this, null,
                                          "Select destination dir.");
            fileChooser.directoryMode = true;
            fileChooser.callback = new UriCopyListener(this, uri);

            // Show dialog
            fileChooser.show();
        }
        else if(requestCode == 121203)
        {
            if(resultCode != RESULT_OK)  return;
            if(data == null)             return;
            if(data.getData() == null)   return;

            // Get destination URI
            Uri dstUri = data.getData();

            // Create modal progress dialog
            final ProgressHolder holder = new ProgressHolder(getAppName());

            // Export
            holder.runInBackground(new ExportTask(this,
                                       dstUri, holder), null);
        }
    }

    @Override
    public void openOptionsMenu()
    {
        // Open options menu
        menu.show();
    }

    /**
     * Hidden files and hidden directories are skipped, along with everything inside a hidden
     * directory. Example: a directory "saves" holding a.sav produces the entries "saves/" and then
     * "saves/a.sav". The caller owns dst and must close it, and putNextEntry closes the previous
     * entry.
     */
    public final void addToZip(File src, String name, ZipOutputStream dst, ProgressHolder holder)
                                throws IOException
    {
        if(!src.isHidden())
        {
            if(src.isDirectory())
            {
                // Record path
                ZipEntry ze = name.endsWith("/") ? new ZipEntry(name) : new ZipEntry(name + "/");
                // The directory gets an empty entry of its own, so empty directories survive in
                // the archive.
                dst.putNextEntry(ze);
                dst.closeEntry();

                // Process contents
                for(File f : src.listFiles())
                {
                    // Posts one progress message per directory child, files and subdirectories
                    // alike.
                    holder.postProgress(String.format("Compressing %s...", f.getName()));

                    // Add contents
                    String entryName = name + "/" + f.getName();
                    addToZip(f, entryName, dst, holder);
                }
            }
            else
            {
                // Open file to add; it is closed on the error path too
                try(FileInputStream input = new FileInputStream(src))
                {
                    // Add entry
                    ZipEntry entry = new ZipEntry(name);
                    dst.putNextEntry(entry);

                    // Copy file contents
                    final int size = 16384;
                    int bytes;
                    byte[] buffer = new byte[size];

                    // Copies in 16 KiB chunks until read returns -1.
                    while((bytes = input.read(buffer)) >= 0)
                        dst.write(buffer, 0, bytes);
                }
            }
        }
    }

    public void copyUriToFile(Uri uri, File dest)
    {
        // Both streams are closed on the error paths too.
        try(InputStream input = getContentResolver().openInputStream(uri))
        {
            // A null stream from the resolver leaves dest untouched, and nothing is reported.
            if(input != null)
            {
                // Any existing file is removed and recreated before the copy, so a failed copy can
                // leave a partial or empty file.
                if(dest.exists())
                    dest.delete();

                // Create destination file
                dest.createNewFile();

                // Write output
                try(OutputStream out = new FileOutputStream(dest))
                {
                    final int size = 16384;
                    int read;
                    byte[] buffer = new byte[size];

                    while((read = input.read(buffer)) > 0)
                        out.write(buffer, 0, read);

                    out.flush();
                }
            }
        }
        catch(Exception e)
        {
            // Keeps only the message. Inside ProgressHolder work this message is what the fatal
            // error dialog shows.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Hook for subclasses. When true, buildMenu adds the "File Management" item on the top level.
     */
    public boolean hasFileManagement()
    {
        return false;
    }

    @Override
    public boolean buildMenu(OptionsMenu menu)
    {
        // Each level starts as closing on selection. Only the fitting-mode list sets keepOpen to
        // true.
        menu.keepOpen = false;

        OptionsMenu.Item item;

        // Flags are tested in a fixed order, and each branch first clears them all. It then sets
        // its parent's flag, so a later buildMenu call with no selection in between builds the
        // parent level. The chain runs: options, screen options, fitting modes.
        if(showScreenFittingMenu)
        {
            // Reset flags
            resetMenuFlags();

            showOptionsMenu = true;

            menu.rebuild = true;

            // Create item
            item = menu.addItem(SCREEN_FITTING_MENU_ITEM, "Screen Fitting");

            item.opensSubmenu = true;

            // The item icon shows the current fitting mode. Values outside 0 to 3 leave it without
            // an icon.
            switch(screenFitting)
            {
                case 0:
                    item.setIcon(R.drawable.sdl_screen_orig);
                    break;
                case 1:
                    item.setIcon(R.drawable.sdl_screen_shrink);
                    break;
                case 2:
                    item.setIcon(R.drawable.sdl_screen_full);
                    break;
                case 3:
                    item.setIcon(R.drawable.sdl_screen_smart);
                    break;
            }

            // Create quality item
            item = menu.addItem(ZOOM_QUALITY_MENU_ITEM, "Quality Zoom");

            // Add icon
            item.setIcon(R.drawable.sdl_zoom_quality);

            // Set item checkbox
            item.checkable = true;
            // Checked when zoomQuality is 1. The ZOOM_QUALITY_MENU_ITEM case writes it back from
            // item.checked.
            item.checked = zoomQuality == 1;

            // Add mouse pad option when compatible
            if(hasMousePad() && mousePadEnabled)
            {
                // Add item
                item = menu.addItem(MOUSE_PAD_COMPACT_MENU_ITEM, "Compact View");

                // Add icon
                item.setIcon(R.drawable.sdl_canvas_size);

                // Set item checkbox
                item.checkable = true;
                // The compact view, overlay alpha and key background items appear only while the
                // mouse pad is both supported and enabled.
                item.checked = mousePadCompactView;

                // Add item
                item = menu.addItem(MOUSE_PAD_ALPHA_MENU_ITEM, "Controls Overlay");

                // Add icon
                item.setIcon(R.drawable.sdl_alpha);

                // Add item
                item = menu.addItem(MOUSE_PAD_BACK_MENU_ITEM, "Keys Background");

                // Add icon
                item.setIcon(R.drawable.sdl_keypad);

                // Set item checkbox
                item.checkable = true;
                item.checked = mousePadBackColor;
            }

            // Add zoom items only if not in original size
            if(screenFitting == 0)
                return true;

            // Add item
            item = menu.addItem(ZOOM_IN_MENU_ITEM, "Zoom In");

            // Reached only when screenFitting is not 0, so original size offers no zoom controls.
            item.setIcon(R.drawable.sdl_zoomin);

            // Add item
            item = menu.addItem(ZOOM_OUT_MENU_ITEM, "Zoom Out");

            item.setIcon(R.drawable.sdl_zoomout);

            // Add item
            item = menu.addItem(ZOOM_OFF_MENU_ITEM, "Zoom Off");

            item.setIcon(R.drawable.sdl_zoomoff);

            return true;
        }
        else if(showScreenMenu)
        {
            // Reset flags
            resetMenuFlags();

            // Fitting modes use this level's parent, showScreenFittingMenu, as the level to return
            // to.
            showScreenFittingMenu = true;

            menu.rebuild = true;
            menu.keepOpen = true;

            // The four modes behave like radio buttons: each item is checked only when
            // screenFitting equals its value.
            item = menu.addItem(FIT_SMART_MENU_ITEM, "Smart");

            item.checkable = true;
            item.checked = screenFitting == 3;
            item.setIcon(R.drawable.sdl_screen_smart);

            item = menu.addItem(FIT_SHRINK_MENU_ITEM, "Shrink Only");

            item.checkable = true;
            item.checked = screenFitting == 1;
            item.setIcon(R.drawable.sdl_screen_shrink);

            item = menu.addItem(FIT_FULLSCREEN_MENU_ITEM, "Full Screen");

            item.checkable = true;
            item.checked = screenFitting == 2;
            item.setIcon(R.drawable.sdl_screen_full);

            item = menu.addItem(FIT_ORIGINAL_MENU_ITEM, "Original");

            item.checkable = true;
            item.checked = screenFitting == 0;
            item.setIcon(R.drawable.sdl_screen_orig);

            return true;
        }
        else if(showOptionsMenu)
        {
            // Reset flags
            resetMenuFlags();

            // Top level of "Misc. Settings". Its parent is the main menu, so no flag is set after
            // the reset.
            menu.rebuild = true;

            item = menu.addItem(SCREEN_OPTIONS_MENU_ITEM, "Screen Options");
            item.setIcon(R.drawable.sdl_screen);

            item.opensSubmenu = true;

            if(hasRunInBackground())
            {
                // Add item to run in background on native pause
                item = menu.addItem(BACKGROUND_PAUSE_MENU_ITEM, "Run In Background");

                item.checkable = true;
                item.checked = runInBackground;

                // Tinted red, the only tinted item.
                item.tint = Color.RED;
                item.setIcon(R.drawable.sdl_run_background);
            }

            // Screen always ON
            item = menu.addItem(SCREEN_ON_MENU_ITEM, "Keep Screen On");

            item.checkable = true;
            item.checked = screenOnEnabled;
            item.setIcon(R.drawable.sdl_lighton);

            // Screen lock
            item = menu.addItem(ROTATION_MENU_ITEM, "Screen Rotation");

            item.checkable = true;
            item.checked = rotationEnabled;
            item.setIcon(R.drawable.sdl_rotate);

            // Offered only on API 26 and later, where onUserLeaveHint can enter
            // picture-in-picture.
            if(Build.VERSION.SDK_INT >= 26)
            {
                // Add item to enable picture in picture
                item = menu.addItem(PICTURE_IN_PICTURE_MENU_ITEM, "Picture-in-picture");

                item.checkable = true;
                item.checked = pipEnabled;

                item.setIcon(R.drawable.sdl_pip);
            }

            // Add item to enable immersive mode
            item = menu.addItem(IMMERSIVE_MODE_MENU_ITEM, "Immersive Mode");

            item.checkable = true;
            item.checked = immersiveMode;

            item.setIcon(R.drawable.sdl_immersive);

            // Keys key repeat/hold
            if(hasKeyRepeatOption())
            {
                item = menu.addItem(KEY_REPEAT_MENU_ITEM, "Keys Auto-Up");

                item.checkable = true;
                item.checked = keyRepeatDelayed;

                item.setIcon(R.drawable.sdl_keyrepeat);
            }

            if(hasMousePad())
            {
                // Create mouse pad item
                item = menu.addItem(MOUSE_PAD_MENU_ITEM, "Mouse Pad");

                item.checkable = true;
                item.checked = mousePadEnabled;

                item.setIcon(R.drawable.sdl_mousepad);

                // Add extra options
                if(mousePadEnabled)
                {
                    // "Tap On Screen" is listed only while the mouse pad is enabled, which is why
                    // toggling the pad rebuilds this level.
                    item = menu.addItem(MOUSE_PAD_CLICK_ON_SCREEN, "Tap On Screen");

                    item.checkable = true;
                    item.checked = clickOnScreenEnabled;

                    item.setIcon(R.drawable.sdl_tap);
                }
            }

            if(hasMousePad() && hasKeyPad() && mousePadEnabled)
            {
                // Create item
                item = menu.addItem(MOUSE_PAD_KEYPAD_MENU_ITEM, "Key Pad");

                // Set item checkbox
                item.checkable = true;
                item.checked = keyPadEnabled;

                // Add icon
                item.setIcon(R.drawable.sdl_keypad);
            }

            // Create DETECT_PAUSE item
            item = menu.addItem(DETECT_PAUSE_MENU_ITEM, "Detect Pause");

            item.checkable = true;
            item.checked = detectPause;

            item.setIcon(R.drawable.sdl_pause);

            // Disable detect pause if user decides to keep app running when main loop is paused
            if(runInBackground)
                item.enabled = false;

            return true;
        }
        else if(showFileMenu)
        {
            // Reset flags
            resetMenuFlags();

            menu.rebuild = true;

            item = menu.addItem(IMPORT_FILE_MENU_ITEM, "Import File");
            item.setIcon(R.drawable.sdl_import);

            item = menu.addItem(IMPORT_DIR_MENU_ITEM, "Import Directory");
            item.setIcon(R.drawable.sdl_import);

            item = menu.addItem(EXPORT_FILE_MENU_ITEM, "Export File");
            item.setIcon(R.drawable.sdl_export);

            item = menu.addItem(EXPORT_DIR_MENU_ITEM, "Export Directory");
            item.setIcon(R.drawable.sdl_export);

            item = menu.addItem(FILE_MANAGEMENT_EDIT_MENU_ITEM, "File Operations");

            item.opensSubmenu = true;
            item.setIcon(R.drawable.sdl_files);

            return true;
        }
        else if(showFileEditMenu)
        {
            // Reset flags
            resetMenuFlags();

            // Its parent is the file management level.
            showFileMenu = true;

            menu.rebuild = true;

            item = menu.addItem(CREATE_DIR_MENU_ITEM, "Create Directory");
            item.setIcon(R.drawable.sdl_folder_new);

            item = menu.addItem(MOVE_MENU_ITEM, "Move");
            item.setIcon(R.drawable.sdl_move);

            item = menu.addItem(RENAME_MENU_ITEM, "Rename");
            item.setIcon(R.drawable.sdl_rename);

            item = menu.addItem(EDIT_MENU_ITEM, "Edit");
            item.setIcon(R.drawable.sdl_edit);

            item = menu.addItem(DELETE_MENU_ITEM, "Delete");
            item.setIcon(R.drawable.sdl_delete_doc);

            return true;
        }

        // Add item to quit application
        item = menu.addItem(QUIT_MENU_ITEM, "Quit");

        item.setIcon(R.drawable.sdl_quit);

        // Add extra menu items
        addExtraMenuItems(menu);

        // Create menu item
        item = menu.addItem(OPTIONS_MENU_ITEM, "Misc. Settings");

        item.setIcon(R.drawable.sdl_settings);

        // GROUP_FLAG is ORed in, which keeps any flags the item already had.
        item.menuFlags |= OptionsMenu.GROUP_FLAG;

        item.opensSubmenu = true;

        // Create file management item
        if(hasFileManagement())
        {
            item = menu.addItem(FILE_MANAGEMENT_MENU_ITEM, "File Management");

            // Add icon
            item.setIcon(R.drawable.sdl_file_management);

            item.menuFlags |= OptionsMenu.GROUP_FLAG;

            item.opensSubmenu = true;
        }

        // Check if screenshot is available (SD card writing enabled)
        if(hasScreenshot())
        {
            Context context = getApplicationContext();

            // Both storage permissions must be granted at build time. Otherwise the screenshot
            // item is simply left out.
            if(context.checkSelfPermission(android.Manifest.permission
                                           .WRITE_EXTERNAL_STORAGE) ==
                                           PackageManager.PERMISSION_GRANTED
               && context.checkSelfPermission(android.Manifest.permission
                                              .READ_EXTERNAL_STORAGE) ==
                                              PackageManager.PERMISSION_GRANTED)
            {
                // Create screenshot item
                item = menu.addItem(SCREENSHOT_MENU_ITEM, "Screenshot");

                item.setIcon(R.drawable.sdl_screenshot);
            }
        }

        // Create menu item
        item = menu.addItem(KEYBOARD_MENU_ITEM, "Keyboard");

        // Create icon
        int iconId = hasKeyRepeatOption() && keyRepeatDelayed
                         ? R.drawable.sdl_keyboardtweak : R.drawable.sdl_keyboard;

        // Set icon
        item.setIcon(iconId);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(OptionsMenu menu, OptionsMenu.Item item)
    {
        // Checkable items take their new state from item.checked. Navigation cases set a level
        // flag plus menu.rebuild, and buildMenu uses them on its next call.
        switch(item.id)
        {
            // Applied to the native side first and then saved as "1" or "0".
            case ZOOM_QUALITY_MENU_ITEM:
                // Set zoom quality
                zoomQuality = item.checked ? 1 : 0;

                // Apply zoom setting
                SDLActivityExtItf.setZoomQuality(zoomQuality);

                // Save setting
                settings.setSetting("zoomQuality",
                    Integer.toString(zoomQuality));
                return false;

            case ZOOM_IN_MENU_ITEM:
                // Zoom in
                SDLActivityExtItf.clearScreen();
                // The screen is cleared before the zoom step. The resulting factors are read back
                // from the native side, because it owns the zoom arithmetic.
                SDLActivityExtItf.setScreenFitZoomIn();

                // Save new zoom factors
                zoomFactorV = new Float(SDLActivityExtItf.getZoomFactorV());
                zoomFactorH = new Float(SDLActivityExtItf.getZoomFactorH());

                // Saved as float strings, which onCreate parses back with Float.parseFloat.
                settings.setSetting("zoomFactorV", Float.toString(zoomFactorV));
                settings.setSetting("zoomFactorH", Float.toString(zoomFactorH));
                return false;

            case ZOOM_OUT_MENU_ITEM:
                // Zoom out
                SDLActivityExtItf.clearScreen();
                SDLActivityExtItf.setScreenFitZoomOut();

                // Save new zoom factors
                zoomFactorV = new Float(SDLActivityExtItf.getZoomFactorV());
                zoomFactorH = new Float(SDLActivityExtItf.getZoomFactorH());

                settings.setSetting("zoomFactorV", Float.toString(zoomFactorV));
                settings.setSetting("zoomFactorH", Float.toString(zoomFactorH));
                return false;

            case ZOOM_OFF_MENU_ITEM:
                // Disable zoom
                SDLActivityExtItf.clearScreen();
                SDLActivityExtItf.setScreenFitZoomOff();

                // Reset zoom factors
                zoomFactorH = zoomFactorV = null;

                settings.setSetting("zoomFactorV", null);
                settings.setSetting("zoomFactorH", null);
                return false;

            case SCREEN_OPTIONS_MENU_ITEM:
                // Show submenu
                resetMenuFlags();
                showScreenFittingMenu = true;
                menu.rebuild = true;
                return true;

            // The four fitting cases differ only in the value and the toast text. Each clears the
            // screen, applies and saves the mode, and drops any saved zoom, because the old
            // factors belong to the previous mode.
            case FIT_SMART_MENU_ITEM:
                // Set fitting mode
                screenFitting = 3;

                // Unzoom screen
                SDLActivityExtItf.clearScreen();

                // Set FitScreen mode
                SDLActivityExtItf.setScreenFitting(screenFitting);

                // Display name of fitting mode
                Toast.makeText(messenger.activity, "Smart Zoom", Toast.LENGTH_SHORT).show();

                // Save setting
                settings.setSetting("fittingType",
                    Integer.toString(screenFitting));

                // Reset zoom factors
                zoomFactorH = zoomFactorV = null;

                settings.setSetting("zoomFactorV", null);
                settings.setSetting("zoomFactorH", null);
                return true;

            case FIT_SHRINK_MENU_ITEM:
                // Set fitting mode
                screenFitting = 1;

                // Unzoom screen
                SDLActivityExtItf.clearScreen();

                // Set FitScreen mode
                SDLActivityExtItf.setScreenFitting(screenFitting);

                // Display name of fitting mode
                Toast.makeText(messenger.activity, "Shrink Only", Toast.LENGTH_SHORT).show();

                // Save setting
                settings.setSetting("fittingType",
                    Integer.toString(screenFitting));

                // Reset zoom factors
                zoomFactorH = zoomFactorV = null;

                settings.setSetting("zoomFactorV", null);
                settings.setSetting("zoomFactorH", null);
                return true;

            case FIT_FULLSCREEN_MENU_ITEM:
                // Set fitting mode
                screenFitting = 2;

                // Unzoom screen
                SDLActivityExtItf.clearScreen();

                // Set FitScreen mode
                SDLActivityExtItf.setScreenFitting(screenFitting);

                // Display name of fitting mode
                Toast.makeText(messenger.activity, "Full Screen", Toast.LENGTH_SHORT).show();

                // Save setting
                settings.setSetting("fittingType",
                    Integer.toString(screenFitting));

                // Reset zoom factors
                zoomFactorH = zoomFactorV = null;

                settings.setSetting("zoomFactorV", null);
                settings.setSetting("zoomFactorH", null);
                return true;

            case FIT_ORIGINAL_MENU_ITEM:
                // Set fitting mode
                screenFitting = 0;

                // Unzoom screen
                SDLActivityExtItf.clearScreen();

                // Set FitScreen mode
                SDLActivityExtItf.setScreenFitting(screenFitting);

                // Display name of fitting mode
                Toast.makeText(messenger.activity, "Original Size", Toast.LENGTH_SHORT).show();

                // Save setting
                settings.setSetting("fittingType",
                    Integer.toString(screenFitting));

                // Reset zoom factors
                zoomFactorH = zoomFactorV = null;

                settings.setSetting("zoomFactorV", null);
                settings.setSetting("zoomFactorH", null);
                return true;

            case QUIT_MENU_ITEM:
                // The dialog, not the menu, decides the outcome. "Yes" hides the soft keyboard and
                // then finishes the activity; "No" does nothing.
                menu.closeOnSelect = false;

                // Exit app on positive button
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("Quit?")
                    .setIcon(R.drawable.sdl_quit)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                Activity activity = EmulatorActivity.this;

                                View v = activity.findViewById(R.id.sdlview);
                                InputMethodManager imm = (InputMethodManager)activity
                                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Uses the SDL view's window token from createLayout to hide any
                                // visible soft keyboard before finishing.
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                activity.finish();
                            }
                        })
                    .setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton) { }
                        });

                builder.show();

                return false;

            case OPTIONS_MENU_ITEM:
                // Show submenu
                resetMenuFlags();
                showOptionsMenu = true;
                menu.rebuild = true;

                return true;

            case KEYBOARD_MENU_ITEM:
                // Toggles the soft keyboard from the menu.
                menu.closeOnSelect = false;

                // Set keyboard visibility
                toggleKeyboard();

                return true;

            case FILE_MANAGEMENT_MENU_ITEM:
                // Reset flags
                resetMenuFlags();

                // Show submenu
                showFileMenu = true;
                menu.rebuild = true;

                return true;

            // Turning the pad on or off changes the layout, so the native zoom is reset to 0,0 and
            // the saved factors are dropped. The options level is then rebuilt to show or hide
            // "Tap On Screen", and subclasses are told through onMousePadToggled.
            case MOUSE_PAD_MENU_ITEM:
                // Reset mouse pad setting
                mousePadEnabled = item.checked;

                SDLActivityExtItf.setMousePadEnabled(mousePadEnabled);

                messenger.showToast("Mouse Pad " + (mousePadEnabled ? "enabled" : "disabled"), false);

                // Save setting
                settings.setSetting("mousePadEnabled",
                    Boolean.toString(mousePadEnabled));

                // Show mouse pad menu
                showOptionsMenu = true;

                // Needed to avoiding displaying a useless message
                SDLActivityExtItf.setZoomFactor(0, 0);

                // Reset zoom factors
                zoomFactorH = zoomFactorV = null;

                settings.setSetting("zoomFactorV", null);
                settings.setSetting("zoomFactorH", null);

                // Update item
                menu.rebuild = true;

                // Inform
                onMousePadToggled(mousePadEnabled);

                return true;

            // Also resets the zoom and its saved factors, like the mouse pad toggle, but does not
            // rebuild the menu.
            case MOUSE_PAD_KEYPAD_MENU_ITEM:
                // Refresh state
                keyPadEnabled = item.checked;

                // Apply setting
                SDLActivityExtItf.setMousePadKeyPadEnabled(keyPadEnabled);

                // Display message
                messenger.showToast("Key Pad " + (keyPadEnabled ? "enabled" : "disabled"), false);

                // Save setting
                settings.setSetting("keyPadEnabled",
                    Boolean.toString(keyPadEnabled));

                // Needed to avoiding displaying a useless message
                SDLActivityExtItf.setZoomFactor(0, 0);

                // Reset zoom factors
                zoomFactorH = zoomFactorV = null;

                settings.setSetting("zoomFactorV", null);
                settings.setSetting("zoomFactorH", null);
                return false;

            case KEY_REPEAT_MENU_ITEM:
                // Reset key repeat setting
                keyRepeatDelayed = !keyRepeatDelayed;

                // Display message
                if(keyRepeatDelayed)
                    Toast.makeText(messenger.activity, "Auto send key release delayed", Toast.LENGTH_SHORT).show();

                // Stop using repeater
                keyRepeatHandler = keyRepeatDelayed ? new Handler() : null;

                return false;

            // The flag is applied to the window at once and saved, and onCreate reapplies it on
            // the next launch.
            case SCREEN_ON_MENU_ITEM:
                // Set value
                screenOnEnabled = item.checked;

                // Set mode
                if(screenOnEnabled)
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // Save setting
                settings.setSetting("screenOnEnabled",
                    Boolean.toString(screenOnEnabled));

                return false;

            case ROTATION_MENU_ITEM:
                // Unchecked locks the current orientation and checked restores the saved one, both
                // through setOrientationLocked.
                rotationEnabled = item.checked;

                // Apply settings
                setOrientationLocked(!rotationEnabled);

                // Save setting
                settings.setSetting("rotationEnabled",
                    Boolean.toString(rotationEnabled));

                return false;

            case SCREENSHOT_MENU_ITEM:
                // The native side takes the screenshot, and handleCommand then converts the result
                // to PNG and shows a toast.
                SDLActivityExtItf.takeScreenshot();

                // Clears the rebuild that a parent level may have requested.
                menu.rebuild = false;

                return true;

            case SCREEN_FITTING_MENU_ITEM:
                // Show submenu
                resetMenuFlags();
                showScreenMenu = true;
                menu.rebuild = true;

                return true;

            case FILE_MANAGEMENT_EDIT_MENU_ITEM:
                // Show submenu
                resetMenuFlags();
                showFileEditMenu = true;

                menu.rebuild = true;

                return true;

            // The result comes back in onActivityResult as request code 121201.
            case IMPORT_FILE_MENU_ITEM:
                // Ask for file to import
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The picker lists openable documents whose MIME type starts with "application/".
                intent.setType("application/*");

                startActivityForResult(intent, 121201);

                return false;

            case IMPORT_DIR_MENU_ITEM:
                // Ask for directory to import
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 121202);
                return false;

            case EXPORT_FILE_MENU_ITEM:
            case EXPORT_DIR_MENU_ITEM:
                // Both export items share one chooser. Only the directory variant sets
                // directoryMode, and ExportCallback receives the choice.
                final boolean processDir = item.id == EXPORT_DIR_MENU_ITEM;

                // Ask for file
                FileChooser fileChooser = new FileChooser(EmulatorActivity.this, null,
                                                              "Select " + (processDir ? "directory" : "file") + " to export");

                if(processDir)
                    fileChooser.directoryMode = true;

                fileChooser.callback = new ExportCallback(this, processDir);

                // Show dialog
                fileChooser.show();
                return false;

            case DELETE_MENU_ITEM:
                // Ask for file / directory to delete
                fileChooser = new FileChooser(EmulatorActivity.this, null, "Select file or directory to delete");
                fileChooser.showSelectButton = true;
                // Deletion happens only after the confirmation message, through DeleteListener.
                fileChooser.callback = new FileChooser.FileCallback()
                {
                    @Override
                    public void onFileChosen(File result)
                    {
                        // Delete selected file
                        messenger.showMessage("Delete " + result.getName() + " ?",
                                                    new DeleteListener(result));
                    }
                };

                // Show dialog
                fileChooser.show();
                return false;

            case CREATE_DIR_MENU_ITEM:
                // Ask for parent directory
                fileChooser = new FileChooser(EmulatorActivity.this,
                                                        null, "Select parent directory");
                // The chooser runs in create mode with no default name.
                fileChooser.directoryMode = true;
                fileChooser.isCreateMode = true;
                fileChooser.defaultName = null;
                fileChooser.callback = new FileChooser.FileCallback()
                {
                    @Override
                    public void onFileChosen(File result) {}
                };

                // Show dialog
                fileChooser.show();
                return false;

            case MOVE_MENU_ITEM:
                // Ask for file / directory to move
                fileChooser = new FileChooser(EmulatorActivity.this, null, "Select element to move");
                fileChooser.showSelectButton = true;
                // The second step, picking where to move the element, is left to
                // DestinationCallback.
                fileChooser.callback = new DestinationCallback(this);

                // Show dialog
                fileChooser.show();
                return false;

            case RENAME_MENU_ITEM:
                // Ask for file / directory to rename
                fileChooser = new FileChooser(EmulatorActivity.this, null, "Select element to rename");
                fileChooser.showSelectButton = true;
                fileChooser.callback = new RenameCallback(this);

                // Show dialog
                fileChooser.show();
                return false;

            case EDIT_MENU_ITEM:
                // Ask for file to edit
                fileChooser = new FileChooser(EmulatorActivity.this, null, "Select file to edit");
                // Without directoryMode or a select button, a file is chosen and ReadFileListener
                // receives it.
                fileChooser.callback = new ReadFileListener(this);

                // Show dialog
                fileChooser.show();
                return false;

            case MOUSE_PAD_CLICK_ON_SCREEN:
                // Refresh state
                clickOnScreenEnabled = item.checked;

                // Apply setting
                SDLActivityExtItf.setMousePadClickOnScreenEnabled(clickOnScreenEnabled);

                // Save setting
                settings.setSetting("clickOnScreenEnabled", Boolean.toString(clickOnScreenEnabled));

                return false;

            // The assignment inside the call updates the field before the native side sees the
            // value.
            case MOUSE_PAD_BACK_MENU_ITEM:
                // Apply setting
                SDLActivityExtItf.setMousePadUseBackgroundColor(mousePadBackColor = item.checked);

                // Save setting
                settings.setSetting("mousePadBackColor",
                                                            Boolean.toString(mousePadBackColor));

                return false;

            // Enabling it switches detectPause off in memory and in settings. The native hint is
            // set only in onCreate, so the new value needs a restart, which is why restartPending
            // is set.
            case BACKGROUND_PAUSE_MENU_ITEM:
                // Refresh state
                runInBackground = item.checked;

                // Save setting
                settings.setSetting("runInBackground", Boolean.toString(runInBackground));

                // Needed if user tries keeping the app running for a short period of time, then decides to
                // switch to pause mode, in which case detect pause needs to be used again
                if(runInBackground)
                {
                    // Set value
                    detectPause = false;

                    // Save setting
                    settings.setSetting("detectPause", Boolean.toString(false));
                }

                // Update item
                restartPending = true;

                // Reopen menu
                showOptionsMenu = true;
                // Rebuilds the options level, so "Detect Pause" is greyed out or enabled again to
                // match.
                menu.rebuild = true;
                return true;

            case DETECT_PAUSE_MENU_ITEM:
                // Set value
                detectPause = item.checked;

                // Save setting
                settings.setSetting("detectPause", Boolean.toString(detectPause));

                return false;

            // Saving null when enabled matches onCreate, where an absent key means enabled.
            case PICTURE_IN_PICTURE_MENU_ITEM:
                pipEnabled = item.checked;

                // Save setting
                settings.setSetting("pipEnabled", pipEnabled ? null : "false");

                return false;

            case IMMERSIVE_MODE_MENU_ITEM:
                // Set immersive mode
                immersiveMode = item.checked;

                // Save setting
                settings.setSetting("useImmersive", immersiveMode ? "true" : null);

                // If leaving immersive mode
                if(!immersiveMode)
                    // Do clean up now
                    applyImmersiveMode(false);

                // Tell native side, necessary for the view to take
                // The correct size at startup
                SDLActivityExtItf.setImmersiveMode(immersiveMode);

                return false;

            case MOUSE_PAD_ALPHA_MENU_ITEM:
                // Get current step
                int step = (alphaDisplay >= 255 ? 256 : alphaDisplay) / 32;

                    // Show dialog for OptionsMenu behavior
                    SliderDialog alphaDialog = new SliderDialog(this,
                                                   0, 8, step)
                        {
                            @Override
                            public void onValueSelected(int value)
                            {
                                // Compute new setting
                                alphaDisplay = value * 32;

                                if(alphaDisplay > 255)
                                    alphaDisplay = 255;

                                // Apply setting
                                SDLActivityExtItf.setAlphaDisplay(alphaDisplay);

                                // Save setting
                                settings.setSetting("alphaDisplay", Integer.toString(alphaDisplay));
                            }
                        };

                // Set dialog properties
                alphaDialog.setTitle("Controls Overlay");
                alphaDialog.setMessage("Alpha level");
                alphaDialog.setIcon(R.drawable.sdl_alpha);

                // Show dialog
                alphaDialog.show();

                return false;

            // The native zoom is reset and a repaint forced so the new layout shows at once. The
            // saved zoom fields are left as they are.
            case MOUSE_PAD_COMPACT_MENU_ITEM:
                // Apply setting
                SDLActivityExtItf.setMousePadCompactView(mousePadCompactView = item.checked);

                // Save setting
                settings.setSetting("mousePadCompactView",
                                                            Boolean.toString(mousePadCompactView));

                // Apply zoom in the new mode
                SDLActivityExtItf.setZoomFactor(0, 0);

                // Force rendering
                SDLActivityExtItf.repaintScreen();
                return false;
        }

        // Ids not handled here, such as subclass items, return true.
        return true;
    }

    public void onMousePadToggled(boolean enabled) {}

    // Helper method to convert dp units to px
    public static int dpToPx(int dp)
    {
        // Scales by densityDpi/160 and truncates. Example: 100 dp at 480 dpi gives 300 px, and 411
        // dp at 420 dpi gives 1078 px.
        return (int)(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    @Override
    public void onBackPressed()
    {
        // The back key always opens the custom menu instead of leaving the activity.
        menu.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Show menu
        this.menu.show();

        // We will use our menu
        return false;
    }

    @Override
    public void onUserLeaveHint()
    {
        // Go into picture in picture mode if enabled
        if(Build.VERSION.SDK_INT >= 26 && pipEnabled
              && !isInPictureInPictureMode() && isMenuIdle())
        {
            int width = SDLActivityExtItf.getSdlScreenW(true);
            int height = SDLActivityExtItf.getSdlScreenH(true);

            // Make sure the application screen has been setup
            if(width != -1 && height != -1)
                // Enter picture-in-picture mode
                enterPictureInPictureMode(new PictureInPictureParams.Builder()
                                              .setAspectRatio(
                                                  new Rational(width, height))
                                              .build());
        }
    }
}
