/*
 * Name prompt tied to a chooser; the qualified super call supplies the enclosing FileChooser that
 * the inner NewNameDialog requires.
 */
package app.ui;

import android.content.Context;

public class CreateNameDialog extends FileChooser.NewNameDialog {
    public final CreateNewListener listener;

    public CreateNameDialog(CreateNewListener listener, Context context, String defaultName) {
        listener.browser.super(context, defaultName);
        this.listener = listener;
    }

}
