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
        // Passes the class name plus the fixed value 6 to ProtocolServiceProvider, which decides
        // how it is used.
        super("WS_WSManagementProtocolService", 6);
    }
}
