package com.ws.wbem.jserver.profiles.dmtf.wbemserver;

/**
 * WSManagementProtocolServiceProvider implements the WBEMServerProfile's
 * WSManagementProtocolService class. <BR>
 * <p>
 * <strong>Package</strong>: WBEMServer Profile<BR>
 * 
 */
public class WSManagementProtocolServiceProvider extends ProtocolServiceProvider {
    /**
     * Constructor.
     */
    public WSManagementProtocolServiceProvider() {
        super("WS_WSManagementProtocolService", PROTOCOLVALUE_WSMAN);
    }
}
