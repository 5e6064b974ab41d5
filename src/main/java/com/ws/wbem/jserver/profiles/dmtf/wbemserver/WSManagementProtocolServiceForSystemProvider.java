package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * Associate a ProtocolService with a SystemRessource as the hosted Element.
 * 
 */
public class WSManagementProtocolServiceForSystemProvider extends GenericAssociationProvider {

    public WSManagementProtocolServiceForSystemProvider() {
        // The server system is the Antecedent and the protocol service the Dependent, with no
        // extra properties.
        super("WS_WSManagementProtocolServiceForSystem", "WS_WBEMServerSystem", "WS_WSManagementProtocolService", "Antecedent", "Dependent", null, true);
    }
}
