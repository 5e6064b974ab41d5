package com.ws.wbem.jserver;

import java.net.JarURLConnection;
import java.net.URL;
import java.security.PrivilegedExceptionAction;
import java.util.jar.JarFile;

/**
 * This is used to get a real reference to the jar file this class loads from.
 */ 
class JarFileAction implements PrivilegedExceptionAction<JarFile> {
	/**
	 * Must point to an entry inside a jar, since run casts the connection to JarURLConnection.
	 */
	final URL url;
	/**
	 * Kept on the action but not read by run.
	 */
	final JServerClassLoader loader;
    JarFileAction( JServerClassLoader loader, URL url ) {
    	this.loader = loader; 
    	this.url = url; 
    }
    
    /**
     * Intended for AccessController.doPrivileged; a URL that is not a jar URL fails here with
     * ClassCastException.
     */
    public JarFile run() throws Exception {
    	JarURLConnection urlconnection = (JarURLConnection) url.openConnection();
    	return urlconnection.getJarFile();
    }
}
