package com.ws.wbem.jserver;

import java.util.logging.Logger;

import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

public interface JServerService {

	void close() throws WBEMException ;

	void initialize(WBEMServer server, ProviderHandle handle, Logger logger);

	/**
	 * This will reset the service using the same ProviderHandle that was passed into this service
	 * during initialization.
	 *
	 */
	void reset() throws WBEMException;

}
