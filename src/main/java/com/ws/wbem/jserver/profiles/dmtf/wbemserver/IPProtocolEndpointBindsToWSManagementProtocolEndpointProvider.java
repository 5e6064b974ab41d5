package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

/**
 * This class represents the
 * CIM_IPProtocolEndpointBindsToWSManagementProtocolEndpoint association from
 * the WBEM Server Profile.
 * 
 */
public class IPProtocolEndpointBindsToWSManagementProtocolEndpointProvider
		extends IPProtocolEndpointBindsToTCPProtocolEndpointProvider {

	/**
	 * Constructor.
	 */
	public IPProtocolEndpointBindsToWSManagementProtocolEndpointProvider() {
		// The WS-Management endpoint class is passed as the endpoint class, and the IP endpoint is
		// passed as ccnDependent, matching the CIM-XML variant.
		super("WS_IPProtocolEndpointBindsToWSManagementProtocolEndpoint",
				"WS_WSManagementProtocolEndpoint", "WS_IPProtocolEndpoint",
				"Antecedent", "Dependent");
	}
}
