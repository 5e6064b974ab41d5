package com.ws.wbem.jserver;

import com.ws.wbem.TLSInfo;

import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/**
 * By implementing this interface a class can be used as the defining protocol endpoint for an
 * xmld protocol
 */
public interface ProtocolEndpoint {

    /**
     * This method initializes the endpoint
     *
     * @param aWBEMServer The server this endpoint belongs to
     * @param aProviderHandle The provider handle
     */
    public void initialize(WBEMServer aWBEMServer, ProviderHandle aProviderHandle);

    /**
     * This method starts the endpoint
     *
     * @param ip The IP address that the code should listen on
     * @param port The port that the code should listen on
     * @param hostname The host name of the system the code is running on
     * @param tlsInfo The TLS information
     * @throws WBEMException IF an error starting the server occurs
     */
    public void start(String ip, int port, String hostname, TLSInfo tlsInfo) throws WBEMException;

    /**
     * This can be called when a stop request is required
     */
    public void stop(String reason);
}
