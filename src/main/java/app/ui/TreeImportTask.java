/*
 * Imports a whole document tree into a local directory. The tree URI is turned into the URI of its
 * root document, wrapped in a TreeDocument and handed to the activity's importDocument together
 * with the destination and the progress holder.
 */
package app.ui;

import app.ui.EmulatorActivity.ProgressHolder;

import android.net.Uri;
import android.provider.DocumentsContract;

import app.docs.TreeDocument;

import java.io.File;

public final class TreeImportTask implements Runnable {
    public final EmulatorActivity activity;
    public final Uri treeUri;
    public final File destination;
    public final ProgressHolder callback;

    @Override
    public final void run() {
        try {
            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            TreeDocument doc = new TreeDocument(null, activity, docUri);
            activity.importDocument(doc, destination, callback);
        } catch (Exception e) {
            // Any failure is rethrown as an unchecked exception carrying only its message.
            throw new RuntimeException(e.getMessage());
        }
    }

    public TreeImportTask(EmulatorActivity activity, Uri treeUri, File destination, ProgressHolder callback) {
        this.activity = activity;
        this.treeUri = treeUri;
        this.destination = destination;
        this.callback = callback;
    }
}
