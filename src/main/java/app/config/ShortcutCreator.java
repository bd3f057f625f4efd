/*
 * Creates a home-screen shortcut that starts Ldosbox with the given config, program and CD-ROM
 * paths as intent extras. Before API 26 it broadcasts the launcher's install-shortcut intent. From
 * API 26 on it asks ShortcutManager to pin the shortcut and then disables other pinned shortcuts
 * that carry the same label. Both branches choose the icon the same way: the given bitmap if there
 * is one, otherwise a bundled drawable. They also record that choice in the launch intent as
 * "shortcutIconPath".
 */
package app.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lb.myapp.ldosbox.Ldosbox;
import lb.myapp.ldosbox.R;

public class ShortcutCreator implements Runnable {
    public final String cfgFilePath;
    public final String appName;
    public final String cdromPath;
    public final String programPath;
    public final Bitmap iconBitmap;
    public final String iconPath;
    public final Ldosbox ldosbox;

    public ShortcutCreator(Ldosbox ldosbox, String appName, String cfgFilePath, String programPath, String cdromPath, Bitmap bitmap, String iconPath) {
        this.ldosbox = ldosbox;
        this.appName = appName;
        this.cfgFilePath = cfgFilePath;
        this.programPath = programPath;
        this.cdromPath = cdromPath;
        this.iconBitmap = bitmap;
        this.iconPath = iconPath;
    }

    @Override
    public void run() {
        // The launch intent carries the "shortcut" flag and every path unchanged, so an empty
        // programPath or cdromPath is still sent.
        Intent intent = new Intent(this.ldosbox.getApplicationContext(), Ldosbox.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("shortcut", true);
        intent.putExtra("appName", this.appName);
        intent.putExtra("cfgFilePath", this.cfgFilePath);
        intent.putExtra("programPath", this.programPath);
        intent.putExtra("cdromPath", this.cdromPath);
        // This is the default icon for shortcuts that name a program. It is replaced by
        // R.drawable.icon only when there is no bitmap and programPath is empty.
        int iconResId = R.drawable.iconprog;
        if (Build.VERSION.SDK_INT < 26) {
            // Older launchers install shortcuts through a broadcast
            Intent installIntent = new Intent();
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.appName);
            Bitmap bitmap = this.iconBitmap;
            String shortcutIconPath;
            if (bitmap == null) {
                // Without a program the plain app icon is used
                if (this.programPath.length() <= 0) {
                    iconResId = R.drawable.icon;
                }
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(this.ldosbox.getApplicationContext(), iconResId));
                // With no bitmap, the resource id is recorded as its decimal string instead of a
                // file path.
                shortcutIconPath = "" + iconResId;
            } else {
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                // With a bitmap, the path given for it is recorded instead.
                shortcutIconPath = this.iconPath;
            }
            intent.putExtra("shortcutIconPath", shortcutIconPath);
            installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            this.ldosbox.getApplicationContext().sendBroadcast(installIntent);
        } else {
            Context context = this.ldosbox.getApplicationContext();
            Bitmap bitmap = this.iconBitmap;
            Icon icon;
            String shortcutIconPath;
            if (bitmap == null) {
                // Without a program the plain app icon is used
                if (this.programPath.length() <= 0) {
                    iconResId = R.drawable.icon;
                }
                icon = Icon.createWithResource(context, iconResId);
                shortcutIconPath = "" + iconResId;
            } else {
                icon = Icon.createWithBitmap(bitmap);
                shortcutIconPath = this.iconPath;
            }
            intent.putExtra("shortcutIconPath", shortcutIconPath);
            // Nothing is created or disabled when the launcher does not support pin requests.
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                // The id is "lDosBox" followed by a 14-digit timestamp to the second, so shortcuts
                // made at different seconds get different ids.
                String shortcutId = "lDosBox" + format.format(new Date());
                shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(context, shortcutId).setIntent(intent)
                        .setShortLabel(this.appName).setIcon(icon).build(), null);
                // Disable older pinned shortcuts that carry the same label
                List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
                ArrayList<String> oldIds = new ArrayList<>();
                for (ShortcutInfo info : pinnedShortcuts) {
                    String id = info.getId();
                    // The new shortcut is kept, as is any pinned shortcut with a different label.
                    // Only older ones sharing appName are collected.
                    if (id.equals(shortcutId) || !info.getShortLabel().equals(this.appName)) {
                        continue;
                    }
                    oldIds.add(id);
                }
                shortcutManager.disableShortcuts(oldIds);
            }
        }
    }
}
