/*
 * When run, starts the wrapped AsyncTask with no parameters; an AsyncTask instance can be executed
 * only once.
 */
package app.ui;

import android.os.AsyncTask;

public class TaskRunnable implements Runnable {
    public final AsyncTask task;

    public TaskRunnable(AsyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.execute();
    }
}
