/*
 * Extends the server's class path at initialization with the url property of each
 * WS_WBEMServerLibraryPath instance found in the interop namespace. initialize stores the class
 * loader that loaded the WBEMServer and then passes each url to updateclasspath. updateclasspath
 * acts only when that loader is a JServerClassLoader. close and reset do nothing.
 */
package com.ws.wbem.jserver.services;

import com.ws.wbem.jserver.JServerClassLoader;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerService;
import com.ws.wbem.jserver.JServerSettings;
import com.ws.wbem.jserver.WBEMServer;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

public class JServerClasspathService implements JServerService {
	/**
	 * Name of the property that holds each library location.
	 */
	private static final String URL = "url";
	private ClassLoader mClassLoader;

	@Override
	public void close() throws WBEMException {}

	
	@Override
	public void initialize(WBEMServer server, ProviderHandle handle, Logger logger) {

		// Must be set before updateclasspath runs, since every branch there depends on this
		// loader's type.
		this.mClassLoader = server.getClass().getClassLoader();
		
		try {
	
			String namespace = JServerProperties.getInteropNamespace();

			String className = "WS_WBEMServerLibraryPath";
			CIMObjectPath instancePath = new CIMObjectPath(
				null, 
				null, 
				null, 
				namespace, 
				JServerSettings.replaceSchemaClassName(className),
				null
			);
			// Any exception from building the path or from enumerating falls to the outer catch,
			// so initialization returns without the extra libraries.
			final Iterator<CIMInstance> iter = handle.enumerateInstances(instancePath, null);
			while (iter.hasNext()) {
				try {
					final CIMInstance libraryInstance = iter.next();
					// A missing url property throws NullPointerException, which is caught below so
					// later entries still load. A non-string value throws ClassCastException
					// instead, which ends the loop through the outer catch.
					String url = (String) libraryInstance.getProperty(URL).getValue();
					this.updateclasspath(url, true);
				} catch (NullPointerException e) {
					// an entry without a usable url is skipped
				}
			}
		} catch (Exception e) {
			// we could not load the library classpath, but can still proceed onward.
			// no need to throw an exception
		}
	}

	

	/**
	 * Returns true when doAdd is set and addToClassPath completes. When doAdd is clear, returns
	 * true only if a URL matching libPathFilename, ignoring case, is among the loader's URLs.
	 * Returns false for any other loader type or after a logged exception.
	 */
	protected boolean updateclasspath(String libPathFilename, boolean doAdd) {
		boolean retval = false;
		try {
			if (this.mClassLoader instanceof JServerClassLoader) {
				JServerClassLoader myClassLoader = (JServerClassLoader)this.mClassLoader;
				if (doAdd) {
					myClassLoader.addToClassPath(libPathFilename);
					retval = true;
				}
				else {
					URL[]urls = myClassLoader.getURLs();
					ArrayList<URL> newurls = new ArrayList<URL>();
					boolean found = false;
					
					for (URL url: urls) {
						if (libPathFilename.equalsIgnoreCase(url.toString())) {
							found = true;
						}
						else {
							newurls.add(url);
						}
					}
					if (found) {
						URLClassLoader urlClassLoader = URLClassLoader.newInstance(newurls.toArray(new URL[newurls.size()]));
						retval = true;
					}
				}
			}			
		}
		catch (Exception e) {
			Logger.getLogger("com.ws.wbem.jserver").log(Level.WARNING, "Could not update the class path with " + libPathFilename, e);
		}
		return retval;
	}
	
	
	@Override
	public void reset() throws WBEMException {
		
	}
	
}
