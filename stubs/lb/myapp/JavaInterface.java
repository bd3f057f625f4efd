// Stand-in for the native emulator engine, which is not part of this project (see README).
package lb.myapp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the emulator engine's Java entry points (native in the real engine). It holds the
 * paths it is given, the config file it is to run, and the command lines it is handed, in order.
 */
public class JavaInterface
{
    public static String filesPath, filesPathSD, storagePath, storagePathPictures, configFile;
    public static final List<String> commands = new ArrayList<String>();

    public static void setFilesPath(String path) { filesPath = path; }
    public static void setFilesPathSD(String path) { filesPathSD = path; }
    public static void setStoragePath(String path) { storagePath = path; }
    public static void setStoragePathPictures(String path) { storagePathPictures = path; }

    /** The config file the engine starts with. */
    public static void setConfigFile(String path) { configFile = path; }

    /** A command line for the engine's shell, such as "mount c /games". */
    public static void runCommand(String line) { commands.add(line); }
}
