/*
 * Creates a new CIM repository adapter on each call by looking up the given name in a resource
 * bundle of class names and calling that class's public no-argument constructor. Any failure is
 * logged and reported as a WBEMException with CIM_ERR_FAILED.
 */
package com.ws.wbem.jserver;

import java.lang.reflect.Constructor;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.wbem.WBEMException;

/**
 * Factory of CIM repository adapters.
 */
final class JServerRepositoryAdapterFactory {

	/**
	 * Properties resource bundle filename
	 */
	private final static String FILE_NAME = 
		"com.ws.wbem.jserver.JServerRepositoryAdapterFactory";
	
	/**
	 * Error: repository name is null
	 */
	private final static String ERROR_REPOSITORY_NAME_NULL = 
		"Repository name can not be null";


	private static final java.util.logging.Logger mLogger = java.util.logging.Logger.getLogger("com.ws.wbem.jserver");
		
	/**
	 * getAdapter()
	 * 
	 * @param repositoryName
	 * @return CIMRepository
	 * @throws IllegalArgumentException 
	 * @throws WBEMException 
	 */
	public static CIMRepository getAdapter(String repositoryName) throws WBEMException {
		if( repositoryName == null || repositoryName.trim().length() == 0 ){
			throw new IllegalArgumentException(ERROR_REPOSITORY_NAME_NULL);
		}
		
		try {
			PropertyResourceBundle bundle = (PropertyResourceBundle) 
			ResourceBundle.getBundle(JServerRepositoryAdapterFactory.FILE_NAME);
			// An unknown name raises MissingResourceException, which the last catch turns into
			// CIM_ERR_FAILED.
			String strClass = bundle.getString(repositoryName);
			
			Object  objData = null;
			java.lang.Class<?> klass;
			
			try {
				klass = java.lang.Class.forName(strClass);
			}catch (Exception e) {
				mLogger.log(Level.SEVERE,"Class.forName failed!",e);
				throw new WBEMException(WBEMException.CIM_ERR_FAILED,e.getMessage());
			}
			
			Class<?>[] paramTypes = new Class[0];
			Object[]   args       = new Object[0];
			// getConstructor finds only a public no-argument constructor; without one,
			// NoSuchMethodException ends in the last catch.
			Constructor<?> con = klass.getConstructor(paramTypes);
			objData = con.newInstance(args);			

			// A class that is not a CIMRepository fails here with ClassCastException, also
			// reported as CIM_ERR_FAILED; nothing is cached, so each call returns a new object.
			return (CIMRepository)objData;
			
		}catch( WBEMException e ){
			// already logged, with its cause in the message
			throw e;
		}catch( Exception e ){
			mLogger.log(Level.SEVERE,"AuthService.getAdapter failed!",e);
			throw new WBEMException(WBEMException.CIM_ERR_FAILED);
		}
	}

}
