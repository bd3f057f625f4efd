/*
 * Checks the small helpers from app.ui against a started Ldosbox activity: the help web dialog and
 * its Back key, a multi-choice dialog that reports only changed items, a message dialog that
 * blocks a worker thread until OK, and runnables and button listeners that run a task, show a
 * toast, dismiss or finish. Each test builds its own dialog and drives it with clicks, key events
 * and main-looper idling.
 */
package lb.myapp.ldosbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.net.URL;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.DelayedFinishListener;
import app.ui.DismissListener;
import app.ui.FinishListener;
import app.ui.MessageDialogTask;
import app.ui.MultiChoiceDialogBuilder;
import app.ui.TaskRunnable;
import app.ui.ToastRunnable;
import app.ui.WebDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogPiecesTest
{
    @Test
    public void webDialogKeepsLinksInsideAndBackStepsThroughHistory() throws Exception
    {
        Ldosbox app = Launch.start();
        WebDialog web = new WebDialog(app, "Help", new URL("file:///android_asset/index.html"));
        AlertDialog dialog = web.show();
        WebView view = web.webView;
        // The pages loaded, as the engine records them
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        // Returning true means the dialog takes the link itself, and the last loaded URL shows it
        // was loaded in the same view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/page2.html"));
        assertEquals("file:///android_asset/page2.html", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/page3.html"));
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());

        // One press of Back, its down and its up, goes back one page
        pressBack(dialog);
        // History runs index, page2, page3, so one press lands on page2.
        assertEquals("file:///android_asset/page2.html", view.getUrl());
        // Two more presses reach index; Back on the first page leaves the dialog open rather than
        // closing it.
        pressBack(dialog);
        pressBack(dialog);
        assertEquals(new URL("file:///android_asset/index.html").toString(), view.getUrl());
        assertTrue(dialog.isShowing());

        // Only the negative button closes the dialog.
        Launch.press(app, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    /**
     * Sends both the down and the up event, as one physical press would.
     */
    static void pressBack(AlertDialog dialog)
    {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void multiChoiceReportsItemsToggledAnOddNumberOfTimes() throws Exception
    {
        Ldosbox app = Launch.start();
        final Map<String, Boolean> confirmed = new LinkedHashMap<>();
        MultiChoiceDialogBuilder builder = new MultiChoiceDialogBuilder(app)
        {
            @Override public void onConfirm(Map<String, Boolean> selection) { confirmed.putAll(selection); }
            @Override public void onItemChecked(String item, boolean isChecked) {}
        };
        Map<String, Boolean> items = new LinkedHashMap<>();
        items.put("sound", true);
        items.put("joystick", false);
        items.put("mouse", false);
        builder.createDialog(items);
        AlertDialog dialog = builder.show();
        Launch.waitFor(app, () -> true);
        assertTrue(dialog.getListView().isItemChecked(0));

        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getListView().performItemClick(null, 2, 2);
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        // sound goes true to false and joystick false to true, so both are reported; mouse is
        // clicked twice, ends where it began and is left out.
        assertEquals("{sound=false, joystick=true}", confirmed.toString());
    }

    @Test
    public void messageTaskWakesTheWaitingThreadOnOkAndBackGoesToTheActivity() throws Exception
    {
        Ldosbox app = Launch.start();
        // new String gives an object no other code can hold, unlike an interned literal, so only
        // this test and the task share its monitor.
        final String lock = new String("lock");
        final boolean[] woken = { false };
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> {
            synchronized(lock)
            {
                // The task is posted while the worker holds the lock; lock.wait then releases it,
                // letting the main thread show the dialog and later wake the worker.
                main.post(new MessageDialogTask(app.messenger, "Insert disk 2", lock, R.drawable.floppy));
                try
                {
                    lock.wait();
                }
                catch(InterruptedException e) {}
                woken[0] = true;
            }
        });
        worker.start();
        Launch.waitFor(app, () -> Launch.topDialog() != null);
        AlertDialog dialog = (AlertDialog)Launch.topDialog();
        assertEquals("Insert disk 2", shadowOf(dialog).getMessage().toString());

        // Back is passed on to the activity, which opens its menu, while the dialog stays up.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.menu.open);
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.waitFor(app, () -> woken[0]);
        // The timeout keeps a worker that was never woken from hanging the run.
        worker.join(5000);
    }

    @Test
    public void runnablesAndListenersDoWhatTheyAreCalledFor() throws Exception
    {
        Ldosbox app = Launch.start();
        final String[] result = { null };
        new TaskRunnable(new AsyncTask<Object, Void, String>()
        {
            @Override protected String doInBackground(Object... v) { return "done"; }
            @Override protected void onPostExecute(String r) { result[0] = r; }
        }).run();
        // TaskRunnable starts the task, and its result reaches onPostExecute on the main thread.
        Launch.waitFor(app, () -> result[0] != null);

        int toasts = ShadowToast.shownToastCount();
        new ToastRunnable(app.messenger, 2, "Saved").run();
        new ToastRunnable(app.messenger, 3, "Hidden").run();
        // Of the two toasts only the one given 2 is shown, so the count rises by one and the
        // latest text is Saved.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        AlertDialog dialog = new AlertDialog.Builder(app).setPositiveButton("Close", new DismissListener()).show();
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());

        new AlertDialog.Builder(app).setPositiveButton("Later", new DelayedFinishListener(app)).show();
        Launch.press(app, AlertDialog.BUTTON_POSITIVE);
        // DelayedFinishListener finishes after a delay: 14900 ms of idling leaves the activity
        // running, and another 100 ms, 15000 ms in all, finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
        assertFalse(app.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(app.isFinishing());

        // A second activity is started because the first is already finishing.
        Ldosbox other = Launch.start();
        new AlertDialog.Builder(other).setPositiveButton("Quit", new FinishListener(other)).show();
        Launch.press(other, AlertDialog.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
    }
}
