// Stand-in for the native emulator engine, which is not part of this project (see README).
package lb.myapp;

import org.libsdl.app.SDLActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the emulator engine's screen and mouse pad entry points (native in the real
 * engine). It holds what it is told, steps the zoom factors, and writes a screenshot BMP of its
 * screen size before sending command 9001.
 */
public class SDLActivityExtItf
{
    public static int apiLevel, screenFitting, zoomQuality, alphaDisplay, clearCount, repaintCount;
    public static int screenW = 640, screenH = 400;
    public static float zoomFactorH, zoomFactorV;
    public static boolean immersiveMode, multiWindowMode, mousePadPlugged, mousePadEnabled,
                          keyPadEnabled, clickOnScreenEnabled, useBackgroundColor, compactView;
    public static String screenshotPath, appName, lastScreenshot;

    public static void setApiLevel(int level) { apiLevel = level; }
    public static void setScreenFitting(int fitting) { screenFitting = fitting; }
    public static void setZoomQuality(int quality) { zoomQuality = quality; }
    public static void setAlphaDisplay(int alpha) { alphaDisplay = alpha; }
    public static void setImmersiveMode(boolean on) { immersiveMode = on; }
    public static void setMultiWindowMode(boolean on) { multiWindowMode = on; }
    public static void setMousePadEnabled(boolean on) { mousePadEnabled = on; }
    public static void setMousePadKeyPadEnabled(boolean on) { keyPadEnabled = on; }
    public static void setMousePadClickOnScreenEnabled(boolean on) { clickOnScreenEnabled = on; }
    public static void setMousePadUseBackgroundColor(boolean on) { useBackgroundColor = on; }
    public static void setMousePadCompactView(boolean on) { compactView = on; }
    public static void clearScreen() { clearCount++; }
    public static void repaintScreen() { repaintCount++; }
    public static int getSdlScreenW(boolean real) { return screenW; }
    public static int getSdlScreenH(boolean real) { return screenH; }
    public static float getZoomFactorH() { return zoomFactorH; }
    public static float getZoomFactorV() { return zoomFactorV; }
    public static String getLastScreenshot() { return lastScreenshot; }

    public static void setMousePadPlugged(boolean plugged, int mode, boolean largeScreen)
    {
        mousePadPlugged = plugged;
    }

    public static void setScreenshotPath(String path, String name)
    {
        screenshotPath = path;
        appName = name;
    }

    public static void setZoomFactor(float h, float v)
    {
        zoomFactorH = h;
        zoomFactorV = v;
    }

    /** Zoom steps are 10% of the unzoomed size; 0 means no zoom, as after setScreenFitZoomOff. */
    public static void setScreenFitZoomIn() { stepZoom(0.1f); }
    public static void setScreenFitZoomOut() { stepZoom(-0.1f); }
    public static void setScreenFitZoomOff() { setZoomFactor(0, 0); }

    static void stepZoom(float step)
    {
        float h = zoomFactorH == 0 ? 1 : zoomFactorH, v = zoomFactorV == 0 ? 1 : zoomFactorV;
        setZoomFactor(Math.max(0.1f, h + step), Math.max(0.1f, v + step));
    }

    /** Writes the screen as a black 24-bit BMP under the screenshot path, then sends command 9001. */
    public static void takeScreenshot()
    {
        File file = new File(screenshotPath, appName.replace(' ', '_') + "_" + System.currentTimeMillis() + ".bmp");
        int rowSize = (screenW * 3 + 3) & ~3, imageSize = rowSize * screenH;
        byte[] bmp = new byte[54 + imageSize];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, 54);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, screenW);
        putInt(bmp, 22, screenH);
        bmp[26] = 1;
        bmp[28] = 24;
        putInt(bmp, 34, imageSize);
        try(FileOutputStream out = new FileOutputStream(file))
        {
            out.write(bmp);
        }
        catch(IOException e)
        {
            return;
        }
        lastScreenshot = file.getAbsolutePath();
        SDLActivity.sendCommand(9001);
    }

    static void putInt(byte[] b, int at, int value)
    {
        for(int i = 0; i < 4; i++)
            b[at + i] = (byte)(value >> (8 * i));
    }
}
