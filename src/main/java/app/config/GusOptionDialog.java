/*
 * Edits the [gus] settings through a list dialog. Choosing an entry opens a number input titled
 * with its key and preset to its current value, and the submitted value goes to updateEntry.
 * Pressing OK hands the settings map to Ldosbox.writeConfigSection under the "[gus]" header.
 */
package app.config;

import android.content.Context;

import app.ui.ListDialogBuilder;
import app.ui.NumberInputDialog;

import java.util.LinkedHashMap;

import lb.myapp.ldosbox.Ldosbox;

public class GusOptionDialog extends ListDialogBuilder {
    public final Ldosbox ldosbox;
    public final LinkedHashMap settings;

    public GusOptionDialog(Ldosbox ldosbox, Context context, LinkedHashMap linkedHashMap) {
        super(context);
        this.ldosbox = ldosbox;
        this.settings = linkedHashMap;
    }

    @Override
    public void onOk() {
        this.ldosbox.writeConfigSection("[gus]", settings);
    }

    @Override
    public void onItemSelected(String key, String editValue) {
        NumberInputDialog numberInputDialog = new NumberInputDialog(getContext(), editValue) {
            @Override
            public void onSubmit(String value) {
                // The qualified this reaches the outer dialog from inside the anonymous
                // NumberInputDialog, and key is the captured parameter of this call.
                GusOptionDialog.this.updateEntry(key, value);
            }
        };
        numberInputDialog.setTitle(key);
        numberInputDialog.show();
    }
}
