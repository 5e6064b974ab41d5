// Stands in for com.ws.utilities.PropertiesWithComments of the maker's utility library; written from this project's call sites.
package com.ws.utilities;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Properties that keep the loaded file's comments: store writes each key after the comment and
 * blank lines that preceded it in the file, keys in file order, then new keys sorted, then the file's
 * trailing comments.
 */
public class PropertiesWithComments extends Properties {
	private static final long serialVersionUID = 1L;
	private static final String NL = System.lineSeparator();
	/** key to the comment lines before it, in file order */
	private final Map<String, String> mComments = new LinkedHashMap<String, String>();
	private String mTrailer = "";

	@Override
	public synchronized void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
		StringBuilder comments = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			String t = line.trim();
			if (t.isEmpty() || t.startsWith("#") || t.startsWith("!")) {
				comments.append(line).append(NL);
				continue;
			}
			// a line ending in an odd number of backslashes continues on the next
			StringBuilder logical = new StringBuilder(line);
			while (line != null && (line.length() - line.replaceAll("\\\\+$", "").length()) % 2 == 1) {
				line = reader.readLine();
				if (line != null) logical.append('\n').append(line);
			}
			Properties entry = new Properties();
			entry.load(new StringReader(logical.toString()));
			for (String key : entry.stringPropertyNames()) {
				put(key, entry.getProperty(key));
				mComments.remove(key);
				mComments.put(key, comments.toString());
			}
			comments.setLength(0);
		}
		mTrailer = comments.toString();
	}

	/** Writes comments (when not empty) as a header, then the entries with their kept comments. */
	@Override
	public synchronized void store(OutputStream out, String comments) throws IOException {
		StringBuilder b = new StringBuilder();
		if (comments != null && !comments.isEmpty()) b.append('#').append(comments).append(NL);
		TreeSet<String> rest = new TreeSet<String>(stringPropertyNames());
		for (Map.Entry<String, String> e : mComments.entrySet()) {
			if (rest.remove(e.getKey())) b.append(e.getValue()).append(entry(e.getKey()));
		}
		for (String key : rest) b.append(entry(key));
		b.append(mTrailer);
		out.write(b.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** key=value escaped as Properties.store writes it */
	private String entry(String key) throws IOException {
		Properties one = new Properties();
		one.setProperty(key, getProperty(key));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		one.store(bytes, null);
		String text = bytes.toString(StandardCharsets.ISO_8859_1);
		return text.substring(text.indexOf(NL) + NL.length()); // drops the date line
	}
}
