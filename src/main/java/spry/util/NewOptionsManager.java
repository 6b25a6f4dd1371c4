/*
 * Keeps one shared set of options, made on first use: values from an XML properties file, read
 * once, layered under transient values set during the run. Each read resolves a name through both
 * layers. Each set notifies the listeners on the calling thread.
 */
package spry.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The options of the XML properties file named by the system property spry.options, else
 * ~/.spry/options.xml, and the transient options set for this run.
 */
public class NewOptionsManager {
	private static NewOptionsManager instance;
	private final Properties fileOptions = new Properties();
	private final Map<String, Boolean> transientOptions = new ConcurrentHashMap<>();
	/**
	 * A copy-on-write list, so a listener may add or remove listeners while being notified without
	 * disturbing the loop.
	 */
	private final List<NewOptionChangeListener> listeners = new CopyOnWriteArrayList<>();

	private NewOptionsManager() {
		File file = new File(System.getProperty("spry.options", System.getProperty("user.home") + "/.spry/options.xml"));
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				fileOptions.loadFromXML(in);
			} catch (IOException e) {
				// An unreadable file makes getInstance throw. instance stays null, so a later call
				// tries the file again.
				throw new UncheckedIOException("Cannot read options from " + file, e);
			}
		}
	}

	public static synchronized NewOptionsManager getInstance() {
		if (instance == null)
			instance = new NewOptionsManager();
		return instance;
	}

	/**
	 * The transient value, else the file's ("true" and "false" as Boolean), else Boolean.FALSE.
	 */
	public Object getOption(String name) {
		// A transient false hides a file value of true, because the map holds Boolean.FALSE rather
		// than nothing.
		Object value = transientOptions.get(name);
		if (value == null)
			value = fileOptions.getProperty(name);
		// Only lower-case true and false are converted. A file value of TRUE stays a String, so
		// optionIsTrue gives false for it.
		if ("true".equals(value) || "false".equals(value))
			value = Boolean.valueOf((String) value);
		return value == null ? Boolean.FALSE : value;
	}

	public boolean optionIsTrue(String name) {
		return Boolean.TRUE.equals(getOption(name));
	}

	public void setTransientOption(String name) {
		setTransient(name, true);
	}

	public void unsetTransientOption(String name) {
		setTransient(name, false);
	}

	private void setTransient(String name, boolean value) {
		transientOptions.put(name, value);
		for (NewOptionChangeListener listener : listeners)
			listener.optionChanged(name, value);
	}

	public void addListener(NewOptionChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(NewOptionChangeListener listener) {
		listeners.remove(listener);
	}
}
