/*
 * Moves or copies a previously chosen file or directory into the directory picked in the chooser,
 * then hands the work to the activity's progress runner. From API 26, where java.nio.file exists,
 * the file is moved when both paths share their first storage components and copied otherwise.
 * Earlier versions always use CopyTask.
 */
package app.ui;

import android.os.Build;

import java.io.File;

public final class CopyOrMoveCallback implements FileChooser.FileCallback {
    public final EmulatorActivity activity;
    public final File source;

    @Override
    public final void onFileChosen(File file) {
        Runnable copyMoveTask;
        String taskMessage;
        if (Build.VERSION.SDK_INT >= 26) {
            String source_path = source.getAbsolutePath();
            String dest_path = file.getAbsolutePath();
            String[] srcfs = source_path.split("/");
            String[] dstfs = dest_path.split("/");
            // Absolute paths split with a leading empty part. So /storage/emulated/0/a against
            // /storage/emulated/0/b compares "", "storage" and "emulated", all equal, and moves,
            // while /storage/sdcard1/a differs at index 2 and copies.
            if (srcfs.length >= 3 && dstfs.length >= 3 && srcfs[0].equals(dstfs[0]) && srcfs[1].equals(dstfs[1]) && srcfs[2].equals(dstfs[2])) {
                copyMoveTask = new FileMoveTask(activity, source, file);
                taskMessage = "moving";
            } else {
                copyMoveTask = new FileCopyTask(activity, source, file);
                taskMessage = "copy-moving";
            }
        } else {
            copyMoveTask = new CopyTask(activity, source, file);
            taskMessage = "copy-moving";
        }

        activity.runWithProgress(copyMoveTask, null, taskMessage);
    }

    public CopyOrMoveCallback(EmulatorActivity activity, File source) {
        this.activity = activity;
        this.source = source;
    }
}
