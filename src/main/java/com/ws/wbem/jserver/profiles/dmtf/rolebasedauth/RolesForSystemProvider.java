package com.ws.wbem.jserver.profiles.dmtf.rolebasedauth;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * A provider for the WS_RolesForSystem class in the DMTF RBA profile.
 */
public class RolesForSystemProvider extends GenericAssociationProvider
{    
    /**
     * Constructor for concrete class 'RolesForSystemProvider'.
     */
    public RolesForSystemProvider()
    {   
        // Argument order follows the superclass constructor: association class, the two endpoint
        // classes, then their role names, a null argument and a flag.
        super("WS_RolesForSystem",
            "WS_WBEMServerSystem",
            "WS_Role",
            "OwningElement",
            "OwnedElement",
            null,
            true);
    }
}
