/*
 * Verifies a Windows user name and password through a native library that is loaded once when the
 * class initializes. authenticateUser gets the list of candidate domains from WS_WindowsDomain
 * instances in the interop namespace. It then calls the native doAuthenticate for each domain in
 * turn until one succeeds. If the lookup yields no names, the default domain is used instead.
 */
package com.ws.wbem.jserver.soma.windows;

import com.ws.wbem.GenericOperationErrors;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

public class WindowsAuthServiceUtilities 
{
	public final static String CIMOM_LIBRARY = "wbemsec";
	
    /**
     * Set only by the static initializer; when it stays false, authenticateUser throws access
     * denied instead of returning a result.
     */
    private static boolean library_loaded = false;
    private static String defaultDomain = ".";
    
    private static Logger mLogger = Logger.getLogger("com.ws.wbem.jserver");

    /**
     * Load failures are only logged, so the class still initializes and the failure appears later
     * as access denied on each authentication.
     */
    static 
    {
        try
        {
            System.loadLibrary(CIMOM_LIBRARY);
            library_loaded = true;
        }
        catch (SecurityException e)
        {
        	mLogger.log(Level.WARNING, "Unexpected SecurityException: ", e);
        }
        catch (UnsatisfiedLinkError e)
        {
        	mLogger.log(Level.WARNING, "Unexpected UnsatisfiedLinkError: ", e);
        }   
    }

    public static boolean authenticateUser(String username, String password, ProviderHandle pHandle) throws WBEMException
    {
    	boolean authenticated = false;
        // Blank input, such as a password of only spaces, returns false without touching the
        // native library or the domain list.
        if (username == null || username.trim().length() == 0 || password == null || password.trim().length() == 0)
        {
            return false;
        }

        if (library_loaded) 
        {   
            if (password.trim().length() == 0) 
               password = "";
            
            String[] windowsDomains = getWindowsDomains(pHandle);
            // Setting i to the array length after a success ends the loop, so later domains are
            // not tried; for ["A","B"], a success on "A" never calls "B".
            for (int i = 0; i < windowsDomains.length; i++)
            {
            	String windowsDomain = windowsDomains[i];
            	try
                {
                    mLogger.info("Try and authenticate using Windows domain " + windowsDomain);
                    authenticated = doAuthenticate(username, password, windowsDomain);
                    if (authenticated) i = windowsDomains.length;
                }
                catch (Exception e)
                {
                	// A domain whose native call throws is logged and skipped, so one bad domain
                	// does not stop the others from being tried.
                	mLogger.log(Level.WARNING, "Unexpected exception from native method doAuthenticate using Windows domain: " + windowsDomain + " - ", e);
                }
            }
            if (!authenticated) 
            {
                mLogger.warning("CIMOMLibrary.authenticateUser : failed to authenticate user " + username);
            }
            return authenticated;
        } 
        else
        {
        	mLogger.log(Level.WARNING, "Cannot find user password provider library");
        	throw GenericOperationErrors.getAccessDeniedException();
        }
    }

    private static native boolean doAuthenticate(String username, String password, String windowsDomain) throws Exception;


    /**
     * Never returns an empty array: with a null handle, an enumeration error or no named
     * instances, the result is just the default domain.
     */
    @SuppressWarnings("unchecked")
	private static String[] getWindowsDomains (ProviderHandle pHandle)
    {
        ArrayList<String> windowsDomains = new ArrayList<String>();
        if (pHandle != null)
        {
            try
            {
                CIMObjectPath path = new CIMObjectPath(null,
                                                       null,
                                                       null,
                                                       JServerProperties.getInteropNamespace(),
                                                       JServerSettings.replaceSchemaClassName("WS_WindowsDomain"),
                                                       null);
                Iterator<CIMInstance> insts = pHandle.enumerateInstances(path, null);
                while (insts.hasNext())
                {
                    CIMInstance inst = insts.next();
                    // Instances without a name property, or with a null value, are skipped instead
                    // of adding null to the list.
                    CIMProperty<String> name = (CIMProperty<String>)inst.getProperty("name");
                    if (name != null)
                    {
	                    if (name.getValue() != null)
	                    {
	                    	String domainStr = name.getValue();
	                    	windowsDomains.add(domainStr);
	                    }
                    }
                }
            }
            catch (WBEMException we)
            {
                mLogger.log(Level.WARNING, "caught exception trying to retrieve list of Windows domains ", we);
            }
        }
        if (windowsDomains.size() == 0)
        {
        	windowsDomains.add(defaultDomain);
        }
        return windowsDomains.toArray(new String[windowsDomains.size()]);
    }
}
