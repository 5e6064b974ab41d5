package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * This class represents the WS_IPProtocolEndpointForSystem association from the
 * WBEM Server Profile.
 * 
 */
public class IPProtocolEndpointForSystemProvider extends
		GenericAssociationProvider {

	/**
	 * Constructor
	 */
	public IPProtocolEndpointForSystemProvider() {
		// No extra fixed properties are set, so null is passed where the capabilities providers
		// pass their Characteristics array.
		super("WS_IPProtocolEndpointForSystem", "WS_WBEMServerSystem",
				"WS_IPProtocolEndpoint", "Antecedent", "Dependent",
				null, true);
	}

}
