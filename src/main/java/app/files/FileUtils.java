/*
 * Static file helpers: copying or moving a file or directory tree into a destination directory,
 * deleting a tree, shortening absolute paths against a root, reading one string column through a
 * ContentResolver, and closing resources while discarding checked exceptions. The copy, move and
 * delete helpers walk directories recursively, handling children before finishing with the parent.
 */
package app.files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static Context appContext;

    /**
     * Null is ignored. Checked exceptions from close are discarded, but a RuntimeException is
     * rethrown so programming errors still surface.
     */
    public static void closeQuietly(AutoCloseable ac) {
        if (ac != null) {
            try {
                ac.close();
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception ioe) {}
        }
    }

    /**
     * Places src inside dst under its own name, so dst must be an existing directory. Files are
     * streamed in 16 KiB chunks, and with move set the source is deleted after copying.
     * Directories are recreated and filled recursively, then deleted when moving, once their
     * children are already gone.
     */
    public static void copyOrMove(File src, File dst, boolean move) throws IOException {
        if(!src.isDirectory()) {
            InputStream istr = null;
            OutputStream ostr = null;
            try {
                istr = new FileInputStream(src);
                File of = new File(dst, src.getName());
                // An existing file of that name is kept by createNewFile and then truncated by the
                // output stream, so a copy overwrites it.
                of.createNewFile();
                ostr = new FileOutputStream(of);
                byte buf[] = new byte[1024*16];
                int sz;
                while((sz = istr.read(buf)) > 0) {
                    ostr.write(buf, 0, sz);
                }
                if(move) {
                    src.delete();
                }
            } finally {
                if (istr != null) {
                    istr.close();
                }
                if (ostr != null) {
                    ostr.close();
                }
            }
        } else {
            File d = new File(dst, src.getName());
            // mkdirs returns false when the directory already exists, so copying a directory into
            // a place that already holds one of the same name throws.
            if(!d.mkdirs()) {
                throw new IOException("Cannot create directory " + d.getPath());
            }
            for(File child : src.listFiles()) {
                copyOrMove(child, d, move);
            }
            if(move) {
                src.delete();
            }
        }
    }

    /**
     * Children are deleted before their parent, since File.delete cannot remove a non-empty
     * directory; a nonexistent file is a no-op.
     */
    public static void deleteRecursive(File file) {
        if(!file.exists()) {
            return;
        }
        if(file.isDirectory()) {
            for(File child : file.listFiles()) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Removes every occurrence of rootPath plus a slash, not only a leading one, then collapses
     * "/./" to "/". For example root "/data/files" and target "/data/files/games/doom" give
     * "games/doom"; a target equal to the root is returned unchanged.
     */
    public static String relativePath(String rootPath, File target) {
        String filePath = target.getAbsolutePath();
        if (rootPath != null) {
            filePath = filePath.replace(rootPath + "/", "");
        }
        filePath = filePath.replace("/./", "/");
        return filePath;
    }

    /**
     * Returns the first row's value of column, or defaultValue when there is no row, the value is
     * null, or the query throws (logged).
     */
    public static String queryString(Context ctx, Uri uri, String column, String defaultValue) {
        ContentResolver resolver = ctx.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] {column}, null, null, null);
            if(!cursor.moveToFirst() || cursor.isNull(0)) {
                return defaultValue;
            }
            String value = cursor.getString(0);
            return value;
        } catch(Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            closeQuietly(cursor);
        }
        return defaultValue;
    }
}
