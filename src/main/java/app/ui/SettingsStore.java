package app.ui;

import android.app.Activity;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**	Settings store for saving app settings in the app files directory.
 */
public final class SettingsStore {
	public String filePath;
	public String fallbackPath;

	public void setSetting(String key, String value) {
		// Settings are loaded on first use.
		if (properties == null) loadAll();
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}

		FileWriter fos = null;
		try {
			// The whole property set is rewritten on each change, and write errors are ignored.
			fos = new FileWriter(filePath);
			properties.store(fos, "settings");
		} catch (IOException e) {
			e.getMessage();
		} finally {
			if (fos != null) try { fos.close(); } catch (IOException e) {}
		}
	}

	/**	Constructs properties store.
	 *
	 *	@param activity activity
	 *	@param fileName file name to write into
	 *	@param fallbackFileNameValue fallback file path to read/load configuration from; if null it just won't exist
	 */
	public SettingsStore(Activity activity, String fileName, String fallbackFileNameValue)
	{
		filePath = activity.getFilesDir().getAbsolutePath() + "/" + fileName;
		if (fallbackFileNameValue != null)
		{
			fallbackPath = activity.getFilesDir().getAbsolutePath() + "/" + fallbackFileNameValue;
		}
	}

	public final Properties loadProperties(String file)
	{
		FileReader reader = null;
		Properties p = new Properties();
		try {
			File f = new File(file);
			// A missing file yields empty properties.
			if (f.exists())
			{
				reader = new FileReader(file);
				p.load(reader);
			}
		} catch (IOException e) {
			e.getMessage();
		} finally {
			if (reader != null) try { reader.close(); } catch (IOException e) {}
		}
		return p;
	}

	/**	in memory copy of settings */
	public Properties properties = null;

	/**	Load settings from all files to the properties. */
	public final void loadAll()
	{
		properties = new Properties();
		try
		{
			// The fallback is loaded first so that values in filePath override it through putAll.
			if (fallbackPath != null)
			{
				Properties p = loadProperties(fallbackPath);
				properties.putAll(p);
			}
			// When both paths are the same, the file is loaded only once.
			if (filePath.equals(fallbackPath) == false) // if fall back exists as file path do not load it
			{
				Properties p = loadProperties(filePath);
				properties.putAll(p);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
}
