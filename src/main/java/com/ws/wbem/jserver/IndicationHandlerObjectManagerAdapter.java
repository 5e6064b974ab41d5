package com.ws.wbem.jserver;

import javax.cim.CIMInstance;

/**
 * Provide a Callback to WBEM Server for a Calling Server to access the CIMClientAdapter as a provider.
 */
public interface IndicationHandlerObjectManagerAdapter extends ObjectManagerAdapter {

	/**
	 * This method is used to deliver the event to the
	 * listener.
	 * @param indication the cim event indication
	 * @param handlerInstance the handler instance
	 * @param subscription the subscription instance
	 */
	public abstract void deliverEvent(
		CIMInstance indication,
		CIMInstance handlerInstance,
		CIMInstance subscription);

	/**
	 * Refreshes this handler's indication service settings from the given handler instance.
	 */
	public abstract void refreshIndicationServiceValues(CIMInstance handlerInstance);
		
	/**
	 * Name of the CIM handler class this adapter serves.
	 */
	public abstract String getClassName();
	
}
