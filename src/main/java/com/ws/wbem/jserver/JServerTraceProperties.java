package com.ws.wbem.jserver;

import com.ws.utilities.PropertiesWithComments;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * The trace settings JServerTrace reads: level, format, log directory, file name, maximum file size
 * and number of logs. They are shared by all instances and have defaults (trace off) until a file is
 * loaded.
 */
public class JServerTraceProperties {
	private static final String LEVEL = "com.ws.jserver.trace.level";
	private static final String FORMAT = "com.ws.jserver.trace.format";
	private static final String DIRECTORY = "com.ws.jserver.trace.directory";
	private static final String FILENAME = "com.ws.jserver.trace.filename";
	private static final String MAXSIZE = "com.ws.jserver.trace.maxfilesize";
	private static final String NUMBER = "com.ws.jserver.trace.numberoflogs";

	/**
	 * This is static, so every instance loads into and stores this one set, and the static getters
	 * read it regardless of which instance loaded it.
	 */
	private static final PropertiesWithComments mProperties = new PropertiesWithComments();

	/** The file this instance loaded and stores to. */
	private final File mFile;

	/**
	 * Loads the trace settings from fileName, taken relative to the properties directory when one is
	 * set.
	 */
	public JServerTraceProperties(String fileName) throws IOException {
		String dir = JServerProperties.getPropertiesDirectory();
		File file = new File(fileName);
		// An absolute fileName, or no properties directory, is used as given. Otherwise
		// "trace.properties" under directory "/etc/js" becomes "/etc/js/trace.properties".
		mFile = (dir == null || file.isAbsolute()) ? file : new File(dir, fileName);
		try (InputStream in = new FileInputStream(mFile)) {
			mProperties.load(in);
		}
	}

	/** Writes the current settings back to the loaded file, keeping its comments. */
	public void store() throws IOException {
		// FileOutputStream empties the file before store writes, so a failed store can leave it
		// short.
		try (OutputStream out = new FileOutputStream(mFile)) {
			mProperties.store(out, null);
		}
	}

	/**
	 * A null value removes the key, so the getter falls back to its default instead of returning
	 * null.
	 */
	private static void set(String key, String value) {
		if (value == null) {
			mProperties.remove(key);
		} else {
			mProperties.setProperty(key, value);
		}
	}

	/** A level name or number as Level.parse reads it; OFF by default or when the value is not a level. */
	public static Level getLogLevel() {
		try {
			// getProperty with a default never gives null here, so trim is always reached.
			// Trimming lets " FINE " parse, and "500" parses as a number.
			return Level.parse(mProperties.getProperty(LEVEL, "OFF").trim());
		} catch (IllegalArgumentException e) {
			return Level.OFF;
		}
	}
	/**
	 * The name, such as "FINE", is stored, and getLogLevel parses it back.
	 */
	public static void setLogLevel(Level level) {
		set(LEVEL, level == null ? null : level.getName());
	}
	/** "XML" for the XML formatter, anything else for JServerTraceFormatter; "TEXT" by default. */
	public static String getLogFormat() {
		return mProperties.getProperty(FORMAT, "TEXT");
	}
	public static void setLogFormat(String format) {
		set(FORMAT, format);
	}
	/** null (the working directory) by default */
	public static String getLogFileDirectory() {
		return mProperties.getProperty(DIRECTORY);
	}
	public static void setLogFileDirectoy(String directory) {
		set(DIRECTORY, directory);
	}
	/** null (a time-stamped jserverlog name) by default */
	public static String getLogFileName() {
		return mProperties.getProperty(FILENAME);
	}
	public static void setLogFileName(String name) {
		set(FILENAME, name);
	}
	/** bytes per file, 0 or less for one unbounded file; 5000000 by default */
	public static String getMaxLogFileSize() {
		// This is kept as text, and the caller turns it into a number.
		return mProperties.getProperty(MAXSIZE, "5000000");
	}
	public static void setMaxLogFileSize(String size) {
		set(MAXSIZE, size);
	}
	/** 3 by default */
	public static String getNumberOfLogs() {
		return mProperties.getProperty(NUMBER, "3");
	}
	public static void setNumberOfLogs(String number) {
		set(NUMBER, number);
	}
}
