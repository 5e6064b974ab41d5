package com.ws.wbem.jserver.profiles.snia.server;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

/**
 * Binding between CIM ObjectManager and the SMI Server profile it conforms to
 */
public class ObjectManagerConformsToProfileProvider extends GenericAssociationProvider {

	public ObjectManagerConformsToProfileProvider() {
		super("WS_ObjectManagerConformsToProfile", "WS_ObjectManager", "WS_SMIServerProfile", "ManagedElement", "ConformantStandard", null, true);
	}
}
