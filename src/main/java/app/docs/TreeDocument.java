package app.docs;

import android.content.Context;
import android.net.Uri;

/** A document of a granted tree: its context, its document uri and the folder holding it. */
public class TreeDocument {
    public final TreeDocument parent;
    public final Context context;
    public final Uri uri;

    public TreeDocument(TreeDocument parent, Context context, Uri uri) {
        this.parent = parent;
        this.context = context;
        this.uri = uri;
    }
}
