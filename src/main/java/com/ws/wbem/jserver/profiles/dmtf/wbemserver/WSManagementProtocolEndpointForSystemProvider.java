/*
 * Declares an association from the WBEM server system to a WS-Management endpoint, with the work
 * done by GenericAssociationProvider.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * WSManagementProtocolEndpointForSystemProvider associates a WBEMServerSystem with
 * a WSManagementProtocolEndpoint.
 * 
 */
public class WSManagementProtocolEndpointForSystemProvider extends GenericAssociationProvider {

    public WSManagementProtocolEndpointForSystemProvider() {
        // The system class is the Antecedent and the endpoint is the Dependent; null fills the
        // property-array argument.
        super("WS_WSManagementProtocolEndpointForSystem", "WS_WBEMServerSystem", "WS_WSManagementProtocolEndpoint",
                "Antecedent", "Dependent", null, true);
    }
}
