package com.ws.wbem.jserver;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.wbem.WBEMException;

/**
 * Factory of server services; each service is created once and cached.
 */
public final class JServerServiceAdapterFactory {

	/**
	 * Properties resource bundle filename
	 */
	private final static String FILE_NAME =
		"com.ws.wbem.jserver.JServerServiceAdapterFactory";

	/**
	 * Error: service name is null
	 */
	private final static String ERROR_PROTOCOL_NAME_NULL =
		"Protocol name can not be null";

	private static final java.util.logging.Logger mLogger = java.util.logging.Logger.getLogger("com.ws.wbem.jserver");

	/**
	 * getService()
	 *
	 * @param serviceName
	 * @return JServerService
	 * @throws IllegalArgumentException
	 * @throws WBEMException
	 */
	public static JServerService getService(String serviceName) throws WBEMException {
		if( serviceName == null || serviceName.trim().length() == 0 ){
			throw new IllegalArgumentException(ERROR_PROTOCOL_NAME_NULL);
		}

		// This first read is outside the lock on the concurrent map; the second read under the lock
		// keeps a service from being created twice for one name.
		JServerService service = mServices.get(serviceName);
		if(null == service){
			try {
				synchronized (mServices) {
					service = mServices.get(serviceName);
					if(null==service){
						PropertyResourceBundle bundle = (PropertyResourceBundle)
						  ResourceBundle.getBundle(JServerServiceAdapterFactory.FILE_NAME);
						String strClass = bundle.getString(serviceName);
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
						Constructor<?> con = klass.getConstructor(paramTypes);
						objData = con.newInstance(args);
						service = (JServerService) objData;
						// Cached under its name, so every later call with that name returns this
						// same instance.
						mServices.put(serviceName,service);
					}
				}
			}catch( Exception e ){
				mLogger.log(Level.SEVERE,"AuthService.getAdapter failed!",e);
				throw new WBEMException(WBEMException.CIM_ERR_FAILED);
			}
		}

		return service;
	}
	private static final Map<String,JServerService> mServices=new ConcurrentHashMap<String,JServerService>();

}
