package com.ws.wbem.jserver;

import javax.cim.CIMInstance;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/**
 * Lifecycle contract for an object manager: initialize before start, then stop or shutdown.
 */
public interface ObjectManagerAdapter {

    /**
     * Initialize the Object Manager
     *
     * @param ph The ProviderHandle
     * @throws WBEMException If an error occurs
     */
    public void initialize(ProviderHandle ph) throws WBEMException;

    /**
     * Starts the Object Manager
     */
    public void start(CIMInstance inst);

    /**
     * Stops the Object Manager
     */
    public void stop();

    /**
     * Used to tell the Object Manager that the server is shutting down.
     */
    public void shutdown();
}
