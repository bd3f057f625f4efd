// Stand-in for the native emulator engine, which is not part of this project (see README).
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the emulator's SDL host activity, whose native engine is not part of this project.
 * It creates the surface and the layout, keeps the native state, records what the engine is told
 * in {@link #log}, and hands engine commands to handleCommand on the UI thread.
 */
public class SDLActivity extends Activity
{
    public enum h { INIT, RESUMED, PAUSED }

    /** What the engine was told, in order: "keyDown 29", "keyUp 29", "mouse 2 0 -1.0 -1.0", "hint K=V". */
    public static final List<String> log = new ArrayList<String>();

    public static SDLActivity mSingleton;
    public static j mSurface;
    public static h mNextNativeState = h.INIT, mCurrentNativeState = h.INIT;
    public ViewGroup mLayout;

    /** The SDL surface: focusable, and the listener of its own keys and touches. */
    public static class j extends SurfaceView implements View.OnKeyListener, View.OnTouchListener
    {
        public boolean sensorEnabled;

        public j(Context context)
        {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnKeyListener(this);
            setOnTouchListener(this);
        }

        /** Turns a sensor on or off. */
        public void a(int sensorType, boolean enabled)
        {
            sensorEnabled = enabled;
        }

        /** Called when the activity pauses. */
        public void b()
        {
            a(1, false);
        }

        /** Called when the activity resumes. */
        public void c()
        {
            requestFocus();
            a(1, true);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if(event.getAction() == KeyEvent.ACTION_DOWN)
                onNativeKeyDown(keyCode);
            else if(event.getAction() == KeyEvent.ACTION_UP)
                onNativeKeyUp(keyCode);
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.isFromSource(InputDevice.SOURCE_MOUSE))
                onNativeMouse(event.getButtonState(), event.getActionMasked(), event.getX(), event.getY(), false);
            return true;
        }
    }

    public static void onNativeMouse(int button, int action, float x, float y, boolean relative)
    {
        log.add("mouse " + button + " " + action + " " + x + " " + y);
    }

    public static boolean isRelativeMouse()
    {
        return false;
    }

    public static void onNativeKeyDown(int keyCode)
    {
        log.add("keyDown " + keyCode);
    }

    public static void onNativeKeyUp(int keyCode)
    {
        log.add("keyUp " + keyCode);
    }

    public static SDLActivity getSingleton()
    {
        return mSingleton;
    }

    public static j getSurface()
    {
        return mSurface;
    }

    /** Moves the engine to the next state once the app is ready for it. */
    public static void handleNativeState()
    {
        if(mNextNativeState == h.RESUMED && (mSingleton == null || !mSingleton.appReady()))
            return;
        mCurrentNativeState = mNextNativeState;
    }

    /** Sends an engine command; handleCommand gets it on the UI thread. */
    public static void sendCommand(int command)
    {
        final Message msg = Message.obtain();
        msg.arg1 = command;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if(mSingleton != null)
                    mSingleton.handleCommand(msg);
            }
        });
    }

    public void nativeSetHint(String name, String value)
    {
        log.add("hint " + name + "=" + value);
    }

    public void resumeNativeThread()
    {
        mNextNativeState = h.RESUMED;
        handleNativeState();
    }

    public boolean appReady()
    {
        return true;
    }

    public j createSurface()
    {
        return new j(getApplication());
    }

    public void createLayout()
    {
        mLayout = new android.widget.FrameLayout(this);
        mLayout.addView(mSurface);
        setContentView(mLayout);
    }

    public PointerIcon getSDLPointerIcon()
    {
        return PointerIcon.getSystemIcon(this, PointerIcon.TYPE_DEFAULT);
    }

    public void setOrientationBis(int w, int h, boolean resizable, String hint) {}

    public boolean handleCommand(Message msg)
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSingleton = this;
        mSurface = createSurface();
        createLayout();
        mSurface.requestFocus();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mSurface.c();
        resumeNativeThread();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mSurface.b();
        mNextNativeState = h.PAUSED;
        handleNativeState();
    }
}
