/*
 * Loads, initializes and later closes the server services named in the services property. Each one
 * is kept by name, and the event-capable ones are also kept in a separate list. initialize has to
 * run before getEventServices returns anything, and close acts only on services whose initialize
 * call returned normally.
 */
package com.ws.wbem.jserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wbem.provider.ProviderHandle;

class JServerServices {
	private final HashMap<String, JServerService> mServices;
	private final java.util.logging.Logger mLogger = java.util.logging.Logger.getLogger("com.ws.wbem.jserver");
	private final ArrayList<JServerEventService> eventServiceList;
	
	JServerServices() {
		mLogger.info("Starting the J WBEM Server Services Factory.");
		mServices = new HashMap<String, JServerService>();
		eventServiceList = new ArrayList<JServerEventService>();
	}
	
	public void close() {
		// A failure in one close is logged and the loop goes on to the next service.
		for(String key:mServices.keySet()){
			try {
				mServices.get(key).close();
			}catch (Throwable th) {
				mLogger.log(Level.FINE,"Ignoring unexpeted Error During Service sutdown " + key,th);
			}
		}
	}
	
	protected JServerEventService[] getEventServices() {
		return eventServiceList.toArray(new JServerEventService[eventServiceList.size()]);
	}
	
	public void initialize(WBEMServer server, ProviderHandle handle, Logger logger) {
		// getServices is called outside the try, so a missing services property escapes initialize
		// as NullPointerException. A failure for one name is logged and that service is left out,
		// while the rest still load.
		for(String service:JServerProperties.getServices()){
			try {
				JServerService instance = JServerServiceAdapterFactory.getService(service);
				mLogger.info("Loading Service: " + service);
				instance.initialize(server,handle,logger);
				if(instance instanceof JServerEventService){
					eventServiceList.add((JServerEventService) instance);
				}
				mServices.put(service, instance);	
			}catch (Throwable th) {
				mLogger.log(Level.SEVERE,"Service load failed: " + service,th);
			}
		}
	}

}
