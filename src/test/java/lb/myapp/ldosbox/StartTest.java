package lb.myapp.ldosbox;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.RobolectricTestRunner;

import app.ui.OptionsMenu;
import lb.myapp.JavaInterface;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void launcherStartsLdosboxWritesDefaultConfigAndBackOpensMenu() throws Exception
    {
        Ldosbox app = Launch.start();

        ViewGroup sdlView = app.findViewById(R.id.sdlview);
        assertSame(SDLActivity.getSurface(), sdlView.getChildAt(0));
        assertTrue(new File(app.basePath, "dosbox.conf").length() > 0);
        assertEquals(app.basePath + "/dosbox.conf", JavaInterface.configFile);
        assertEquals(app.basePath, JavaInterface.storagePath);

        app.onBackPressed();
        assertTrue(app.menu.open);
        StringBuilder titles = new StringBuilder();
        for(OptionsMenu.Item item : app.menu.items)
            titles.append(item.title).append(',');
        // The titles are joined with commas so the menu's order can be checked, and the joined
        // string doubles as the failure message.
        assertTrue(titles.toString(), titles.toString().startsWith("Quit,Drives,"));
        assertTrue(titles.toString().contains("Misc. Settings,File Management,"));

        // The back-button tip shows on the first three starts only
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
        Launch.start();
        Launch.start();
        assertEquals(3, org.robolectric.shadows.ShadowToast.shownToastCount());
        Launch.start();
        // The fourth start adds no toast, because the count carries over between starts within
        // this test.
        assertEquals(3, org.robolectric.shadows.ShadowToast.shownToastCount());
    }
}
