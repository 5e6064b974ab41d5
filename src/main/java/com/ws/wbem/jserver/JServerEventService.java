/*
 * Adds to the service lifecycle delivery of one indication to given handler instances.
 */
package com.ws.wbem.jserver;

import javax.cim.CIMInstance;

public interface JServerEventService extends JServerService {

	/**
	 * Deliver the matching tasks.
	 */
	void deliverEvent(CIMInstance indication, CIMInstance[] handlerList);

}
