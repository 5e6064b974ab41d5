package com.ws.wbem.jserver;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes from the base directory and the given class path entries, and from entries added
 * while the server runs. An entry is a URL ("file:/opt/lib/x.jar") or a file path, relative paths
 * taken from the base directory.
 */
public class JServerClassLoader extends URLClassLoader {
	private final String mBasedir;

	/** basedir and classPaths may be null. */
	public JServerClassLoader(String basedir, String[] classPaths, ClassLoader parent) throws MalformedURLException {
		// Starts with no URLs so that the base directory, added next, is searched ahead of every
		// class path entry.
		super(new URL[0], parent);
		mBasedir = basedir;
		if (basedir != null) addURL(new File(basedir).toURI().toURL());
		if (classPaths != null) {
			for (String entry : classPaths) {
				addToClassPath(entry);
			}
		}
	}

	/** Adds a class path entry from now on. */
	public void addToClassPath(String urlOrPath) throws MalformedURLException {
		// a scheme of two or more letters makes a URL, so "C:\lib" stays a path
		if (urlOrPath.matches("[A-Za-z][A-Za-z0-9+.-]+:.*")) {
			// An entry added while running is searched only after the entries already present.
			addURL(new URL(urlOrPath));
			return;
		}
		File file = new File(urlOrPath);
		// A relative path with no base directory is made absolute against the working directory by
		// toURI.
		if (!file.isAbsolute() && mBasedir != null) file = new File(mBasedir, urlOrPath);
		addURL(file.toURI().toURL());
	}
}
