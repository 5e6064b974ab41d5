package com.ws.wbem.jserver;

import javax.wbem.provider.ProviderHandle;

/**
 * Provide a Callback to WBEM Server for a Calling Server to access the CIMClientAdapter as a provider.
 */
public interface ClientObjectManagerAdapter extends ObjectManagerAdapter {
	
	/**
	 * Gives the adapter the server and the provider handle it will call back through.
	 */
	void initialize(WBEMServer server, ProviderHandle handle);
	
}
