/*
 * A test ContentProvider that serves the files under root as a picked document tree. A document id
 * is a path from root's parent that begins with root's own name. That lets file() turn any id back
 * into a File, and each child id is the parent id plus the child's name. Tests set root, and names
 * where needed, before querying.
 */
package lb.myapp.ldosbox;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/** The documents of a folder, as a picked tree: ids are paths below the folder. */
public class TreeProvider extends ContentProvider
{
    public static final String AUTHORITY = "lb.myapp.test.tree";
    public static File root;
    // Display name given instead of a file's own, by file name
    public static java.util.Map<String, String> names = new java.util.HashMap<>();

    public static Uri treeUri()
    {
        // The tree's top document id is root's name: for root /x/games it is games.
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, root.getName());
    }

    File file(String id)
    {
        return new File(root.getParentFile(), id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
    {
        String id = DocumentsContract.getDocumentId(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        // Each child row holds only its id, built from the parent id so that later queries and
        // openFile can resolve it.
        if(uri.getPath().endsWith("/children"))
            for(String child : file(id).list())
                cursor.addRow(new Object[] { id + "/" + child });
        else
        {
            File file = file(id);
            Object[] row = new Object[projection.length];
            for(int i = 0; i < projection.length; i++)
                row[i] = projection[i].equals(OpenableColumns.DISPLAY_NAME) ? names.getOrDefault(file.getName(), file.getName())
                         : file.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream";
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // The requested mode is ignored, and documents always open read-only.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
