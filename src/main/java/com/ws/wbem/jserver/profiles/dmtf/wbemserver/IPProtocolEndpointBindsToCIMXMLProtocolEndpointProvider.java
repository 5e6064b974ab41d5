package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

/**
 * This class represents the
 * CIM_IPProtocolEndpointBindsToCIMXMLProtocolEndpoint association from the WBEM
 * Server Profile.
 * 
 */
public class IPProtocolEndpointBindsToCIMXMLProtocolEndpointProvider extends
		IPProtocolEndpointBindsToTCPProtocolEndpointProvider {

	/**
	 * Constructor.
	 */
	public IPProtocolEndpointBindsToCIMXMLProtocolEndpointProvider() {
		// The CIM-XML endpoint class is passed as the endpoint class, and the IP endpoint is
		// passed as ccnDependent. filterInstance relies on that argument to tell which side is the
		// IP endpoint.
		super("WS_IPProtocolEndpointBindsToCIMXMLProtocolEndpoint",
				"WS_CIMXMLProtocolEndpoint", "WS_IPProtocolEndpoint",
				"Antecedent", "Dependent");
	}

}
