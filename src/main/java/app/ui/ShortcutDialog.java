package app.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import app.config.ShortcutCreator;

import lb.myapp.ldosbox.Ldosbox;
import lb.myapp.ldosbox.R;

/**
 * Gathers a shortcut's name, config file, program, CD-ROM image and optional icon image, and has
 * ShortcutCreator pin it.
 */
public class ShortcutDialog extends Dialog {
    public final Ldosbox ldosbox;
    // Open while a CD-ROM image is searched
    public FileChooser cdChooser;

    public ShortcutDialog(Ldosbox ldosbox) {
        super(ldosbox);
        this.ldosbox = ldosbox;
        setTitle("Create Shortcut");
        setContentView(R.layout.shortcut);
        ((EditText) findViewById(R.id.diagScConfig)).setText(ldosbox.configFile);
        findViewById(R.id.diagScCDSearch).setOnClickListener(ldosbox.new CdSearchClickListener(this));
        findViewById(R.id.diagScCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
    }

    public String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    public void setCdromPath(String path) {
        ((EditText) findViewById(R.id.diagScCDRom)).setText(path);
    }

    /** Pins the shortcut; an icon image that cannot be read leaves the default icon. */
    public void create() {
        String iconPath = text(R.id.diagScIcon);
        Bitmap bitmap = iconPath.length() == 0 ? null : BitmapFactory.decodeFile(ldosbox.resolvePath(iconPath));
        String name = text(R.id.diagScName);
        new ShortcutCreator(ldosbox, name.length() == 0 ? ldosbox.getAppName() : name, text(R.id.diagScConfig),
                text(R.id.diagScProgram), text(R.id.diagScCDRom), bitmap, iconPath).run();
        dismiss();
    }
}
