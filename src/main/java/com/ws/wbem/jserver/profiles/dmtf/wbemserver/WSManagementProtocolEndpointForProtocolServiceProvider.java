/*
 * Declares an association from the WS-Management protocol service to its endpoint, with all
 * association behaviour inherited from GenericAssociationProvider.
 */
package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * Links a WSManagementProtocolService (Antecedent) with a
 * WSManagementProtocolEndpoint (Dependent).
 * 
 */
public class WSManagementProtocolEndpointForProtocolServiceProvider extends GenericAssociationProvider {

    /**
     * Constructor.
     */
    public WSManagementProtocolEndpointForProtocolServiceProvider() {
        // Argument order is association class, Antecedent class, Dependent class, then the two
        // role names.
        super("WS_WSManagementProtocolEndpointForProtocolService", "WS_WSManagementProtocolService", "WS_WSManagementProtocolEndpoint", "Antecedent", "Dependent", null, true);
    }

}
