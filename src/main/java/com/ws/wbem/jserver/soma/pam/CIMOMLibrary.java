/*
 * Wraps a native PAM check behind one static method. The static initializer tries once to load the
 * wbemsec library and records the outcome in library_loaded. authenticateUser then rejects blank
 * input without touching the library and refuses with access denied when loading failed. Otherwise
 * it calls the native doAuthenticate, turning any exception from it into a logged false.
 */
package com.ws.wbem.jserver.soma.pam;

import com.ws.wbem.GenericOperationErrors;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wbem.WBEMException;

/**
 * Signs users in through PAM with the native library wbemsec. Without that library every sign-in is
 * refused.
 */
public class CIMOMLibrary 
{
	public final static String CIMOM_LIBRARY = "wbemsec";

    private static boolean library_loaded = false;

    private static Logger mLogger = Logger.getLogger("com.ws.wbem.jserver");

    static 
    {
        try
        {
            // A missing library or a refusal by the security manager is logged and leaves
            // library_loaded false instead of failing class initialization.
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

    /**
     * True when PAM accepts the user and password. Throws access denied when the library is
     * missing.
     */
    public static boolean authenticateUser(String username, String password) throws WBEMException
    {
        // An empty password still reaches PAM; only a null password or a user name that is blank
        // after trimming is rejected here.
        if (username == null || username.trim().length() == 0 || password == null)
        {
            return false;
        }
        if (!library_loaded) 
        {
        	mLogger.log(Level.WARNING, "Cannot find user password provider library");
        	// A wrong password returns false, whereas a missing library throws, so callers see the
        	// two cases differently.
        	throw GenericOperationErrors.getAccessDeniedException();
        }
        try
        {
            if (doAuthenticate(username, password))
            {
                return true;
            }
        }
        catch (Exception e)
        {
        	mLogger.log(Level.WARNING, "Unexpected exception from native method doAuthenticate - ", e);
        }
        // Reached both when PAM refuses the user and when the native call throws.
        mLogger.warning("CIMOMLibrary.authenticateUser : failed to authenticate user " + username);
        return false;
    }

    private static native boolean doAuthenticate(String username, String password) throws Exception;
}
