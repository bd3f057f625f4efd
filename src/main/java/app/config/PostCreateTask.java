package app.config;

// Update UI after creating a new disk image
public class PostCreateTask implements Runnable {

    private final DriveButtonListener listener;

    /**
     * Runs after DiskCreateTask so the drive list shows the new image.
     */
    @Override
    public void run() {
        listener.owner.emulator.refreshDrives();
    }

    public PostCreateTask(DriveButtonListener listener) {
        this.listener = listener;
    }
}
