package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * Binding between CIM ObjectManager and the WBEM server system
 */
public class ObjectManagerForSystemProvider extends GenericAssociationProvider
{

    public ObjectManagerForSystemProvider()
    {
       super("WS_ObjectManagerForWBEMServerSystem", "WS_WBEMServerSystem", "WS_ObjectManager", "Antecedent", "Dependent", null, true);
    }
}
