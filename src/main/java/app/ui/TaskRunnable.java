package app.ui;

public class TaskRunnable implements Runnable {
    public final BackgroundTask task;

    /**
     * Calls the task's execute() when this Runnable is run.
     */
    public TaskRunnable(BackgroundTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.execute();
    }
}
