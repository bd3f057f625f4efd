/*
 * Single-choice list dialog whose rows can each be disabled, styled or colored by their displayed
 * text, with the current choice checked. buildChoice stores the items and current title, and show
 * builds the adapter and dialog from them, so buildChoice must come first. A row click stores the
 * chosen text as title, saves it as a setting and dismisses the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.Map;

import lb.myapp.ldosbox.Ldosbox.AspectDialog;

public abstract class ListChoiceDialog extends SingleChoiceDialog {

    /**
     * The three maps are keyed by the displayed text, so rows with equal text share their
     * settings.
     */
    public Map<CharSequence, Integer> styleMap = new HashMap<>();
    public Map<CharSequence, Integer> colorMap = new HashMap<>();
    public Map<CharSequence, Boolean> enabledMap = new HashMap<>();
    public CharSequence title;
    public ListAdapter adapter;

    public ListChoiceDialog(Context context) {
        super(context);
    }

    /**
     * Returns this builder so calls can be chained.
     */
    @Override
    public AlertDialog.Builder buildChoice(CharSequence[] items, CharSequence currentTitle) {
        this.items = items;
        this.title = currentTitle;
        return this;
    }

    @Override
    public AlertDialog show() {

        adapter = new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.select_dialog_singlechoice,
                android.R.id.text1, this.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Inflates a new row on every call and ignores convertView.
                View v = LayoutInflater.from(getContext()).inflate(
                        android.R.layout.select_dialog_singlechoice, parent, false);

                CheckedTextView tv = v.findViewById(android.R.id.text1);
                // values, when set, supplies the shown text by position, so it must be at least as
                // long as items, which sets the row count.
                CharSequence text = ListChoiceDialog.this.values != null ?
                        ListChoiceDialog.this.values[position] :
                        ListChoiceDialog.this.items[position];
                tv.setText(text);

                Boolean enabled = enabledMap.get(text);
                if (enabled != null) {
                    // A row with no entry in enabledMap is enabled.
                    tv.setEnabled(enabled);
                } else {
                    tv.setEnabled(true);
                }

                Integer style = styleMap.get(text);
                // A zero style or color means the layout's default is kept.
                if (style != null && style != 0) {
                    tv.setTypeface(null, style);
                }

                Integer color = colorMap.get(text);
                if (color != null && color != 0) {
                    tv.setTextColor(color);
                }
                // Checked when the row text equals the current title.
                tv.setChecked(text.equals(title));
                return v;
            }
        };
        // No click listener here: the list view listener set below handles clicks, and returning
        // from it without dismissing keeps the dialog open on a disabled row.
        setAdapter(adapter, null);
        final AlertDialog dialog = create();
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                CharSequence text = values != null ? values[which] : items[which];
                Boolean enabled = enabledMap.get(text);
                if (enabled != null && !enabled) {
                    return;
                }
                // Assumes this instance is an Ldosbox.AspectDialog. The chosen text is saved as
                // the "aspect" setting and flagged as changed.
                title = text;
                ((AspectDialog)ListChoiceDialog.this).ldosbox.saveSetting("aspect", title.toString());
                ((AspectDialog)ListChoiceDialog.this).ldosbox.settingsChanged = true;
                dialog.dismiss();

            }
        });
        dialog.show();
        return dialog;
    }

}
