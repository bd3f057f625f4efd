/*
 * Drives the app as a user would, then reports the result as text and as an image. Each step is
 * tried first as a menu item and only then as a clickable text in the top dialog, and pending work
 * gets a turn after every step. The report walks the view tree of the activity and of every dialog
 * still showing. It then paints them into one bitmap: the activity on black, with each dialog
 * centred over it.
 */
package lb.myapp.ldosbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import lb.myapp.JavaInterface;

/**
 * Starts the app from the launcher intent, as Android does, then takes the steps of the
 * "steps" property (";" between them): BACK, MENU, a menu item's title, or a button's text in the
 * top dialog. Prints what is shown and writes target/screen.png. Run by the README's start
 * command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void run() throws Exception
    {
        Ldosbox app = Launch.start();

        // An unset property splits to one empty string, which the length check skips, so the app
        // is only started and reported.
        for(String step : System.getProperty("steps", "").split(";"))
        {
            step = step.trim();
            if(step.equals("BACK"))
                app.onBackPressed();
            else if(step.equals("MENU"))
                app.openOptionsMenu();
            else if(step.length() > 0 && !Launch.selectMenuItem(app, step) && !click(Launch.topDialog(), step))
                throw new AssertionError("No step: " + step);
            Launch.waitFor(app, () -> true);
        }

        System.out.println("== Activity " + app.getClass().getName());
        print(app.getWindow().getDecorView(), "  ");
        // The shown-dialogs list can include dialogs that have since closed, hence the isShowing
        // check here and again when drawing.
        for(Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if(d.isShowing())
            {
                System.out.println("== Dialog");
                print(d.getWindow().getDecorView(), "  ");
            }
        if(ShadowToast.getLatestToast() != null)
            System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("== Engine: config " + JavaInterface.configFile + ", commands " + JavaInterface.commands
                           + ", input " + SDLActivity.log);

        View decor = app.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Areas the decor view leaves undrawn come out black rather than transparent.
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        for(Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if(d.isShowing())
            {
                View view = d.getWindow().getDecorView();
                canvas.save();
                // Centres the dialog over the activity: a 1080x1920 screen with an 800x600 dialog
                // translates by (140, 660). The save and restore keep one dialog's shift from
                // adding to the next.
                canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        // The path is relative to the working directory, so a target folder must exist there.
        try(FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen written to target/screen.png");
    }

    /**
     * Clicks the first view, depth first, whose first text line matches the step. A view that is a
     * direct row of a ListView goes through performItemClick so the list's item listener fires, as
     * in dialog lists. Any other view gets performClick, which gives false when no listener
     * handled it. A missing dialog or no match also gives false.
     */
    static boolean click(Dialog dialog, String text)
    {
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        if(view != null && view.getParent() instanceof android.widget.ListView)
        {
            android.widget.ListView list = (android.widget.ListView)view.getParent();
            return list.performItemClick(view, list.getPositionForView(view), 0);
        }
        return view != null && view.performClick();
    }

    static View find(View view, String text)
    {
        // The match ignores case and uses only the first line, so a row reading Drives with a
        // second line below still matches the step drives.
        if(view instanceof TextView && text.equalsIgnoreCase(((TextView)view).getText().toString().split("\n")[0]))
            return view;
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                View found = find(((ViewGroup)view).getChildAt(i), text);
                if(found != null)
                    return found;
            }
        return null;
    }

    static void print(View view, String indent)
    {
        // A hidden or gone view is skipped together with all its children.
        if(view.getVisibility() != View.VISIBLE)
            return;
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView && ((TextView)view).getText().length() > 0
                          ? " \"" + ((TextView)view).getText() + "\"" : "";
        // Layouts with no id and no text are not printed themselves, but their children still are,
        // one level deeper.
        if(!(view instanceof ViewGroup) || id.length() > 0 || text.length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                print(((ViewGroup)view).getChildAt(i), indent + "  ");
    }
}
