/*
 * Routes each indication to its handlers. For every handler instance it looks up the indication
 * handler adapter registered under the handler's Protocol number. The logger set by initialize is
 * the only state, so initialize must run before deliverEvent. close and reset do nothing.
 */
package com.ws.wbem.jserver.services;

import com.ws.wbem.jserver.IndicationHandlerObjectManagerAdapter;
import com.ws.wbem.jserver.JServerEventService;
import com.ws.wbem.jserver.WBEMServer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.cim.UnsignedInteger16;
import javax.wbem.provider.ProviderHandle;

/**
 * Hands each indication to every handler through the indication handler adapter started for the
 * handler's Protocol; a handler without one is logged and skipped.
 */
public class EventDeliveryService implements JServerEventService {
	private Logger mLogger;

	@Override
	public void initialize(WBEMServer server, ProviderHandle handle, Logger logger) {
		mLogger = logger;
	}

	@Override
	public void deliverEvent(CIMInstance indication, CIMInstance[] handlerList) {
		for (CIMInstance handler : handlerList) {
			// Protocol is read as a uint16. A handler without it gets no adapter, is only logged,
			// and the loop moves on to the next handler.
			UnsignedInteger16 protocol = (UnsignedInteger16) handler.getPropertyValue("Protocol");
			IndicationHandlerObjectManagerAdapter adapter =
				protocol == null ? null : ObjectManagerAdapterService.getIHAHandle(protocol.intValue());
			if (adapter == null) {
				mLogger.log(Level.WARNING, "No indication handler adapter started for protocol {0} of {1}",
					new Object[] {protocol, handler.getObjectPath()});
			} else {
				adapter.deliverEvent(indication, handler, null);
			}
		}
	}

	@Override
	public void close() {}

	@Override
	public void reset() {}
}
