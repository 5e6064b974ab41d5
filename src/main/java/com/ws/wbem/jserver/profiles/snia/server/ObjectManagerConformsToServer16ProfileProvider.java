package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/** Associator provider that returns all instances of WS_SMIServer16Profile
 * associated with the WS_ObjectManager object. */
public class ObjectManagerConformsToServer16ProfileProvider extends GenericAssociationProvider
{

    public ObjectManagerConformsToServer16ProfileProvider() 
    {
      super("WS_ObjectManagerConformsToServer16Profile", "WS_ObjectManager", "WS_SMIServer16Profile", "ManagedElement", "ConformantStandard", null, true);
    }
}
