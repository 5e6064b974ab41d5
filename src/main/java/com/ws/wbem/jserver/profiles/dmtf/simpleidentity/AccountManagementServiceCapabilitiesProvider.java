/*
 * Supplies an association provider that links the account management capabilities class with the
 * account management service class. It declares only a constructor, so all of its behaviour comes
 * from the shared association base class.
 */
package com.ws.wbem.jserver.profiles.dmtf.simpleidentity;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import javax.wbem.provider.IndicationProvider;
import javax.wbem.provider.PullAssociatorProvider;
import javax.wbem.provider.PullInstanceProvider;

/**
 * A provider for the WS_AccountManagementServiceCapabilities class in the DMTF SIL profile.
 */
public class AccountManagementServiceCapabilitiesProvider extends GenericAssociationProvider implements IndicationProvider, PullAssociatorProvider, PullInstanceProvider
{
    /**
     * Constructor for concrete class 'AccountManagementServiceCapabilitiesProvider'.
     */
    public AccountManagementServiceCapabilitiesProvider()
    {   
        // Uses the same argument pattern as the other association providers: the association
        // class, two class names, two reference names, then null and true.
        super("WS_AccountManagementServiceCapabilities",
            "WS_AccountManagementCapabilities",
            "WS_AccountManagementService",
            "Capabilities",
            "ManagedElement",
            null,
            true);
    }
}
