/*
 * Builder for a scrollable, editable text box with OK and Cancel buttons handled by separate
 * listener classes; subclasses implement onOk.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.EditText;
import android.widget.Scroller;

public abstract class ScrollableTextDialog extends AlertDialog.Builder {
    public EditText input;
    public ScrollableTextDialog(Context context, String text) {
        super(context);
        input = new EditText(context);
        // The scroller and scrolling movement method let long text scroll inside the box.
        input.setScroller(new Scroller(context));
        input.setMovementMethod(new ScrollingMovementMethod());
        input.append(text);
        input.setCursorVisible(true);
        setView(input);
        setPositiveButton("OK", new ScrollableTextOkListener(this));
        setNegativeButton("Cancel", new ScrollableTextCancelListener(this));
    }

    /** The text as edited, when OK is pressed. */
    public abstract void onOk(String text);
}
