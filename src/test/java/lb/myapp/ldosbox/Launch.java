package lb.myapp.ldosbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as the launcher does, and waits for the work it hands to other threads. */
public class Launch
{
    /** The launcher intent of the manifest's MAIN/LAUNCHER activity, with the given extras. */
    public static Intent launcherIntent()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    public static Ldosbox start(Intent intent) throws Exception
    {
        ActivityController<?> controller = Robolectric.buildActivity(
            Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent);
        org.libsdl.app.SDLActivity.log.clear();
        lb.myapp.JavaInterface.commands.clear();
        Ldosbox app = (Ldosbox)controller.setup().get();
        waitFor(app, () -> app.appReady());
        return app;
    }

    public static Ldosbox start() throws Exception
    {
        return start(launcherIntent());
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(Ldosbox app, java.util.function.BooleanSupplier condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while(!condition.getAsBoolean())
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the work behind the progress dialog is done. */
    public static void waitForWork(Ldosbox app) throws Exception
    {
        waitFor(app, () -> !(topDialog() instanceof android.app.ProgressDialog));
    }

    /** Chooses the menu items of these titles in turn, opening the menu first when it is closed. */
    public static void select(Ldosbox app, String... titles) throws Exception
    {
        for(String title : titles)
        {
            if(!app.menu.open)
                app.onBackPressed();
            // The menu opens at the level last left; BACK goes up to the main level
            while(!selectMenuItem(app, title))
            {
                if(!app.menu.rebuild)
                    throw new AssertionError("No menu item " + title);
                topDialog().cancel();
                waitFor(app, () -> true);
            }
            waitFor(app, () -> true);
        }
    }

    public static boolean selectMenuItem(Ldosbox app, String title)
    {
        if(!app.menu.open)
            return false;
        for(app.ui.OptionsMenu.Item item : app.menu.items)
            if(item.title.equals(title))
            {
                app.menu.select(item);
                return true;
            }
        return false;
    }

    /** Clicks the entry of that name in the file chooser on top. */
    public static void chooseEntry(Ldosbox app, String name) throws Exception
    {
        android.app.AlertDialog dialog = (android.app.AlertDialog)topDialog();
        android.widget.ListAdapter adapter = dialog.getListView().getAdapter();
        for(int i = 0; i < adapter.getCount(); i++)
            if(((app.ui.FileChooser.FileEntry)adapter.getItem(i)).name.equals(name))
            {
                shadowOf(dialog).clickOnItem(i);
                waitFor(app, () -> true);
                return;
            }
        throw new AssertionError("No entry " + name);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert dialog on top. */
    public static void press(Ldosbox app, int which) throws Exception
    {
        ((android.app.AlertDialog)topDialog()).getButton(which).performClick();
        waitFor(app, () -> true);
    }

    /** The dialog shown last that is still showing. */
    public static Dialog topDialog()
    {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog top = null;
        for(Dialog d : ShadowDialog.getShownDialogs())
            if(d.isShowing())
                top = d;
        return top;
    }
}
