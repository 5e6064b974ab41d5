package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

/**
 * WSManagementProtocolEndpointProvider implements the WBEM Server Profile
 * WSManagementProtocolEndpoint class. <BR>
 * <p>
 * <strong>Package</strong>: WBEM Server Profile<BR>
 * 
 */

public class WSManagementProtocolEndpointProvider extends TCPProtocolEndpointProvider {
}
