package app.core;

/** The app's current configuration, shared by its dialogs. */
public class ConfigHolder {
    public static Object instance;
}
