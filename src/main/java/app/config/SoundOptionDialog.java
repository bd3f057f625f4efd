/*
 * Edits the [sblaster] settings through a list dialog. Three keys open a single-choice list of
 * fixed values, and every other key opens a number input. Each dialog is titled with the key and
 * preset to the current value, and each passes the picked or typed value back through updateEntry.
 * Pressing OK hands the settings map to Ldosbox.writeConfigSection under the "[sblaster]" header.
 */
package app.config;

import android.app.AlertDialog;
import android.content.Context;

import app.ui.ListDialogBuilder;
import app.ui.NumberInputDialog;
import app.ui.SingleChoiceDialog;

import java.util.LinkedHashMap;

import lb.myapp.ldosbox.Ldosbox;

public class SoundOptionDialog extends ListDialogBuilder {
    public final Ldosbox ldosbox;
    public final LinkedHashMap settings;

    public SoundOptionDialog(Ldosbox ldosbox, Context context, LinkedHashMap linkedHashMap) {
        super(context);
        this.ldosbox = ldosbox;
        this.settings = linkedHashMap;
    }

    @Override
    public void onOk() {
        this.ldosbox.writeConfigSection("[sblaster]", settings);
    }

    @Override
    public void onItemSelected(String key, String editValue) {
        // Both SingleChoiceDialog and NumberInputDialog are used as AlertDialog.Builder here, so
        // setting the title and showing the dialog are shared by all four branches.
        AlertDialog.Builder builder;

        // The comparison is exact and case-sensitive. "SBTYPE" would fall through to the number
        // input.
        if (key.equals("sbtype")) {
            SingleChoiceDialog typeDialog = new SingleChoiceDialog(getContext()) {
                @Override
                public void onItemSelected(String value) {
                    SoundOptionDialog.this.updateEntry(key, value);
                }
            };
            // editValue marks the current choice in the list.
            typeDialog.buildChoice(new CharSequence[]{"sb1", "sb2", "sbpro1", "sbpro2", "sb16", "gb"}, editValue);
            builder = typeDialog;
        } else if (key.equals("oplmode")) {
            SingleChoiceDialog oplModeDialog = new SingleChoiceDialog(getContext()) {
                @Override
                public void onItemSelected(String value) {
                    SoundOptionDialog.this.updateEntry(key, value);
                }
            };
            oplModeDialog.buildChoice(new CharSequence[]{"auto", "cms", "opl2", "dualopl2", "opl3", "none"}, editValue);
            builder = oplModeDialog;
        } else if (key.equals("oplemu")) {
            SingleChoiceDialog oplEmuDialog = new SingleChoiceDialog(getContext()) {
                @Override
                public void onItemSelected(String value) {
                    SoundOptionDialog.this.updateEntry(key, value);
                }
            };
            oplEmuDialog.buildChoice(new CharSequence[]{"default", "compat", "fast", "mame"}, editValue);
            builder = oplEmuDialog;
        } else {
            NumberInputDialog numberInputDialog = new NumberInputDialog(getContext(), editValue) {
                @Override
                public void onSubmit(String value) {
                    SoundOptionDialog.this.updateEntry(key, value);
                }
            };
            builder = numberInputDialog;
        }
        builder.setTitle(key);
        builder.show();
    }
}
