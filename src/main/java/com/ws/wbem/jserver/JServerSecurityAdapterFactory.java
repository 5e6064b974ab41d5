/*
 * Creates an authentication service from a name by looking up its class name in a resource bundle
 * and calling that class's public no-argument constructor, then keeps the result as the current
 * adapter. The no-argument getAdapter hands back that kept adapter, so it returns null until one
 * creation has succeeded. Failures are logged and thrown as WBEMException.
 */
package com.ws.wbem.jserver;

import java.lang.reflect.Constructor;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wbem.WBEMException;

/**
 * Factory of security (authentication) adapters.
 */
public final class JServerSecurityAdapterFactory {

	/**
	 * Properties resource bundle filename
	 */
	private final static String FILE_NAME = 
		"com.ws.wbem.jserver.JServerSecurityAdapterFactory";
	
	/**
	 * Error: authentication type name is null
	 */
	private final static String ERROR_PROTOCOL_NAME_NULL = 
		"Protocol name can not be null";
	
	/**
	 * Error: can find the SOMA handler
	 */
	private final static String ERROR_SOMA_CLASS_NAME_NOT_FOUND = 
		"Unable to locate factory to create {0} SOMA";

	private static final Logger mLogger = java.util.logging.Logger.getLogger("com.ws.wbem.jserver");
	
	/**
	 * Replaced on each successful creation and not guarded by a lock; a failed call keeps the
	 * previous value.
	 */
	private static AuthService mAdapter;
	
	/**
	 * @return the adapter created last, or null
	 */
	public static AuthService getAdapter() {
		return mAdapter;
	}
	
	/**
	 * getAdapter()
	 * 
	 * @param protocolName
	 * @return AuthService
	 * @throws IllegalArgumentException 
	 * @throws WBEMException 
	 */
	public static AuthService getAdapter(String protocolName) throws WBEMException {
		if( protocolName == null || protocolName.trim().length() == 0 ){
			throw new IllegalArgumentException(ERROR_PROTOCOL_NAME_NULL);
		}
		
		try {
			PropertyResourceBundle bundle = (PropertyResourceBundle) 
			ResourceBundle.getBundle(JServerSecurityAdapterFactory.FILE_NAME);
			// An unknown name raises MissingResourceException, logged and wrapped as
			// CIM_ERR_FAILED below.
			String strClass = bundle.getString(protocolName);
			
			if(null== strClass){
				String message = String.format(ERROR_SOMA_CLASS_NAME_NOT_FOUND, protocolName);
				mLogger.log(Level.SEVERE,message);
				throw new WBEMException(message);
			}
			
			
			Object  objData = null;
			Class<?> klass;
			
			try {
				klass = Class.forName(strClass);
			}catch (Exception e) {
				mLogger.log(Level.SEVERE,"Class.forName failed!",e);
				throw new WBEMException(WBEMException.CIM_ERR_FAILED,"ERROR");
			}
			
			Class<?>[] paramTypes = new Class[0];
			Object[]   args       = new Object[0];
			// Needs a public no-argument constructor; a class that is not an AuthService fails at
			// the cast below, before mAdapter changes.
			Constructor<?> con = klass.getConstructor(paramTypes);
			objData = con.newInstance(args);			

			mAdapter = (AuthService) objData;
			return mAdapter;
			
		}catch( Exception e ){
			mLogger.log(Level.SEVERE,"AuthService.getAdapter failed!",e);
			// A WBEMException raised inside the try passes through unchanged; any other failure
			// becomes CIM_ERR_FAILED with no message.
			if(e instanceof WBEMException){
				throw (WBEMException) e;
			}else{
				throw new WBEMException(WBEMException.CIM_ERR_FAILED);
			}
		}
	}
	
}
