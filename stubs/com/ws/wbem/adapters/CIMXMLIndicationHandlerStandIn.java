// Stands in for the CIM-XML indication handler adapter (an IndicationHandlerObjectManagerAdapter outside the code that is
// rebuilt); written from this project's call sites. It sends nothing: it records each delivery as a log line naming
// the handler's destination and the indication's class.
package com.ws.wbem.adapters;

import com.ws.wbem.jserver.IndicationHandlerObjectManagerAdapter;

import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.wbem.provider.ProviderHandle;

public class CIMXMLIndicationHandlerStandIn implements IndicationHandlerObjectManagerAdapter {
	public void initialize(ProviderHandle ph) {}

	public void start(CIMInstance inst) {}

	public void stop() {}

	public void shutdown() {}

	public void deliverEvent(CIMInstance indication, CIMInstance handlerInstance, CIMInstance subscription) {
		Logger.getLogger("com.ws.wbem.jserver").info("CIM-XML indication " + indication.getClassName() + " delivered to "
			+ handlerInstance.getPropertyValue("Destination"));
	}

	public void refreshIndicationServiceValues(CIMInstance handlerInstance) {}

	public String getClassName() {
		return "CIM_ListenerDestinationCIMXML";
	}
}
